package kr.rendavex.shopping.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.UUID;

import kr.rendavex.shopping.ViewUtil;

/**
 * Produces one id per install, stored in a file and cached for the process lifetime; the id itself
 * comes from loadOrCreateDeviceId or a random UUID.
 */
public class DeviceIdentifier {
    private static String cachedDeviceId = null;

    /**
     * @return a unique user device Id
     */
    public static synchronized String getDeviceUuid(Context context) {
        // Only the first successful read fills the cache; a failure leaves it null so the next
        // call retries.
        if (cachedDeviceId == null) {
            try {

                // Create the installation file on first use
                if (!installFileExists(context)) {
                    createInstallId(context);
                }
                // Reads back from the same location installFileExists checked, so the external
                // copy wins whenever external storage is readable and the file was written there.
                cachedDeviceId = readInstallId(context);
                Log.d("uuid", "uuid : " + cachedDeviceId);
            } catch (Exception e) {
            }
        }

        // Any exception in the block above is swallowed, so callers get an empty string rather
        // than null.
        if (cachedDeviceId == null) {
            return "";
        }
        return cachedDeviceId;

    }

    private static String readInstallId(Context context) throws IOException {
        File externalFile = getExternalInstallFile();
        File internalFile = getInternalInstallFile(context);
        // Falls back to the internal file when external storage is not readable or the external
        // file could not be written there.
        File fileToBeRead = !ViewUtil.isExternalStorageReadable() || !externalFile.exists() ? internalFile
                : externalFile;
        RandomAccessFile installation = new RandomAccessFile(fileToBeRead, "r");
        // The whole file is read as the id; the int cast assumes the file is far smaller than 2
        // GB.
        byte[] bytes = new byte[(int) installation.length()];
        installation.readFully(bytes);
        installation.close();
        return new String(bytes);
    }

    /**
     * Creates and saves the installation ID.
     *
     * @throws IOException
     */
    private static void createInstallId(Context context) throws IOException {

        // write the ID to the external installation file (if mounted and writable) and to the internal one
        if (ViewUtil.isExternalStorageMounted()) {
            try {
                saveDeviceId(getExternalInstallFile(), context);
            } catch (IOException e) {
                // not writable by the app: the internal copy below is the one read back
            }
        }

        // The internal copy is always written, even when the external one was, so both hold the
        // same id.
        saveDeviceId(getInternalInstallFile(context), context);
    }

    private static void saveDeviceId(File file, Context context)
            throws IOException {
        if (file != null) {
            FileOutputStream fileOS = new FileOutputStream(file);
            // Both files get the same value because loadOrCreateDeviceId caches it in deviceUuid
            // and the preference file.
            String deviceId = loadOrCreateDeviceId(context);
            // A UUID string is never empty, so the random fallback only matters if that source
            // ever returns "".
            fileOS.write((deviceId.length() == 0 ? UUID.randomUUID().toString()
                    : deviceId).getBytes());
            fileOS.close();
        }
    }

    /**
     * @return installation file
     */
    private static File getExternalInstallFile() {
        // Creates the directory path as a side effect so the later FileOutputStream has a parent
        // to write into.
        File installation = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath(), "/data/INSTALLATION");
        if (!installation.exists()) {
            installation.mkdirs();
        }
        return new File(installation, "install");
    }

    private static File getInternalInstallFile(Context context) {
        return new File(context.getFilesDir(), "install");
    }

    private static boolean installFileExists(Context context) {
        if (ViewUtil.isExternalStorageReadable()) {
            File file = getExternalInstallFile();
            // The null checks never fire here since both getters always return a new File.
            return file != null ? file.exists() : false;
        } else {
            File file = getInternalInstallFile(context);
            return file != null ? file.exists() : false;
        }
    }

    protected static UUID deviceUuid;

    /**
     * Double-checked creation under the class lock; the stored preference value takes priority
     * over recomputing, so the id stays stable across calls once saved.
     */
    private static String loadOrCreateDeviceId(Context context) {
        if (DeviceIdentifier.deviceUuid == null) {
            synchronized (DeviceIdentifier.class) {
                if (DeviceIdentifier.deviceUuid == null) {
                    final SharedPreferences prefs =

                            context.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE);

                    final String id = prefs.getString("device_id", null);

                    if (id != null) {

                        // Use the ids previously computed and stored in the preference file.
                        DeviceIdentifier.deviceUuid = UUID.fromString(id);

                    } else {

                        // ANDROID_ID may be null; it then takes the excluded value's path below.
                        final String androidId =
                                Settings.Secure.getString(context.getContentResolver(),
                                        Settings.Secure.ANDROID_ID);

                        try {

                            // A missing ANDROID_ID and this one excluded value are replaced by the
                            // telephony id or a random UUID.
                            if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
                                DeviceIdentifier.deviceUuid =
                                        UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                            } else {
                                final String deviceId =
                                        ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

                                // Without a telephony id the result is random, so only the saved
                                // preference keeps it stable.
                                DeviceIdentifier.deviceUuid =
                                        deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"))
                                                : UUID.randomUUID();
                            }

                        } catch (UnsupportedEncodingException e) {
                            throw new RuntimeException(e);
                        }

                        // Saved asynchronously; the in-memory deviceUuid covers reads before the
                        // write lands.
                        prefs.edit()
                                .putString("device_id", DeviceIdentifier.deviceUuid.toString())
                                .apply();

                    }

                }

            }
        }

        return DeviceIdentifier.deviceUuid.toString();
    }

    /**
     * Returns a stored id if one exists, otherwise ANDROID_ID or a random hex id, and saves it.
     */
    public static String getAndroidId(Context context) {
        SharedPreferences prefs =

                context.getSharedPreferences("androidId", Context.MODE_PRIVATE);
        String id = prefs.getString("androidId", null);

        if (id != null) {

            id = prefs.getString("androidId", null);

        } else {

            id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            // Rejects null, the excluded value, and ids shorter than 15 characters; the random
            // replacement is 64 bits in hex, so up to 16 characters and possibly fewer.
            if (id == null || id.equals("9774d56d682e549c") || id.length() < 15) {
                SecureRandom random = new SecureRandom();
                id = new BigInteger(64, random).toString(16);
            }

            prefs.edit()
                    .putString("androidId", id)
                    .apply();
        }

        return id;
    }
}
