// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): the SDK level the stand-in WeChat app supports.
package com.tencent.mm.opensdk.constants;

public final class Build {
    public static final int PAY_SUPPORTED_SDK_INT = 0x22000001;
    /** The level the stand-in WeChat app reports. */
    public static final int SDK_INT = 0x27000D00;
}
