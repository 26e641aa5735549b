/*
 * Drives a strip of up to four tabs, each a RelativeLayout container whose first child is a Button
 * label and whose second child is an indicator view. Selection runs through activeTab(View), which
 * restyles every container so only the chosen one is selected, white-labelled and shows its
 * indicator; clicks, layout and the numbered activeTab overload all end there. activeTabId holds
 * the resource id of the selected container, not an ACTIVE_TAB number, and is saved to and read
 * back from a Bundle. Which tabs are visible, and which is picked first, comes from the PlayerLive
 * flags for doc, chat, Q&A and intro.
 */
package com.gensee.fastsdk.ui.holder.midtab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.ui.holder.BaseHolder;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.utils.GenseeLog;

public class MidTabsHolder extends BaseHolder {

    /**
     * Tab numbers accepted by activeTab(int, String) and updateTabText; they are not view ids, and
     * activeTabId does not hold them.
     */
    public static final byte ACTIVE_TAB1 = 1;
    public static final byte ACTIVE_TAB2 = 2;
    public static final byte ACTIVE_TAB3 = 3;
    public static final byte ACTIVE_TAB4 = 4;

    protected Button tab1;
    protected Button tab2;
    protected Button tab3;
    protected Button tab4;
    protected RelativeLayout lyTab1;
    protected RelativeLayout lyTab2;
    protected RelativeLayout lyTab3;
    protected RelativeLayout lyTab4;

    /**
     * Outside handler, set in initComp only when the constructor's parameter implements
     * View.OnClickListener; when it is null, clicks just move the selection.
     */
    protected View.OnClickListener mListener;
    /**
     * Resource id of the selected container, for example the id of lyTab2, compared against
     * ResManager.getId results in layout; it stays 0 until a click or layout sets it.
     */
    protected int activeTabId;
    private static final String ACTIVE_ID = "activeid_key";
    /**
     * Extra gate on the fourth tab: showTabs shows lyTab4 only when both this flag and the intro
     * flag are true.
     */
    private boolean isHaveLiveInfo = true;



    public MidTabsHolder(LayoutInflater inflater, int layoutResID, Object obj) {
        super(inflater, layoutResID, obj);
    }

    public MidTabsHolder(View rootView, Object objParams) {
        super(rootView, objParams);
    }

    @Override
    public void onClick(View v) {
        // The outside handler runs before the selection changes, so inside it getActiveId still
        // returns the previously selected container.
        if (mListener != null) {
            mListener.onClick(v);
        }
        activeTabId = v.getId();
        activeTab(v);
    }

    @Override
    protected void initComp(Object objParams) {

        if (objParams instanceof View.OnClickListener) {
            mListener = (View.OnClickListener) objParams;
        }
        tab1 = (Button) findViewById(ResManager.getId("btnTab1"));
        tab2 = (Button) findViewById(ResManager.getId("btnTab2"));
        tab3 = (Button) findViewById(ResManager.getId("btnTab3"));
        tab4 = (Button) findViewById(ResManager.getId("btnTab4"));
        lyTab1 = (RelativeLayout) findViewById(ResManager.getId("lyTab1"));
        lyTab2 = (RelativeLayout) findViewById(ResManager.getId("lyTab2"));
        lyTab3 = (RelativeLayout) findViewById(ResManager.getId("lyTab3"));
        lyTab4 = (RelativeLayout) findViewById(ResManager.getId("lyTab4"));
        // Clicks are taken on the containers, so onClick receives a layout whose id is what
        // activeTabId and the saved state hold.
        lyTab1.setOnClickListener(this);
        lyTab2.setOnClickListener(this);
        lyTab3.setOnClickListener(this);
        lyTab4.setOnClickListener(this);
        View view = findViewById(ResManager.getId("midTabs"));
        view.setBackground(getContext().getResources().getDrawable(ResManager.getDrawableId("fs_tab_nor_bg")));
    }

    /**
     * Hides or shows the fourth container at once and keeps the flag, so a later showTabs call
     * applies the same rule.
     */
    public void showTab4(boolean isHaveLiveInfo){
        this.isHaveLiveInfo = isHaveLiveInfo;
        lyTab4.setVisibility(isHaveLiveInfo?View.VISIBLE:View.GONE);
    }

