package kr.rendavex.shopping.event;

/**
 * Marker event asking for the user to be logged out.
 */
public class LogoutEvent {
}
