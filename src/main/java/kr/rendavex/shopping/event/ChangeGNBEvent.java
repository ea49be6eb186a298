package kr.rendavex.shopping.event;

/**
 * Asks the home screen for a top menu entry and the URL to show in it.
 */
public class ChangeGNBEvent {
    /**
     * Both fields are public, mutable and unchecked; either may be null.
     */
    public String menuId;
    public String url;

    public ChangeGNBEvent(String menuId, String url) {
        this.menuId = menuId;
        this.url = url;
    }
}
