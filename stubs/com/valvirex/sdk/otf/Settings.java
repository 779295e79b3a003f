// Stand-in for the conferencing SDK core's init settings.
package com.valvirex.sdk.otf;

/**
 * What NemoSDK.init is given: the app's id and credentials and the address of its server
 * (host[:port]).
 */
public class Settings {
    private final String appId;
    private String clientId;
    private String clientSecret;
    private String privateCloudAddress;

    public Settings(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getPrivateCloudAddress() {
        return privateCloudAddress;
    }

    public void setPrivateCloudAddress(String privateCloudAddress) {
        this.privateCloudAddress = privateCloudAddress;
    }
}
