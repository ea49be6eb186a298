package kr.rendavex.shopping.event;

/**
 * Marker event asking for the splash to close at once, without its minimum time.
 */
public class CloseSplashEvent {
}
