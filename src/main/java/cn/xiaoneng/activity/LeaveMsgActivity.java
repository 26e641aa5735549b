/*
 * Shows a leave-message form, checks what the user typed and hands a LeaveMessage to
 * ChatController.sendLeaveMessage before closing. onCreate binds the views and hides every input,
 * then applyConfig reveals them from the session's ChatInitInfo. It builds either a fixed
 * four-field form (useCustomFields true) or a form driven by the first four leaveFields entries,
 * each with its own required flag. The submit handler validates along the path applyConfig chose,
 * then fillExtraInfo copies session extra data onto the message. A text watcher strips disallowed
 * characters from the message box as the user types. The back key, the back button and submit all
 * set ChatSettings.leaveMsgClosed.
 */
package cn.xiaoneng.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.xiaoneng.settings.ChatSettings;
import cn.xiaoneng.chat.ChatController;
import cn.xiaoneng.core.LeaveMessage;
import cn.xiaoneng.session.ChatInitInfo;
import cn.xiaoneng.session.SessionManager;
import cn.xiaoneng.util.DisplayUtils;
import cn.xiaoneng.util.Logger2;
import cn.xiaoneng.uiutils.ToastHelper;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.xiaoneng.xnchatui.R;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class LeaveMsgActivity extends Activity
{
    /**
     * Assigned the current activity in onCreate and not reset anywhere in this class.
     */
    public static LeaveMsgActivity instance;
    private ToastHelper tipHelper;
    private InputMethodManager inputMethodManager;
    private RelativeLayout backButton;
    private RelativeLayout rootLayout;
    private EditText messageInput;
    private EditText nameInput;
    private EditText phoneInput;
    private EditText emailInput;
    /**
     * True when applyConfig chose the fixed form; the submit handler then applies its own fixed
     * rules instead of calling validateField.
     */
    private boolean useCustomFields;
    private TextView boardText;
    private TextView submitButton;
    private WindowManager windowmanager;
    /**
     * Display height in pixels, read once in onCreate; half of it is the y offset of the filter
     * toast.
     */
    private int screenHeight;
    private Toast toast;
    /**
     * Required flags for the message, name, phone and email inputs. applyConfig sets them from
     * leaveFields entries 0 to 3, and only the configured-form submit path reads them.
     */
    boolean bRequiredLeaveText;
    boolean bRequiredLeaveName;
    boolean bRequiredLeavePhone;
    boolean bRequiredLeaveEmail;
    TextWatcher tw;
    
    public LeaveMsgActivity() {
        this.useCustomFields = false;
        this.bRequiredLeaveText = false;
        this.bRequiredLeaveName = false;
        this.bRequiredLeavePhone = false;
        this.bRequiredLeaveEmail = false;
        // Watches only messageInput; the name, phone and email inputs are not filtered.
        this.tw = new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
            }
            
            @Override
            public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
                // The whole box is refiltered on every change, not just the inserted range.
                final String text = LeaveMsgActivity.this.messageInput.getText().toString();
                final String filtered = LeaveMsgActivity.this.filterText(text);
                // setText fires this watcher again, but the second pass finds the text already
                // equal to its filtered form and does nothing, so the loop stops after one pass.
                if (!text.equals(filtered)) {
                    LeaveMsgActivity.this.messageInput.setText(filtered);
                    // Moves the cursor to the end of the shortened text; for example, typing
                    // "ab#c" leaves "abc" with the cursor at 3.
                    LeaveMsgActivity.this.messageInput.setSelection(filtered.length());
                    LeaveMsgActivity.this.toast = Toast.makeText(LeaveMsgActivity.this.getApplicationContext(), LeaveMsgActivity.this.getResources().getString(R.string.xn_tt_leavemsgtip_righttext), Toast.LENGTH_SHORT);
                    // Gravity.TOP with a y offset of half the screen height places the tip near
                    // the middle of the screen.
                    LeaveMsgActivity.this.toast.setGravity(Gravity.TOP, 0, LeaveMsgActivity.this.screenHeight / 2);
                    LeaveMsgActivity.this.toast.show();
                }
            }
            
            @Override
            public void afterTextChanged(final Editable editable) {
            }
        };
    }
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.xn_activity_leavemsgpage);
        LeaveMsgActivity.instance = this;
        this.backButton = (RelativeLayout)this.findViewById(R.id.sdt_chat_back);
        this.rootLayout = (RelativeLayout)this.findViewById(R.id.re_father);
        this.submitButton = (TextView)this.findViewById(R.id.sdk_leave_finish);
        this.boardText = (TextView)this.findViewById(R.id.tv_leavemsgBoard);
        this.messageInput = (EditText)this.findViewById(R.id.tv_leavemsg);
        this.nameInput = (EditText)this.findViewById(R.id.tv_name);
        this.phoneInput = (EditText)this.findViewById(R.id.tv_phone);
        this.emailInput = (EditText)this.findViewById(R.id.tv_email);
        this.messageInput.addTextChangedListener(this.tw);
        // All inputs and the board stay hidden unless applyConfig shows them, so a null
        // ChatInitInfo leaves an empty form.
        this.messageInput.setVisibility(View.GONE);
        this.nameInput.setVisibility(View.GONE);
        this.phoneInput.setVisibility(View.GONE);
        this.emailInput.setVisibility(View.GONE);
        this.boardText.setVisibility(View.GONE);
        // The layout shrinks above the keyboard.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.windowmanager = (WindowManager)this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        this.screenHeight = this.windowmanager.getDefaultDisplay().getHeight();
        // The config is applied after the inputs are hidden, so it only has to reveal the fields
        // it wants.
        this.applyConfig(SessionManager.getInstance().getChatInitInfo());
        this.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Tapping the empty background hides the soft keyboard; the service is looked up
                // again on each tap.
                LeaveMsgActivity.this.inputMethodManager = (InputMethodManager)LeaveMsgActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                LeaveMsgActivity.this.inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });
        // Marks the form closed before finishing, the same flag that the back key and submit set.
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ChatSettings.getInstance().leaveMsgClosed = true;
                LeaveMsgActivity.this.finish();
            }
        });
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                try {
                    // Set before any check, so the flag is already true even when a tip stops the
                    // send and the form stays open.
                    ChatSettings.getInstance().leaveMsgClosed = true;
                    final String name = LeaveMsgActivity.this.nameInput.getText().toString().trim();
                    final String text = LeaveMsgActivity.this.messageInput.getText().toString().trim();
                    final String phone = LeaveMsgActivity.this.phoneInput.getText().toString();
                    final String email = LeaveMsgActivity.this.emailInput.getText().toString().trim();
                    // Fixed form rules: message and name are required, at least one of phone or
                    // email must be given, and any given phone or email must pass its pattern. The
                    // checks run in that order and only the first failure is shown.
                    if (LeaveMsgActivity.this.useCustomFields) {
                        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(name)) {
                            if (TextUtils.isEmpty(email) && TextUtils.isEmpty(phone)) {
                                LeaveMsgActivity.this.showTip(LeaveMsgActivity.this.getResources().getString(R.string.xn_tt_leavemsgtip_phoneormail));
                            }
                            else if (!TextUtils.isEmpty(phone) && !LeaveMsgActivity.this.isPhoneNumber(phone)) {
                                LeaveMsgActivity.this.showTip(LeaveMsgActivity.this.getResources().getString(R.string.xn_tt_leavemsgtip_truephone));
                            }
                            else if (LeaveMsgActivity.this.isEmail(email) || TextUtils.isEmpty(email)) {
                                final LeaveMessage leaveMessage = new LeaveMessage();
                                leaveMessage.name = name;
                                leaveMessage.phone = phone;
                                leaveMessage.email = email;
                                leaveMessage.text = text;
                                // A null initInfo leaves the message's extra fields unset.
                                ChatInitInfo initInfo = null;
                                if (SessionManager.getInstance() != null) {
                                    initInfo = SessionManager.getInstance().getChatInitInfo();
                                }
                                LeaveMsgActivity.this.fillExtraInfo(initInfo, leaveMessage);
                                ChatController.getInstance().sendLeaveMessage(leaveMessage);
                                LeaveMsgActivity.this.finish();
                            }
                            else {
                                LeaveMsgActivity.this.showTip(LeaveMsgActivity.this.getResources().getString(R.string.xn_tt_leavemsgtip_trueemail));
                            }
                        }
                        else if (TextUtils.isEmpty(text)) {
                            LeaveMsgActivity.this.showTip(LeaveMsgActivity.this.getResources().getString(R.string.xn_tt_leavemsgtip_content));
                        }
                        else if (TextUtils.isEmpty(name)) {
                            LeaveMsgActivity.this.showTip(LeaveMsgActivity.this.getResources().getString(R.string.xn_tt_leavemsgtip_name));
                        }
                    }
                    else {
                        // Configured form: the fields are checked in the order message, name,
                        // phone, email, and && stops at the first field whose validateField
                        // returns false. That field has already shown its tip, unless its hint was
                        // empty, in which case it fails silently.
                        final LeaveMessage leaveMessage = new LeaveMessage();
                        if (LeaveMsgActivity.this.validateField(LeaveMsgActivity.this.bRequiredLeaveText, LeaveMsgActivity.this.messageInput, leaveMessage) && LeaveMsgActivity.this.validateField(LeaveMsgActivity.this.bRequiredLeaveName, LeaveMsgActivity.this.nameInput, leaveMessage) && LeaveMsgActivity.this.validateField(LeaveMsgActivity.this.bRequiredLeavePhone, LeaveMsgActivity.this.phoneInput, leaveMessage) && LeaveMsgActivity.this.validateField(LeaveMsgActivity.this.bRequiredLeaveEmail, LeaveMsgActivity.this.emailInput, leaveMessage)) {
                            Logger2.info("留言设置，email=" + leaveMessage.email + ",leavename=" + leaveMessage.name + ",leavetext=" + leaveMessage.text + ",phonenumber=" + leaveMessage.phone);
                            ChatInitInfo initInfo = null;
                            if (SessionManager.getInstance() != null) {
                                initInfo = SessionManager.getInstance().getChatInitInfo();
                            }
                            LeaveMsgActivity.this.fillExtraInfo(initInfo, leaveMessage);
                            ChatController.getInstance().sendLeaveMessage(leaveMessage);
                            LeaveMsgActivity.this.finish();
                        }
                    }
                }
                catch (Exception ex) {
                    ThrowableExtension.printStackTrace(ex);
                }
            }
        });
        // Reports event 22 to ChatController once per onCreate.
        ChatController.getInstance().trackEvent(22);
    }
    
    /**
     * Checks one input and, if valid, copies its trimmed value into the matching LeaveMessage
     * field. The label is the hint text before the first "(", so a hint "Name(x)" gives "Name".
     * Comparing that label with the default message, name, phone and email hint strings decides
     * both which format check applies and which field gets the value. A null view or an empty hint
     * returns false without a tip; a missing required value or a bad email or phone returns false
     * with a tip.
     */
    private boolean validateField(final boolean required, final EditText editText, final LeaveMessage leaveMessage) {
        if (editText == null) {
            return false;
        }
        if (TextUtils.isEmpty(editText.getHint())) {
            return false;
        }
        final String hint = editText.getHint().toString().trim();
        final String value = editText.getText().toString().trim();
        String label = null;
        if (hint.contains("(")) {
            label = hint.substring(0, hint.indexOf("("));
        }
        // The tip is built as a prefix string, the label, then a suffix string.
        if (required && TextUtils.isEmpty(value)) {
            this.showTip(this.getResources().getString(R.string.xn_tt_leavemsgtip_1) + label + this.getResources().getString(R.string.xn_tt_leavemsgtip_2));
            return false;
        }
        // An empty optional value returns true and stores nothing; a value whose label matches
        // none of the default hints also passes but is not stored.
        if (!TextUtils.isEmpty(value)) {
            if (label.equals(this.getResources().getString(R.string.xn_leavemesg_email_hint)) && !this.isEmail(value)) {
                this.showTip(this.getResources().getString(R.string.xn_tt_leavemsgtip_trueemail));
                return false;
            }
            if (label.equals(this.getResources().getString(R.string.xn_leavemesg_tel_hint)) && !this.isPhoneNumber(value)) {
                this.showTip(this.getResources().getString(R.string.xn_tt_leavemsgtip_truephone));
                return false;
            }
            if (label.equals(this.getResources().getString(R.string.xn_leavemesg_email_hint))) {
                leaveMessage.email = value;
            }
            if (label.equals(this.getResources().getString(R.string.xn_leavemesg_tel_hint))) {
                leaveMessage.phone = value;
            }
            if (label.equals(this.getResources().getString(R.string.xn_leavemesg_name_hint))) {
                leaveMessage.name = value;
            }
            if (label.equals(this.getResources().getString(R.string.xn_leavemesg_words_hint))) {
                leaveMessage.text = value;
            }
        }
        return true;
    }
    
    /**
     * Sets which inputs show, their hints and required flags, and the notice board from
     * chatInitInfo. With leaveFields present, indexes 0 to 3 are read as message, name, phone and
     * email, so the list needs at least four entries in that order. Each hint is the server label
     * plus one of two suffix strings, chosen by whether the field is both required and visible.
     */
    private void applyConfig(final ChatInitInfo chatInitInfo) {
        if (chatInitInfo == null) {
            return;
        }
        // A null or empty field list selects the fixed form: all four inputs are shown with the
        // default hint strings, and the message box is 120dp tall with top gravity.
        if (chatInitInfo.leaveFields == null || chatInitInfo.leaveFields.size() == 0) {
            this.useCustomFields = true;
            this.messageInput.setVisibility(View.VISIBLE);
            final ViewGroup.LayoutParams layoutParams = this.messageInput.getLayoutParams();
            layoutParams.height = DisplayUtils.dip2px(this.messageInput.getContext(), 120.0f);
            this.messageInput.setLayoutParams(layoutParams);
            this.messageInput.setGravity(Gravity.TOP);
            this.messageInput.setHint(this.getResources().getString(R.string.xn_leavemesg_words_hint));
            this.nameInput.setVisibility(View.VISIBLE);
            this.nameInput.setHint(this.getResources().getString(R.string.xn_leavemesg_name_hint));
            this.phoneInput.setVisibility(View.VISIBLE);
            this.phoneInput.setHint(this.getResources().getString(R.string.xn_leavemesg_tel_hint));
            this.emailInput.setVisibility(View.VISIBLE);
            this.emailInput.setHint(this.getResources().getString(R.string.xn_leavemesg_email_hint));
        }
        else {
            // isFlagSet is true only when required and visible are both 1; for example, required 1
            // with visible 0 gives false, and setFieldVisible then hides the field.
            this.bRequiredLeaveText = this.isFlagSet(chatInitInfo.leaveFields.get(0).required, chatInitInfo.leaveFields.get(0).visible);
            if (this.bRequiredLeaveText) {
                this.messageInput.setHint(chatInitInfo.leaveFields.get(0).label + this.getResources().getString(R.string.xn_leavemesg_words_hint2));
            }
            else {
                this.messageInput.setHint(chatInitInfo.leaveFields.get(0).label + this.getResources().getString(R.string.xn_leavemesg_words_hint3));
            }
            // The hint is set before setFieldVisible because that method reads the hint to decide
            // on the 90dp resize.
            this.setFieldVisible(this.messageInput, chatInitInfo.leaveFields.get(0).required, chatInitInfo.leaveFields.get(0).visible);
            this.bRequiredLeaveName = this.isFlagSet(chatInitInfo.leaveFields.get(1).required, chatInitInfo.leaveFields.get(1).visible);
            if (this.bRequiredLeaveName) {
                this.nameInput.setHint(chatInitInfo.leaveFields.get(1).label + this.getResources().getString(R.string.xn_leavemesg_words_hint2));
            }
            else {
                this.nameInput.setHint(chatInitInfo.leaveFields.get(1).label + this.getResources().getString(R.string.xn_leavemesg_words_hint3));
            }
            this.setFieldVisible(this.nameInput, chatInitInfo.leaveFields.get(1).required, chatInitInfo.leaveFields.get(1).visible);
            this.bRequiredLeavePhone = this.isFlagSet(chatInitInfo.leaveFields.get(2).required, chatInitInfo.leaveFields.get(2).visible);
            if (this.bRequiredLeavePhone) {
                this.phoneInput.setHint(chatInitInfo.leaveFields.get(2).label + this.getResources().getString(R.string.xn_leavemesg_words_hint2));
            }
            else {
                this.phoneInput.setHint(chatInitInfo.leaveFields.get(2).label + this.getResources().getString(R.string.xn_leavemesg_words_hint3));
            }
            this.setFieldVisible(this.phoneInput, chatInitInfo.leaveFields.get(2).required, chatInitInfo.leaveFields.get(2).visible);
            this.bRequiredLeaveEmail = this.isFlagSet(chatInitInfo.leaveFields.get(3).required, chatInitInfo.leaveFields.get(3).visible);
            if (this.bRequiredLeaveEmail) {
                this.emailInput.setHint(chatInitInfo.leaveFields.get(3).label + this.getResources().getString(R.string.xn_leavemesg_words_hint2));
            }
            else {
                this.emailInput.setHint(chatInitInfo.leaveFields.get(3).label + this.getResources().getString(R.string.xn_leavemesg_words_hint3));
            }
            this.setFieldVisible(this.emailInput, chatInitInfo.leaveFields.get(3).required, chatInitInfo.leaveFields.get(3).visible);
        }
        // leaveBoardStatus 0 shows the board with leaveBoardText; any other value hides it.
        // Passing visible 1 makes setViewVisible show the view.
        if (chatInitInfo.leaveBoardStatus == 0) {
            this.setViewVisible(this.boardText, 1, 1);
            this.boardText.setText(chatInitInfo.leaveBoardText);
        }
        else {
            this.boardText.setVisibility(View.GONE);
        }
    }
    
    // A field counts as required only when it is also shown.
    private boolean isFlagSet(final int required, final int visible) {
        return visible == 1 && required == 1;
    }
    
    /**
     * Only visible == 1 shows the field. A shown field whose hint contains the leave-message
     * string becomes 90dp tall with top gravity. A field with an empty hint is shown but not
     * resized.
     */
    private void setFieldVisible(final EditText editText, final int required, final int visible) {
        if (editText == null) {
            return;
        }
        if (visible == 1) {
            editText.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(editText.getHint())) {
                return;
            }
            if (editText.getHint().toString().trim().contains(this.getResources().getString(R.string.xn_leave_message))) {
                final ViewGroup.LayoutParams layoutParams = editText.getLayoutParams();
                layoutParams.height = DisplayUtils.dip2px(editText.getContext(), 90.0f);
                editText.setLayoutParams(layoutParams);
                editText.setGravity(Gravity.TOP);
            }
        }
        else {
            editText.setVisibility(View.GONE);
        }
    }
    
    /**
     * Works like setFieldVisible without the hint check or resize: visible == 1 shows the view and
     * anything else hides it.
     */
    private void setViewVisible(final View view, final int required, final int visible) {
        if (view == null) {
            return;
        }
        if (visible == 1) {
            view.setVisibility(View.VISIBLE);
        }
        else {
            view.setVisibility(View.GONE);
        }
    }
    
    /**
     * A new ToastHelper is made on each call, and tipHelper keeps the latest one.
     */
    private void showTip(final String message) {
        (this.tipHelper = new ToastHelper()).showToast(this, message);
    }
    
    /**
     * Copies extraKey and extraValue only when both are non-null and non-blank after trimming; a
     * key without a value sends neither.
     */
    private void fillExtraInfo(final ChatInitInfo chatInitInfo, final LeaveMessage leaveMessage) {
        if (chatInitInfo != null && chatInitInfo.extraInfo != null) {
            if (chatInitInfo.extraInfo.extraKey == null || chatInitInfo.extraInfo.extraKey.trim().length() == 0) {}
            else if (chatInitInfo.extraInfo.extraValue == null || chatInitInfo.extraInfo.extraValue.trim().length() == 0) {}
            else {
                leaveMessage.extraKey = chatInitInfo.extraInfo.extraKey;
                leaveMessage.extraValue = chatInitInfo.extraInfo.extraValue;
            }
        }
    }
    
    /**
     * String.matches needs the whole string to fit one alternative. The alternatives are a
     * five-digit service number starting 179, 100, 12 or 955; a 3- or 4-digit prefix, optional
     * hyphen, then 7 or 8 digits; a form starting with 1 and split by optional hyphens; or a bare
     * 7- or 8-digit number. For example, "12345678" passes as eight digits, while "123456" fits
     * none and fails.
     */
    private boolean isPhoneNumber(final String s) {
        return s.matches("(?<![-\\d])(179(11|51|00)|100(10|86|00)|12\\d{3}|955\\d{2})(?!\\d)|(?<![-\\d])(\\d{3}-?\\d{8}|\\d{3}-?\\d{7}|\\d{4}-?\\d{8}|\\d{4}-?\\d{7}|1+[34578]+\\d-?\\d{4}-?\\d{4}|\\d{8}|\\d{7})(?!\\d)");
    }
    
    private boolean isEmail(final String s) {
        return s.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
    }
    
    /**
     * Removes every character outside the kept set: ASCII letters and digits, the CJK range from 一
     * to 龥, whitespace, "*", "@" and the listed Chinese and ASCII punctuation. The pattern is
     * compiled again on each call.
     */
    private String filterText(final String input) throws PatternSyntaxException {
        return Pattern.compile("[^a-zA-Z0-9一-龥\\s* fnrtv，,。？：；‘’！“”—……、@]").matcher(input).replaceAll("");
    }
    
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        // The back key marks the form closed like the back button, and returning true
        // consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ChatSettings.getInstance().leaveMsgClosed = true;
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }
}
