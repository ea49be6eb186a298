package kr.rendavex.shopping;

import java.util.ArrayList;

import kr.rendavex.shopping.event.ChangeTodayViewItemEvent;

public class RecentSearchStore {

    private static RecentSearchStore instance = new RecentSearchStore();

    public static RecentSearchStore getInstance() {
        return instance;
    }

    private RecentSearchStore() {
    }

    private ArrayList<String> words = new ArrayList<String>();

    /**
     * Moves a repeated word to the end instead of duplicating it, and keeps at most 40 words,
     * dropping the oldest (index 0) first.
     */
    public void addWord(String word) {
        if (words.contains(word)) {
            words.remove(word);
        }
        if (words.size() >= 40) {
            words.remove(0);
        }
        words.add(word);
        EventBus.getBus().post(new ChangeTodayViewItemEvent());
    }

    public String joinWords() {
        return ViewUtil.joinStrings(words, ",");
    }

    /**
     * Returns the live list, so callers' changes affect the store without posting a change event.
     */
    public ArrayList<String> getWords() {
        return words;
    }
}
