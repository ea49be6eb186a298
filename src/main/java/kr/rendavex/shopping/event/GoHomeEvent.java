package kr.rendavex.shopping.event;

/**
 * Marker event asking to go back to the home screen.
 */
public class GoHomeEvent {
}
