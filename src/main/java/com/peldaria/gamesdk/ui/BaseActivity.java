/*
 * Base for SDK screens. onCreate sets the screen orientation from DeviceInfo.status on every
 * version except API 26. The activity owns one progress dialog that subclasses show and hide
 * around their network requests, and onDestroy closes any dialog left over.
 */
package com.peldaria.gamesdk.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Bundle;

import com.peldaria.gamesdk.floatmenu.DeviceInfo;
import com.peldaria.gamesdk.floatmenu.ResourceHelper;
import com.peldaria.gamesdk.util.CommonUtils;

public class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        //API 26 以外的系统版本才主动设置方向
        if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O){
            //设置屏幕方向
            setRequestedOrientation(DeviceInfo.status);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog that dismissProgress kept because its activity was finishing.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    private ProgressDialog mProgressDialog;

    /**
     * resToast is a string resource name resolved through ResourceHelper. Nothing is shown when
     * the activity is finishing, and a dialog already showing is closed first so only one is
     * referenced.
     */
    public void showProgress(Activity activity, String resToast) {
        if (CommonUtils.isFinishing(activity)) {
            return;
        }

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            dismissProgress();
        }

        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setMessage(ResourceHelper.getString(activity, resToast));
        mProgressDialog.show();
    }

    public void dismissProgress() {
        if (mProgressDialog == null) {
            return;
        }

        if (mProgressDialog.isShowing()) {
            // The dialog's context is cast to ContextWrapper to reach the activity behind it; the
            // finally block clears the reference even when dismiss throws.
            if (!CommonUtils.isFinishing(((ContextWrapper) mProgressDialog.getContext()).getBaseContext())) {
                try {
                    mProgressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } finally {
                    mProgressDialog = null;
                }
            }

        }
        // A dialog still showing on a finishing activity is kept for onDestroy to close.
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog = null;
        }
    }

}
