/*
 * Keeps the app's settings in one JSON object held by a single shared instance and mirrors it to a
 * file named rendavex.config in the app's files directory. The first getInstance call builds the
 * instance, which tries load and falls back to resetDefaults when the file is absent, not readable
 * and writable, or not valid JSON. Typed put and get helpers change or read the in-memory object
 * only. Each named setter writes one key and then calls save, which rewrites the whole file, so
 * the file is brought up to date after every setter. Reads never touch the file.
 */
package kr.rendavex.shopping;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig {

    /**
     * The five durations here are in milliseconds, e.g. 60 * 60 * 1000 = 3,600,000 for one hour,
     * 3600 * 6 * 1000 = 21,600,000 for six hours and 600 * 1000 = 600,000 for ten minutes; they
     * are public and not final, so any code can change them at run time.
     */
    public static long defaultTimeout = 60 * 60 * 1000L;
    /**
     * CategoryManager.load compares the time since its last load against this value to decide
     * whether to skip a request.
     */
    public static long refreshInterval = 60 * 60 * 1000L;
    public static long sixHourTimeout = 3600 * 6 * 1000L;
    public static long tenMinuteTimeout = 600 * 1000L;
    public static long oneHourTimeout = 60 * 60 * 1000L;

    /**
     * Stays null until the first getInstance call creates the object.
     */
    private static AppConfig instance = null;
    Context context = null;
    /**
     * Holds every setting; a successful load replaces it with a new object.
     */
    JSONObject settings = null;

    private AppConfig(Context context) {
        this.context = context;
        // Starts empty so that resetDefaults has an object to write into when load fails.
        settings = new JSONObject();

        // On failure settings is still the empty object, and resetDefaults fills all eight default
        // keys and writes them out.
        if (! load()) {
            resetDefaults();
        }
    }

    /**
     * Only the first call's context builds the instance; later calls ignore their argument and
     * return the same object.
     */
    public static AppConfig getInstance(Context init_for_only_first_time) {
        if (instance == null) {
            instance = new AppConfig(init_for_only_first_time);
        }
        return instance;
    }

    public boolean putString(String key, String value) {
        boolean ret = false;
        try {
            settings.put(key, value);
            ret = true;
        } catch (JSONException e) {
            ret = false;
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * JSONObject.put already replaces an existing value, so removing the key first gives the same
     * result as putString.
     */
    public boolean replaceString(String key, String value) {
        settings.remove(key);
        boolean ret = false;
        try {
            settings.put(key, value);
            ret = true;
        } catch (JSONException e) {
            ret = false;
            e.printStackTrace();
        }
        return ret;
    }

    public boolean putLong(String key, long value) {
        settings.remove(key);
        boolean ret = false;
        try {
            settings.put(key, value);
            ret = true;
        } catch (JSONException e) {
            ret = false;
            e.printStackTrace();
        }
        return ret;
    }

    public boolean putBoolean(String key, boolean value) {
        settings.remove(key);
        boolean ret = false;
        try {
            settings.put(key, value);
            ret = true;
        } catch (JSONException e) {
            ret = false;
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns null, not the empty initial value, when the key is missing, so callers such as getId
     * and getPass must be ready for null.
     */
    public String getString(String key) {
        String ret ="";
        try {
            ret = settings.getString(key);
        } catch (JSONException e) {
            ret = null;
            e.printStackTrace();
        }
        return ret;
    }

    public long getLong(String key) {
        // Long.MIN_VALUE is the sentinel returned when the key is missing or not a number.
        long ret = Long.MIN_VALUE;
        try {
            ret = settings.getLong(key);
        } catch (JSONException e) {
        }
        return ret;
    }

    public boolean getBoolean(String key) {
        boolean ret = false;
        try {
            ret = settings.getBoolean(key);
        } catch (JSONException e) {
        }
        return ret;
    }

    public boolean save() {
        // The whole object is serialised and overwrites the file; on FileNotFoundException save
        // returns false and the in-memory settings stay as they are.
        String contents = settings.toString();
        String file = context.getFilesDir().getAbsolutePath()+"/rendavex.config";
        FileOutputStream out = null;
        PrintWriter writer = null;
        boolean ret = false;
        try {
            out = new FileOutputStream(file);
            writer = new PrintWriter(out);
            writer.print(contents);
            writer.flush();
            writer.close();
            ret = true;
            // contents hold the stored credentials, so only the path is logged
            Log.i("splash","file:" + file);
        } catch (FileNotFoundException e) {
            ret = false;
            e.printStackTrace();
        }

        return ret;
    }

    public boolean load() {
        String file = context.getFilesDir().getAbsolutePath()+"/rendavex.config";
        File f = new File(file);
        if (! f.exists()) return false;
        if (! f.isFile()) return false;
        // The file must be writable as well as readable; otherwise load reports failure and the
        // constructor falls back to defaults.
        if (! (f.canRead() && f.canWrite())) return false;
        boolean ret = false;
        try {
            // The buffer is sized to the file length and filled by one read call, then decoded
            // with the platform default charset.
            byte[] buf = new byte[(int) f.length()];
            FileInputStream in = new FileInputStream(f);
            in.read(buf);
            in.close();
            String json = new String(buf);
            // settings is replaced only after the text parses, so a JSONException leaves the
            // previous object in place.
            settings = new JSONObject(json);
            ret = true;
        } catch (IOException e) {
            ret = false;
            e.printStackTrace();
        } catch (JSONException e) {
            ret = false;
            e.printStackTrace();
        }
        return ret;
    }

    public void setAutoLogin(boolean autoLogin) {
        putBoolean("autoLogin", autoLogin);
        save();
    }
    public boolean isAutoLogin() {
        return getBoolean("autoLogin");
    }

    public void setWishNotification(boolean wishNotification) {
        putBoolean("notiWish", wishNotification);
        save();
    }

    public void setNewNotification(boolean newnoti) {
        putBoolean("newnoti", newnoti);
        save();
    }

    public boolean isWishNotification() {
        return getBoolean("notiWish");
    }

    public boolean isNewNotification() {
        return getBoolean("newnoti");
    }

    /**
     * No setter here writes notiEvent or notiBuy, so these two read false unless the loaded file
     * holds them.
     */
    public boolean isEventNotification() {
        return getBoolean("notiEvent");
    }

    public boolean isBuyNotification() {
        return getBoolean("notiBuy");
    }

    public void setSkipIntro(boolean skipIntro) {
        putBoolean("skipintro", skipIntro);
        save();
    }

    public void setSkipGuide(boolean skipGuide) {
        putBoolean("skipguide", skipGuide);
        save();
    }

    public boolean isSkipGuide() {
        return getBoolean("skipguide");
    }

    public void setId(String id) {
        replaceString("id", id);
        save();
    }

    public String getId() {
        return getString("id");
    }

    public void setPass(String pass) {
        replaceString("pass", pass);
        save();
    }

    public String getPass() {
        return getString("pass");
    }

    /**
     * A missing key reads as Long.MIN_VALUE, giving a date far in the past; the value 0 written by
     * resetDefaults gives the Unix epoch.
     */
    public Calendar getBannerDisableDate() {
        long millis = getLong("bannerdisabledate");
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c;
    }
    public void setBannerDisableDate(Calendar date) {
        // null clears the date by storing 0.
        if (date == null) {
            putLong("bannerdisabledate", 0);
        } else {
            long millis = date.getTimeInMillis();
            putLong("bannerdisabledate", millis);
        }
        save();
    }

    /**
     * Each setter saves, so the file is rewritten eight times; afterwards it holds autoLogin and
     * both notification flags true, both skip flags false, empty id and pass, and a banner date of
     * 0.
     */
    public void resetDefaults() {
        setAutoLogin(true);
        setWishNotification(true);
        setNewNotification(true);
        setSkipIntro(false);
        setSkipGuide(false);
        setId("");
        setPass("");
        setBannerDisableDate(null);
    }
}
