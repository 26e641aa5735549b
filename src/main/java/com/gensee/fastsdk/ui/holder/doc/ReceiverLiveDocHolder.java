/*
 * Drives the document panel for a live-session viewer, working with a float bar holder, a
 * small-window holder and a touch holder that all sit in this holder's root view. initComp creates
 * and wires those three and registers the doc view with the host activity; afterwards most button
 * calls are passed on to the bar and small holders. Layout choices test bits 1, 2 and 8 of
 * LiveActivity.getUIMode, so the host context must be a LiveActivity. Document callbacks show the
 * relDef placeholder for document id 0 and hide it once a page size arrives, and switch requests
 * go out through the IVDClickListener.
 */
package com.gensee.fastsdk.ui.holder.doc;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.ui.BaseWatchActivity;
import com.gensee.fastsdk.ui.LiveActivity;
import com.gensee.fastsdk.ui.holder.small.SmallHolder;
import com.gensee.fastsdk.ui.holder.small.SmallVideoViewTouchHolder;
import com.gensee.fastsdk.ui.holder.vdbar.ReceiverVDBarHolder;
import com.gensee.fastsdk.util.GenseeUtils;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.pdu.IGSDocView;

/**
 * <p/>
 * 标题：观看直播的文档<br/>
 * </p>
 */
