package kr.rendavex.shopping.event;

/**
 * Asks for the search results of a keyword.
 */
public class ShowSearchDetailEvent {
    public String keyword;

    /**
     * The keyword is stored as given, with no trimming or encoding.
     */
    public ShowSearchDetailEvent(String keyword) {
        this.keyword = keyword;
    }
}