    @Override
    protected void initData(Object objParams) {

    }

    @Override
    public void layout(Bundle state) {
        // Without saved state, the first enabled tab in the order doc, chat, Q&A, intro is
        // selected and titled from a string resource; with doc off and chat on, lyTab2 is selected
        // and labelled from fs_chat. With all four off, nothing is selected and activeTabId keeps
        // its value.
        if (state == null) {
            if (PlayerLive.getIns().isShowDoc()) {
                activeTabId = ResManager.getId("lyTab1");
                activeTab(ACTIVE_TAB1, getString(ResManager.getStringId("fs_doc")));
            } else if (PlayerLive.getIns().isShowChat()) {
                activeTabId = ResManager.getId("lyTab2");
                activeTab(ACTIVE_TAB2, getString(ResManager.getStringId("fs_chat")));
            } else if (PlayerLive.getIns().isShowQa()) {
                activeTabId = ResManager.getId("lyTab3");
                activeTab(ACTIVE_TAB3, getString(ResManager.getStringId("fs_qa")));
            } else if (PlayerLive.getIns().isShowIntro()) {
                activeTabId = ResManager.getId("lyTab4");
                activeTab(ACTIVE_TAB4, getString(ResManager.getStringId("fs_introdution")));
            }
            return;
        }

        // A missing key falls back to lyTab1, and only that tab gets its title rewritten; the
        // others pass null, so their current text stays. An id matching none of the four selects
        // nothing.
        activeTabId = state.getInt(ACTIVE_ID, ResManager.getId("lyTab1"));
        if (activeTabId == ResManager.getId("lyTab1")) {
            activeTab(ACTIVE_TAB1, getString(ResManager.getStringId("fs_doc")));
        } else if (activeTabId == ResManager.getId("lyTab2")) {
            activeTab(ACTIVE_TAB2, null);
        } else if (activeTabId == ResManager.getId("lyTab3")) {
            activeTab(ACTIVE_TAB3, null);
        } else if (activeTabId == ResManager.getId("lyTab4")) {
            activeTab(ACTIVE_TAB4, null);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        // The container id stored here is what layout reads back under the same key.
        state.putInt(ACTIVE_ID, activeTabId);
    }

    /**
     * tab is an ACTIVE_TAB constant, and unknown values change no text. Unlike activeTab(int,
     * String), this sets null or empty titles as well. The animation is cancelled in every case.
     */
    public void updateTabText(int tab, String newTitle) {

        switch (tab) {
            case ACTIVE_TAB1:
                tab1.setText(newTitle);
                break;
            case ACTIVE_TAB2:
                tab2.setText(newTitle);
                break;
            case ACTIVE_TAB3:
                tab3.setText(newTitle);
                break;
            case ACTIVE_TAB4:
                tab4.setText(newTitle);
                break;

            default:
                break;
        }
        cancelAnimation();
    }





    /**
     * Hook with no body here, run before each selection change and after updateTabText, for
     * subclasses to override.
     */
    protected void cancelAnimation(){

    }

    /**
     * Null or empty titles are skipped, so callers pass null to select a tab without touching its
     * label; a tab number outside 1 to 4 does nothing.
     */
    protected void activeTab(int tab, String newTitle) {

        if (tab == ACTIVE_TAB1) {
            activeTab(lyTab1);
            if (newTitle != null && !"".equals(newTitle)) {
                tab1.setText(newTitle);
            }
        } else if (tab == ACTIVE_TAB2) {
            activeTab(lyTab2);
            if (newTitle != null && !"".equals(newTitle)) {
                tab2.setText(newTitle);
            }
        } else if (tab == ACTIVE_TAB3) {
            if (newTitle != null && !"".equals(newTitle)) {
                tab3.setText(newTitle);
            }
            activeTab(lyTab3);
        } else if (tab == ACTIVE_TAB4) {
            if (newTitle != null && !"".equals(newTitle)) {
                tab4.setText(newTitle);
            }
            activeTab(lyTab4);
        }


    }

    protected void activeTab(View view) {
        // The container equal to view becomes selected and all others are cleared, so a view that
        // is none of the four clears every tab.
        cancelAnimation();

        activeTab(view, lyTab1);

        activeTab(view, lyTab2);

        activeTab(view, lyTab3);
        activeTab(view, lyTab4);

    }

    protected void activeTab(View view, RelativeLayout layout) {
        // Expects child 0 of the container to be the Button and child 1 the indicator; the cast or
        // the child lookups fail with another arrangement.
        int normalColor = getContext().getResources().getColor(ResManager.getColorId("fs_mid_tab_text_nor"));
        int selectColor = getContext().getResources().getColor(ResManager.getColorId("fs_gs_tab_white"));
        View indicator = layout.getChildAt(1);
        // The indicator background is reset to the white colour resource on every call, for every
        // container.
        indicator.setBackground(getContext().getResources().getDrawable(ResManager.getColorId("fs_gs_tab_white")));

        if (view.equals(layout)) {
            // An already-selected container is not restyled; setTabsDefault clears the flag
            // without restyling, which lets the next selection of that tab restyle it.
            if (!layout.isSelected()) {
                layout.setSelected(true);
                Button button = (Button) layout.getChildAt(0);
                button.setTextColor(selectColor);
                layout.getChildAt(1).setVisibility(View.VISIBLE);
            }
        } else {
            layout.setSelected(false);
            Button button = (Button) layout.getChildAt(0);
            button.setTextColor(normalColor);
            layout.getChildAt(1).setVisibility(View.GONE);
        }
    }

    public void setTabsDefault() {
        // Only the selected flags of the first three containers are cleared; text colours and
        // indicators stay as they were.
        lyTab1.setSelected(false);
        lyTab2.setSelected(false);
        lyTab3.setSelected(false);
    }

    @Override
    public void show(boolean isShow) {
        rootView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns a view resource id, not an ACTIVE_TAB number.
     */
    public int getActiveId() {
        return activeTabId;
    }


    public void showTabs() {
        boolean bShowDoc = PlayerLive.getIns().isShowDoc();
        boolean bShowQa = PlayerLive.getIns().isShowQa();
        boolean bShowChat = PlayerLive.getIns().isShowChat();
        boolean bShowIntro = PlayerLive.getIns().isShowIntro();
        GenseeLog.i("showTabs bShowDoc = " +  bShowDoc + " bShowQa = " + bShowQa + " bShowChat = " + bShowChat+" bShowIntro = "+bShowIntro+",isHaveLiveInfo:"+isHaveLiveInfo);
        lyTab1.setVisibility(bShowDoc ? View.VISIBLE : View.GONE);
        lyTab2.setVisibility(bShowChat ? View.VISIBLE : View.GONE);
        lyTab3.setVisibility(bShowQa ? View.VISIBLE : View.GONE);
        lyTab4.setVisibility(bShowIntro&&isHaveLiveInfo ? View.VISIBLE : View.GONE);
        // With the doc tab hidden, the first enabled tab of chat, Q&A and intro, in that order,
        // gets the fs_midtabs_first_margin_left left margin. The cast needs the containers to sit
        // in a LinearLayout.
        if (!bShowDoc) {
            if (bShowChat) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lyTab2
                        .getLayoutParams();
                params.leftMargin = getContext().getResources()
                        .getDimensionPixelSize(
                                ResManager.getDimenId("fs_midtabs_first_margin_left"));
                lyTab2.setLayoutParams(params);
            } else if (bShowQa) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lyTab3
                        .getLayoutParams();
                params.leftMargin = getContext().getResources()
                        .getDimensionPixelSize(
                                ResManager.getDimenId("fs_midtabs_first_margin_left"));
                lyTab3.setLayoutParams(params);
            } else if (bShowIntro) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lyTab4
                        .getLayoutParams();
                params.leftMargin = getContext().getResources()
                        .getDimensionPixelSize(
                                ResManager.getDimenId("fs_midtabs_first_margin_left"));
                lyTab4.setLayoutParams(params);
            }
        }
        // The whole strip is hidden when none of the four tabs is enabled; isHaveLiveInfo plays no
        // part here.
        show(PlayerLive.getIns().isShowDoc() || PlayerLive.getIns().isShowChat()
                || PlayerLive.getIns().isShowQa() || PlayerLive.getIns().isShowIntro());
    }


}
