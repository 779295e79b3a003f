// Stand-in for the conferencing SDK core's init callback.
package com.valvirex.sdk.otf;

public interface NemoSDKInitCallBack {
    void nemoSdkInitSuccess();

    void nemoSdkInitFail(String code, String msg);
}
