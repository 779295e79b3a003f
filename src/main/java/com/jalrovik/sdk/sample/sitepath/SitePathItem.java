/*
 * Extends the server's SitePath with state that belongs to one row of the dialog: display text,
 * position in the list and a checked flag. All three are plain fields that are set after
 * construction.
 */
package com.jalrovik.sdk.sample.sitepath;

import com.valvirex.sdk.model.SitePath;

/**
 * A row of the site path dialog: the path, its text, its number in the list and whether it is
 * checked.
 */
public class SitePathItem extends SitePath {
    private String descText;
    private int sitePathIndex;
    private boolean checked;

    public SitePathItem(String sitePathId) {
        // With only an id given, the type and network type are 0 and the display name is null,
        // which SitePath reads as public and inner.
        this(sitePathId, 0, null, 0);
    }

    public SitePathItem(String sitePathId, int sitePathType, String displayName, int networkType) {
        super(sitePathId, sitePathType, displayName, networkType);
    }

    public String getDescText() {
        return descText;
    }

    public void setDescText(String descText) {
        this.descText = descText;
    }

    public void setSitePathIndex(int sitePathIndex) {
        this.sitePathIndex = sitePathIndex;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
