package kr.rendavex.shopping.event;

/**
 * Carries the title a page sets for its popup screen.
 */
public class ChangePopupTitleEvent {
    /**
     * May be null or empty; it is stored exactly as given.
     */
    public String title;

    public ChangePopupTitleEvent(String title) {
        this.title = title;
    }
}
