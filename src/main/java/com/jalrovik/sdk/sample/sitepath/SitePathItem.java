package com.jalrovik.sdk.sample.sitepath;

/**
 * A row of the site path dialog: the path, its text, its number in the list and whether it is
 * checked.
 */
public class SitePathItem {
    private final String sitePathId;
    private int sitePathType;
    private String displayName;
    private int networkType;
    private String descText;
    private int sitePathIndex;
    private boolean checked;

    public SitePathItem(String sitePathId) {
        this.sitePathId = sitePathId;
    }

    public SitePathItem(String sitePathId, int sitePathType, String displayName, int networkType) {
        this.sitePathId = sitePathId;
        this.sitePathType = sitePathType;
        this.displayName = displayName;
        this.networkType = networkType;
    }

    public String getSitePathId() {
        return sitePathId;
    }

    public int getSitePathType() {
        return sitePathType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getNetworkType() {
        return networkType;
    }

    public String getDescText() {
        return descText;
    }

    public void setDescText(String descText) {
        this.descText = descText;
    }

    public int getSitePathIndex() {
        return sitePathIndex;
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
