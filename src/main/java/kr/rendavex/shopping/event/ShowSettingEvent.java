package kr.rendavex.shopping.event;

/**
 * Asks for the settings screen; it adds nothing to the base class.
 */
public class ShowSettingEvent extends ScreenParams {
}
