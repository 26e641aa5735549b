/*
 * Compares the free bytes on the external storage root against 10 MB (10485760 bytes).
 */
package cn.xiaoneng.video;

import android.os.Environment;
import android.os.StatFs;

/**
 * Tells whether the storage has room for a recording (at least 10 MB free).
 */
public class MemoryChecker {
    public boolean isMemoryEnough() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes() >= 10L * 1024 * 1024;
    }
}
