// Stand-in for the ByteDance ad SDK (com.bytedance.sdk.openadsdk). No ad network here: ads load at once, or, while
// the device has no network, a load answers its error callback as the ad network would. A reward
// video is a plain screen (RewardAdScreen) that reports show when it opens, and video complete then close when its
// close button is tapped; leaving it by back reports nothing (the video was not watched). A banner renders as a
// plain coloured view of the size asked for.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public final class TTAdSdk {
    private static TTAdConfig config;

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    /** Null until init. */
    public static TTAdManager getAdManager() {
        return config == null ? null : new TTAdManager() {
            @Override
            public TTAdNative createAdNative(Context context) {
                return new AdNative(context);
            }

            @Override
            public void requestPermissionIfNecessary(Context context) {
                // the stand-in reads nothing from the device, so it asks for nothing
            }
        };
    }

    private static class AdNative implements TTAdNative {
        private final Context context;

        AdNative(Context context) {
            this.context = context;
        }

        /** No ad comes without a network. */
        private boolean offline() {
            NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            return network == null || !network.isConnected();
        }

        @Override
        public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
            if (offline()) {
                listener.onError(-2, "网络错误");
                return;
            }
            listener.onRewardVideoAdLoad(new RewardAd());
            listener.onRewardVideoCached();
        }

        @Override
        public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
            if (offline()) {
                listener.onError(-2, "网络错误");
                return;
            }
            List<TTNativeExpressAd> ads = new ArrayList<TTNativeExpressAd>();
            for (int i = 0; i < Math.max(1, slot.adCount); i++) {
                ads.add(new ExpressAd(context, slot));
            }
            listener.onNativeExpressAdLoad(ads);
        }
    }

    static class RewardAd implements TTRewardVideoAd {
        RewardAdInteractionListener listener;

        @Override
        public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void setDownloadListener(TTAppDownloadListener listener) {
        }

        @Override
        public void showRewardVideoAd(Activity activity) {
            RewardAdScreen.next = this;
            activity.startActivity(new Intent(activity, RewardAdScreen.class));
        }
    }

    private static class ExpressAd implements TTNativeExpressAd {
        private final Context context;
        private final AdSlot slot;
        private ExpressAdInteractionListener listener;

        ExpressAd(Context context, AdSlot slot) {
            this.context = context;
            this.slot = slot;
        }

        @Override
        public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public int getInteractionType() {
            return 3; // opens a landing page, no download
        }

        @Override
        public void setDownloadListener(TTAppDownloadListener listener) {
        }

        @Override
        public void render() {
            View view = new View(context);
            view.setBackgroundColor(Color.rgb(255, 152, 0));
            view.setLayoutParams(new ViewGroup.LayoutParams((int) slot.expressWidth, (int) slot.expressHeight));
            view.layout(0, 0, (int) slot.expressWidth, (int) slot.expressHeight); // rendered: it has its size
            if (listener != null) {
                listener.onRenderSuccess(view, slot.expressWidth, slot.expressHeight);
            }
        }
    }
}
