package kr.rendavex.shopping.event;

/**
 * Marker event sent when the side menu's overlay window closes.
 */
public class LNBOverlayWindowCloseEvent {
}
