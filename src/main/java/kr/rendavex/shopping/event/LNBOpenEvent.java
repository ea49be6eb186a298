package kr.rendavex.shopping.event;

/**
 * Marker event asking for the side menu to open.
 */
public class LNBOpenEvent {
}
