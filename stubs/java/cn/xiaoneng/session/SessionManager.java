/*
 * Stand-in for the XiaoNeng core's session manager: the current chat session, the plus panel's
 * items, permission requests, and the host's binder for custom rows and plus items.
 */
package cn.xiaoneng.session;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import cn.xiaoneng.activity.ShowAlbumActivity;
import cn.xiaoneng.activity.ShowCameraActivity;
import cn.xiaoneng.activity.ValuationActivity;
import cn.xiaoneng.uiapi.EPlusFunctionType;
import cn.xiaoneng.uiapi.MessageFunction;
import cn.xiaoneng.video.RecordVideoActivity;

import com.xiaoneng.xnchatui.R;

public class SessionManager {
    private static SessionManager instance;
    private ChatInitInfo chatInitInfo;
    public CustomMsgHandler customMsgHandler;
    public PlusFunctionListener plusFunctionListener;

    /** Fills a custom row (message subType 101 to 103) from its text, one line each. */
    public interface CustomMsgHandler {
        void bindView(View view, int customType, String[] lines);
    }

    public interface PlusFunctionListener {
        void onFunctionClick(String name);
    }

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public ChatInitInfo getChatInitInfo() {
        return chatInitInfo;
    }

    public void setChatInitInfo(ChatInitInfo chatInitInfo) {
        this.chatInitInfo = chatInitInfo;
    }

    public List<MessageFunction> getPlusFunctions(Context context) {
        List<MessageFunction> functions = new ArrayList<MessageFunction>();
        add(functions, context, EPlusFunctionType.DEFAULT_PICTRUE, R.drawable.xn_album, R.string.xn_function_album, ShowAlbumActivity.class);
        add(functions, context, EPlusFunctionType.DEFAULT_CAMERA, R.drawable.xn_camera, R.string.xn_function_camera, ShowCameraActivity.class);
        add(functions, context, EPlusFunctionType.DEFAULT_VIDEO, R.drawable.xn_video, R.string.xn_function_video, RecordVideoActivity.class);
        add(functions, context, EPlusFunctionType.DEFAULT_EVALUATE, R.drawable.chat_summary_style, R.string.xn_valuation, ValuationActivity.class);
        return functions;
    }

    private void add(List<MessageFunction> functions, Context context, EPlusFunctionType type, int icon, int name, Class<?> activity) {
        MessageFunction function = new MessageFunction();
        function.type = type;
        function.iconResId = icon;
        function.name = context.getString(name);
        function.index = functions.size();
        function.activityClass = activity;
        functions.add(function);
    }

    /**
     * Returns 1 when a permission is missing, after asking for them with requestCode; else 0.
     */
    public int checkPermissions(Activity activity, int requestCode, String[] permissions) {
        for (String permission : permissions) {
            if (activity.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= 23) {
                    activity.requestPermissions(permissions, requestCode);
                }
                return 1;
            }
        }
        return 0;
    }
}
