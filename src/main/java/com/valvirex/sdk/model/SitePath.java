/*
 * Holds one site path offered by the server, with id, type, display name and network type set only
 * in the constructor and read through getters. Nothing here checks the codes: any type other than
 * 0 and any network type other than 1 falls into the second case.
 */
package com.valvirex.sdk.model;

/**
 * A site path the server offers: type 0 is public, others private; network type 1 is outer, others
 * inner.
 */
public class SitePath {
    private String sitePathId;
    private int sitePathType;
    private String displayName;
    private int networkType;

    public SitePath(String sitePathId, int sitePathType, String displayName, int networkType) {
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
}
