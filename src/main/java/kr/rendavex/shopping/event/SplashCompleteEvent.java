package kr.rendavex.shopping.event;

/**
 * Marker event sent when start-up is done and the splash may close.
 */
public class SplashCompleteEvent {
}
