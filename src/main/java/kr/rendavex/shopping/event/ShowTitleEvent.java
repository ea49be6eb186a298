package kr.rendavex.shopping.event;

/**
 * Marker event asking for the screen's header to be shown.
 */
public class ShowTitleEvent {
}
