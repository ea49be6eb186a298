package kr.rendavex.shopping.event;

/**
 * Marker event sent when the recently viewed items change.
 */
public class ChangeTodayViewItemEvent {
}
