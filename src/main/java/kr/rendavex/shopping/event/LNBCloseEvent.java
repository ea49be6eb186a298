package kr.rendavex.shopping.event;

/**
 * Marker event asking for the side menu to close.
 */
public class LNBCloseEvent {
}
