package kr.rendavex.shopping;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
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
        keywords.remove(keyword);
        keywords.add(0, keyword);
        save(context);
    }

    public void removeKeyword(Context context, int index) {
        keywords.remove(index);
        save(context);
    }

    public void clearKeywords(Context context) {
        if (keywords.size() != 0) {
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
        String r = "";
        for (int i=0; i<keywords.size(); i++) {
            if (i < keywords.size()) {
                r += keywords.get(i) + '\n';
            } else {
                r += keywords;
            }
        }
        return r;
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

    public String getKeyword(int index) {
        if (keywords.size() > 0){
            return keywords.get(index);
        } else {
            return null;
        }
    }
}
