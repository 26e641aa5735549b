/*
 * Shows one picture full screen from intent extras and lets the user save it to the configured
 * pictures directory. A source of "unknown" falls back to the local path, and a source ending in
 * "gif" forces the gif type. GIFs are drawn in a WebView from an inline HTML page that points at
 * the local file. Other pictures are loaded into the ImageView by ImageLoader, which is given
 * messageHandler; on message 100 the handler attaches a PhotoViewAttacher for taps and long
 * presses. In both views a short tap hides the bottom bar if it is shown and otherwise closes the
 * activity, and a long press or the MENU key shows the bar; the save button passes a bitmap to
 * saveBitmap.
 */
package cn.xiaoneng.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.xiaoneng.image.ImageLoader;
import cn.xiaoneng.photoview.PhotoViewAttacher;
import cn.xiaoneng.uiutils.ConfigUtils;

import com.xiaoneng.xnchatui.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片显示类.
 *
 */
public class ShowPictureActivity extends Activity {
    private ImageView imageView;
    private WebView gifWebView;
    private String pictureSource;
    private String pictureType;
    private String pictureLocal;
    private TextView backButton;
    private TextView saveButton;
    private LinearLayout bottomBar;
    /**
     * Press and release times of the last touch on the GIF view, used to tell a tap (under 500 ms)
     * from a long press.
     */
    private long touchDownTime = 0, touchUpTime = 0;
    /**
     * Created only for non-GIF pictures and passed to ImageLoader, so it stays null in GIF mode.
     */
    public Handler messageHandler;
    // 声明 PhotoViewAttacher 对象
    private PhotoViewAttacher photoAttacher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.xn_activity_myimage_dialog);

        bottomBar = findViewById(R.id.ll_pic_bottom);
        gifWebView = findViewById(R.id.wv_biggif);
        imageView = findViewById(R.id.show_image_item);
        // The drawing cache lets the save button read the shown bitmap through getDrawingCache.
        imageView.setDrawingCacheEnabled(true);
        backButton = findViewById(R.id.tv_pic_back);
        saveButton = findViewById(R.id.tv_stolocal);
        Intent intent = getIntent();
        pictureSource = intent.getStringExtra("picturesource");
        pictureType = intent.getStringExtra("picturetype");
        pictureLocal = intent.getStringExtra("picturelocal");

        // The picturesource and picturetype extras must be present, because equals is called on
        // both values.
        if (pictureSource.equals("unknown")) {
            pictureSource = pictureLocal;
        }
        // For example, "a.gif" sets the type to gif whatever picturetype said; the test also
        // matches any name that merely ends in those three letters.
        if (pictureSource.endsWith("gif")) {
            pictureType = "gif";
        }

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowPictureActivity.this.finish();
            }
        });
        saveButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // picType only sets the extension of the saved file name. saveBitmap always
                    // writes the bytes as JPEG. A GIF is shown in the web view, not the hidden
                    // image view, so its local file is decoded instead.
                    saveBitmap(pictureType.equals("gif") ? ImageLoader.decode(pictureLocal) : imageView.getDrawingCache(), pictureType);
                    // The success toast appears only when saveBitmap returns without throwing.
                    Toast.makeText(getApplicationContext(), ShowPictureActivity.this.getResources().getString(R.string.xn_tt_savepicture_success), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Only one of the two views is visible: the WebView for gif and the ImageView for
        // everything else.
        if (pictureType.equals("gif")) {
            imageView.setVisibility(View.GONE);
            gifWebView.setVisibility(View.VISIBLE);
            showGif(pictureSource);
        } else {
            gifWebView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);

            messageHandler = new Handler() {
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 100:
                            // The attacher is created only when the handler gets message 100, so
                            // the zoom and tap listeners take effect from then on.
                            photoAttacher = new PhotoViewAttacher(imageView);
                            photoAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                                @Override
                                public void onPhotoTap(View view, float x, float y) {
                                    // The first tap hides the bar if it is visible; a tap with the
                                    // bar hidden closes the activity.
                                    if (bottomBar.getVisibility() == View.VISIBLE) {
                                        bottomBar.setVisibility(View.GONE);
                                    } else {
                                        ShowPictureActivity.this.finish();
                                    }
                                }
                            });
                            photoAttacher.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    bottomBar.setVisibility(View.VISIBLE);
                                    // Returns false, so the long press is not marked as consumed.
                                    return false;
                                }
                            });
                            break;
                        default:
                            break;
                    }
                }
            };
            // Closes the activity on a click of the ImageView itself, apart from the attacher's
            // photo-tap listener.
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowPictureActivity.this.finish();
                }
            });

            // Gives the loader the local path and the source, pic_icon for both drawable
            // arguments, and messageHandler for the 100 message.
            ImageLoader.getInstance(this).load(3,
                    pictureLocal, pictureSource, imageView, null,
                    R.drawable.pic_icon, R.drawable.pic_icon, messageHandler);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // BACK is consumed and closes the activity; MENU shows the bar and then still goes on
            // to the superclass.
            case KeyEvent.KEYCODE_BACK:
                ShowPictureActivity.this.finish();
                return true;
            case KeyEvent.KEYCODE_MENU:
                bottomBar.setVisibility(View.VISIBLE);
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 显示GIF.
     *
     * @param gifSource  GIF远程路径
     */
    private void showGif(String gifSource) {
        gifWebView.setDrawingCacheEnabled(true);
        // Loads from the WebView cache when it can and from the network otherwise.
        gifWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        gifWebView.getSettings().setSavePassword(false);
        // Links clicked in the page load inside this same WebView.
        gifWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // These named JavaScript interfaces are removed each time a page starts loading.
                gifWebView.removeJavascriptInterface("accessibility");
                gifWebView.removeJavascriptInterface("accessibilityTraversal");
                gifWebView.removeJavascriptInterface("searchBoxJavaBridge_");
            }
        });

        gifWebView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (bottomBar.getVisibility() == View.GONE) {
                    bottomBar.setVisibility(View.VISIBLE);
                }
                // Returns true, so the long press is consumed once the bar is shown.
                return true;
            }
        });

        gifWebView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownTime = System.currentTimeMillis();
                        break;

                    case MotionEvent.ACTION_UP:
                        touchUpTime = System.currentTimeMillis();
                        // For example, down at 1000 ms and up at 1300 ms gives 300, which is under
                        // 500, so it counts as a tap; longer presses are left to the long-click
                        // listener.
                        if (touchUpTime - touchDownTime < 500) {
                            if (bottomBar.getVisibility() == View.VISIBLE) {
                                bottomBar.setVisibility(View.GONE);
                            } else {
                                ShowPictureActivity.this.finish();
                            }
                        }
                        break;
                }

                // Returns false so the WebView still gets the events for scrolling and for long
                // clicks.
                return false;
            }
        });

        String backgroundSource = "file://" + pictureLocal;
        String gifstr = "<HTML><body bgcolor='#FFFFFF'><div align=center><IMG style='width:100%;'"
                + "src='" + backgroundSource + "'/></div></body></html>";
        gifWebView.loadDataWithBaseURL(backgroundSource, gifstr, "text/html", "UTF-8", null);
    }

    /**
     * 保存图片至本地.
     *
     * @param bitmap  Bitmap
     * @param picType 图片格式
     * @throws IOException
     */
    private void saveBitmap(Bitmap bitmap, String picType) throws IOException {
        try {
            String picturesDir = ConfigUtils.getConfigMap().get("xn_pic_user_manage_dir");
            // For example, millis 1234 and type "gif" give "1234user.gif".
            String fileName = System.currentTimeMillis() + "user." + picType;
            File destDir = new File(picturesDir);
            if (!destDir.exists()) {
                // mkdir creates only the last directory in the path, not missing parents.
                destDir.mkdir();
            }
            File destFile = new File(picturesDir, fileName);
            if (!destFile.exists()) {
                destFile.createNewFile();
            }
            BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(destFile));
            try {
                // Always writes JPEG at quality 100; a false result from compress becomes an
                // IOException, so no success toast appears.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) {
                    throw new IOException("JPEG compression failed");
                }
                outputStream.flush();
            } finally {
                // Closes the stream even when compress or flush fails.
                outputStream.close();
            }

        } catch (Exception e) {
            // Passed on, so the caller prints it and shows no success toast.
            throw e;
        }
    }
}
