package kr.rendavex.shopping.event;

/**
 * Marker event asking for the share dialog.
 */
public class ShowShareEvent {
}
