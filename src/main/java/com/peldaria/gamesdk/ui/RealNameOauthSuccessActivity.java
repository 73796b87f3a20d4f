/*
 * Shows a fixed real-name verification success screen whose only interaction is an exit view that
 * closes it. The static starter can launch it from any Context. The layout and view id are looked
 * up by name through ResourceHelper, so the id name must match in initView and onClick.
 */
package com.peldaria.gamesdk.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.peldaria.gamesdk.floatmenu.ResourceHelper;

public class RealNameOauthSuccessActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mExitView;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, RealNameOauthSuccessActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayout(this, "kk_gamesdk_real_name_oauth_sucess_activity"));
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        mExitView = findViewById(ResourceHelper.getId(this, "kk_gamesdk_real_name_sucess_exit_view"));
        mExitView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The id is resolved again by name on each click rather than cached.
        if (v.getId() == ResourceHelper.getId(this, "kk_gamesdk_real_name_sucess_exit_view")) {
            finish();
        }
    }
}
