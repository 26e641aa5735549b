/*
 * Holds process-wide settings in one static map that stays empty until init runs. Before that,
 * every lookup through getConfigMap returns null, so the download, image and recording code all
 * depend on init having been called. The remaining methods read the clock, the audio service or a
 * boolean resource directly and keep no state.
 */
package cn.xiaoneng.uiutils;

import android.content.Context;
import android.media.AudioManager;

import com.xiaoneng.xnchatui.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The chat UI's settings: its directories ("xn_pic_dir" downloaded pictures, "xn_audio_dir"
 * voice, "xn_pic_user_manage_dir" the user's photos and saved pictures, each ending in "/"), the
 * clock, the audio setup and the head image style.
 */
public class ConfigUtils {
    private static final Map<String, String> configMap = new HashMap<String, String>();

    /** Makes the directories under the app's files directory; the chat screen calls it first. */
    public static void init(Context context) {
        // All three directories sit under <files dir>/xiaoneng, for example <files
        // dir>/xiaoneng/pic/.
        File root = new File(context.getFilesDir(), "xiaoneng");
        putDir("xn_pic_dir", new File(root, "pic"));
        putDir("xn_audio_dir", new File(root, "audio"));
        putDir("xn_pic_user_manage_dir", new File(root, "user"));
    }

    private static void putDir(String key, File dir) {
        // The result of mkdirs is not checked. A directory that already exists, or one that cannot
        // be made, is stored in the map all the same.
        dir.mkdirs();
        // The trailing "/" lets callers append a bare file name to the stored path.
        configMap.put(key, dir.getAbsolutePath() + "/");
    }

    public static Map<String, String> getConfigMap() {
        return configMap;
    }

    /** Epoch milliseconds as text. */
    public static String getCurrentTime() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Puts the audio service into MODE_NORMAL, the ordinary playback mode rather than call mode.
     */
    public static void setupAudio(Context context) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
    }

    public static boolean isCircleImageMode(Context context) {
        return context.getResources().getBoolean(R.bool.xn_circle_head);
    }
}
