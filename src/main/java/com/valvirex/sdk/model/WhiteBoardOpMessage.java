/*
 * Fixes the message type to 0 and carries the whiteboard's url, media value and size property
 * string exactly as constructed.
 */
package com.valvirex.sdk.model;

/**
 * Opens a whiteboard (type 0): its url, media and size property.
 */
public class WhiteBoardOpMessage extends BaseMessage {
    private String url;
    private int media;
    private String prop;

    public WhiteBoardOpMessage(String url, int media, String prop) {
        super(0);
        this.url = url;
        this.media = media;
        this.prop = prop;
    }

    public String getUrl() {
        return url;
    }

    public int getMedia() {
        return media;
    }

    public String getProp() {
        return prop;
    }
}
