/*
 * ViewPager that holds back from intercepting touches inside given rectangles, so its children
 * keep those gestures, and intercepts normally everywhere else. The rectangles are compared in
 * page coordinates: the touch's y is shifted by the attached WebView's vertical scroll, while x is
 * used as is. Exceptions from either touch method are swallowed, and the methods then return true
 * for interception and false for handling.
 */
package kr.rendavex.shopping;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import android.support.v4.view.ViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TouchableAreaViewPager extends ViewPager
{
    /**
     * Held weakly so the pager does not keep the WebView alive; once the WebView is collected, or
     * before setWebView is called, the rectangles are ignored.
     */
    private WeakReference<WebView> webViewRef;
    private ArrayList<PointPair> notTouchAreas;

    public TouchableAreaViewPager(Context context)
    {
        super(context);
    }

    public TouchableAreaViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setNotTouchPointsList(ArrayList<PointPair> list)
    {
        // The list is kept by reference, so later changes by the caller affect the next touch.
        notTouchAreas = list;
    }

    public void setWebView(WebView webView)
    {
        webViewRef = new WeakReference<>(webView);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        boolean result = true;
        try
        {
            if (webViewRef != null && webViewRef.get() != null)
            {
                if (notTouchAreas != null)
                {
                    // The vertical coordinate is shifted by the WebView scroll into page
                    // coordinates.
                    float touchY = ev.getY();
                    float touchX = ev.getX();
                    float scrollY = webViewRef.get().getScrollY();

                    touchY += scrollY;
                    // Don't intercept touches that fall inside a not-touchable area
                    for (PointPair pair : notTouchAreas)
                    {
                        // Bounds are strict. With an area from y 100 to 200 and the WebView
                        // scrolled by 50, a touch at y 150 maps to 200, which is not inside, so
                        // normal interception applies.
                        if (pair.start.y < touchY && pair.end.y > touchY)
                        {
                            if (pair.start.x < touchX && pair.end.x > touchX)
                            {
                                return false;
                            }
                        }
                    }
                    result = super.onInterceptTouchEvent(ev);
                }
                else
                {
                    result = super.onInterceptTouchEvent(ev);
                }
            }
            else
            {
                result = super.onInterceptTouchEvent(ev);
            }
        }
        catch (Exception ex)
        {

        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        boolean result = false;
        try
        {
            result = super.onTouchEvent(ev);
        }
        catch (Exception ex)
        {

        }
        return result;
    }
}