public class ReceiverLiveDocHolder extends AbstractLiveDocHolder implements PlayerLive.OnDocListener, SmallHolder.OnSmallHolderListener,
        SmallVideoViewTouchHolder.OnSmallFullScreenSmallListener, ReceiverVDBarHolder.OnVdBarListener {
    private ReceiverVDBarHolder mVdBarHolder;
    private SmallHolder mSmallHolder;
    private SmallVideoViewTouchHolder mSmallVideoViewTouchHolder;
    private View tvDef;

    public ReceiverLiveDocHolder(View rootView, Object data) {
        super(rootView, data);
    }

    @Override
    protected void initData(Object data) {

    }

    @Override
    protected void initComp(Object data) {
        super.initComp(data);
        mVdBarHolder = new ReceiverVDBarHolder(getRootView(), null);
        mVdBarHolder.setOnVdBarListener(this);

        ((BaseWatchActivity) getContext()).setDocView(docViewGx);
        mVdBarHolder.setFloatRightBtnsVisible(false);

        mSmallHolder = new SmallHolder(rootView, null);
        mSmallHolder.setOnSmallHolderListener(this);

        mSmallVideoViewTouchHolder = new SmallVideoViewTouchHolder(rootView, data);
        // The full-screen view can be missing from the layout. When it is present, its touches go
        // to the touch holder, which reports back to this holder and to the small holder.
        if (null != mSmallHolder.getScreenFullView()) {
            mSmallHolder.getScreenFullView().setOnTouchListener(mSmallVideoViewTouchHolder);
        }

        mSmallVideoViewTouchHolder.setOnSmallFullScreenSmallListener(this);
        mSmallVideoViewTouchHolder.setOnSmallViewEventListener(mSmallHolder);
        // getDrawable gets a colour resource id here, which Android resolves to a colour drawable
        // for the placeholder.
        findViewById(ResManager.getId("relDef")).setBackground(getContext().getResources().getDrawable(ResManager.getColorId("fs_doc_default_bg")));
        tvDef = findViewById(ResManager.getId("tvDef"));


    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == ResManager.getId("iv_pip_switch")) {
            // listener is not null-checked here, so setVDListener must be called before any click
            // arrives.
            listener.onFullContentSwitch(2);
        }
    }

    @Override
    public void onSwitchToFullScreen() {
        listener.onSwitchToFull(2);
    }

    @Override
    public void onShowInputDialog() {
        ((LiveActivity) getContext()).showInputDialog();
    }

    @Override
    public void onShowFloatTitle(int titleType) {
        listener.onFloatBtnShow(2, titleType);
    }

    @Override
    public void onHandClick() {

    }

    @Override
    public void onRewardClick() {

    }


    /**
     * 加入房间成功
     */
    @Override
    public void onRoomJoinSuccess() {
        cancelDocSwitchButtons();
    }

    /**
     * 结束历史文档的按钮选择状态
     */
    public void cancelDocSwitchButtons() {
        mVdBarHolder.showImageFullScreen(true);
        findViewById(ResManager.getId("tvDef")).setSelected(false);
    }

    @Override
    public void showFullScreen() {
        // Fresh MATCH_PARENT params replace the current ones, and the originals remain reachable
        // through getLayoutParam via the view tag. After the orientation fit, the open-small
        // button is refreshed and the doc may be restacked below the video layout.
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            showPortraitDocFullScreen();
        } else {
            showLandScapeDocFullScreen();
        }
        setImgOpenVideoStatus();
        processSmallAndEffectPosition();
    }

    @Override
    public void showNormalScreen() {
        setImgOpenVideoStatus();
        // Normal screen leaves the layout params alone; it only refreshes the open-small button
        // and hides the small holder's right-side controls.
        mSmallHolder.setRlScreenRightVisibility(false);
    }

    public void removeDelayRunnable() {
        mVdBarHolder.removeRunnable();
    }

    @Override
    public void showPortraitDocNorScreen() {
        docViewGx.showAdaptViewWidthAlignTop();
    }

    @Override
    public void showPortraitDocFullScreen() {
        docViewGx.showAdaptViewWidthAlignTop();
        setImgOpenVideoStatus();
    }

    @Override
    public void showLandScapeDocFullScreen() {
        docViewGx.showAdaptViewHeightAlignLeft();
        setImgOpenVideoStatus();
    }

    /**
     * @param isVisible true 显示文档切换按钮
     */
    public void setFloatRightBtnsVisible(boolean isVisible) {
        mVdBarHolder.setFloatRightBtnsVisible(isVisible);
    }

    @Override
    public boolean onSingleClicked(IGSDocView gsDocView) {
        // Bit 1 gates the doc bar's float buttons, while the small holder's open buttons appear on
        // every tap. The super call then runs dismissVideoFloatButtons, which is empty here.
        boolean isFullScreen = (((LiveActivity) getContext()).getUIMode() & 1) == 1;

        if (isFullScreen) {
            mVdBarHolder.showFloatBtns();
        }
        mSmallHolder.showOpenSmallFloatBtns();
        return super.onSingleClicked(gsDocView);
    }

    @Override
    public void show(boolean isVisible) {

        // uiMode 同时含 1 和 8 时，文档保持显示
        int uiMode = ((LiveActivity) getContext()).getUIMode();
        // Example: uiMode 9 has bits 1 and 8, so a hide request becomes a show. With uiMode 1 or 8
        // alone the hide goes through, and a show request is never changed.
        if (!isVisible && ((uiMode & 1) == 1 && (uiMode & 8) == 8)) {
            isVisible = true;
        }
        docViewGx.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        super.show(isVisible);
    }

    @Override
    public void setOrientation(final int orientation) {
        // Calling show with the current visibility re-applies the forced-visible rule against the
        // present UI mode.
        show(rootView.getVisibility() == View.VISIBLE);
        // 延时设置小窗口的方向
        if (mSmallVideoViewTouchHolder != null) {
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    mSmallVideoViewTouchHolder.setOrientation(orientation);
                }
            }, 50);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (mSmallVideoViewTouchHolder != null) {
            mSmallVideoViewTouchHolder.layoutRestore(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mSmallVideoViewTouchHolder.onSaveInstanceState(outState);
    }

    @Override
    public void onPageSize(int width, int height, int pageCount) {
        // post moves the view change onto the UI thread. Every page size report hides the
        // placeholder, whatever the size or page count.
        post(new Runnable() {
            @Override
            public void run() {
                findViewById(ResManager.getId("relDef")).setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onDocSwitch(int docId, String docName) {
        // Only document id 0 brings the placeholder back; any other id leaves it as it is until
        // the next onPageSize.
        if (0 == docId) {
            post(new Runnable() {
                @Override
                public void run() {
                    findViewById(ResManager.getId("relDef")).setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void showDocFloatBtn(int mode) {

    }

    @Override
    public void dismissVideoFloatButtons() {

    }

    /**
     * This method and the next three forward to both the doc bar and the small holder, so their
     * buttons show and hide together.
     */
    @Override
    public void dismissFloatBtns() {
        mVdBarHolder.dismissFloatBtns();
        mSmallHolder.dismissOpenSmallFloatBtns();
    }

    @Override
    public void delayDismissFloatBtns() {
        mVdBarHolder.delayDismissFloatBtns();
        mSmallHolder.delayOpenSmallDismissFloatBtns();
    }

    @Override
    public void continueShowBtn() {
        mVdBarHolder.continueShowBtn();
        mSmallHolder.continueOpenSmallShowBtn();
    }

    @Override
    public void dismissOwnBtn() {
        mVdBarHolder.dismissOwnBtn();
        mSmallHolder.dismissOpenSmallOwnBtn();
    }

    @Override
    public void setImageHandVisible(boolean isOn) {
        mVdBarHolder.setImageHandVisible(isOn);
    }

    public void showRewardBtn(boolean isOn) {
        mVdBarHolder.showRewardBtn(isOn);
    }

    @Override
    public void updateHand(String nickName, boolean isHandOn) {
        mVdBarHolder.updateHand(nickName, isHandOn);
    }

    @Override
    public boolean isMove() {
        int uiMode = ((LiveActivity) getContext()).getUIMode();
        // True only with bits 1 and 2 set: uiMode 3 or 11 gives true, and uiMode 9 gives false.
        return (uiMode & 1) == 1 && (uiMode & 2) == 2;
    }

    @Override
    public void onFullScreenSmallMoveTo(int x, int y) {
        int uiMode = ((LiveActivity) getContext()).getUIMode();
        // Moves apply only with bits 2 and 8 set. The current params object is edited in place and
        // set again so the margins take effect; for example, a move to (40, 120) gives leftMargin
        // 40 and topMargin 120.
        if ((uiMode & 2) == 2 && (uiMode & 8) == 8) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
            layoutParams.leftMargin = x;
            layoutParams.topMargin = y;
            rootView.setLayoutParams(layoutParams);
        }
    }

    /**
     * 调整文档视图与视频布局的层级顺序
     */
    protected void processSmallAndEffectPosition() {
        int uiMode = ((LiveActivity) getContext()).getUIMode();
        if ((uiMode & 1) == 1
                && (uiMode & 2) == 2) {
            // 不需要调整
            return;
        }
        // Within the parent, a lower child index is drawn first, so inserting the doc at the video
        // layout's index puts it under the video. For example, video at 1 and doc at 3 become doc
        // at 1 and video at 2. If the video already has the higher index nothing moves, and a root
        // view with no parent is left alone.
        if (rootView.getParent() != null) {
            RelativeLayout parent = (RelativeLayout) rootView.getParent();
            int videoLayoutIndex = parent.indexOfChild(parent.findViewById(ResManager.getId("videoLayout")));
            int docViewIndex = parent.indexOfChild(rootView);
            if (videoLayoutIndex > docViewIndex) {
                return;
            }
            parent.removeView(rootView);
            parent.addView(rootView, videoLayoutIndex);
        }
    }

    public void onFullScreenSmallView(boolean isVisible) {
        // Opening forces visibility, places the doc as a small window at the touch holder's stored
        // portrait position, fits the whole page and hides the open-small button. Closing calls
        // show(false), which still leaves the doc visible when bits 1 and 8 are set.
        if (isVisible) {
            show(true);
            positionSmallDocView();
            mSmallHolder.setRlScreenRightVisibility(true);
            docViewGx.showAdaptView();
            setImgOpenSmallVisible(false);
        } else {
            show(false);
            mSmallHolder.setRlScreenRightVisibility(isVisible);
        }
    }

    private void positionSmallDocView() {
        // Height keeps 16:9 with integer division: a width of 300 gives 300 * 9 / 16 = 168.
        int smallViewWidth = GenseeUtils.getWidth3to10Rate(getContext());
        int smallViewHeight = smallViewWidth * 9 / 16;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.width = smallViewWidth;
        layoutParams.height = smallViewHeight;
        layoutParams.topMargin = mSmallVideoViewTouchHolder.getPortraitTop();
        layoutParams.leftMargin = mSmallVideoViewTouchHolder.getPortraitLeft();
        layout(layoutParams);
    }

    public void setImgOpenVideoStatus() {
        int uiMode = ((LiveActivity) getContext()).getUIMode();
        // Visible only with bit 1 set and bit 8 clear: uiMode 1 or 3 shows it, and uiMode 9 hides
        // it.
        if ((uiMode & 1) == 1 && (uiMode & 8) != 8) {
            setImgOpenSmallVisible(true);
        } else {
            setImgOpenSmallVisible(false);
        }
    }

    public void setImgOpenSmallVisible(boolean isVisible) {

        // The image appears only if PlayerLive.getIns().isShowPIP() also returns true. A visible
        // request still always runs continueShowBtn and delayDismissFloatBtns on both bars, even
        // when that check keeps the image hidden.
        mSmallHolder.setImgOpenVisibility(isVisible && PlayerLive.getIns().isShowPIP());
        if (isVisible) {
            continueShowBtn();
            delayDismissFloatBtns();
        }
    }

    @Override
    public void onOpenSmall() {
        listener.onFullScreenVDClick(1, true);
    }

    @Override
    public void onCloseSmall() {
        listener.onFullScreenVDClick(2, false);
    }

    @Override
    public void onSwitchSmall() {
        listener.onFullContentSwitch(2);
    }

    public void initSmallPosition() {
        if (mSmallVideoViewTouchHolder != null) {
            mSmallVideoViewTouchHolder.initPosition();
        }
    }

    /**
     * These accessors forward to the touch holder, whose stored portrait left and top also place
     * the small doc window in positionSmallDocView.
     */
    public int getPortraitLeft() {
        return mSmallVideoViewTouchHolder.getPortraitLeft();
    }

    public int getPortraitTop() {
        return mSmallVideoViewTouchHolder.getPortraitTop();
    }

    public void setPortraitLeftAndTop(int portraitLeft, int portraitTop) {
        mSmallVideoViewTouchHolder.setPortraitLeftAndTop(portraitLeft, portraitTop);
    }

}
