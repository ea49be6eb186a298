/*
 * Keeps recently entered keywords in one shared in-memory list, newest first, and mirrors it to a
 * file named recentkeyword in the app's files directory, one keyword per line. Each change
 * rewrites the whole file through save. load replaces the list from that file and no other method
 * calls it, so callers must run it to restore keywords from an earlier session.
 */
package kr.rendavex.shopping;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

public class RecentKeywordStore {
    private static RecentKeywordStore instance = new RecentKeywordStore();
    public static RecentKeywordStore getInstance() {
        return instance;
    }
    private RecentKeywordStore() {
    }
    private ArrayList<String> keywords = new ArrayList<String>() ;

    public void addKeyword(Context context, String keyword) {
        // Removing before inserting keeps each keyword once and moves a repeat to the front: [b,
        // a] plus a gives [a, b].
        keywords.remove(keyword);
        keywords.add(0, keyword);
        save(context);
    }

    public void removeKeyword(Context context, int index) {
        // An index outside the list throws IndexOutOfBoundsException before anything is saved.
        keywords.remove(index);
        save(context);
    }

    public void clearKeywords(Context context) {
        if (keywords.size() != 0) {
            // Removes index 0 until the list is empty, then saves an empty file.
            for (int i = 0; i < keywords.size(); ) {
                keywords.remove(i);
            }
        }
        save(context);
    }

    public int getKeywordCount() {
        return keywords.size();
    }

    private String joinKeywords() {
        String joined = "";
        for (int i=0; i<keywords.size(); i++) {
            if (i < keywords.size()) {
                // Each keyword is followed by a newline, so [a, b] is written as a, newline, b,
                // newline.
                joined += keywords.get(i) + '\n';
            } else {
                joined += keywords;
            }
        }
        return joined;
    }

    public boolean save(Context context) {
        boolean ret = false;
        String contents = joinKeywords();
        String file = context.getFilesDir().getAbsolutePath()+"/recentkeyword";
        FileOutputStream out = null;
        PrintWriter writer = null;
        try {
            out = new FileOutputStream(file);
            writer = new PrintWriter(out);
            writer.print(contents);
            writer.flush();
            writer.close();
            ret  = true;
        } catch (FileNotFoundException e) {
            ret = false;
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Reads back what save wrote, one keyword a line; without the file the list stays empty.
     */
    public void load(Context context) {
        // Replacing the list first discards any entries added before load.
        keywords = new ArrayList<String>();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(context.getFilesDir().getAbsolutePath()+"/recentkeyword"));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                keywords.add(line);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getKeyword(int index) {
        // An empty list returns null, but on a non-empty list an out-of-range index still throws
        // IndexOutOfBoundsException.
        if (keywords.size() > 0){
            return keywords.get(index);
        } else {
            return null;
        }
    }
}
