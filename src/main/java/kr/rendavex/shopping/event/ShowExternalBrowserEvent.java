package kr.rendavex.shopping.event;

/**
 * Asks for a URL to be opened in the external browser.
 */
public class ShowExternalBrowserEvent {
    public String url;

    /**
     * The url is kept exactly as given; a null is not checked here.
     */
    public ShowExternalBrowserEvent(String url) {
        this.url = url;
    }
}
