/*
 * Robolectric tests of the SDK session. Starting without an API key reports an error and sends
 * nothing. A session request carries the key, device id, paid flag, network state and referrer,
 * and ids from its reply go into later ad requests. Custom parameters are kept per signed-in user,
 * sent with ad requests and restored for the same user after the app's stored data is cleared.
 * Sign-in requests go out only when the user changes. Each test reads what the SDK sent from the
 * calls AdServer recorded, and polls with waitFor because requests finish outside the test's own
 * calls.
 */
package com.veldetix.sdk;

import static com.veldetix.sdk.SdkTestSupport.calls;
import static com.veldetix.sdk.SdkTestSupport.resetSdk;
import static com.veldetix.sdk.SdkTestSupport.start;
import static com.veldetix.sdk.SdkTestSupport.startWithSession;
import static com.veldetix.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.gson.JsonParser;
import com.veldetix.ads.AFUserProfile;
import com.veldetix.sdk.etc.AFConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ad.AdServer;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    @Test
    public void sessionNeedsAnApiKeyAndKeepsTheIdsAndConfigOfItsReply() throws Exception {
        Activity activity = start();
        // Synchronized so that additions from whatever thread runs the listener are safe to read
        // in the assertions.
        List<Integer> errors = Collections.synchronizedList(new ArrayList<Integer>());
        VeldeTix.setExceptionListener(e -> errors.add(e.getCode()));
        VeldeTix sdk = VeldeTix.getInstance(activity);
        // No API key has been set yet, so this start must report exactly one error, with code 1,
        // and send no request at all.
        sdk.startSession();
        assertEquals(Arrays.asList(1), errors);
        assertTrue(AdServer.calls().isEmpty());

        VeldeTix.setApiKey("test-key");
        VeldeTix.setIsInAppPurchasedUser(true);
        sdk.startSession();
        // Polls for up to 10 s until the message timeout becomes 8000, the sign that the session
        // reply's config was applied. By then the session call is recorded and can be read.
        assertTrue(waitFor(() -> AFConfig.getMessageTimeoutInterval() == 8000, 10000));
        AdServer.Call session = calls("/app_sessions").get(0);
        assertEquals("test-key", session.form.get("api_key"));
        // The first session has no device id yet, so the form carries the literal text "null".
        assertEquals("null", session.form.get("session_device_id"));
        assertEquals("true", session.form.get("paid_flag"));
        // the stand-in's config
        assertEquals(4000, AFConfig.getContentTimeoutInterval());

        // The session sent "null" as its device id, but this ad request carries d1 and market app
        // id m1, so these ids come from the session's reply.
        sdk.load(9);
        assertTrue(waitFor(() -> calls("/ad_requests").size() == 1, 10000));
        AdServer.Call request = calls("/ad_requests").get(0);
        assertEquals("d1", request.form.get("session_device_id"));
        assertEquals("m1", request.form.get("session_device_market_app_id"));
        assertEquals("true", request.form.get("paid_flag"));
    }

    @Test
    public void sessionSaysNoNetworkWhenNoneIsAvailable() throws Exception {
        Activity activity = startWithSession();
        // startWithSession already sent one session while the shadow network was connected, and it
        // reported "1".
        assertEquals("1", calls("/app_sessions").get(0).form.get("network_status"));
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing both the Wi-Fi and the mobile network info leaves no network at all for the
        // next session to find.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        VeldeTix.getInstance(activity).startSession();
        assertTrue(waitFor(() -> calls("/app_sessions").size() == 2, 10000));
        assertEquals("0", calls("/app_sessions").get(1).form.get("network_status"));
    }

    @Test
    public void customParametersAreSetIncrementedKeptPerUserAndSent() throws Exception {
        Activity activity = startWithSession();
        VeldeTix sdk = VeldeTix.getInstance(activity);
        sdk.setCustomParameterValue("visit_count", 2);
        // 2 incremented once gives 3. The boolean member is kept next to it in the same parameter
        // set.
        sdk.incrCustomParameterValue("visit_count");
        sdk.setCustomParameterValue("member", true);
        assertEquals(3, sdk.getCustomParameterValue("visit_count"));
        sdk.load(9);
        assertTrue(waitFor(() -> calls("/ad_requests").size() == 1, 10000));
        // Both sides are parsed as JSON so that key order and spacing in the sent form do not
        // matter.
        assertEquals(JsonParser.parseString("{\"visit_count\":3,\"member\":true}"),
                JsonParser.parseString(calls("/ad_requests").get(0).form.get("custom_parameters")));

        // Signing in as u1 switches to that user's own parameters, which are empty, so the
        // increment starts from nothing and gives 1.
        sdk.signIn("u1");
        assertFalse(sdk.hasCustomParameterValue("visit_count"));
        sdk.incrCustomParameterValue("visit_count");
        assertEquals(1, sdk.getCustomParameterValue("visit_count"));
        // Signing out brings back the parameters set before the sign-in: visit_count is still 3
        // and member is still true.
        sdk.signOut();
        assertEquals(3, sdk.getCustomParameterValue("visit_count"));
        assertTrue(sdk.getCustomParameterBooleanValue("member"));
    }

    @Test
    public void integerCustomParameterIsKeptReadAndIncremented() throws Exception {
        startWithSession();
        // The same store through AFConfig directly: 2 stored, incremented by 1, read back as 3.
        AFConfig.setCustomParameterObject("visit_count", 2);
        assertEquals(2, AFConfig.getCustomParameter("visit_count"));
        AFConfig.incrCustomParameter("visit_count", 1);
        assertEquals(3, AFConfig.getCustomParameter("visit_count"));
    }

    /** A new install signed in as the same user gets the parameters the service kept, and counts on from them. */
    @Test
    public void customParametersRestoredByTheServiceCountOn() throws Exception {
        Activity activity = startWithSession();
        VeldeTix sdk = VeldeTix.getInstance(activity);
        sdk.signIn("u1");
        sdk.setCustomParameterValue("visit_count", 3);
        sdk.load(9);
        // The ad request carries u1's parameters, so waiting for it ensures they have gone out
        // before the local data is wiped.
        assertTrue(waitFor(() -> calls("/ad_requests").size() == 1, 10000));

        // Clearing these preferences and resetting the SDK leaves nothing stored on the device, so
        // any value seen later must come back from the session reply.
        activity.getSharedPreferences("fresca_document", Context.MODE_PRIVATE).edit().clear().commit();
        resetSdk();
        Activity again = Robolectric.buildActivity(Activity.class).setup().get();
        // The key has to be set again after resetSdk, otherwise startSession would refuse as in
        // the first test.
        VeldeTix.setApiKey("test-key");
        VeldeTix sdk2 = VeldeTix.getInstance(again);
        sdk2.signIn("u1");
        sdk2.startSession();
        // The restored parameters arrive with the session reply, so the test polls instead of
        // reading them right away.
        assertTrue(waitFor(() -> sdk2.hasCustomParameterValue("visit_count"), 10000));
        // Call 1 is the session after the wipe; call 0 was the one startWithSession sent.
        assertEquals("true", calls("/app_sessions").get(1).form.get("restore_flag"));
        assertEquals(3, sdk2.getCustomParameterValue("visit_count"));
        // Counting continues from the restored value: 3 becomes 4.
        sdk2.incrCustomParameterValue("visit_count");
        assertEquals(4, sdk2.getCustomParameterValue("visit_count"));
    }

    @Test
    public void signInRequestGoesOutOnlyWhenTheUserChanges() throws Exception {
        Activity activity = startWithSession();
        VeldeTix sdk = VeldeTix.getInstance(activity);
        // each request reads the user when it is sent, so the test lets each one go before the next change
        sdk.signIn("u1");
        assertTrue(waitFor(() -> signIns().size() == 1, 10000));
        sdk.signIn("u1");
        // The result is ignored on purpose. This short wait only gives a wrongly sent repeat
        // sign-in time to be recorded, and the final list check would then fail.
        waitFor(() -> signIns().size() > 1, 300);
        // Signing out is itself a user change, so it sends a request with user id "null".
        sdk.signOut();
        assertTrue(waitFor(() -> signIns().size() == 2, 10000));
        sdk.signOut();
        // A second sign-out with no user in between must send nothing.
        waitFor(() -> signIns().size() > 2, 300);
        sdk.signIn("u2");
        assertTrue(waitFor(() -> signIns().size() == 3, 10000));
        // Each entry is user_id/user_type in arrival order; the repeated sign-in and the repeated
        // sign-out add nothing.
        assertEquals(Arrays.asList("u1/1", "null/2", "u2/1"), signIns());
        assertEquals("u2", sdk.getSignedUserId());
    }

    @Test
    public void signOutBeforeAnySignInOrLoadLeavesNoUser() throws Exception {
        start();
        // The profile has had no user and no load, and signing out must still leave the user id
        // null.
        AFUserProfile.getInstance().userSignOut();
        assertEquals(null, AFUserProfile.getInstance().getUserId());
    }

    @Test
    public void installReferrerIsKeptAndSentWithTheNextSession() throws Exception {
        Activity activity = startWithSession();
        VeldeTix sdk = VeldeTix.getInstance(activity);
        // The referrer is sent URL-encoded, and the package is set so the broadcast goes to this
        // app's own receiver.
        activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(activity.getPackageName())
                .putExtra("referrer", "utm_source%3Dpartner%26utm_medium%3Dbanner"));
        assertTrue(waitFor(() -> sdk.getReferrer() != null, 5000));
        // The SDK keeps it decoded: %3D becomes = and %26 becomes &.
        assertEquals("utm_source=partner&utm_medium=banner", sdk.getReferrer());
        sdk.startSession();
        assertTrue(waitFor(() -> calls("/app_sessions").size() == 2, 10000));
        // The first session went out before the broadcast, so it carried "null". Only the session
        // started afterwards carries the referrer.
        assertEquals("null", calls("/app_sessions").get(0).form.get("referrer"));
        assertEquals("utm_source=partner&utm_medium=banner", calls("/app_sessions").get(1).form.get("referrer"));
    }

    /** user_id/user_type of each sign-in request received, oldest first. */
    private static List<String> signIns() {
        List<String> users = new ArrayList<String>();
        for (AdServer.Call call : calls("/app_users/sign_in")) {
            // A missing form value concatenates as the text "null", which is how a signed-out
            // request shows in the list.
            users.add(call.form.get("user_id") + "/" + call.form.get("user_type"));
        }
        return users;
    }
}
