package kr.rendavex.shopping.event;

/**
 * Asks for a brand's product list; the screen parameters also carry the brand id.
 */
public class ShowBrandDetailEvent extends ScreenParams {
    public String brandId;

    /**
     * Runs ScreenParams' no-argument constructor before brandId is set.
     */
    public ShowBrandDetailEvent(String brandId) {
        this.brandId = brandId;
    }
}
