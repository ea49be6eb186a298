package kr.rendavex.shopping.event;

/**
 * Marker event asking for the current popup screen to close.
 */
public class ClosePopupEvent {
}
