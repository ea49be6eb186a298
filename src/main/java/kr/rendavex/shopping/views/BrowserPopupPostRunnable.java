/*
 * Wraps the post of one prepared WebScreenState on the event bus in a Runnable, so a caller can
 * hand the post to code that runs it later.
 */
package kr.rendavex.shopping.views;

import kr.rendavex.shopping.EventBus;
import kr.rendavex.shopping.event.WebScreenState;

class BrowserPopupPostRunnable implements Runnable {
	final ViewWebClient outer;
	final WebScreenState browserEvent;

	BrowserPopupPostRunnable(ViewWebClient outer, WebScreenState browserEvent) {
		this.outer = outer;
		this.browserEvent = browserEvent;
	}

	@Override
	public void run() {
		EventBus.getBus().post(browserEvent);
	}
}
