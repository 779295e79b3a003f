// Stand-in for the conferencing SDK core's login answer.
package com.valvirex.sdk.otf;

/**
 * The account that logged in.
 */
public class LoginResponseData {
    public final String account;
    public final String displayName;

    public LoginResponseData(String account, String displayName) {
        this.account = account;
        this.displayName = displayName;
    }
}
