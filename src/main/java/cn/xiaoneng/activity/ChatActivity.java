/*
 * Builds the chat screen from the session info held by SessionManager, binding its messages to an
 * adapter-backed list above the input bar. ChatController pushes updates through its
 * changeListener, which calls refresh and is cleared in onDestroy so the controller stops calling
 * into a finished screen. Pulling the list raises the adapter's maximum count by one page and
 * keeps the reader where they were. A proximity sensor, registered only between onResume and
 * onPause, decides through the adapter whether voice plays on the speaker.
 */
package cn.xiaoneng.activity;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import cn.xiaoneng.adapter.ChatMsgAdapter;
import cn.xiaoneng.chat.ChatController;
import cn.xiaoneng.data.SessionData;
import cn.xiaoneng.session.ChatInitInfo;
import cn.xiaoneng.session.SessionManager;
import cn.xiaoneng.uiutils.ConfigUtils;
import cn.xiaoneng.uiview.FaceRelativeLayout;
import cn.xiaoneng.uiview.XNListView;

import com.xiaoneng.xnchatui.R;

/**
 * The chat screen: the current session's messages over the input bar. The list follows the
 * session as it changes and pages in older messages when pulled down; voice goes to the earpiece
 * while the phone is held to the ear.
 */
public class ChatActivity extends Activity implements SensorEventListener {
    /** Older messages shown per pull. */
    private static final int PAGE = 10;
    /** The input bar. */
    public View bottomLayout;
    private XNListView listView;
    private FaceRelativeLayout inputBar;
    private ChatMsgAdapter adapter;
    private ChatInitInfo session;
    private SensorManager sensorManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.xn_activity_chat);
        ConfigUtils.init(this);
        session = SessionManager.getInstance().getChatInitInfo();
        listView = (XNListView) findViewById(R.id.lv_chat);
        inputBar = (FaceRelativeLayout) findViewById(R.id.rl_bottom);
        bottomLayout = inputBar;
        adapter = new ChatMsgAdapter(this, session, 0, this);
        listView.setAdapter(adapter);
        // Selecting position getCount() puts the view at the end, so the chat opens on the newest
        // message.
        listView.setSelection(adapter.getCount());
        listView.setonRefreshListener(new XNListView.OnRefreshListener() {
            public void onRefresh() {
                int shown = adapter.getCount();
                // The maximum may pass the number of messages; with 15 messages and 10 shown, the
                // count becomes 15, not 20.
                adapter.setMaxCount(shown + PAGE);
                adapter.notifyDataSetChanged();
                // The added rows are older ones at the top, so selecting count minus shown (for
                // example 20 - 10 = 10) lands on the message that was first before the pull.
                listView.setSelection(adapter.getCount() - shown);
                listView.onRefreshComplete();
                // Called after the new count is known, so the header hides once every message is
                // shown.
                showHistoryState();
            }
        });
        showHistoryState();
        inputBar.loadItems();
        ChatController.getInstance().changeListener = new Runnable() {
            public void run() {
                refresh();
            }
        };
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    }

    /** The pull header tells whether older messages are left. */
    private void showHistoryState() {
        // With 25 messages and 20 shown the header still offers more; at 25 shown it does not.
        listView.setFooterState(true, session.messages.size() > adapter.getCount());
    }

    /** Shows the session as it is now: its messages, newest at the bottom, robot or agent input, rated or not. */
    private void refresh() {
        adapter.notifyDataSetChanged();
        listView.setSelection(adapter.getCount());
        SessionData data = ChatController.getInstance().getSessionData(session.sessionId);
        // Robot input is shown only when both the session data switch and the session's robotMode
        // are 1.
        boolean robot = data.robotSwitch == 1 && session.robotMode == 1;
        inputBar.robotLayout.setVisibility(robot ? View.VISIBLE : View.GONE);
        inputBar.faceButton.setVisibility(robot ? View.GONE : View.VISIBLE);
        inputBar.voiceButton.setVisibility(robot ? View.GONE : View.VISIBLE);
        inputBar.setEvaluated(session.valuationSubmitted);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on every return, so onStop stops voice unless a screen opened from here sets the
        // flag again.
        session.startedActivity = false;
        Sensor proximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if (proximity != null) {
            sensorManager.registerListener(this, proximity, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistered here so the sensor is held only while the chat is in front; the input state
        // is saved before the screen can be left.
        sensorManager.unregisterListener(this);
        inputBar.saveInputState();
    }

    /** Voice stops when the chat is left, not when it opens one of its own screens. */
    @Override
    protected void onStop() {
        super.onStop();
        if (!session.startedActivity) {
            adapter.stopCurrentVoice();
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared first so no later change runs refresh on destroyed views.
        ChatController.getInstance().changeListener = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // hidePanel reports whether it closed something; if it did, Back only closes that panel.
        if (!inputBar.hidePanel()) {
            super.onBackPressed();
        }
    }

    /** Near the ear: earpiece; otherwise the speaker. */
    public void onSensorChanged(SensorEvent event) {
        // A reading at the sensor's maximum range means nothing is near: with a maximum of 5, a
        // reading of 5 selects the speaker and 0 the earpiece.
        adapter.setSpeaker(event.values[0] >= event.sensor.getMaximumRange());
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
