/*
 * Tests the reward flow under Robolectric. When an ad with a reward is shown, the SDK checks it
 * with a PUT to a path ending in /rewarded and lists the item as available. Items are handed to
 * the reward listener only once. Campaigns already rewarded are blocked in later ad requests, and
 * error 26 is reported if the server serves one anyway. An incentivized reward opens
 * AFRewardActivity and a market link, and is granted once the partner package is installed. Each
 * test collects the handed items as strings formatted by onReward.
 */
package com.veldetix.sdk;

import static com.veldetix.sdk.SdkTestSupport.calls;
import static com.veldetix.sdk.SdkTestSupport.find;
import static com.veldetix.sdk.SdkTestSupport.startWithSession;
import static com.veldetix.sdk.SdkTestSupport.tap;
import static com.veldetix.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.veldetix.sdk.reward.AFRewardActivity;
import com.veldetix.sdk.reward.AFRewardItem;
import com.veldetix.sdk.view.AFAdImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.ad.AdServer;

@RunWith(RobolectricTestRunner.class)
public class RewardTest {
    /**
     * JUnit makes a new instance for each test, so this list starts empty each time; it is
     * synchronized because the listener may add to it from another thread.
     */
    private final List<String> rewarded = Collections.synchronizedList(new ArrayList<String>());

    private void onReward(AFRewardItem item) {
        // Formats an item as its name, "x", quantity and unique value, for example "Mileage x500
        // mileage_500".
        rewarded.add(item.getName() + " x" + item.getQuantity() + " " + item.getUniqueValue());
    }

    /**
     * Matches paths by their ending because the path holds the impression id; the calls stay
     * oldest first.
     */
    private static List<AdServer.Call> rewardChecks() {
        List<AdServer.Call> checks = new ArrayList<AdServer.Call>();
        for (AdServer.Call call : AdServer.calls()) {
            if (call.path.endsWith("/rewarded")) {
                checks.add(call);
            }
        }
        return checks;
    }

    /** Event index 1 gives a signed-in user the stand-in's reward campaign 104 (500 mileage, granted without a check). */
    @Test
    public void rewardIsCheckedOnItsImpressionListedAsDueAndHandedOverOnce() throws Exception {
        Activity activity = startWithSession();
        VeldeTix sdk = VeldeTix.getInstance(activity);
        // Signing in is what makes event 1 serve the reward campaign.
        sdk.signIn("u1");
        sdk.load(1);
        // With no listener set yet, the checked reward is only listed as available.
        assertTrue(waitFor(() -> sdk.getAvailableRewardItems().size() == 1, 10000));
        assertEquals("Mileage", sdk.getAvailableRewardItems().get(0).getName());
        AdServer.Call check = rewardChecks().get(0);
        assertEquals("PUT", check.method);
        // The check's token is JSON that begins with the campaign id 104.
        assertTrue(check.form.get("token").startsWith("{\"ad_campaign_id\":104,"));

        VeldeTix.setRewardItemListener(this::onReward);
        // Setting the listener and then asking hands over the listed item.
        sdk.checkRewardItems();
        assertTrue(waitFor(() -> rewarded.size() == 1, 5000));
        assertEquals("Mileage x500 mileage_500", rewarded.get(0));
        assertTrue(waitFor(() -> sdk.getAvailableRewardItems().isEmpty(), 5000));
        sdk.checkRewardItems();
        assertFalse(waitFor(() -> rewarded.size() > 1, 500));
        // Handing over makes no second check: there is one /rewarded call in all.
        assertEquals(1, rewardChecks().size());
    }

