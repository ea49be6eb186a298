/*
 * Checks AFBannerView and AFFloatingView, the SDK views an app places in its layouts, built from
 * Robolectric attribute sets and run against AdServer. Each test starts an activity with a
 * session, triggers load and show through VeldeTix, and waits for a display report (a PUT to
 * /ad_impressions/{id}). It then checks the image bitmap's size, the view's visibility and the
 * calls the server logged. The floating test also depends on order: a show before the view is
 * attached ends without a view, and a show after it is attached displays the ad there.
 */
package com.veldetix.sdk;

import static com.veldetix.sdk.SdkTestSupport.calls;
import static com.veldetix.sdk.SdkTestSupport.find;
import static com.veldetix.sdk.SdkTestSupport.startWithSession;
import static com.veldetix.sdk.SdkTestSupport.tap;
import static com.veldetix.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.veldetix.sdk.request.AFImpressionRequest;
import com.veldetix.sdk.request.AFRequestManager;
import com.veldetix.sdk.view.AFAdImageView;
import com.veldetix.sdk.view.AFBannerView;
import com.veldetix.sdk.view.AFFloatingView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kr.rendavex.shopping.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ad.AdServer;

/** The views an app puts in its layouts, with the SDK's attributes (built as the layout inflater would). */
@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
    /**
     * True once any logged call is a PUT whose whole path is /ad_impressions/ followed only by
     * digits, so /clicked or /active paths never match.
     */
    private static boolean displayed() {
        return AdServer.calls().stream().anyMatch(call -> call.method.equals("PUT") && call.path.matches("/ad_impressions/\\d+"));
    }

    /**
     * Returns the decoded bitmap's pixel size, such as "640x100"; the cast throws if the drawable
     * is not a BitmapDrawable.
     */
    private static String size(ImageView image) {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    /** Event index 4 gets the stand-in's 640x100 banner for size index 1. */
    @Test
    public void bannerShowsTheAdOfItsSizeIndexKeepingItsAspectRatio() throws Exception {
        Activity activity = startWithSession();
        // The attributes mirror XML: size index 1, the aspect ratio kept by width, and a
        // placeholder image shown before any ad.
        AFBannerView banner = new AFBannerView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.image_size_index, "1")
                .addAttribute(R.attr.keep_aspect_ratio, "width")
                .addAttribute(R.attr.default_image, "@drawable/ic_launcher").build());
        activity.addContentView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        AFAdImageView image = find(banner, AFAdImageView.class);
        // Before any load, the image shows the placeholder resource.
        assertEquals(R.drawable.ic_launcher, shadowOf(image.getDrawable()).getCreatedFromResId());

        VeldeTix sdk = VeldeTix.getInstance(activity);
        sdk.load(4);
        sdk.show(4);
        assertTrue(waitFor(AdViewTest::displayed, 10000));
        assertEquals("640x100", size(image));
        assertEquals(1, calls("/images/free_shipping.png").size());
        // Height must follow width at 100/640, rounded up: a 1080 px wide banner gives 1080 * 100
        // / 640f = 168.75, so it must be 169 px tall.
        assertTrue(waitFor(() -> banner.getWidth() > 0 && banner.getHeight() == (int) Math.ceil(banner.getWidth() * 100 / 640f), 5000));
    }

    /** Event index 5 gets the stand-in's 300x300 floating ad for size index 2, which stays open after a tap. */
    @Test
    public void floatingViewShowsItsAdOnceRegisteredAndItsCloseButtonClosesIt() throws Exception {
        Activity activity = startWithSession();
        VeldeTix sdk = VeldeTix.getInstance(activity);
        List<Integer> errors = Collections.synchronizedList(new ArrayList<Integer>());
        // Error codes can arrive from any thread, which is why the list is synchronized.
        VeldeTix.setExceptionListener(e -> errors.add(e.getCode()));
        List<String> finished = Collections.synchronizedList(new ArrayList<String>());
        sdk.load(5);
        // No floating view is attached yet, so this first show is expected to end with a null view
        // and error code 18.
        sdk.show(5, (index, view) -> finished.add(index + ":" + (view == null ? null : view.getClass().getSimpleName())));
        assertTrue(waitFor(() -> finished.size() == 1, 10000));
        assertEquals("5:null", finished.get(0));
        assertEquals("[18]", errors.toString());

        AFFloatingView floating = new AFFloatingView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.image_size_index, "2")
                .addAttribute(R.attr.close_button_image, "@drawable/header_btn_close").build());
        activity.addContentView(floating, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Child 1 is taken as the close button, so the test depends on the view's child order.
        ImageView close = (ImageView) floating.getChildAt(1);
        assertEquals(R.drawable.header_btn_close, shadowOf(close.getDrawable()).getCreatedFromResId());
        sdk.show(5, (index, view) -> finished.add(index + ":" + (view == null ? null : view.getClass().getSimpleName())));
        assertTrue(waitFor(AdViewTest::displayed, 10000));
        AFAdImageView image = find(floating, AFAdImageView.class);
        assertEquals("300x300", size(image));
        assertEquals(View.VISIBLE, floating.getVisibility());

        // A tap at the image's centre counts as an ad tap: the server must see a /clicked call,
        // and an intent for the ad's link must be started.
        tap(image, image.getWidth() / 2f, image.getHeight() / 2f);
        assertTrue(waitFor(() -> AdServer.calls().stream().anyMatch(call -> call.path.endsWith("/clicked")), 5000));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://m.shop.example/apps/appCom/wish/web2014/event/eventmain.asp?eventid=107", opened.getDataString());
        // Unlike the overlay ads, the floating view stays visible after a tap.
        assertEquals(View.VISIBLE, floating.getVisibility());

        tap(close, close.getWidth() / 2f, close.getHeight() / 2f);
        // Closing reports the floating view itself to the second show's listener.
        assertTrue(waitFor(() -> finished.size() == 2, 5000));
        assertEquals("5:AFFloatingView", finished.get(1));
        assertEquals(View.GONE, floating.getVisibility());
        // closing fetches the next ad for the index into the cache
        assertTrue(waitFor(() -> AFRequestManager.getInstance().getRequest(5) instanceof AFImpressionRequest
                && ((AFImpressionRequest) AFRequestManager.getInstance().getRequest(5)).isCache()
                && AFRequestManager.getInstance().getRequest(5).isFinished(), 10000));
        // The second /ad_requests call is the cache fetch, and it carries cached_flag=true.
        assertEquals("true", calls("/ad_requests").get(1).form.get("cached_flag"));
    }
}
