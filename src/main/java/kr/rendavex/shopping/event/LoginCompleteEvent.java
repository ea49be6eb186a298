package kr.rendavex.shopping.event;

/**
 * Marker event sent when a login has finished.
 */
public class LoginCompleteEvent {
}
