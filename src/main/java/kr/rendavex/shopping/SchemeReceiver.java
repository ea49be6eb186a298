/*
 * Handles an incoming URI by its host and then closes itself without showing any UI. Hosts
 * App_category, App_search, App_brand, App_logout, App_inapp, App_login and the two App_kakaopay
 * hosts each go to a ViewUtil helper, or a logout event, with a query parameter or the host. Any
 * other host, or none, falls through to openScheme, which builds an http URL from the
 * scheme-specific part and hands it to ViewUtil.routeScheme with the push extras. While the
 * activity lives it sets MainActivity.instance.adBlocked and registers with EventRouter; onDestroy
 * reverses both.
 */
package kr.rendavex.shopping;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import kr.rendavex.shopping.event.LogoutEvent;

public class SchemeReceiver extends Activity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Ads stay blocked from here until onDestroy, even on the path where the URI is missing
        // and the activity finishes at once.
        if (MainActivity.instance != null) {
            MainActivity.instance.adBlocked = true;
        }

        Uri data = this.getIntent().getData();
        // With no URI the activity finishes before registering with EventRouter, but onDestroy
        // still calls clearActivity.
        if (data == null) {
            finish();
        } else {
            EventRouter.getInstance().setActivity(this);
            // Host matching ignores case, so APP_SEARCH also matches. A null host fails every test
            // and ends in the fallback branch.
            if ((data.getHost() == null || !data.getHost().equalsIgnoreCase("App_category"))) {
                if ((data.getHost() == null || !data.getHost().equalsIgnoreCase("App_search"))) {
                    if ((data.getHost() == null || !data.getHost().equalsIgnoreCase("App_brand"))) {
                        if ((data.getHost() == null || !data.getHost().equalsIgnoreCase("App_logout"))) {
                            if ((data.getHost() == null || !data.getHost().equalsIgnoreCase("App_inapp"))) {
                                if ((data.getHost() == null || !data.getHost().equalsIgnoreCase("App_login"))) {
                                    // This innermost branch is the fallback for every host not
                                    // listed above.
                                    if ((data.getHost() == null || !(data.getHost().equalsIgnoreCase("App_kakaopay_ok") || data.getHost().equalsIgnoreCase("App_kakaopay_cancel")))) {
                                        boolean push = this.getIntent().getBooleanExtra("push", false);
                                        String message = this.getIntent().getStringExtra("message");
                                        String ikey = this.getIntent().getStringExtra("ikey");
                                        String pkey = this.getIntent().getStringExtra("pkey");
                                        String schemeinfo = data.getSchemeSpecificPart();
                                        openScheme(schemeinfo, push, message, ikey, pkey);
                                        this.finish();
                                    } else {
                                        ViewUtil.openKakaoPay(this, data.getHost());
                                        this.finish();
                                    }
                                } else {
                                    ViewUtil.openLogin(this);
                                    this.finish();
                                }
                            } else {
                                // getQueryParameter returns null for an absent parameter, so act
                                // or ntoken may reach connectWithRetry as null.
                                ViewUtil.connectWithRetry(this, data.getQueryParameter("act"), data.getQueryParameter("ntoken"));
                                this.finish();
                            }
                        } else {
                            EventBus.getBus().post(new LogoutEvent());
                            this.finish();
                        }
                    } else {
                        ViewUtil.openBrand(this, data.getQueryParameter("brandid"));
                        this.finish();
                    }
                } else {
                    ViewUtil.openSearch(this, data.getQueryParameter("rect"));
                    this.finish();
                }
            } else {
                ViewUtil.openCategory(this, data.getQueryParameter("categoryid"));
                this.finish();
            }
        }
    }

    private void openScheme(String schemeinfo, boolean push, String message, String ikey, String pkey) {
        // Turns a scheme part such as //http//host/path into an http URL.

        String url = null;
        if(schemeinfo.startsWith("//http//")) {
            url = "http://" + schemeinfo.replace("//http//", "");
        }
        else
        if(schemeinfo.startsWith("//http://")) {
            url = "http://" + schemeinfo.replace("//http://", "");
        }

        Log.d("scheme", "mainactivity");
        // If neither prefix matched, url is still null when it is passed here.
        ViewUtil.routeScheme(this, url, push, message, ikey, pkey);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This is paired with setActivity in onCreate. The ad flag is released only if
        // MainActivity still has an instance.
        EventRouter.getInstance().clearActivity(this);

        if (MainActivity.instance != null) {
            MainActivity.instance.adBlocked = false;
        }
    }
}
