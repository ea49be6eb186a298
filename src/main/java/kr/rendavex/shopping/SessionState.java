/*
 * Process-wide singleton that keeps the user's session in public mutable fields: counters, profile
 * figures from login and item lists. copyFrom fills the profile fields from a login response.
 * reset zeroes every field and also clears CategoryManager's recent-order count and load time and
 * the stored cookies. restart calls reset and then sends a logout request for this device.
 */
package kr.rendavex.shopping;

import android.content.Context;

import java.util.Vector;

import kr.rendavex.shopping.login.BaseApiRequest;
import kr.rendavex.shopping.login.DeviceIdentifier;
import kr.rendavex.shopping.login.LoginRequest;
import kr.rendavex.shopping.login.LogoutRequest;

public class SessionState {

    /**
     * Static, so it is not tied to the instance fields, but reset still sets it back to false.
     */
    public static boolean initialized = false;
    private static SessionState instance = new SessionState();

    public static SessionState getInstance() {
        if (instance == null) {
            instance = new SessionState();
        }
        return instance;
    }

    private SessionState() {
    }

    public String userId;
    public int requestCount = 0;
    public int pageIndex = 0;
    public int totalPages = 0;
    public int errorCount = 0;

    public boolean loggedIn = false;
    public int newFollowerCount = 0;
    public int newZzimCount = 0;
    public int myIconId = 0;
    public String userLevel;
    public int couponCount;
    public int mileage;
    public Vector<Object> pendingItems = new Vector<Object>();
    public Vector<Object> completedItems = new Vector<Object>();
    public Vector<ProductItem> productList = new Vector<>();
    public String lastError = null;
    public int retryCount = 0;
    public int sortMode = 0;
    public int filterMode = 0;
    public String lastMessage = null;
    public int cartCount;

    /**
     * Copies the login response fields into the session fields of the same meaning.
     */
    public void copyFrom( LoginRequest request) {
        userId = request.id;
        newFollowerCount = request.newFollowerCount;
        newZzimCount = request.newZzimCount;
        myIconId = request.myIconId;
        userLevel = request.userLevel;
        couponCount = request.couponCount;
        mileage = request.mileage;
        cartCount = request.cartCount;
    }

    public void reset(Context context) {
        initialized = false;
        userId = null;
        requestCount = 0;
        pageIndex = 0;
        totalPages = 0;
        errorCount = 0;
        loggedIn = false;
        newFollowerCount = 0;
        newZzimCount = 0;
        myIconId = 0;
        userLevel = null;
        couponCount = 0;
        mileage = 0;
        // New vectors are created rather than cleared, so anyone holding the old lists keeps their
        // contents.
        pendingItems = new Vector<Object>();
        completedItems = new Vector<Object>();
        productList = new Vector<>();
        lastError = null;
        retryCount = 0;
        sortMode = 0;
        filterMode = 0;
        lastMessage = null;
        cartCount = 0;

        // Also clears the repository's recent-order count and load time and the stored cookies, so
        // the next request starts without the old session.
        CategoryManager.getInstance().setRecentOrderCount(0);
        CategoryManager.getInstance().lastLoadTime = 0;

        BaseApiRequest.clearCookies(context);
    }

    public void restart(Context context) {

        // Local state and cookies are cleared before the logout request is built. The request
        // carries MainActivity.registrationId and two device identifiers.
        reset(context);

        LogoutRequest logoutRequest = new LogoutRequest(MainActivity.registrationId,
                DeviceIdentifier.getDeviceUuid(context),
                DeviceIdentifier.getAndroidId(context));
        logoutRequest.requestData();
    }
}
