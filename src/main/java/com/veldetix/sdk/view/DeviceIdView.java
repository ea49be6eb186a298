package com.veldetix.sdk.view;

import android.content.Context;
import android.widget.TextView;

/**
 * Shows the test device ID as white text on black, centered.
 */
class DeviceIdView extends TextView
{

    public DeviceIdView(Context context)
    {
        super(context);
        setBackgroundColor(0xff000000);
        setTextColor(-1);
        setTextSize(18F);
        // 17 is Gravity.CENTER, centering text both ways.
        setGravity(17);
    }

    public void setDeviceId(String id)
    {
        setText((new StringBuilder("Your Test Device ID is\n")).append(id).toString());
    }

}
