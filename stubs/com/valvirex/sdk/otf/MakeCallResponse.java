// Stand-in for the conferencing SDK core's call callback.
package com.valvirex.sdk.otf;

public interface MakeCallResponse {
    void onCallSuccess();

    void onCallFail(String code, String msg);
}
