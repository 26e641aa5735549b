/*
 * Drives a chat input bar made of a text field, voice, face, plus and send buttons, and one panel
 * whose ViewPager shows either face grids or function grids. After inflation, loadItems pages the
 * function list, finds the views, restores a saved draft or voice mode, and attaches listeners
 * last. onClick checks the ChatInitInfo session state before any button acts, then switches
 * between keyboard, voice, face and plus using voiceMode, faceMode and plusMode. Both panels share
 * pageViews, indicatorViews, currentPage and viewPager, so each opening rebuilds pages, dots and
 * pager listener. Text, typing updates and the robot switch go out through ChatController.
 */
package cn.xiaoneng.uiview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.support.v4xn.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.xiaoneng.activity.ValuationActivity;
import cn.xiaoneng.adapter.FaceAdapter;
import cn.xiaoneng.adapter.FunctionAdapter;
import cn.xiaoneng.adapter.ViewPagerAdapter;
import cn.xiaoneng.chat.ChatController;
import cn.xiaoneng.chat.MessageRequest;
import cn.xiaoneng.chat.ValuationMessage;
import cn.xiaoneng.data.SessionData;
import cn.xiaoneng.face.KeywordSpanHelper;
import cn.xiaoneng.model.FaceItem;
import cn.xiaoneng.presenter.InputPresenter;
import cn.xiaoneng.session.ChatInitInfo;
import cn.xiaoneng.session.SessionManager;
import cn.xiaoneng.uiapi.EPlusFunctionType;
import cn.xiaoneng.uiapi.MessageFunction;
import cn.xiaoneng.uiutils.ToastHelper;
import cn.xiaoneng.util.DisplayUtils;
import cn.xiaoneng.util.Logger2;

import com.xiaoneng.xnchatui.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 功能面板容器类
 */
