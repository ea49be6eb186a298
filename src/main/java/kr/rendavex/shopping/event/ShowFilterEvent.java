/*
 * Asks for the filter popup at a fixed address and passes the carried filter in the query.
 */
package kr.rendavex.shopping.event;

import android.net.Uri;

import kr.rendavex.shopping.SearchFilter;

public class ShowFilterEvent {
    public SearchFilter filter;

    public ShowFilterEvent(SearchFilter filter) {
        this.filter = filter;
    }

    public String getUrl() {
        return "http://m.shop.example/apps/appCom/wish/web2014/lib/util/popFilterAppV3.asp";
    }

    /**
     * The filter JSON is appended URL-encoded; filter must be non-null.
     */
    public String getQuery() {
        // Uri.encode escapes the JSON's braces, quotes and commas so the value fits in a query
        // string.
        return "filter=" + Uri.encode(this.filter.toJson().toString());
    }
}
