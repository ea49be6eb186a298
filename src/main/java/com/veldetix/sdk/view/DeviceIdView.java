/*
 * White, centered, size-18 text on black that shows a test device ID under a fixed heading.
 */
package com.veldetix.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

class DeviceIdView extends TextView
{

    public DeviceIdView(Context context)
    {
        super(context);
        setBackgroundColor(Color.BLACK);
        setTextColor(Color.WHITE);
        setTextSize(18F);
        // Centers the text both ways.
        setGravity(Gravity.CENTER);
    }

    public void setDeviceId(String id)
    {
        // Puts the ID on its own line; a null id is appended as the text "null".
        setText((new StringBuilder("Your Test Device ID is\n")).append(id).toString());
    }

}
