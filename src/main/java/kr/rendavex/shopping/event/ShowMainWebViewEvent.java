package kr.rendavex.shopping.event;

/**
 * Asks the home screen for a page with its title; the title can change later but the URL is fixed.
 */
public class ShowMainWebViewEvent {
    private String url;

    private String title;

    /**
     * Note the argument order: title first, then url, the reverse of the field order.
     */
    public ShowMainWebViewEvent(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
