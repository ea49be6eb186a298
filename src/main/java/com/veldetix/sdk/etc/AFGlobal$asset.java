package com.veldetix.sdk.etc;

/**
 * File names of the bundled image assets. Changing a name requires the asset file to be renamed to
 * match.
 */
public final class AFGlobal$asset
{
    public final static String logo_image = "fresca_logo.png";
    public final static String bar_background_image = "fresca_top.png";
    public final static String close_button_image = "fresca_btn_close.png";
    public final static String push_btn_focused = "fresca_push_btn_f.png";
    public final static String push_btn_pressed = "fresca_push_btn_s.png";
    public final static String push_btn_default = "fresca_push_btn_d.png";
}
