/*
 * Has no constructor or setters, so its fields stay null unless something fills them by
 * reflection, as Gson does.
 */
package com.valvirex.sdk.model;

/**
 * A share signal's data: "start" or "stop", and the share url.
 */
public class ResourceShareStartData {
    private String action;
    private String url;

    public String getAction() {
        return action;
    }

    public String getUrl() {
        return url;
    }
}