    @Test
    public void rewardAlreadyReceivedIsSentAsBlockedAndRefused() throws Exception {
        Activity activity = startWithSession();
        VeldeTix sdk = VeldeTix.getInstance(activity);
        List<Integer> errors = Collections.synchronizedList(new ArrayList<Integer>());
        VeldeTix.setExceptionListener(e -> errors.add(e.getCode()));
        // Listeners are set before load, so the reward is handed over straight after its check.
        VeldeTix.setRewardItemListener(this::onReward);
        sdk.signIn("u1");
        sdk.load(1);
        assertTrue(waitFor(() -> rewarded.size() == 1, 10000));

        sdk.load(1);
        assertTrue(waitFor(() -> calls("/ad_requests").size() == 2, 10000));
        // The next ad request sends the rewarded campaign as blocked_ad_campaign_ids.
        assertEquals("[104]", calls("/ad_requests").get(1).form.get("blocked_ad_campaign_ids"));
        // a service that hands the campaign out again
        AdServer.failNext("/ad_requests", "{\"auth\":{\"access_token\":\"t\"},\"impressions\":[{\"ad_impression\":"
                + "{\"id\":9104,\"message_type\":\"in_app\"},\"frame_data\":{\"frame_color\":\"f6f6f6\"},\"view_data\":"
                + "{\"view_type\":0},\"reward_data\":{\"reward_logic_type\":2,\"reward_type\":2,\"reward_identifier\":"
                + "\"mileage_bonus_500\",\"in_app_items\":[{\"name\":\"Mileage\",\"quantity\":500}]}}]}");
        sdk.load(4);
        // The SDK refuses the reward and reports error code 26 to the exception listener without a
        // second check.
        assertTrue(waitFor(() -> errors.contains(26), 10000));
        assertEquals(1, rewardChecks().size());
    }

    /**
     * Event index 3 gives a user with three visits the stand-in's incentivized campaign 105: a coupon for installing
     * a partner's game (the action area is the top 480x560 of its 480x640 image).
     */
    @Test
    public void incentivizedRewardIsCheckedWhenTheUserComesBackWithTheAppInstalled() throws Exception {
        Activity activity = startWithSession();
        VeldeTix sdk = VeldeTix.getInstance(activity);
        VeldeTix.setRewardItemListener(this::onReward);
        // Three visits are what make event 3 serve the incentivized campaign.
        sdk.setCustomParameterValue("visit_count", 3);
        sdk.load(3);
        sdk.show();
        assertTrue(waitFor(() -> AdServer.calls().stream().anyMatch(call -> call.path.matches("/ad_impressions/\\d+")), 10000));
        AFAdImageView image = find(activity.getWindow().getDecorView(), AFAdImageView.class);
        // The image is 480 px wide at source, so source coordinates are scaled to the view. For
        // example, a 960 px wide view gives a scale of 2 and a tap at (480, 560), inside the
        // action area.
        float scale = image.getWidth() / 480f;
        tap(image, 240 * scale, 280 * scale);
        assertTrue(waitFor(() -> AdServer.calls().stream().anyMatch(call -> call.path.endsWith("/clicked")), 5000));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AFRewardActivity.class.getName(), started.getComponent().getClassName());
        // setup runs the activity to resumed, and on resume it sends the user to the partner app's
        // market page.
        ActivityController<AFRewardActivity> reward = Robolectric.buildActivity(AFRewardActivity.class, started).setup();
        assertEquals("market://details?id=com.example.partner.game",
                shadowOf(reward.get()).getNextStartedActivity().getDataString());

        // the user installs the game and comes back
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.partner.game";
        // Installs the partner package in the shadow package manager, so the next resume finds it.
        shadowOf(activity.getPackageManager()).installPackage(game);
        // The pause and resume make the activity look for the package again; finding it, the
        // activity finishes and the reward is checked.
        reward.pause().resume();
        assertTrue(reward.get().isFinishing());
        assertTrue(waitFor(() -> rewarded.size() == 1, 10000));
        assertEquals("3000 won coupon x1 coupon_3000", rewarded.get(0));
        // One check in all: the reward was checked only after the install.
        assertEquals(1, rewardChecks().size());
    }
}
