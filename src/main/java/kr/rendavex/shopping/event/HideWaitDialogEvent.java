package kr.rendavex.shopping.event;

/**
 * Marker event asking for the wait dialog to be hidden.
 */
public class HideWaitDialogEvent {
}
