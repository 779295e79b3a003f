/*
 * Fixes the type to 7 and carries the page list and the current page index as given; the index is
 * not checked against the list size.
 */
package com.valvirex.sdk.model;

import java.util.List;

/**
 * The whiteboard's pages (p) and the index of the current one (c).
 */
public class PageListMessage extends BaseMessage {
    private List<Object> p;
    private int c;

    public PageListMessage(List<Object> p, int c) {
        super(7);
        this.p = p;
        this.c = c;
    }

    public List<Object> getP() {
        return p;
    }

    public int getC() {
        return c;
    }
}
