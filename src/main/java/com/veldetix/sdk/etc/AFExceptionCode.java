/*
 * Lists SDK error conditions, each pairing a numeric code with a message template that getMessage
 * fills in through String.format.
 */
package com.veldetix.sdk.etc;

public enum AFExceptionCode {
    UNKNOWN_ERROR (-1, "Unknown Error"),
    NO_APIKEY (1, "No API Key set to VeldeTix"),
    NO_ACTIVITY (2, "No Activity set to VeldeTix"),
    NO_INTERNET_CONNECTION (3, "No Internet Connection"),
    /**
     * An empty template makes getMessage return an empty string whatever arguments are given.
     */
    NO_DEVICE_ID (4, ""), // no detailed message
    NO_NETWORK_STATUS (5, ""), // no detailed message
    INVALID_ADREQEST_IMPRESSION (6, "We're sorry, but something went wrong. /impression"),
    INVALID_ADREQEST_IMAGE (7, "We're sorry, but something went wrong. /image"),
    INVALID_ADREQEST_DISPLAYED (8, "We're sorry, but something went wrong. /displayed"),
    INVALID_ADREQEST_CLICKED (9, "We're sorry, but something went wrong. /clicked"),
    /**
     * The %d needs an integer argument: getMessage(10000) yields "Request Timed Out (10000 msec)".
     */
    AD_TIMEOUT (10, "Request Timed Out (%d msec)"),
    NO_APP_VERSION (11, "No app version in manifest.xml"),
    INVALID_SESSION_REQUEST (12, "We're sorry, but something went wrong. /session"),
    INVALID_ADREQEST_ACTIVE (13, "We're sorry, but something went wrong. /active"),
    AD_IMPRESSION_EXPIRED (14, "This AD is expired"),
    INVALID_PUSH_RUN_REQUEST (15, "We're sorry, but something went wrong. /push_notification"),
    UNKNOWN_REQUEST_TYPE (16, ""), // no detailed message
    UNKNOWN_VIEW_TYPE (17, ""), // no detailed message
    NO_IMAGE_SIZE_TYPE_INDEX (18, "No matched view for ImageSizeIndex=%d"),
    INVALID_ADREQUEST_REWARDED (19, "We're sorry, but something went wrong. /rewarded"),
    INVALID_REWARD_APP_INSTALLED (20, "Advertizing app is already installed in this device"),
    NOT_SUPPORTED_IMPRESSION (21, "Campaign is matched, but this campaign is not allowed to display on this SDK version"),
    INVALID_PUSH_REGISTRATION_REQUEST (22, "We're sorry, but something went wrong. /push_notification/register"),
    INVALID_PURCHASE_REQUEST (23, "We're sorry, but something went wrong. /purchases"),
    INVALID_PURCHASE_INDEX_REQUEST (24, "We're sorry, but something went wrong. /purchases/index"),
    /**
     * %s accepts any object and formats it with its toString.
     */
    INVALID_AFPURCHASE(25, "AFPurchase is invalid (%s)."),
    REWARD_ALREADY_RECEIVED (26, "This device already received the reward item of matched campaign. Please use checkRewardItems() and AFRewardItemListener to get the item(s)"),
    CONTROL_GROUP_REQUEST (27, "This message is now shown to users becuase of A/B Test option"),
    INVALID_USER_SIGN_IN_REQUEST (28, "We're sorry, but something went wrong. /app_user/sign_in"),
    INVALID_TOKEN (29, "This token is not valid.");
    
    private int code;
    private String message;

    AFExceptionCode(final int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Returns the numeric code: -1 for UNKNOWN_ERROR and 1 to 29 for the others.
     */
    public int getType() {
        return this.code;
    }

    /**
     * Formats the message with the given arguments; falls back to the raw message on a format error.
     */
    public String getMessage(Object... args) {
        // With no format specifiers, extra arguments are ignored and the text comes back
        // unchanged. For AD_TIMEOUT called with no arguments, String.format throws
        // MissingFormatArgumentException, so the template with its %d is returned as is.
        String ret = message;
        try {
            ret = String.format(message, args);
        } catch (Exception e) {}

        return ret;
    }

}
