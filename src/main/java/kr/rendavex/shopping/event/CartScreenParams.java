package kr.rendavex.shopping.event;

/**
 * Parameters for the cart screen; it adds nothing to the base class.
 */
public class CartScreenParams extends ScreenParams
{
}
