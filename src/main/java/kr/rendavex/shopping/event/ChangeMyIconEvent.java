package kr.rendavex.shopping.event;

/**
 * Carries the id of the icon a page sets for the member.
 */
public class ChangeMyIconEvent {
    /**
     * Not final, so receivers of one event can overwrite it.
     */
    public String iconId;

    public ChangeMyIconEvent(String iconId) {
        this.iconId = iconId;
    }
}
