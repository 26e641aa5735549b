/*
 * Takes a photo with an outside camera app and sends it as a chat image message. On a fresh start,
 * onCreate calls prepareStorage to pick a timestamped target file in the configured pictures
 * directory, then launchCamera starts an ACTION_IMAGE_CAPTURE intent that writes to that file. The
 * file's path is kept in photoFilePath and saved with the instance state. When the activity is
 * recreated, onCreate rebuilds the file from that path and calls onActivityResult itself, as if
 * the camera had returned OK. onActivityResult checks the file, and sendPhoto encodes it, builds a
 * thumbnail and hands an ImageMessage to ChatController; every branch of onActivityResult ends in
 * finish().
 */
package cn.xiaoneng.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import cn.xiaoneng.chat.ChatController;
import cn.xiaoneng.message.ImageMessage;
import cn.xiaoneng.image.ImageEncoder;
import cn.xiaoneng.image.ImageSaver;
import cn.xiaoneng.uiutils.ConfigUtils;

import com.xiaoneng.xnchatui.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 拍照类.
 *
 */
public class ShowCameraActivity extends Activity {

    /**
     * Used both when starting the camera and when matching its result, and passed to
     * finishActivity to close that camera request.
     */
    private final int XN_REQUEST_CAMERA = 1000;
    /**
     * Target file for the capture; it stays null until prepareStorage builds it or onCreate
     * restores it from saved state.
     */
    private File photoFile = null;
    /**
     * Absolute path of photoFile, set in launchCamera; onSaveInstanceState saves it so a recreated
     * instance can find the photo.
     */
    String photoFilePath = null;
    String picturesDir = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Saved state means the activity was rebuilt while the camera had the screen, so the
            // stored path is treated as the camera's finished output.
            if (savedInstanceState != null) {
                photoFilePath = savedInstanceState.getString("photoFilePath");
                if (photoFilePath != null && photoFilePath.trim().length() != 0) {
                    photoFile = new File(photoFilePath);
                    // RESULT_OK with null data works because onActivityResult reads only photoFile
                    // and never the intent.
                    onActivityResult(XN_REQUEST_CAMERA, Activity.RESULT_OK, null);
                } else {
                    photoFile = null;
                    // With photoFile null, onActivityResult takes its first check, shows the
                    // get-file-failed toast and finishes.
                    onActivityResult(XN_REQUEST_CAMERA, Activity.RESULT_OK, null);
                }
            } else {
                prepareStorage();
                launchCamera();
            }
        } catch (Exception e) {
            e.printStackTrace();

            // Closes any camera activity started for this request code before this activity ends.
            finishActivity(XN_REQUEST_CAMERA);
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored under the same key that onCreate reads back.
        outState.putString("photoFilePath", photoFilePath + "");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 准备拍照用的文件.
     */
    private void prepareStorage() {
        try {
            // The directory comes from the config map and is created with any missing parents.
            picturesDir = ConfigUtils.getConfigMap().get("xn_pic_user_manage_dir");
            File dir = new File(picturesDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String state = Environment.getExternalStorageState();
            // A file name is chosen only when external storage reports MEDIA_MOUNTED; otherwise a
            // toast is shown and the activity finishes.
            if (!state.equals(Environment.MEDIA_MOUNTED)) {
                showToast(R.string.xn_tt_sdcardtip_nowriteright);
                finish();
                return;
            } else {
                // For example, millis 1234 gives "1234source.jpg", so each capture gets its own
                // file.
                String fileName = System.currentTimeMillis() + "source.jpg";

                try {
                    // Only the File object is built here; the camera app writes the content.
                    photoFile = new File(picturesDir, fileName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast(R.string.xn_tt_sdcardtip_nowriteright);
            finish();
            return;
        }
    }

    /**
     * 启动照相，并导入照相文件.
     */
    public void launchCamera() {
        try {
            photoFilePath = photoFile.getAbsolutePath();
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Up to API 23 (M) a file Uri goes straight into EXTRA_OUTPUT; above that,
            // FileProvider builds a content Uri with authority packageName + ".fileProvider".
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            } else {
                Uri contentUri = FileProvider.getUriForFile(getBaseContext(), getBaseContext().getPackageName() + ".fileProvider", photoFile);
                cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
            }
            cameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PackageManager pm = getPackageManager();
            // Asks the package manager whether any default activity handles the intent, and starts
            // it only if at least one matches; otherwise shows the no-camera-app toast.
            List<ResolveInfo> list = pm.queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list != null && list.size() != 0) {
                startActivityForResult(cameraIntent, XN_REQUEST_CAMERA);
            } else {
                showToast(R.string.xn_tt_cameratip_nofindapplication);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();

            showToast(R.string.xn_tt_cameratip_nofindapplication);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Any result other than RESULT_OK, such as a cancelled capture, shows the cancel toast
            // and ends both activities.
            if (resultCode != Activity.RESULT_OK) {
                showToast(R.string.xn_tt_cameratip_cancel);
                finishActivity(XN_REQUEST_CAMERA);
                finish();
                return;
            }

            switch (requestCode) {
                case XN_REQUEST_CAMERA:
                    if (photoFile == null) {
                        showToast(R.string.xn_tt_cameratip_getfilefailed);

                        finishActivity(XN_REQUEST_CAMERA);
                        finish();
                        return;
                    }
                    if (!photoFile.exists()) {
                        showToast(R.string.xn_tt_cameratip_creatfilefailed);

                        finishActivity(XN_REQUEST_CAMERA);
                        finish();
                        return;
                    }
                    // A file of 100 bytes or fewer counts as a failed capture; for example, an
                    // empty file the camera created but never wrote.
                    if (photoFile.length() <= 100) {
                        showToast(R.string.xn_tt_cameratip_getfilefailed);

                        finishActivity(XN_REQUEST_CAMERA);
                        finish();
                        return;
                    }

                    // If sendPhoto throws, control goes to the catch below, which shows the
                    // send-failed toast.
                    sendPhoto();
                    finishActivity(XN_REQUEST_CAMERA);
                    finish();
                    break;
                // Any other request code simply closes the activity.
                default:
                    finishActivity(XN_REQUEST_CAMERA);
                    finish();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();

            showToast(R.string.xn_toast_sendfail);
            finishActivity(XN_REQUEST_CAMERA);
            finish();
        }
    }

    /**
     * 发送图片消息.
     */
    private void sendPhoto() throws IOException {
        try {
            // Failures while encoding or sending are passed on, so the caller shows the send
            // failure toast before it finishes the activity.
            String encodedPath = ImageEncoder.encode(photoFilePath);
            // The thumbnail is made from the encoded file, not the raw capture, with 160 as its
            // size argument.
            String thumbnailPath = ImageSaver.createThumbnail(encodedPath, 160);
            ImageMessage imageMessage = new ImageMessage();
            imageMessage.localPath = encodedPath;
            imageMessage.thumbLocal = thumbnailPath;
            // Both local paths and sendStatus 0 are set before ChatController takes the message.
            imageMessage.sendStatus = 0;

            ChatController.getInstance().sendMessage(imageMessage);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Toast封装.
     *
     * @param id 所需要显示的文字的资源ID
     */
    private void showToast(int id) {
        // The text comes from resources, so id must be a string resource.
        Toast.makeText(getBaseContext(), getResources().getString(id), Toast.LENGTH_SHORT).show();
    }
}
