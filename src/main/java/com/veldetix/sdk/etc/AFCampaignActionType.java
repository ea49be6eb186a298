/*
 * Defines the campaign action kinds as integer codes. Any unmatched code maps back to VIEW.
 */
package com.veldetix.sdk.etc;

public enum AFCampaignActionType {
    VIEW (1);

    private final int type;

    AFCampaignActionType(final int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    public static AFCampaignActionType getAFCampaignActionType(final int type) {
        // Starting from VIEW means the default branch returns VIEW for unknown codes.
        AFCampaignActionType ret = VIEW;
        switch (type) {
            case 1:
                ret = VIEW;
                break;
            default:
                break;
        }
        return ret;
    }
}
