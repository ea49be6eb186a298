package kr.rendavex.shopping.event;

/**
 * A command to run once the side menu has had time to close; subclasses supply its body.
 */
public abstract class LNBCloseCommandEvent {
    /**
     * No arguments or result; any state must live in the subclass.
     */
    public abstract void execute();
}
