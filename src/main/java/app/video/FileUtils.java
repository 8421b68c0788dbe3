package app.video;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Paths in the storage folder and names as shown.
 */
final class FileUtils {

    static String getFilePath(String dir, String name) {
        return new File(dir, name).getPath();
    }

    static String getFilePath(Context context, String name) {
        return getFilePath(context.getFilesDir().getPath(), name);
    }

    // the last part of a path or URL, %-decoded
    static String getDisplayName(String path) {
        return Uri.parse(path).getLastPathSegment();
    }
}
