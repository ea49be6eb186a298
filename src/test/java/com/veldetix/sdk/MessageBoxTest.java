/*
 * Tests the SDK's message box. loadMesageBox fetches items from /message_box and passes the reply
 * to a callback as a JSON string, or as null on an error reply. showMesageBoxCampaign shows one
 * item chosen by its nudge token, and trackCampaignAction reports an action on it. The checks look
 * at the reply's items, the form fields AdServer logged, the default view, started intents, and
 * the codes sent to the exception listener.
 */
package com.veldetix.sdk;

import static com.veldetix.sdk.SdkTestSupport.calls;
import static com.veldetix.sdk.SdkTestSupport.find;
import static com.veldetix.sdk.SdkTestSupport.startWithSession;
import static com.veldetix.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veldetix.sdk.etc.AFCampaignActionType;
import com.veldetix.sdk.etc.AFMessageBoxType;
import com.veldetix.sdk.view.AFAdImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ad.AdServer;

@RunWith(RobolectricTestRunner.class)
public class MessageBoxTest {
    /** The stand-in's commerce message box: an in-app notice with an image, and a push notice with a link. */
    @Test
    public void messageBoxHandsOverItsItemsShowsOneAndTracksIt() throws Exception {
        Activity activity = startWithSession();
        VeldeTix sdk = VeldeTix.getInstance(activity);
        // COMMERCE goes out as message_box_type "2", as the later check on the form shows.
        sdk.setMessageBoxType(AFMessageBoxType.COMMERCE);
        List<String> replies = new ArrayList<String>();
        // The reply reaches the callback as a JSON array string, which the test parses with Gson.
        sdk.loadMesageBox(replies::add);
        assertTrue(waitFor(() -> replies.size() == 1, 10000));
        JsonArray items = JsonParser.parseString(replies.get(0)).getAsJsonArray();
        assertEquals(2, items.size());
        JsonObject notice = items.get(0).getAsJsonObject();
        assertEquals("Summer sale", notice.get("title").getAsString());
        assertEquals("2", calls("/message_box").get(0).form.get("message_box_type"));

        // The first item's nudge_token is what identifies it to showMesageBoxCampaign and
        // trackCampaignAction.
        String token = notice.get("nudge_token").getAsString();
        sdk.showMesageBoxCampaign(token);
        assertTrue(waitFor(() -> sdk.getDefaultViewVisibility() == View.VISIBLE, 10000));
        AFAdImageView image = find(activity.getWindow().getDecorView(), AFAdImageView.class);
        assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap() != null);
        assertEquals(1, calls("/images/notice_sale.png").size());
        // The item's id is also its impression id, so its display is reported at
        // /ad_impressions/{id}.
        String path = "/ad_impressions/" + notice.get("id").getAsString();
        assertTrue(waitFor(() -> calls(path).size() == 1, 5000));

        sdk.trackCampaignAction(AFCampaignActionType.VIEW, token);
        assertTrue(waitFor(() -> calls(path).size() == 2, 5000));
        // The VIEW action is a second call on the same impression path.
        assertEquals("", calls(path).get(1).form.get("access_token"));

        // the push notice opens its link
        JsonObject push = items.get(1).getAsJsonObject();
        sdk.showMesageBoxCampaign(push.get("nudge_token").getAsString());
        // A push item is not shown in the app; its link is opened as an intent right away, so the
        // check needs no wait.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://m.shop.example/apps/appCom/wish/web2014/event/eventmain.asp?eventid=202", opened.getDataString());
        assertTrue(waitFor(() -> calls("/ad_impressions/" + push.get("id").getAsString()).size() == 1, 5000));
    }

    @Test
    public void messageBoxSendsTheSignedInUserIdAsIs() throws Exception {
        Activity activity = startWithSession();
        VeldeTix sdk = VeldeTix.getInstance(activity);
        // An id in non-Latin script must reach the server unchanged in the user_id field.
        sdk.signIn("김민수");
        List<String> replies = new ArrayList<String>();
        sdk.loadMesageBox(replies::add);
        assertTrue(waitFor(() -> replies.size() == 1, 10000));
        assertEquals("김민수", calls("/message_box").get(0).form.get("user_id"));
    }

    @Test
    public void messageBoxErrorReplyAndItemsWithoutMessageType() throws Exception {
        Activity activity = startWithSession();
        VeldeTix sdk = VeldeTix.getInstance(activity);
        List<String> errors = Collections.synchronizedList(new ArrayList<String>());
        VeldeTix.setExceptionListener(e -> errors.add(e.getCode() + " " + e.getMessage()));
        List<String> replies = new ArrayList<String>();
        // An error reply gives the callback null and sends the error's type and message to the
        // exception listener.
        AdServer.failNext("/message_box", "{\"error\":{\"type\":103,\"message\":\"message box closed\"}}");
        sdk.loadMesageBox(replies::add);
        assertTrue(waitFor(() -> replies.size() == 1, 10000));
        assertNull(replies.get(0));
        assertEquals("[103 message box closed]", errors.toString());

        // an item whose impression does not say its message type is shown in the app
        AdServer.failNext("/message_box", "[{\"title\":\"Notice\",\"sdk_data\":\"{\\\"ad_impression\\\":{\\\"id\\\":77,"
                + "\\\"image_url\\\":\\\"https://tp.adserver.example/images/notice_sale.png\\\"},"
                + "\\\"frame_data\\\":{\\\"frame_color\\\":\\\"f6f6f6\\\",\\\"bar_height\\\":60},\\\"view_data\\\":{\\\"view_type\\\":0}}\"}]");
        sdk.loadMesageBox(replies::add);
        assertTrue(waitFor(() -> replies.size() == 2, 10000));
        // Here the token is a bare JSON object holding the id; because the impression gives no
        // message type, the item is shown in the app overlay.
        sdk.showMesageBoxCampaign("{\"id\":77}");
        assertTrue(waitFor(() -> sdk.getDefaultViewVisibility() == View.VISIBLE, 10000));

        sdk.trackCampaignAction(AFCampaignActionType.VIEW, "not a token");
        // The string that is not a token raises error 29 before trackCampaignAction returns, since
        // the check follows without a wait.
        assertTrue(errors.contains("29 This token is not valid."));

        // an empty reply is no message box either, and says so
        AdServer.failNext("/message_box", "");
        sdk.loadMesageBox(replies::add);
        assertTrue(waitFor(() -> replies.size() == 3, 10000));
        assertNull(replies.get(2));
        // The expected message is matched in full, including its trailing " /active".
        assertEquals("13 We're sorry, but something went wrong. /active", errors.get(errors.size() - 1));
    }
}
