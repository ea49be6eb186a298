package kr.rendavex.shopping.event;

/**
 * Marker event asking for the special shop page.
 */
public class ShowSpecialShopEvent {
}
