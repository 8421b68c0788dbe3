/*
 * Holds the app's files folder path and a private preference set of the video names that downloads
 * have stored. getInstance refreshes storageDir from the running MainActivity, so
 * MainActivity.onCreate must have run first; recordVideo and getVideos then read and write the
 * "videos" string set.
 */
package app.video;

import android.content.Context;
import android.content.SharedPreferences;

import com.hkst.babaxiong.MainActivity;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's storage folder and the names of the videos downloaded into it.
 */
final class StorageManager {
	private static final StorageManager instance = new StorageManager();
	static String storageDir;

    static StorageManager getInstance() {
        // Set again on every call, so storageDir is always read from the current activity's files
        // folder.
        storageDir = MainActivity.instance.getFilesDir().getPath();
        return instance;
    }

    private SharedPreferences preferences() {
        return MainActivity.instance.getSharedPreferences("videos", Context.MODE_PRIVATE);
    }

    void recordVideo(String name) {
        // The set from getStringSet must not be changed in place, so it is copied first; a name
        // already recorded collapses into one entry.
        Set<String> names = new HashSet<String>(getVideos());
        names.add(name);
        preferences().edit().putStringSet("videos", names).apply();
    }

    Set<String> getVideos() {
        return preferences().getStringSet("videos", Collections.<String>emptySet());
    }
}
