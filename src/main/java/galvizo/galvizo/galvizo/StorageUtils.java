/*
 * Small helpers over private SharedPreferences files and file URIs. getPref and savePrefs read and
 * write string values in a named preferences file, and getPref returns an empty string for a
 * missing key. getFileUri turns a path into a URI that other apps can be granted access to, or
 * returns null when the file does not exist.
 */
package galvizo.galvizo.galvizo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

public class StorageUtils {

    public static String getPref(Context context, String prefsName, String key) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    public static Uri getFileUri(Activity activity, String pictureFilePath) {
        if (pictureFilePath.contains("file://")) {
            pictureFilePath = pictureFilePath.substring(6);
        }
        File newFile = new File(pictureFilePath);
        if (!newFile.exists()) {
            return null;
        }

        Uri fileUri;
        // From API 24 on, the URI comes from a FileProvider whose authority is the package name
        // plus ".FileProvider". A provider with that authority must be declared in the manifest,
        // or getUriForFile throws IllegalArgumentException. Older versions get a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(activity.getApplicationContext(),
                            activity.getPackageName() + ".FileProvider", newFile);
        } else {
            fileUri = Uri.fromFile(newFile);
        }
        return fileUri;
    }

    public static void savePrefs(Context context, String prefsName, Map<String, String> data) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE).edit();
        Iterator<Map.Entry<String, String>> it = data.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> pair = it.next();
            editor.putString(pair.getKey(), pair.getValue());
            // commit runs once for each entry inside the loop, and it writes to disk synchronously
            // each time.
            editor.commit();
        }
    }
}
