/*
 * Stand-in for the support library's FileProvider (an AAR, not on the jar class path): gives the
 * content URI "content://authority/absolute-path" for a file.
 */
package android.support.v4.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {
    public static Uri getUriForFile(Context context, String authority, File file) {
        return new Uri.Builder().scheme("content").authority(authority).path(file.getAbsolutePath()).build();
    }
}
