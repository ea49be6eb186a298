package kr.rendavex.shopping.event;

/**
 * Asks for the login screen; it adds nothing to the base class.
 */
public class ShowLoginEvent extends ScreenParams {
}
