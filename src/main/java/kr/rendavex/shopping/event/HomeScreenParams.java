package kr.rendavex.shopping.event;

/**
 * Parameters for the home screen; it adds nothing to the base class.
 */
public class HomeScreenParams extends ScreenParams {
}