public class FaceRelativeLayout
        extends RelativeLayout
        implements View.OnClickListener {
    /**
     * The one panel that hosts both the face pages and the function pages. Its visibility decides
     * what hidePanel returns, whether a send sets pendingSend, and which way the face and plus
     * buttons toggle.
     */
    private RelativeLayout faceChooseLayout;
    /**
     * Shared by both panels: bindFacePager and bindFunctionPager each replace its adapter and its
     * page listener, so only the panel built last is live.
     */
    private MyViewPager viewPager;
    /**
     * Holds the page dots for whichever panel was built last; buildIndicators empties it on every
     * call.
     */
    private LinearLayout faceIndicatorLayout;
    /**
     * Pages of the panel built last. For faces it starts and ends with an empty View around the
     * grids; for functions it holds exactly one grid per entry of functionGroups.
     */
    private ArrayList<View> pageViews;
    /**
     * One dot per entry of pageViews, the empty face pages included. It is only recreated when
     * pageViews has two or more entries, so a smaller panel leaves the previous list in place.
     */
    private ArrayList<ImageView> indicatorViews;
    private Button sendButton;
    /**
     * Taken from the KeywordSpanHelper singleton in loadItems; buildFacePages makes one grid for
     * each group except the last.
     */
    private List<List<FaceItem>> faceGroups;
    /**
     * One adapter per real face page, in order, so index 0 belongs to pager position 1.
     */
    private List<FaceAdapter> faceAdapters;
    private ImageButton plusButton;
    /**
     * Its meaning depends on the open panel: the pager position for functions, the pager position
     * minus one for faces. Both item listeners use it to pick the adapter, and buildIndicators
     * uses it to pick the highlighted dot.
     */
    private int currentPage = 0;
    /**
     * Filled and padded to whole pages by loadItems. functionGroups holds subList views of this
     * list, so the label edits made by setEvaluated show up in the adapters, while adding or
     * removing items later would make those views throw ConcurrentModificationException on their
     * next use.
     */
    public List<MessageFunction> functionItems = new ArrayList();
    /**
     * Columns per function grid: 3 for up to three items, 4 otherwise.
     */
    private int numColumns;
    /**
     * Items per function page: 3, 4 or 8. setPanelHeight also reads it to size the function panel.
     */
    private int pageSize;
    public ImageButton faceButton;
    public ImageButton voiceButton;
    public EditText inputEditText;
    public Button recordButton;
    public InputMethodManager inputMethodManager = null;
    /**
     * One sublist of functionItems per function page, built by loadItems.
     */
    List<List<MessageFunction>> functionGroups = null;
    /**
     * Stays null until the plus panel is first built, and setEvaluated skips its refresh step
     * while it is null.
     */
    private List<FunctionAdapter> functionAdapters = null;
    /**
     * Cleared at the start of every click that passes the session checks, and set only when send
     * is pressed while the panel is hidden.
     */
    public boolean pendingSend = false;
    /**
     * 0 shows the text field, 1 shows the record button. onClick and restoreInputState set it, and
     * saveInputState turns 1 into input state 2.
     */
    private int voiceMode;
    public TelephonyManager telephonyManager;
    public int model = 0;
    public InputPresenter presenter = null;
    public ToastHelper toastHelper;
    public TextView robotTextView;
    public RelativeLayout robotLayout;
    public ImageView robotIcon;
    /**
     * Cached from SessionManager in initViews. onClick does nothing while it is null, and the
     * function listener reads its flags.
     */
    private ChatInitInfo sessionInfo;
    /**
     * Button labels for the confirm dialog that onClick shows when serviceStatus is -1.
     */
    private String confirmText;
    private String cancelText;

    public FaceRelativeLayout(Context context) {
        super(context);
    }

    public FaceRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FaceRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setModel(int model) {
        this.model = model;
    }

    /**
     * No views are looked up here; loadItems finds them and has to be called once inflation is
     * done.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Sizes the function pages, pads the item list to whole pages, splits it into groups, then
     * sets up views, state, helpers and listeners. Every step runs inside one try block, so an
     * exception stops the remaining steps and is only logged.
     */
    public void loadItems() {
        try {
            this.faceGroups = KeywordSpanHelper.getInstance().faceGroups;
            this.functionItems.addAll(SessionManager.getInstance().getPlusFunctions(getContext()));
            int i = 0;
            int pageCount;
            // Up to three items gives a single three-column page of three slots, so 2 items are
            // padded to 3.
            if (this.functionItems.size() <= 3) {
                this.numColumns = 3;
                this.pageSize = 3;
                pageCount = 1;
            } else {
                // Exactly four items gives one four-column page of four slots.
                if (this.functionItems.size() == 4) {
                    this.numColumns = 4;
                    this.pageSize = 4;
                }
                // Five to eight items gives one page of eight slots in four columns, so 6 items
                // are padded to 8.
                if ((this.functionItems.size() > 4) && (this.functionItems.size() <= 8)) {
                    this.numColumns = 4;
                    this.pageSize = 8;
                }
                pageCount = 1;
                // Above eight, pages hold eight slots each and the count rounds up: 11 items give
                // 11 / 8 = 1 with remainder 3, so 2 pages and 16 slots after padding.
                if (this.functionItems.size() > 8) {
                    this.numColumns = 4;
                    this.pageSize = 8;
                    pageCount = this.functionItems.size() / 8;
                    if (this.functionItems.size() % 8 != 0) {
                        pageCount++;
                    }
                }
            }
            // pad the last page with empty placeholder items
            for (i = 0; i < pageCount * this.pageSize; i++) {
                // The list grows as placeholders are appended, so the size check adds exactly one
                // placeholder for each missing slot. An icon of 0, an empty name and the slot
                // index mark it.
                MessageFunction placeholder = new MessageFunction();
                if (i >= this.functionItems.size()) {
                    placeholder.iconResId = 0;
                    placeholder.name = "";
                    placeholder.index = i;
                    this.functionItems.add(placeholder);
                }
            }
            this.functionGroups = new ArrayList();
            for (i = 0; i < pageCount; i++) {
                // Page i covers slots pageSize*i up to pageSize*(i+1); with 16 padded items and
                // pageSize 8 the groups are 0 to 8 and 8 to 16. Padding makes sure the last
                // subList never runs past the end.
                this.functionGroups.add(this.functionItems.subList(this.pageSize * i, this.pageSize * (i + 1)));
            }
            // The order matters. initViews finds the views every later step uses.
            // restoreInputState calls setText before textWatcher is attached, so a restored draft
            // sends no typing message, which is why that method sets the send and plus buttons
            // itself.
            initViews();
            restoreInputState();
            initHelpers();
            bindListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up every child view by id, loads the dialog labels and the input method service, and
     * picks robot or normal layout from the session state.
     */
    private void initViews() {
        try {
            this.confirmText = getResources().getString(R.string.xn_confirm);
            this.cancelText = getResources().getString(R.string.xn_cancel);
            this.inputMethodManager = ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
            this.viewPager = ((MyViewPager) findViewById(R.id.vp_contains));
            this.inputEditText = (EditText) findViewById(R.id.et_sendmessage);
            this.recordButton = (Button) findViewById(R.id.btn_record);
            this.voiceButton = (ImageButton) findViewById(R.id.btn_voice);
            this.faceIndicatorLayout = (LinearLayout) findViewById(R.id.iv_image);
            this.inputEditText.setOnClickListener(this);
            this.faceButton = (ImageButton) findViewById(R.id.btn_face);
            this.faceChooseLayout = (RelativeLayout) findViewById(R.id.ll_facechoose);
            this.plusButton = (ImageButton) findViewById(R.id.btn_plus);
            this.sendButton = (Button) findViewById(R.id.btn_send);
            this.robotTextView = (TextView) findViewById(R.id.ib_roberttext);
            this.robotLayout = (RelativeLayout) findViewById(R.id.rl_robot);
            this.robotIcon = (ImageView) findViewById(R.id.ib_robot);
            // Kept in sessionInfo for onClick and the function listener to read later.
            this.sessionInfo = SessionManager.getInstance().getChatInitInfo();
            SessionData sessionData = ChatController.getInstance().getSessionData(this.sessionInfo.sessionId);
            if ((this.sessionInfo != null) && (sessionData != null)) {
                // Robot layout only when both the session's robotSwitch and the init info's
                // robotMode are 1. Face and voice are hidden and the robot row shown; if the
                // record button was showing, the bar returns to the text field so input stays
                // possible.
                if ((sessionData.robotSwitch == 1) && (this.sessionInfo.robotMode == 1)) {
                    this.faceButton.setVisibility(View.GONE);
                    this.voiceButton.setVisibility(View.GONE);
                    this.robotLayout.setVisibility(View.VISIBLE);
                    if (this.recordButton.getVisibility() == View.VISIBLE) {
                        this.recordButton.setVisibility(View.INVISIBLE);
                        this.inputEditText.setVisibility(View.VISIBLE);
                        this.voiceButton.setBackgroundResource(R.drawable.btnvoice1);
                    }
                    this.robotLayout.setClickable(true);
                } else {
                    // Any other combination shows face and voice and hides the robot row.
                    this.faceButton.setVisibility(View.VISIBLE);
                    this.voiceButton.setVisibility(View.VISIBLE);
                    this.robotLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * toastHelper has to exist before onClick shows its status toasts. The presenter receives this
     * layout and is released in onDetachedFromWindow.
     */
    private void initHelpers() {
        try {
            this.toastHelper = new ToastHelper();
            this.presenter = new InputPresenter(getContext(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindListeners() {
        try {
            this.voiceButton.setOnClickListener(this);
            this.faceButton.setOnClickListener(this);
            this.plusButton.setOnClickListener(this);
            this.sendButton.setOnClickListener(this);
            // Kept only as a field; onDetachedFromWindow drops the reference.
            this.telephonyManager = ((TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE));

            // Attached after restoreInputState has run, so every later edit, including the clear
            // after a send, goes through textWatcher.
            this.inputEditText.addTextChangedListener(this.textWatcher);
            // Giving the field focus closes an open panel and resets the face button icon.
            // faceMode and plusMode keep their values.
            this.inputEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
                public void onFocusChange(View view, boolean isFocus) {
                    if ((isFocus) && (FaceRelativeLayout.this.faceChooseLayout.getVisibility() == View.VISIBLE)) {
                        FaceRelativeLayout.this.faceChooseLayout.setVisibility(View.GONE);
                        FaceRelativeLayout.this.faceButton.setBackgroundResource(R.drawable.emo);
                    }
                }
            });
            this.robotLayout.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    MessageRequest request = new MessageRequest();
                    // The robot row asks for a switch: the switch text flagged with isSwitchMessage,
                    // then a ValuationMessage command of type 662.
                    request.text = view.getContext().getResources().getString(R.string.xn_swifttorobot);
                    // Same fixed style values that the send button and textWatcher use.
                    request.fontSize = 20;
                    request.color = "0x000000";
                    request.bold = false;
                    request.italic = false;
                    request.underline = false;
                    request.isSwitchMessage = true;
                    ChatController.getInstance().sendMessage(request);
                    ValuationMessage valuationMessage = new ValuationMessage();
                    valuationMessage.msgType = 662;
                    ChatController.getInstance().sendCommand(valuationMessage);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the panel only when it is visible and reports true just in that case, so the caller
     * can tell whether anything was closed. The mode flags and button icons are left unchanged.
     */
    public boolean hidePanel() {
        try {
            if (this.faceChooseLayout.getVisibility() == View.VISIBLE) {
                this.faceChooseLayout.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Changes the icon and label of the first DEFAULT_EVALUATE item, then stops looking. The label
     * set here is the one functionItemListener compares against to ignore a finished evaluation.
     */
    public void setEvaluated(boolean evaluated) {
        try {
            Iterator iterator = this.functionItems.iterator();
            while (iterator.hasNext()) {
                MessageFunction plusMessageFunction = (MessageFunction) iterator.next();
                if ((plusMessageFunction == null) || (plusMessageFunction.type != EPlusFunctionType.DEFAULT_EVALUATE)) {
                    continue;
                }
                Logger2.debug("评价设置，ishasevaluate=" + evaluated);
                if (evaluated) {
                    plusMessageFunction.iconResId = R.drawable.summary;
                    plusMessageFunction.name = getContext().getResources().getString(R.string.xn_sdk_havevaluation);
                } else {
                    plusMessageFunction.iconResId = R.drawable.chat_summary_style;
                    plusMessageFunction.name = getContext().getResources().getString(R.string.xn_valuation);
                }
                break;
            }
            // The adapters read through the sublists into functionItems, so one notify per adapter
            // is enough to redraw the changed item.
            if (this.functionAdapters == null) {
                return;
            }
            iterator = this.functionAdapters.iterator();
            while (iterator.hasNext()) {
                FunctionAdapter functionAdapter = (FunctionAdapter) iterator.next();
                if (functionAdapter == null) {
                    continue;
                }
                functionAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in this order: no session info does nothing; serviceStatus -1 shows a confirm
     * dialog; chat disabled does nothing. Only then is the button handled.
     */
    public void onClick(View view) {
        try {
            if (this.sessionInfo == null) {
                return;
            }
            if (this.sessionInfo.serviceStatus == -1) {
                ConfirmDialog.createDialog(getContext(), R.style.XNDialog, getContext().getResources().getString(R.string.xn_contact_provider), this.confirmText, this.cancelText, null).show();
                return;
            }
            if (!this.sessionInfo.chatEnabled) {
                return;
            }
            // When the network is flagged invalid, or the text field itself was tapped, the
            // requesting, offline and queuing checks are skipped and the click goes ahead.
            if ((!this.sessionInfo.netInvalid) && (view.getId() != R.id.et_sendmessage)) {
                if (this.sessionInfo.requestingAgent) {
                    this.toastHelper.showToast(view.getContext(), getResources().getString(R.string.xn_requestkf));
                    return;
                }
                // offlineType 0 shows the leave message; any other value shows the offline
                // message.
                if (this.sessionInfo.agentOffline) {
                    if (this.sessionInfo.offlineType == 0) {
                        this.toastHelper.showToast(view.getContext(), getResources().getString(R.string.xn_leave));
                        return;
                    }
                    this.toastHelper.showToast(view.getContext(), getResources().getString(R.string.xn_offline));
                    return;
                }
                if (this.sessionInfo.queuing) {
                    this.toastHelper.showToast(view.getContext(), getResources().getString(R.string.xn_queuing_toast));
                    return;
                }
            }
            this.pendingSend = false;
            if (view.getId() == R.id.btn_face) {
                // The face pages, dots and pager are rebuilt on every face tap, before the code
                // decides whether to open or close the panel.
                buildFacePages();
                buildIndicators();
                bindFacePager();
                // plusMode 0 means the plus panel does not hold the panel. faceMode 1 with the
                // panel visible closes it and brings the keyboard back; faceMode 1 with the panel
                // hidden, or faceMode 0, opens it.
                if (this.plusMode == 0) {
                    if (this.faceMode == 1) {
                        if (this.faceChooseLayout.getVisibility() == View.VISIBLE) {
                            this.faceButton.setBackgroundResource(R.drawable.emo);
                            this.recordButton.setVisibility(View.INVISIBLE);
                            this.voiceButton.setBackgroundResource(R.drawable.btnvoice1);
                            this.inputEditText.setVisibility(View.VISIBLE);
                            this.inputEditText.requestFocus();
                            // requestFocus comes first so the soft keyboard toggled here is aimed
                            // at the text field.
                            this.inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            this.faceChooseLayout.setVisibility(View.GONE);
                        } else {
                            // Face mode is taken and the keyboard hidden at once; the panel only
                            // becomes visible 100 ms later, after the keyboard hide has been
                            // requested.
                            this.faceMode = 1;
                            this.inputMethodManager.hideSoftInputFromWindow(this.inputEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            this.faceButton.setBackgroundResource(R.drawable.key1);
                            this.recordButton.setVisibility(View.INVISIBLE);
                            this.voiceButton.setBackgroundResource(R.drawable.btnvoice1);
                            this.inputEditText.setVisibility(View.VISIBLE);
                            this.faceChooseLayout.postDelayed(new Runnable() {
                                public void run() {
                                    FaceRelativeLayout.this.faceChooseLayout.setVisibility(View.VISIBLE);
                                }
                            }, 100L);
                        }
                    } else {
                        this.faceMode = 1;
                        this.inputMethodManager.hideSoftInputFromWindow(this.inputEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        this.faceButton.setBackgroundResource(R.drawable.key1);
                        this.recordButton.setVisibility(View.INVISIBLE);
                        this.voiceButton.setBackgroundResource(R.drawable.btnvoice1);
                        this.inputEditText.setVisibility(View.VISIBLE);
                        this.faceChooseLayout.postDelayed(new Runnable() {
                            public void run() {
                                FaceRelativeLayout.this.faceChooseLayout.setVisibility(View.VISIBLE);
                            }
                        }, 100L);
                    }
                } else {
                    // Moving from plus to face clears plusMode and opens the face panel. faceMode
                    // is not set here, so the next face tap takes the open branch again.
                    this.plusMode = 0;
                    this.inputMethodManager.hideSoftInputFromWindow(this.inputEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    this.faceButton.setBackgroundResource(R.drawable.key1);
                    this.recordButton.setVisibility(View.INVISIBLE);
                    this.inputEditText.setVisibility(View.VISIBLE);
                    this.faceChooseLayout.postDelayed(new Runnable() {
                        public void run() {
                            FaceRelativeLayout.this.faceChooseLayout.setVisibility(View.VISIBLE);
                        }
                    }, 100L);
                }
            } else if (view.getId() == R.id.et_sendmessage) {
                // A tap on the text field always returns to plain text input: the panel closes and
                // the face and voice icons reset. voiceMode is not changed.
                if (this.faceChooseLayout.getVisibility() == View.VISIBLE) {
                    this.faceChooseLayout.setVisibility(View.GONE);
                }
                this.faceButton.setBackgroundResource(R.drawable.emo);
                this.recordButton.setVisibility(View.INVISIBLE);
                this.inputEditText.setVisibility(View.VISIBLE);
                this.voiceButton.setBackgroundResource(R.drawable.btnvoice1);
            } else if (view.getId() == R.id.btn_plus) {
                // The function pages are rebuilt on every plus tap, which also restores the dot
                // for the page shown last.
                buildFunctionPages();
                buildIndicators();
                bindFunctionPager();
                this.faceButton.setBackgroundResource(R.drawable.emo);
                if (this.faceMode == 0) {
                    // With plusMode already 1, a hidden panel is reopened and a visible one is
                    // closed with the keyboard brought back, the same as the face button.
                    if (this.plusMode == 1) {
                        if (this.faceChooseLayout.getVisibility() == View.GONE) {
                            this.plusMode = 1;
                            this.recordButton.setVisibility(View.INVISIBLE);
                            this.inputEditText.setVisibility(View.VISIBLE);
                            this.voiceButton.setBackgroundResource(R.drawable.btnvoice1);
                            this.inputMethodManager.hideSoftInputFromWindow(this.inputEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            this.faceChooseLayout.postDelayed(new Runnable() {
                                public void run() {
                                    FaceRelativeLayout.this.faceChooseLayout.setVisibility(View.VISIBLE);
                                }
                            }, 100L);
                        } else {
                            this.recordButton.setVisibility(View.INVISIBLE);
                            this.inputEditText.setVisibility(View.VISIBLE);
                            this.voiceButton.setBackgroundResource(R.drawable.btnvoice1);
                            this.inputEditText.requestFocus();
                            this.inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            this.faceChooseLayout.setVisibility(View.GONE);
                        }
                    } else {
                        this.plusMode = 1;
                        this.recordButton.setVisibility(View.INVISIBLE);
                        this.inputEditText.setVisibility(View.VISIBLE);
                        this.voiceButton.setBackgroundResource(R.drawable.btnvoice1);
                        this.inputMethodManager.hideSoftInputFromWindow(this.inputEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        this.faceChooseLayout.postDelayed(new Runnable() {
                            public void run() {
                                FaceRelativeLayout.this.faceChooseLayout.setVisibility(View.VISIBLE);
                            }
                        }, 100L);
                    }
                } else {
                    // Moving from face to plus clears faceMode and opens the panel. plusMode is
                    // not set here, so the next plus tap takes the plusMode 0 branch and opens
                    // again.
                    this.faceMode = 0;
                    this.inputMethodManager.hideSoftInputFromWindow(this.inputEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    this.recordButton.setVisibility(View.INVISIBLE);
                    this.inputEditText.setVisibility(View.VISIBLE);
                    this.voiceButton.setBackgroundResource(R.drawable.btnvoice1);
                    this.faceChooseLayout.postDelayed(new Runnable() {
                        public void run() {
                            FaceRelativeLayout.this.faceChooseLayout.setVisibility(View.VISIBLE);
                        }
                    }, 100L);
                }
            } else if (view.getId() == R.id.btn_voice) {
                // voiceMode switches between 0 and 1. Going to voice hides the keyboard and the
                // panel; going back to text focuses the field and toggles the keyboard. faceMode
                // and plusMode are left alone.
                if (this.voiceMode == 0) {
                    this.recordButton.setVisibility(View.VISIBLE);
                    this.inputEditText.setVisibility(View.GONE);
                    this.voiceButton.setBackgroundResource(R.drawable.key1);
                    this.faceButton.setBackgroundResource(R.drawable.emo);
                    this.inputMethodManager.hideSoftInputFromWindow(this.inputEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    this.faceChooseLayout.setVisibility(View.GONE);
                    this.voiceMode = 1;
                } else if (this.voiceMode == 1) {
                    this.recordButton.setVisibility(View.INVISIBLE);
                    this.inputEditText.setVisibility(View.VISIBLE);
                    this.inputEditText.requestFocus();
                    this.inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    this.voiceButton.setBackgroundResource(R.drawable.btnvoice1);
                    this.faceButton.setBackgroundResource(R.drawable.emo);
                    this.voiceMode = 0;
                }
            } else if (view.getId() == R.id.btn_send) {
                // pendingSend is only set when the panel is hidden at send time.
                if (this.faceChooseLayout.getVisibility() == View.GONE) {
                    this.pendingSend = true;
                }
                this.plusButton.setVisibility(View.VISIBLE);
                this.sendButton.setVisibility(View.INVISIBLE);
                // Blank-only input such as two spaces shows the error toast. Otherwise the text
                // goes out untrimmed. Either way the field is cleared afterwards.
                String text = this.inputEditText.getText().toString();
                if (text.trim().length() != 0) {
                    MessageRequest messageRequest = new MessageRequest();
                    messageRequest.text = text;
                    messageRequest.fontSize = 20;
                    messageRequest.color = "0x000000";
                    messageRequest.bold = false;
                    messageRequest.italic = false;
                    messageRequest.underline = false;
                    ChatController.getInstance().sendMessage(messageRequest);
                } else {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.xn_toast_errorinput), Toast.LENGTH_SHORT).show();
                }
                // Clearing the field goes through textWatcher, which sends a typing message with
                // empty text and shows the plus button again.
                this.inputEditText.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * inputState 1 with a non-blank draft puts the draft back in the field; inputState 2 switches
     * to voice input. State 0, or a blank draft under state 1, restores nothing, even though
     * saveInputState also stores a draft for state 0.
     */
    public void restoreInputState() {
        try {
            if (SessionManager.getInstance() == null) return;
            if (SessionManager.getInstance().getChatInitInfo() == null) return;
            int inputState = SessionManager.getInstance().getChatInitInfo().inputState;
            String draft;
            if (inputState == 1) {
                draft = SessionManager.getInstance().getChatInitInfo().inputDraft;
                SpannableStringBuilder draftText;
                if ((draft != null) && (draft.trim().length() != 0)) {
                    // The draft is passed through KeywordSpanHelper.convertText before it is set,
                    // rather than set as plain text.
                    draftText = KeywordSpanHelper.getInstance().convertText(getContext(), draft);
                    this.inputEditText.setText(draftText);
                    // Set here because textWatcher is not yet attached when loadItems calls this
                    // method, so nothing else would switch the buttons.
                    this.plusButton.setVisibility(View.INVISIBLE);
                    this.sendButton.setVisibility(View.VISIBLE);
                }

            }
            if (inputState == 2) {
                // The text field becomes INVISIBLE here, whereas the voice button in onClick makes
                // it GONE.
                this.voiceMode = 1;
                this.recordButton.setVisibility(View.VISIBLE);
                this.inputEditText.setVisibility(View.INVISIBLE);
                this.voiceButton.setBackgroundResource(R.drawable.key1);
                if (this.inputMethodManager != null) {
                    this.inputMethodManager.hideSoftInputFromWindow(this.inputEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                this.faceChooseLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //保存输入框内容
    public void saveInputState() {
        // The send button is visible exactly when textWatcher last saw a non-empty field, so its
        // visibility picks state 1 or 0. The draft text is stored in both cases.
        try {
            if (SessionManager.getInstance() == null) return;
            if (SessionManager.getInstance().getChatInitInfo() == null) return;
            if (this.sendButton.getVisibility() == View.VISIBLE) {
                if (this.inputEditText != null) {
                    SessionManager.getInstance().getChatInitInfo().inputState = 1;
                    SessionManager.getInstance().getChatInitInfo().inputDraft = this.inputEditText.getText().toString();
                }
            } else {
                if (this.inputEditText != null) {
                    SessionManager.getInstance().getChatInitInfo().inputState = 0;
                    SessionManager.getInstance().getChatInitInfo().inputDraft = this.inputEditText.getText().toString();
                }
            }
            // Voice mode overrides the state chosen above. For example, typing "hi" and then
            // switching to voice stores state 2 with draft "hi", and restoreInputState then brings
            // back voice mode but not the draft.
            if (this.voiceMode == 1) {
                SessionManager.getInstance().getChatInitInfo().inputState = 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //重新设置面板高度，200代表功能面板
    public void setPanelHeight(int panelType) {
        // The function panel (200) is 230 dp tall when pages hold 8 slots and 126 dp when they
        // hold 3. With pageSize 4 neither branch runs, so the height stays at whatever it was
        // before. The face panel (100) is always 126 dp, and any other value changes nothing.
        try {
            ViewGroup.LayoutParams layoutParams = this.faceChooseLayout.getLayoutParams();
            if (panelType == 200) {
                if (this.pageSize > 4) {
                    layoutParams.height = DisplayUtils.dip2px(getContext(), 230.0F);
                    this.faceChooseLayout.setLayoutParams(layoutParams);
                }
                if (this.pageSize < 4) {
                    layoutParams.height = DisplayUtils.dip2px(getContext(), 126.0F);
                    this.faceChooseLayout.setLayoutParams(layoutParams);
                }
            }
            if (panelType == 100) {
                layoutParams.height = DisplayUtils.dip2px(getContext(), 126.0F);
                this.faceChooseLayout.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //创建表情页
    public void buildFacePages() {
        try {
            // Height is set first, and pageViews and faceAdapters are replaced by fresh lists, so
            // nothing from the function panel carries over.
            setPanelHeight(100);
            this.pageViews = new ArrayList();
            this.faceAdapters = new ArrayList();
            // The last element of faceGroups never gets a page: n groups yield n-1 pages, set
            // between an empty first and last page that the pager bounces off. The faceAdapters
            // index is the pager position minus one.
            this.pageViews.add(new View(getContext()));
            // For 4 face groups this builds 3 grids, giving 5 pages in all counting the empty
            // ends. With an empty faceGroups the loop runs zero times and only the 2 empty pages
            // remain.
            for (int i = 0; i < this.faceGroups.size() - 1; i++) {
                GridView gridView = new GridView(getContext());
                FaceAdapter facepagerAdapter = new FaceAdapter(getContext(), this.faceGroups.get(i));
                gridView.setAdapter(facepagerAdapter);
                this.faceAdapters.add(facepagerAdapter);
                // Taps on any face grid go to faceItemListener, which uses currentPage to find
                // this adapter again.
                gridView.setOnItemClickListener(this.faceItemListener);
                gridView.requestFocus();
                // Seven columns per face page. Spacing and padding are raw pixels.
                gridView.setNumColumns(7);
                gridView.setBackgroundColor(Color.TRANSPARENT);
                gridView.setHorizontalSpacing(2);
                gridView.setVerticalSpacing(12);
                gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                gridView.setCacheColorHint(Color.TRANSPARENT);
                gridView.setPadding(0, 14, 10, 0);
                gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
                gridView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                gridView.setGravity(Gravity.CENTER);
                this.pageViews.add(gridView);
            }
            this.pageViews.add(new View(getContext()));
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //设置分页指示器
    public void buildIndicators() {
        // Builds one 12-pixel dot for each entry of pageViews, spaced 12 pixels on both sides. The
        // dot at currentPage gets the d2 image and the rest d1.
        try {
            this.faceIndicatorLayout.removeAllViews();
            if (this.pageViews == null) return;
            // With fewer than two pages the layout stays empty and indicatorViews keeps its
            // previous list.
            if (this.pageViews.size() < 2) {
                return;
            }
            this.indicatorViews = new ArrayList();
            for (int i = 0; i < this.pageViews.size(); i++) {
                ImageView indicator = new ImageView(getContext());
                // Runs before the pager is bound, so the highlighted dot is the currentPage left
                // over from the previous panel or page.
                if (i == this.currentPage) {
                    indicator.setImageResource(R.drawable.d2);
                } else {
                    indicator.setImageResource(R.drawable.d1);
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                layoutParams.leftMargin = 12;
                layoutParams.rightMargin = 12;
                layoutParams.width = 12;
                layoutParams.height = 12;
                this.faceIndicatorLayout.addView(indicator, layoutParams);
                this.indicatorViews.add(indicator);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //功能面板翻页监听
    private void bindFunctionPager() {
        try {
            // The function pager restores currentPage, kept within its pages as the pager keeps
            // it, and onPageSelected keeps currentPage equal to the shown page. Item clicks use
            // currentPage to choose the adapter.
            this.viewPager.setAdapter(new ViewPagerAdapter(this.pageViews));
            this.currentPage = Math.min(this.currentPage, this.pageViews.size() - 1);
            this.viewPager.setCurrentItem(this.currentPage);
            this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                public void onPageScrollStateChanged(int state) {
                }

                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                public void onPageSelected(int pos) {
                    // Swaps the highlight from the old dot to the new one before currentPage moves
                    // on; a single dot is never changed.
                    if (FaceRelativeLayout.this.indicatorViews.size() > 1) {
                        FaceRelativeLayout.this.indicatorViews.get(FaceRelativeLayout.this.currentPage).setImageResource(R.drawable.d1);
                        FaceRelativeLayout.this.indicatorViews.get(pos).setImageResource(R.drawable.d2);
                    }
                    FaceRelativeLayout.this.currentPage = pos;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //表情面板翻页监听
    private void bindFacePager() {
        try {
            // Opens on position 1, the first real face page, with currentPage 0 as its
            // faceAdapters index.
            this.viewPager.setAdapter(new ViewPagerAdapter(this.pageViews));
            this.viewPager.setCurrentItem(1);
            this.currentPage = 0;
            this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                public void onPageScrollStateChanged(int state) {
                }

                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                // Keeps the pager off the empty end pages. Landing on 0 jumps to 1. Landing on the
                // last page jumps to position - 1: with 5 pages, selecting 4 gives currentPage 3,
                // setCurrentItem(3) fires again, and currentPage becomes 2, the last adapter. The
                // dots are not updated by this listener.
                public void onPageSelected(int position) {
                    FaceRelativeLayout.this.currentPage = (position - 1);
                    // indicatorViews has one dot per page, so size minus one is the trailing empty
                    // page.
                    if ((position == FaceRelativeLayout.this.indicatorViews.size() - 1) || (position == 0)) {
                        if (position == 0) {
                            FaceRelativeLayout.this.viewPager.setCurrentItem(position + 1);
                        } else {
                            FaceRelativeLayout.this.viewPager.setCurrentItem(FaceRelativeLayout.this.currentPage);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //创建功能面板
    public void buildFunctionPages() {
        try {
            // Height is set first. One grid is made per functionGroups entry, so 16 padded items
            // with pageSize 8 give two grids of eight.
            setPanelHeight(200);
            this.pageViews = new ArrayList();
            this.functionAdapters = new ArrayList();
            for (int i = 0; i < this.functionGroups.size(); i++) {
                GridView gridView = new GridView(getContext());
                FunctionAdapter functionpagerAdapter = new FunctionAdapter(getContext(), this.functionGroups.get(i));
                gridView.setAdapter(functionpagerAdapter);
                gridView.requestFocus();
                this.functionAdapters.add(functionpagerAdapter);
                gridView.setOnItemClickListener(this.functionItemListener);
                // numColumns comes from loadItems, so a short list fills one row of three.
                gridView.setNumColumns(this.numColumns);
                gridView.setHorizontalSpacing(0);
                gridView.setVerticalSpacing(0);
                // The grey background with 1-pixel padding on the left, right and bottom shows as
                // a thin frame around the grid.
                gridView.setBackgroundColor(Color.rgb(220, 220, 220));
                gridView.setCacheColorHint(Color.TRANSPARENT);
                gridView.setPadding(1, 0, 1, 1);
                gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
                gridView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                gridView.setGravity(Gravity.TOP);
                this.pageViews.add(gridView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Android calls onTextChanged before afterTextChanged for each edit, so currentText is already
     * set when the length check runs.
     */
    TextWatcher textWatcher = new TextWatcher() {
        private CharSequence currentText;

        public void afterTextChanged(Editable editable) {
            try {
                // Input is cut to 400 characters. Pasting up to 410 with the caret at the end
                // leaves 400 characters with the caret at 400. The cut text is set as a plain
                // String, and this setText runs the watcher again before the buttons below are
                // updated.
                if (this.currentText.length() > 400) {
                    Toast.makeText(FaceRelativeLayout.this.getContext(), FaceRelativeLayout.this.getContext().getResources().getString(R.string.xn_inputtext_size), Toast.LENGTH_SHORT).show();
                    int selectionEnd = Selection.getSelectionEnd(editable);
                    String str = editable.toString().substring(0, 400);
                    FaceRelativeLayout.this.inputEditText.setText(str);
                    editable = FaceRelativeLayout.this.inputEditText.getText();
                    if (selectionEnd > editable.length()) {
                        selectionEnd = editable.length();
                    }
                    Selection.setSelection(editable, selectionEnd);
                }
                // A non-empty field shows send and hides plus; an empty field does the reverse.
                // saveInputState relies on this button state.
                if (editable.length() != 0) {
                    FaceRelativeLayout.this.sendButton.setVisibility(View.VISIBLE);
                    FaceRelativeLayout.this.plusButton.setVisibility(View.INVISIBLE);
                } else {
                    FaceRelativeLayout.this.sendButton.setVisibility(View.INVISIBLE);
                    FaceRelativeLayout.this.plusButton.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Every change, including truncation and the clear after a send, sends a typing message
        // that carries the whole current text.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            this.currentText = s;
            final MessageRequest messageRequest = new MessageRequest();
            messageRequest.text = this.currentText.toString();
            messageRequest.fontSize = 20;
            messageRequest.color = "0x000000";
            messageRequest.bold = false;
            messageRequest.italic = false;
            messageRequest.underline = false;
            messageRequest.typing = true;
            ChatController.getInstance().sendMessage(messageRequest);
        }
    };
    /**
     * 1 after the face branches that take face mode. The plus button sets it back to 0 when it
     * takes the panel from the face pages.
     */
    int faceMode = 0;
    /**
     * 1 after the plus branches that take plus mode. The face button sets it back to 0 when it
     * takes the panel from the function pages.
     */
    int plusMode = 0;
    AdapterView.OnItemClickListener faceItemListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // currentPage is the pager position minus one while the face pager is bound, so it
                // indexes faceAdapters directly.
                FaceItem faceItem = (FaceItem) FaceRelativeLayout.this.faceAdapters.get(FaceRelativeLayout.this.currentPage).getItem(position);
                int cursor;
                // The delete item works on a trimmed copy of the text. If the trimmed text ends
                // one character before the caret with "]", everything from the last "[" up to the
                // caret is removed: for "[abc] " with the caret at 6, the trimmed "[abc]" has "]"
                // at index 4, so characters 0 to 6 go. Otherwise one character before the caret is
                // removed. A caret at 0 removes nothing.
                if (faceItem.getResId() == R.drawable.face_del_icon) {
                    cursor = FaceRelativeLayout.this.inputEditText.getSelectionStart();
                    String text = FaceRelativeLayout.this.inputEditText.getText().toString().trim();
                    if (cursor > 1) {
                        if ("]".equals(text.substring(cursor - 2))) {
                            FaceRelativeLayout.this.inputEditText.getText().delete(text.lastIndexOf("["), cursor);
                            return;
                        }
                        FaceRelativeLayout.this.inputEditText.getText().delete(cursor - 1, cursor);
                    }
                    if (cursor == 1) {
                        FaceRelativeLayout.this.inputEditText.getText().delete(cursor - 1, cursor);
                    }
                }
                // Any item with non-empty text, checked after the delete handling, is appended at
                // the end of the field as a span, followed by a space.
                if (!TextUtils.isEmpty(faceItem.getText())) {
                    SpannableString faceSpan = KeywordSpanHelper.getInstance().getFaceSpan(FaceRelativeLayout.this.getContext(), faceItem.getResId(), faceItem.getText());
                    FaceRelativeLayout.this.inputEditText.append(faceSpan);
                    FaceRelativeLayout.this.inputEditText.append(" ");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    AdapterView.OnItemClickListener functionItemListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            try {
                // currentPage matches the function pager position, so it picks the adapter of the
                // page on screen.
                MessageFunction functionItem = (MessageFunction) FaceRelativeLayout.this.functionAdapters.get(FaceRelativeLayout.this.currentPage).getItem(position);
                String[] permissions;
                // For evaluation: a lost network shows a toast, and valuationRequestState 1 opens
                // ValuationActivity. An already submitted evaluation, or an item already renamed
                // to the done label by setEvaluated, does nothing. Anything else shows a toast.
                if (functionItem.type == EPlusFunctionType.DEFAULT_EVALUATE) {
                    if (FaceRelativeLayout.this.sessionInfo.netInvalid) {
                        FaceRelativeLayout.this.toastHelper.showToast(FaceRelativeLayout.this.getContext(), FaceRelativeLayout.this.getContext().getResources().getString(R.string.xn_netinvalid_valuation));
                    } else if (FaceRelativeLayout.this.sessionInfo.valuationRequestState == 1) {
                        Intent intent = new Intent(FaceRelativeLayout.this.getContext(), ValuationActivity.class);
                        // startActivity needs FLAG_ACTIVITY_NEW_TASK when the context is not an
                        // Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        FaceRelativeLayout.this.getContext().startActivity(intent);
                    } else if ((FaceRelativeLayout.this.sessionInfo.valuationSubmitted) || (functionItem.name.equals(view.getContext().getResources().getString(R.string.xn_sdk_havevaluation)))) {
                        ;
                    } else {
                        FaceRelativeLayout.this.toastHelper.showToast(FaceRelativeLayout.this.getContext(), FaceRelativeLayout.this.getContext().getResources().getString(R.string.xn_noevaluat));
                    }
                } else {
                    // Picture needs storage permission. checkPermissions returning 1 stops the
                    // click: below Android M a toast always appears, and from M on only when no
                    // rationale should be shown. 200 is the request code.
                    if (functionItem.type == EPlusFunctionType.DEFAULT_PICTRUE) {
                        permissions = new String[1];
                        permissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                        if (SessionManager.getInstance().checkPermissions((Activity) FaceRelativeLayout.this.getContext(), 200, permissions) == 1) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                FaceRelativeLayout.this.toastHelper.showToast(FaceRelativeLayout.this.getContext(), FaceRelativeLayout.this.getContext().getResources().getString(R.string.xn_toast_restoreauthority));
                            } else if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) FaceRelativeLayout.this.getContext(), permissions[0])) {
                                FaceRelativeLayout.this.toastHelper.showToast(FaceRelativeLayout.this.getContext(), FaceRelativeLayout.this.getContext().getResources().getString(R.string.xn_toast_restoreauthority));
                            }
                            return;
                        }
                    }
                    // Camera needs storage and camera permission; the rationale check on M and
                    // later looks at the camera permission.
                    if (functionItem.type == EPlusFunctionType.DEFAULT_CAMERA) {
                        permissions = new String[2];
                        permissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                        permissions[1] = Manifest.permission.CAMERA;
                        if (SessionManager.getInstance().checkPermissions((Activity) FaceRelativeLayout.this.getContext(), 200, permissions) == 1) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                FaceRelativeLayout.this.toastHelper.showToast(FaceRelativeLayout.this.getContext(), FaceRelativeLayout.this.getContext().getResources().getString(R.string.xn_toast_storecamauthority));
                            } else if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) FaceRelativeLayout.this.getContext(), permissions[1])) {
                                FaceRelativeLayout.this.toastHelper.showToast(FaceRelativeLayout.this.getContext(), FaceRelativeLayout.this.getContext().getResources().getString(R.string.xn_toast_storecamauthority));
                            }
                            return;
                        }
                    }
                    // Video needs audio, both storage permissions and camera; the rationale check
                    // on M and later looks only at audio recording.
                    if (functionItem.type == EPlusFunctionType.DEFAULT_VIDEO) {
                        permissions = new String[4];
                        permissions[0] = Manifest.permission.RECORD_AUDIO;
                        permissions[1] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                        permissions[2] = Manifest.permission.READ_EXTERNAL_STORAGE;
                        permissions[3] = Manifest.permission.CAMERA;

                        if (SessionManager.getInstance().checkPermissions((Activity) FaceRelativeLayout.this.getContext(), 200, permissions) == 1) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                FaceRelativeLayout.this.toastHelper.showToast(FaceRelativeLayout.this.getContext(), FaceRelativeLayout.this.getContext().getResources().getString(R.string.xn_toast_videoauthority));
                            } else if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) FaceRelativeLayout.this.getContext(), permissions[0])) {
                                FaceRelativeLayout.this.toastHelper.showToast(FaceRelativeLayout.this.getContext(), FaceRelativeLayout.this.getContext().getResources().getString(R.string.xn_toast_videoauthority));
                            }
                            return;
                        }
                    }
                    // An item with an activity class opens that activity in a new task and marks
                    // plusFunctionUsed on the session.
                    if (functionItem.activityClass != null) {
                        FaceRelativeLayout.this.sessionInfo.plusFunctionUsed = true;
                        Intent intent = new Intent(FaceRelativeLayout.this.getContext(), functionItem.activityClass);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        FaceRelativeLayout.this.getContext().startActivity(intent);
                    }
                    // SELFDEFINE items are passed by name to the listener registered on
                    // SessionManager, if there is one. An item that also has an activity class
                    // does both.
                    if (functionItem.type == EPlusFunctionType.SELFDEFINE) {
                        FaceRelativeLayout.this.sessionInfo.plusFunctionUsed = true;
                        if (SessionManager.getInstance().plusFunctionListener != null) {
                            SessionManager.getInstance().plusFunctionListener.onFunctionClick(functionItem.name);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Releases the presenter. The telephony reference is dropped only when a presenter also
     * exists.
     */
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            if ((this.telephonyManager != null) && ( this.presenter != null)) {
                this.telephonyManager = null;
            }
            if (this.presenter != null) {
                this.presenter.release();
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
