/*
 * Shows a welcome-back screen with the account's nickname and closes itself after three seconds,
 * unless the user taps the switch-account link first. A main-looper FinishHandler gets one delayed
 * MSG_FINISH posted from onCreate. When it fires, the real-name flow starts if RealNameHelper asks
 * for it on the login path, and then the activity finishes. Switching logs out, notifies listeners
 * and opens LoginActivity instead; onDestroy removes the pending message, so the delayed finish
 * and the real-name check do not run afterwards.
 */
package com.peldaria.gamesdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.peldaria.gamesdk.account.AccountManager;
import com.peldaria.gamesdk.floatmenu.LoginStateManager;
import com.peldaria.gamesdk.floatmenu.RealNameHelper;
import com.peldaria.gamesdk.floatmenu.ResourceHelper;

public class KKAccountBackActivity extends BaseActivity implements View.OnClickListener {

    private static final String KEY_INTENT_NICKNAME = "key_intent_nickname";
    private static final int MSG_FINISH = 0x0;
    private static final int FINISH_TIME_DELAYED = 3000;

    private TextView mKKAccountBackDescView, mSwitchKKAccountView;
    private FinishHandler mHandler;

    public static void startActivity(Context context, String nickname) {
        Intent intent = new Intent();
        intent.putExtra(KEY_INTENT_NICKNAME, nickname);
        intent.setClass(context, KKAccountBackActivity.class);
        // NEW_TASK lets callers start this screen from a Context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayout(this, "kk_gamesdk_kkaccount_back_activity"));
        mHandler = new FinishHandler(getMainLooper());
        initView();
        mHandler.sendEmptyMessageDelayed(MSG_FINISH, FINISH_TIME_DELAYED);
    }

    @Override
    protected void onDestroy() {
        mHandler.removeMessages(MSG_FINISH);
        super.onDestroy();
    }

    private void initView() {
        mKKAccountBackDescView = findViewById(ResourceHelper.getId(this, "kk_gamesdk_kkaccount_back_desc"));
        mSwitchKKAccountView = findViewById(ResourceHelper.getId(this, "kk_gamesdk_switch_kkaccount"));
        mSwitchKKAccountView.setOnClickListener(this);

        Intent intent = getIntent();
        // Without the extra, the description keeps the layout's default text.
        if (intent == null || !intent.hasExtra(KEY_INTENT_NICKNAME)) return;

        String nickname = intent.getStringExtra(KEY_INTENT_NICKNAME);
        // The nickname fills the format argument of the string resource.
        String desc = ResourceHelper.getString(this, "kk_gamesdk_kkaccount_back_desc", nickname);
        mKKAccountBackDescView.setText(desc);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceHelper.getId(this, "kk_gamesdk_switch_kkaccount")) {
            switchAccount();
        }
    }

    private void switchAccount() {
        // Logout and the onRemoveAccount call happen only when a result callback is registered;
        // the logged-out broadcast and the new login screen happen either way.
        if (AccountManager.getInstance().getResultCallback() != null) {
            AccountManager.getInstance().logout(this);
            AccountManager.getInstance().getResultCallback().onRemoveAccount();
        }

        LoginStateManager.getInstance().notifyAllListeners(LoginStateManager.LoginState.LOGGED_OUT);
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @SuppressLint("HandlerLeak") private class FinishHandler extends Handler {

        public FinishHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_FINISH) {
                // Checked when the message fires, not in onCreate, so it reflects the state after
                // three seconds.
                if (RealNameHelper.needsRealName(KKAccountBackActivity.this, RealNameHelper.FROM_LOGIN)) {
                    RealNameHelper.startRealNameOauth(KKAccountBackActivity.this);
                }
                KKAccountBackActivity.this.finish();
            }
        }
    }
}
