package kr.rendavex.shopping.event;

/**
 * Marker event asking for the search suggestions to close.
 */
public class CloseRecommendationEvent {
}
