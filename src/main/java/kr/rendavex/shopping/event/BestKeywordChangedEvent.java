package kr.rendavex.shopping.event;

/**
 * Marker event sent when the popular keywords are ready.
 */
public class BestKeywordChangedEvent {
}
