/*
 * Lists the server endpoints, each enum constant carrying its full URL built from a base plus a
 * path.
 */
package com.veldetix.sdk.etc;

public enum AFUrl
{
    BASE("")
    , REQUEST("/ad_requests")
    , IMPRESSION("/ad_impressions")
    , CACHED("/ad_requests/cached")
    , QUEUED("/ad_requests/queued")
    , CLICKED("/clicked")
    , SESSION("/app_sessions")
    , PUSH_RUN("/push_notifications")
    , PUSH_REGISTRATION("/push_notifications/register")
    , PURCHASE("/purchases")
    , PURCHASE_INDEX("/purchases/index")
    , PROFILE("/device_market_apps")
    , USER_SIGN_IN("/app_users/sign_in")
    , MESSAGE_BOX("/message_box")
    ;
    
    private String url;
    
    AFUrl(final String path)
    {
        // The constructor reads base constants declared further down. Java permits this only
        // because they are compile-time constant strings, which are inlined. Only these two exact
        // paths use the purchase base.
        if (path.equals("/purchases") || path.equals("/purchases/index"))
            this.url = BaseIAPUrl + path;
        else
            this.url = BaseTPUrl + path;
    }
        
    public String toString() 
    { 
        return this.url; 
    }
    
    private static final String BaseTPUrl  = "https://tp.adserver.example";
    private static final String BaseIAPUrl = "https://iap.adserver.example";
}
