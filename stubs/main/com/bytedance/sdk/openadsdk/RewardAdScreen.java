// Stand-in for the ByteDance ad SDK's reward video screen (see TTAdSdk): a plain page with a close button. Opening
// reports show; the close button reports video complete and close; back leaves without a report.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RewardAdScreen extends Activity {
    /** The ad the next screen shows. */
    static TTAdSdk.RewardAd next;
    private TTAdSdk.RewardAd ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = next;
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText("激励视频");
        Button close = new Button(this);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ad.listener != null) {
                    ad.listener.onVideoComplete();
                    ad.listener.onAdClose();
                }
                finish();
            }
        });
        page.addView(text);
        page.addView(close);
        setContentView(page);
        if (ad.listener != null) {
            ad.listener.onAdShow();
        }
    }
}
