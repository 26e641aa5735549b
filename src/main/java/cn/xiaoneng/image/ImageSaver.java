/*
 * Writes bitmaps as JPEG at quality 90 into the picture directory set up by ConfigUtils.init.
 * createThumbnail decodes a file, scales it down to fit, and saves the result under a time-based
 * name.
 */
package cn.xiaoneng.image;

import android.graphics.Bitmap;

import cn.xiaoneng.uiutils.ConfigUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes pictures into the picture directory as JPEG files.
 */
public class ImageSaver {
    /** Returns the saved file's path. */
    public static String saveBitmap(Bitmap bitmap, String fileName) throws IOException {
        File file = new File(ConfigUtils.getConfigMap().get("xn_pic_dir"), fileName);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file.getAbsolutePath();
    }

    /** A copy of the picture at most maxSide pixels on its longer side; returns its path. */
    public static String createThumbnail(String path, int maxSide) throws IOException {
        Bitmap bitmap = ImageLoader.decode(path);
        // The scale never exceeds 1, so pictures are never enlarged. For a 4000 x 3000 picture and
        // a maxSide of 1280, the scale is 1280 / 4000 = 0.32 and the result is 1280 x 960; an 800
        // x 600 picture is only re-encoded.
        float scale = Math.min(1f, (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        // The Math.max calls keep each side at least 1 pixel: a 10000 x 3 strip scaled by 0.128
        // would otherwise round its height down to 0.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        // The name pairs the current milliseconds with maxSide, for example
        // "1700000000000_1280.jpg".
        return saveBitmap(scaled, System.currentTimeMillis() + "_" + maxSide + ".jpg");
    }
}
