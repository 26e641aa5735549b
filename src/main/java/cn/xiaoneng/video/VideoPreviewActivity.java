package cn.xiaoneng.video;

import android.app.Activity;

/**
 * The preview of a recorded clip (extra "path"), started by RecordVideoActivity for a result.
 */
public class VideoPreviewActivity extends Activity {
}
