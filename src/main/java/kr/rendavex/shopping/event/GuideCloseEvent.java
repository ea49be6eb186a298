package kr.rendavex.shopping.event;

/**
 * Marker event sent when the guide has closed.
 */
public class GuideCloseEvent {
}
