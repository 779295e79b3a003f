/*
 * Carries the numeric type that every whiteboard socket message is built on.
 */
package com.valvirex.sdk.model;

/**
 * A whiteboard socket message; its type says what it is.
 */
public class BaseMessage {
    private int type;

    public BaseMessage(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
