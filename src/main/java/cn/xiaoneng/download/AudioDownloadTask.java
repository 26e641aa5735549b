/*
 * Fetches what a URL holds into a file. The AsyncTask form runs download on a background thread,
 * with params[0] as the URL and params[1] as a file name in the audio directory, and calls the
 * listener only when the download succeeded. ImageLoader also calls the static download directly
 * from its own thread to fetch pictures.
 */
package cn.xiaoneng.download;

import android.os.AsyncTask;

import cn.xiaoneng.uiutils.ConfigUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads a voice message into the audio directory: execute(url, fileName). The listener is told
 * on the main thread once the file is there.
 */
public class AudioDownloadTask extends AsyncTask<String, Void, Boolean> {
    private final OnDownloadListener listener;

    public interface OnDownloadListener {
        void onDownloaded();
    }

    public AudioDownloadTask(OnDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // The audio directory comes from ConfigUtils, so ConfigUtils.init must have run first.
        return download(params[0], new File(ConfigUtils.getConfigMap().get("xn_audio_dir"), params[1]));
    }

    @Override
    protected void onPostExecute(Boolean done) {
        // On failure the listener is never told, and the caller gets no other signal.
        if (done) {
            listener.onDownloaded();
        }
    }

    /** Copies what the URL holds into the file; false, and no file, when that fails. */
    public static boolean download(String url, File file) {
        try {
            InputStream in = new URL(url).openStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            // The file is copied in 8 KB blocks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // The target file is deleted on any exception, including a failed open or write, so a
            // failed fetch does not leave a file where a finished one would be.
            file.delete();
            return false;
        }
    }
}
