package kr.rendavex.shopping.event;

/**
 * Asks for a command to run; refresh does nothing unless a subclass overrides it.
 */
public class AlertWithCommandEvent {

    /**
     * Not abstract, so a plain instance does nothing when refreshed.
     */
    public void refresh() {}

}
