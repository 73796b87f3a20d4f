// Stand-in for the ByteDance ad SDK (com.bytedance.sdk.openadsdk, see TTAdSdk): the "not interested" dialog of an ad.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
}
