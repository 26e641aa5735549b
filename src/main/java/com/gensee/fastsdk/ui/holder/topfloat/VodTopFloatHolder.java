/*
 * Drives the recording screen's bars and mode changes. It registers itself as the player's bar
 * listener and as the tap listener of the doc and video panels. Player callbacks update the seek
 * bar, time labels, play icon and speed label, while user actions go back as pause, seek or speed
 * calls. Full-screen changes edit the mode bits and then either ask VodActivity to lay the panels
 * out or request a new orientation, whichever the locked orientation allows. The "more" popup is
 * built on every tap, with the host's extra items appended each time.
 */
package com.gensee.fastsdk.ui.holder.topfloat;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gensee.common.ServiceType;
import com.gensee.entity.InitParam;
import com.gensee.fastsdk.core.GenseeVod;
import com.gensee.fastsdk.core.VodPlayerImp;
import com.gensee.fastsdk.entity.GSMoreItem;
import com.gensee.fastsdk.ui.VodActivity;
import com.gensee.fastsdk.ui.holder.IVDClickListener;
import com.gensee.fastsdk.ui.holder.doc.VodDocHolder;
import com.gensee.fastsdk.ui.holder.video.VodVideoHolder;
import com.gensee.fastsdk.ui.view.VodPopMore;
import com.gensee.fastsdk.ui.view.VodSpeedPopMore;
import com.gensee.fastsdk.util.AnimationUtils;
import com.gensee.fastsdk.util.GenseeUtils;
import com.gensee.fastsdk.util.PreferUtil;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.media.PlaySpeed;

import java.util.List;

/**
 * The recording screen's title bar ("titleLayout": back, title, more, battery) and play bar
 * ("playerBar": play/pause, position, seek bar, length, speed). It owns the UI mode, switches to
 * and from full screen for the panels, and follows the player through its bar listener. The "more"
 * popup lists the host's extra items (GSFastConfig) under its own.
 */
