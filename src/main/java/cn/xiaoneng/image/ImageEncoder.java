/*
 * Delegates to ImageSaver.createThumbnail with 1280 as the longest side, so smaller pictures keep
 * their size.
 */
package cn.xiaoneng.image;

import java.io.IOException;

/**
 * Prepares a picture for sending.
 */
public class ImageEncoder {
    /** A JPEG copy of at most 1280 pixels a side; returns its path. */
    public static String encode(String path) throws IOException {
        return ImageSaver.createThumbnail(path, 1280);
    }
}
