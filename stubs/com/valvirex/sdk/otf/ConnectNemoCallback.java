// Stand-in for the conferencing SDK core's login callback.
package com.valvirex.sdk.otf;

public interface ConnectNemoCallback {
    void onSuccess(LoginResponseData data, boolean isWaitNetDetectResult);

    void onFailed(String msg);

    void onNetworkTopologyDetectionFinished(LoginResponseData data);
}
