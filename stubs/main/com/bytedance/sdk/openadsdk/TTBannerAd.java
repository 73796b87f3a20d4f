// Stand-in for the ByteDance ad SDK (com.bytedance.sdk.openadsdk, see TTAdSdk): a classic banner ad.
package com.bytedance.sdk.openadsdk;

public interface TTBannerAd {
    void setDownloadListener(TTAppDownloadListener listener);
}
