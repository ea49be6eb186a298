package kr.rendavex.shopping.event;

/**
 * Names the header button a page asks to hide.
 */
public class HideButtonEvent {
    /**
     * Final, so the named button cannot change after posting.
     */
    public final String button;

    public HideButtonEvent(String button) {
        this.button = button;
    }
}
