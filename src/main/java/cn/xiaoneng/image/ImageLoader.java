/*
 * Shows a picture through a fixed chain of lookups. It tries path as a local file first, then the
 * copy in the picture directory named after the remote URL, then a download on a new thread. The
 * download's result is posted back to the main-looper handler, so views are only touched on the
 * main thread. show is the single place that paints either the WebView or the ImageView and then
 * notifies the done handler. The type and context arguments are accepted but not read here.
 */
package cn.xiaoneng.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.xiaoneng.download.AudioDownloadTask;
import cn.xiaoneng.uiutils.ConfigUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;

/**
 * Shows the chat's pictures (type 1 head, 2 picture, 3 full picture, 4 card image, 5 GIF): from
 * the local file when it exists, else from the URL, downloaded once into the picture directory.
 * A GIF goes into the WebView, anything else into the ImageView. Anything that is neither a file
 * nor a URL (such as "localresid") shows the error image.
 */
public class ImageLoader {
    private static ImageLoader instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * path is the local file or URL to show, url where to fetch it when path is no file. The
     * handler, if any, gets message 100 once the picture is shown.
     */
    public void load(int type, String path, String url, final ImageView imageView, final WebView webView,
                     int loadingRes, final int errorRes, final Handler done) {
        // A null path skips straight to the URL checks.
        if (path != null && new File(path).isFile()) {
            show(new File(path), imageView, webView, errorRes, done);
            return;
        }
        // path wins when it is itself a URL, otherwise url is used. A text with no protocol, such
        // as "localresid", is not a URL, and neither is null.
        final String remote = isUrl(path) ? path : isUrl(url) ? url : null;
        if (remote == null) {
            // Passing a null file shows the error image in an ImageView, while a WebView is left
            // untouched. In both cases no done message is sent.
            show(null, imageView, webView, errorRes, done);
            return;
        }
        // The cache name depends only on remote.hashCode(), so a second load of the same URL finds
        // the file and skips the download.
        final File cached = new File(ConfigUtils.getConfigMap().get("xn_pic_dir"), "img" + remote.hashCode());
        if (cached.isFile()) {
            show(cached, imageView, webView, errorRes, done);
            return;
        }
        if (imageView != null) {
            // The loading image is shown only for an ImageView, and only while a download is
            // pending.
            imageView.setImageResource(loadingRes);
        }
        new Thread(new Runnable() {
            public void run() {
                // download deletes the file when it fails, so a failed fetch is retried on the
                // next load instead of leaving a file that looks cached.
                final boolean fetched = AudioDownloadTask.download(remote, cached);
                handler.post(new Runnable() {
                    public void run() {
                        show(fetched ? cached : null, imageView, webView, errorRes, done);
                    }
                });
            }
        }).start();
    }

    private void show(File file, ImageView imageView, WebView webView, int errorRes, Handler done) {
        // When both views are given, the WebView takes precedence and the ImageView is ignored.
        // The file is embedded as an img tag at full width, which lets the WebView animate a GIF.
        if (webView != null) {
            if (file != null) {
                webView.loadDataWithBaseURL(null, "<img src='file://" + file.getAbsolutePath() + "' width='100%'/>", "text/html", "utf-8", null);
            }
        } else if (imageView != null) {
            Bitmap bitmap = file == null ? null : decode(file.getAbsolutePath());
            // A file that does not decode is treated the same as a missing one: the error image is
            // shown and show returns before any done message.
            if (bitmap == null) {
                imageView.setImageResource(errorRes);
                return;
            }
            imageView.setImageBitmap(bitmap);
        }
        // Message 100 is sent only when a file was actually displayed.
        if (done != null && file != null) {
            done.sendEmptyMessage(100);
        }
    }

    /** The file's picture, or null. */
    public static Bitmap decode(String path) {
        try {
            FileInputStream in = new FileInputStream(path);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Returns true when java.net.URL accepts the text. That requires a known protocol such as http
     * or file, and new URL(null) throws, so null gives false.
     */
    private static boolean isUrl(String text) {
        try {
            new URL(text);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
