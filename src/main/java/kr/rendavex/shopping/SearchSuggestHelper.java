/*
 * Drives the search box's suggestion window with a 300 ms debounce. Each text change builds an
 * autocomplete request and restarts a timer, so only the last request made before typing pauses is
 * sent. state marks whether the box holds text. blocked lets suspend and resume mute the watcher.
 * A response is shown only if the box still holds the text it was made for. setHost must be called
 * before initListeners, and setSuggestions before any response arrives.
 */
package kr.rendavex.shopping;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import kr.rendavex.shopping.login.AutocompleteRequest;

public class SearchSuggestHelper {
    /**
     * 0 while the box is empty, 1 after any non-empty text; checked both before sending and when a
     * response arrives.
     */
    int state = 0;
    /**
     * The request waiting to be sent; it is nulled only after it actually runs.
     */
    Runnable pendingRunnable;
    AutocompleteAdapter suggestions;
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * While true, text changes neither hide the window nor start requests.
     */
    boolean blocked = false;
    BaseActivity host;
    Runnable debounceRunnable;

    public void setHost(BaseActivity host) {
        this.host = host;
    }

    @SuppressWarnings("ConstantConditions")
    public void initListeners() {
        // host must already be set, since the views are looked up on it.
        ButterKnife.findById(host, R.id.recommendation_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackgroundClick();
            }
        });

        ButterKnife.findById(host, R.id.recommendation_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeRecommendation();
            }
        });

        EditText inputEdit = (EditText) host.findViewById(R.id.search_edittext);
        if (inputEdit != null) {
            inputEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!blocked) {
                        final String input = s.toString();
                        // Clearing the box hides the window and sets state to 0, which makes a
                        // still-pending timer or late response do nothing.
                        if (input.length() == 0) {
                            hideSuggestions();
                            state = 0;
                        } else {
                            state = 1;
                            final AutocompleteRequest request = new AutocompleteRequest(input);
                            // A callback is bound to every request, even one that a newer
                            // keystroke replaces before it is sent.
                            request.bindListener(null, new Callback() {
                                @Override
                                public void onResult(Object sender, Object data) {
                                    AutocompleteRequest result = (AutocompleteRequest) data;
                                    // A response only changes the window when this check passes
                                    // and the box still holds the text it was asked for; an empty
                                    // keyword list hides it.
                                    if (result.isSuccess() && state != 0 && input.equals(s.toString())) {
                                        if (result.keywords.length() > 0) {
                                            suggestions.setKeywords(result.keywords);
                                            showSuggestions();
                                        } else {
                                            hideSuggestions();
                                        }
                                    }
                                }
                            });

                            pendingRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    request.requestData();
                                }
                            };

                            // Cancelling the previous timer keeps only the latest text alive.
                            // Typing "a" then "b" within 300 ms cancels the timer for "a", so only
                            // "ab" is requested.
                            if (debounceRunnable != null) {
                                handler.removeCallbacks(debounceRunnable);
                            }

                            // debounce: run the pending request only after typing pauses
                            debounceRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    if (pendingRunnable != null) {
                                        // If the host is paused when the timer fires, the request
                                        // is kept in pendingRunnable but nothing reschedules it
                                        // here.
                                        if (state != 0 && !host.isPaused()) {
                                            pendingRunnable.run();
                                            pendingRunnable = null;
                                        }
                                    }
                                }
                            };
                            handler.postDelayed(debounceRunnable, 300);
                        }
                    }
                }
            });
        }
    }

    public void closeRecommendation() {
        // Closing only hides the window; state and any pending timer are left as they are.
        hideSuggestions();
    }

    public void onBackgroundClick() {

    }

    public void hideSuggestions() {
        // The window is made INVISIBLE, so it keeps its place in the layout.
        ViewUtils.setViewVisible(host, R.id.search_auto_complete_window, false);
    }

    public void showSuggestions() {
        ViewUtils.setViewVisible(host, R.id.search_auto_complete_window, true);
    }

    public void setSuggestions(AutocompleteAdapter adapter) {
        // The adapter receives keyword lists from responses; it must be set before a non-empty
        // response arrives.
        suggestions = adapter;
    }

    public void suspend() {
        blocked = true;
    }

    public void resume() {
        blocked = false;
    }
}
