/*
 * Lets the user pick one image, turns it into a local file path and sends it as an ImageMessage
 * through ChatController. onCreate opens the picker at once with request code 1000, and
 * onActivityResult, which must see that code, resolves the path, encodes it, builds a thumbnail
 * with size 160 and sends the message. Every branch of onActivityResult, success or failure, ends
 * with finishActivity(1000) and finish, so the activity lives for a single pick.
 */
package cn.xiaoneng.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import cn.xiaoneng.chat.ChatController;
import cn.xiaoneng.message.ImageMessage;
import cn.xiaoneng.image.ImageEncoder;
import cn.xiaoneng.image.ImageSaver;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.nd.sdp.databasemonitor.PlutoSqliteInstrumentation;
import com.xiaoneng.xnchatui.R;

import java.io.File;

public class ShowAlbumActivity extends Activity
{
    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.pickImage();
    }
    
    private void pickImage() {
        try {
            Intent intent;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
            }
            else {
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            }
            this.startActivityForResult(intent, 1000);
        }
        catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
            this.finish();
        }
    }
    
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        try {
            // A cancelled pick, a wrong request code, or a null intent just
            // closes.
            if (resultCode != Activity.RESULT_OK) {
                this.finishActivity(1000);
                this.finish();
                return;
            }
            if (requestCode != 1000) {
                this.finishActivity(1000);
                this.finish();
                return;
            }
            if (intent == null) {
                this.finishActivity(1000);
                this.finish();
                return;
            }
            final Uri data = intent.getData();
            String imagePath = null;
            // Before Android Q the file path is read from the media column; otherwise the image is copied through a file descriptor.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && (Build.VERSION.SDK_INT != Build.VERSION_CODES.P || !Build.VERSION.CODENAME.equalsIgnoreCase("Q"))) {
                Cursor cursor = null;
                try {
                    final String[] projection = { MediaStore.Images.Media.DATA };
                    cursor = this.getContentResolver().query(data, projection, null, null, null);
                    if (cursor != null) {
                        cursor.moveToFirst();
                        // Scans every returned column and keeps the last value that starts with
                        // "/", meaning an absolute path; the projection asks for only one column.
                        for (int i = 0; i < cursor.getColumnCount(); ++i) {
                            if (cursor.getString(i).startsWith("/")) {
                                imagePath = cursor.getString(i);
                            }
                        }
                        // The literal string "null" is rejected along with null and blank paths.
                        if (imagePath == null || imagePath.trim().length() == 0 || imagePath.equals("null")) {
                            this.showToast(R.string.xn_toast_getpicturefailed);
                            this.finishActivity(1000);
                            this.finish();
                            return;
                        }
                    }
                    else {
                        final File file = new File(data.getPath());
                        if (!file.exists()) {
                            this.showToast(R.string.xn_toast_getpicturefailed);
                            this.finishActivity(1000);
                            this.finish();
                            return;
                        }
                        imagePath = file.getAbsolutePath();
                    }
                }
                catch (Exception ex) {
                    imagePath = data.toString().replace("file://", "");
                }
                finally {
                    // Runs on every path out of the try, including the early return, so the cursor
                    // is always closed.
                    if (cursor != null) {
                        PlutoSqliteInstrumentation.cursorClose(cursor);
                    }
                }
            }
            else {
                // The bitmap is decoded from a read-only descriptor and saved under a name made of
                // the current millisecond count followed by v.jpg.
                imagePath = ImageSaver.saveBitmap(BitmapFactory.decodeFileDescriptor(this.getContentResolver().openFileDescriptor(data, "r").getFileDescriptor()), System.currentTimeMillis() + "v.jpg");
            }
            // encode may return a different path, so the thumbnail and the message both use its
            // result.
            imagePath = ImageEncoder.encode(imagePath);
            final String thumbnailPath = ImageSaver.createThumbnail(imagePath, 160);
            final ImageMessage imageMessage = new ImageMessage();
            imageMessage.localPath = imagePath;
            imageMessage.thumbLocal = thumbnailPath;
            // sendStatus starts at 0 before sendMessage takes the message.
            imageMessage.sendStatus = 0;
            ChatController.getInstance().sendMessage(imageMessage);
            this.finishActivity(1000);
            this.finish();
        }
        catch (Exception ex) {
            // Any failure while resolving, encoding or sending shows the send-failed toast and
            // closes.
            ThrowableExtension.printStackTrace(ex);
            this.showToast(R.string.xn_toast_sendfail);
            this.finishActivity(1000);
            this.finish();
        }
    }
    
    private void showToast(final int id) {
        Toast.makeText(this.getBaseContext(), this.getResources().getString(id), Toast.LENGTH_SHORT).show();
    }
}
