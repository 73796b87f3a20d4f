// Stand-in for the ByteDance ad SDK (com.bytedance.sdk.openadsdk, see TTAdSdk): loads ads.
package com.bytedance.sdk.openadsdk;

import java.util.List;

/**
 * Only two loads; the SDK's interface also loads splash ads.
 */
public interface TTAdNative {
    void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener);

    void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener);

    interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }
}