public class VodTopFloatHolder extends AbstractViewTopFloatHolder implements IVDClickListener,
        VodPlayerImp.OnVodPlayerBarListener, VodPopMore.OnMoreItemClick, VodSpeedPopMore.OnMoreItemClick,
        SeekBar.OnSeekBarChangeListener {
    private VodPlayerImp player;
    private View playerBar;
    private ImageView imgPlay;
    private SeekBar seekBar;
    private TextView txtPosition;
    private TextView txtDuration;
    private TextView txtSpeed;
    /**
     * The current PlaySpeed value from the player, passed to the speed popup when it opens.
     */
    private int speedRate;
    /**
     * The title given to setTitle, kept unformatted; it is the fallback for the share and
     * extra-item subject.
     */
    private String subject;

    public VodTopFloatHolder(View root, Object player) {
        super(root, player);
    }

    @Override
    protected void initComp(Object data) {
        player = (VodPlayerImp) data;
        titleBar = findViewById(ResManager.getId("titleLayout"));
        imgBack = (ImageView) findViewById(ResManager.getId("imgBack"));
        imgMore = (ImageView) findViewById(ResManager.getId("imgMore"));
        txtTitle = (TextView) findViewById(ResManager.getId("gs_tv_title"));
        linPower = findViewById(ResManager.getId("linPower"));
        txtPower = (TextView) findViewById(ResManager.getId("txtPower"));
        imgPower = (ImageView) findViewById(ResManager.getId("imgPower"));
        playerBar = findViewById(ResManager.getId("playerBar"));
        imgPlay = (ImageView) findViewById(ResManager.getId("imgPlay"));
        seekBar = (SeekBar) findViewById(ResManager.getId("seekBar"));
        txtPosition = (TextView) findViewById(ResManager.getId("txtPosition"));
        txtDuration = (TextView) findViewById(ResManager.getId("txtDuration"));
        txtSpeed = (TextView) findViewById(ResManager.getId("txtSpeed"));
        imgBack.setOnClickListener(this);
        imgMore.setOnClickListener(this);
        imgPlay.setOnClickListener(this);
        txtSpeed.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        // The player's bar callbacks below run only after this registration, so initComp must run
        // before playback updates are expected.
        player.setOnVodPlayerBarListener(this);
    }

    @Override
    protected void initData(Object data) {
    }

    public void setVodDocHolder(VodDocHolder docHolder) {
        // Taps and float-button events from the doc panel arrive at this holder through
        // IVDClickListener.
        docHolder.setVDListener(this);
    }

    public void setVodVideoHolder(VodVideoHolder videoHolder) {
        videoHolder.setVDListener(this);
    }

    public void setTitle(String title) {
        subject = title;
        // A null or empty title is set as it is; only a non-empty one goes through
        // GenseeUtils.formatText.
        txtTitle.setText(TextUtils.isEmpty(title) ? title : GenseeUtils.formatText(title, 12));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == ResManager.getId("imgPlay")) {
            // The play button only calls pause; the icon state is set later by the onVodPlayPause
            // and onVodPlayResume callbacks.
            player.pause();
        } else if (id == ResManager.getId("txtSpeed")) {
            new VodSpeedPopMore(getContext(), this).showWindow(playerBar, txtSpeed, speedRate);
        } else if (id == ResManager.getId("imgMore")) {
            // A new popup is made on each tap, so the extra rows are added to a fresh list every
            // time and never build up.
            VodPopMore more = new VodPopMore(getContext(), this);
            addExtraItems(more);
            more.showWindow(imgMore, true);
        }
    }

    private void addExtraItems(final VodPopMore more) {
        // With no config, or no extra items, the popup shows only its own rows.
        List<GSMoreItem> items = GenseeVod.gsFastConfig == null ? null : GenseeVod.gsFastConfig.getExtraGSMoreItems();
        if (items == null) {
            return;
        }
        LinearLayout list = (LinearLayout) more.getContentView();
        // The popup's own share row is the template: each extra row copies its text colors,
        // padding and layout params so it looks the same.
        TextView share = (TextView) list.findViewById(ResManager.getId("txtShare"));
        for (final GSMoreItem item : items) {
            TextView row = new TextView(getContext());
            // The same generated id goes on the row and on the item, so the item's owner can tell
            // which view a later click came from.
            int viewId = GenseeUtils.generateViewId();
            row.setId(viewId);
            item.setId(viewId);
            row.setText(item.getText());
            row.setTextColor(share.getTextColors());
            row.setPadding(share.getPaddingLeft(), share.getPaddingTop(), share.getPaddingRight(), share.getPaddingBottom());
            row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The launch parameter is read from the Activity's intent at click time. When
                    // it is missing, the item gets a null live id.
                    InitParam param = (InitParam) ((Activity) getContext()).getIntent().getSerializableExtra("VOD_JOIN_ONLINE_PARAM");
                    item.getIGSItemClickEvent().itemEvent(v, getSubject(), param == null ? null : param.getLiveId());
                    more.dismiss();
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(share.getLayoutParams()));
        }
    }

    /**
     * The subject the screen was started with, else the recording's own.
     */
    private String getSubject() {
        String started = PreferUtil.getIns().getSubject();
        // Only null falls back to the title; an empty stored subject is returned as is.
        return started != null ? started : subject;
    }

    @Override
    public void showFullScreen(boolean full) {
        // The root view is resized before the base class switches its own views to the new mode.
        rootView.setLayoutParams(full ? getFullParam() : getTopLayoutParam());
        super.showFullScreen(full);
    }

    @Override
    public void layoutRestore() {
        VodActivity activity = (VodActivity) getContext();
        // Only bit 1 chooses between the two layouts. The other bits are passed along for the
        // activity to place the panels.
        if ((uimode & 1) == 1) {
            activity.showFullScreen(uimode);
        } else {
            activity.showNorScreen(uimode);
        }
    }

    /**
     * Back from a switch to another app: the bars show again.
     */
    public void onResume() {
        titleBar.setVisibility(View.VISIBLE);
        playerBar.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves full screen; false when not in full screen.
     */
    public boolean onBackNorScreen() {
        // Returning false lets the caller handle back normally when the screen is not in full
        // screen.
        if ((uimode & 1) != 1) {
            return false;
        }
        Activity activity = (Activity) getContext();
        // Here the screen cannot rotate to portrait, because it is locked or already asked for
        // portrait, so bit 1 is cleared and the normal layout is drawn directly. Otherwise only
        // portrait is requested, and bit 1 stays set for now.
        if (mCurrentOrient == Configuration.ORIENTATION_PORTRAIT
                || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            updateUIMode(1, false);
            ((VodActivity) activity).showNorScreen(uimode);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        return true;
    }

    @Override
    public void onSwitchToFull(int floatPos) {
        // In full screen the full-screen button acts as "back", so a second tap leaves.
        if ((uimode & 1) == 1) {
            onBackNorScreen();
            return;
        }
        // floatPos 1 means the video panel, as in isTop. So tapping the video makes video the
        // full-screen content, and tapping the doc clears bit 2.
        updateUIMode(2, floatPos == 1);
        Activity activity = (Activity) getContext();
        // With the screen locked to portrait, full screen is drawn in place. Otherwise landscape
        // is only requested, and bit 1 is not set here.
        if (mCurrentOrient == Configuration.ORIENTATION_PORTRAIT) {
            ((VodActivity) activity).showFullScreen(uimode);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onFullContentSwitch(int floatPos) {
        // Flips which panel fills the screen. For example, uimode 3 (full screen with video)
        // becomes 1 (full screen with doc), and 1 becomes 3.
        updateUIMode(2, (uimode & 2) != 2);
        ((VodActivity) getContext()).showFullScreen(uimode);
    }

    @Override
    public void onFullScreenVDClick(int selectType, boolean isFullScreen) {
        // A recording has no small window.
    }

    @Override
    public void onFloatBtnShow(int floatPos, int flag) {
        // Only the panel that is currently on top drives the bars, so taps on the other panel do
        // not show or hide them.
        if (!isTop(floatPos)) {
            return;
        }
        // flag 0 shows both bars, animating the title bar only if it was hidden. Any other flag
        // hides them, but only in full screen, so the bars stay in the normal layout.
        if (flag == 0) {
            if (titleBar.getVisibility() != View.VISIBLE) {
                titleBar.setVisibility(View.VISIBLE);
                AnimationUtils.enterUp2Bottom(titleBar);
            }
            playerBar.setVisibility(View.VISIBLE);
        } else if ((uimode & 1) == 1) {
            AnimationUtils.enterBottom2Up(titleBar);
            playerBar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isTop(int floatPos) {
        // In full screen bit 2 tells which panel is on top, otherwise bit 4. For example, uimode 1
        // (full screen, doc content) gives the doc panel true and the video panel false.
        boolean videoTop = (uimode & 1) == 1 ? (uimode & 2) == 2 : (uimode & 4) == 4;
        return floatPos == 1 ? videoTop : !videoTop;
    }

    @Override
    public void onVodPlayPosition(int position) {
        // Positions are in milliseconds, like the seek bar range set in onVodPlayInit; the label
        // is shown in seconds.
        seekBar.setProgress(position);
        txtPosition.setText(GenseeUtils.getTimeHHMMSS(position / 1000));
    }

    @Override
    public void onVodPlayInit(int duration) {
        // The duration in milliseconds becomes the seek bar's maximum, so progress and player
        // positions share one scale.
        seekBar.setMax(duration);
        txtDuration.setText(GenseeUtils.getTimeHHMMSS(duration / 1000));
        // Not selected is the playing look; onVodPlayPause and onVodPlayStop set it to selected.
        imgPlay.setSelected(false);
    }

    @Override
    public void onVodPlayerError(int error) {
    }

    @Override
    public void onVodPlayResume() {
        imgPlay.setSelected(false);
    }

    @Override
    public void onVodPlayPause() {
        imgPlay.setSelected(true);
    }

    @Override
    public void onVodPlayStop() {
        imgPlay.setSelected(true);
        // A stop moves both the bar and the position label back to 0.
        onVodPlayPosition(0);
    }

    @Override
    public void onVodPlayerSeek(int position) {
        onVodPlayPosition(position);
    }

    @Override
    public void onVodPlayerSpeedRate(PlaySpeed speed) {
        speedRate = speed.getValue();
        // Any value other than the 1.0 and 1.5 constants is shown as "2.0x".
        txtSpeed.setText(speedRate == VodSpeedPopMore.SPEED_RATE_10 ? "1.0x"
                : speedRate == VodSpeedPopMore.SPEED_RATE_15 ? "1.5x" : "2.0x");
    }

    @Override
    public void onVodSpeedSelect(int rate) {
        // rate is used as an index into PlaySpeed.values(), so it must be a valid ordinal.
        player.setSpeedRate(PlaySpeed.values()[rate]);
    }

    @Override
    public void onItemShare() {
        String subject = getSubject();
        String addr = PreferUtil.getIns().getShareAddr();
        // For example, subject "A" and address "B" send "A B". A null subject drops it and its
        // space, and when both are null the text is empty.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, (subject == null ? "" : subject + " ") + (addr == null ? "" : addr));
        getContext().startActivity(Intent.createChooser(send, subject));
    }

    @Override
    public void onItemSendErrorMsg() {
        // A stored service type of 1 sends the log as TRAINING; any other value, including a
        // missing key if getInt returns 0, sends it as WEBCAST.
        GenseeUtils.directSendLog(getContext(), PreferUtil.getIns().getInt("KEY_SERVICE_TYPE") == 1
                ? ServiceType.TRAINING : ServiceType.WEBCAST, false);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags update the label here. Player-driven changes already set it in
        // onVodPlayPosition.
        if (fromUser) {
            txtPosition.setText(GenseeUtils.getTimeHHMMSS(progress / 1000));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The player seeks once, when the finger lifts, not on every progress step.
        player.seekTo(seekBar.getProgress());
    }
}
