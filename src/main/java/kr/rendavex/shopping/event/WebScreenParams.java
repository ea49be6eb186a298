package kr.rendavex.shopping.event;

/**
 * Parameters for the web screen; it adds nothing to the base class.
 */
public class WebScreenParams extends ScreenParams {
}
