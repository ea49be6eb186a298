package kr.rendavex.shopping.event;

/**
 * Asks for the notice screen; it adds nothing to the base class.
 */
public class ShowNoticeEvent extends ScreenParams
{
}
