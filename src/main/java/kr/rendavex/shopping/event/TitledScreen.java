package kr.rendavex.shopping.event;

/**
 * Screen parameters that also carry a title for display.
 */
public class TitledScreen extends ScreenParams {
    public String title;

    public TitledScreen(String title) {
        this.title = title;
    }
}
