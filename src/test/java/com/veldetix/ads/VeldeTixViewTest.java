/*
 * Runs the VeldeTixView facade through one whole ad cycle under Robolectric: it starts a session,
 * loads and shows an ad for event index 1, and then closes it. The checks look at the form fields
 * and image fetches the test server logged, and at the facade's own visibility, waiting on each
 * asynchronous step.
 */
package com.veldetix.ads;

import static com.veldetix.sdk.SdkTestSupport.calls;
import static com.veldetix.sdk.SdkTestSupport.start;
import static com.veldetix.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The deprecated facade an older app uses instead of VeldeTix. */
@SuppressWarnings("deprecation")
@RunWith(RobolectricTestRunner.class)
public class VeldeTixViewTest {
    @Test
    public void facadeStartsTheSessionLoadsShowsAndClosesAnAd() throws Exception {
        Activity activity = start();
        VeldeTixView facade = VeldeTixView.sharedAdView(activity, "test-key");
        String deviceId = facade.getTestDeviceId();
        assertNotNull(deviceId);

        facade.startSession();
        // Session start is asynchronous, so waitFor polls until the profile is valid, for up to
        // ten seconds.
        assertTrue(waitFor(AFUserProfile::isValid, 10000));
        assertEquals("test-key", calls("/app_sessions").get(0).form.get("api_key"));
        assertEquals(deviceId, calls("/app_sessions").get(0).form.get("device_id"));
        facade.loadAd(1);
        facade.showAd();
        // Shown means the facade view itself becomes VISIBLE, and after closeAd it must become
        // GONE.
        assertTrue(waitFor(() -> facade.getVisibility() == View.VISIBLE, 10000));
        assertEquals(1, calls("/images/spring_sale.png").size());
        assertFalse(facade.isUserClickedAd());
        facade.closeAd();
        assertTrue(waitFor(() -> facade.getVisibility() == View.GONE, 5000));
    }
}
