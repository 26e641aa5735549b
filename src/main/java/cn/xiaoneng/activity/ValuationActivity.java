/*
 * Collects a rating from the user and sends it as a chat valuation message. A score from 1 to 5,
 * chosen from five tappable rows, and a solved state of 30, 10 or 20, chosen from three buttons,
 * are kept in fields. Each tap stores its value and redraws the group through updateScoreItems or
 * updateSolvedButtons, which highlight only the matching item. textWatcher caps the comment at 200
 * characters, and a touch on the background hides the keyboard. The send button checks the
 * session's chat init info, resets two of its state fields and sends a ValuationMessage through
 * ChatController with the two codes, their label texts and the trimmed comment; cancel only clears
 * the showingValuation flag before closing.
 */
package cn.xiaoneng.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.xiaoneng.chat.ChatController;
import cn.xiaoneng.chat.ValuationMessage;
import cn.xiaoneng.session.SessionManager;
import cn.xiaoneng.uiutils.ToastHelper;

import com.xiaoneng.xnchatui.R;

/**
 * 评价类.
 *
 */
public class ValuationActivity extends Activity {
    // 评价选项图标
    ImageView vgoodIcon; // 很好
    ImageView goodIcon; // 好
    ImageView ordinaryIcon; // 一般
    ImageView displeasureIcon; // 不满
    ImageView ungoodIcon;  // 很差

    // 评价选项文字
    TextView vgoodText; // 很好
    TextView goodText; // 好
    TextView ordinaryText; // 一般
    TextView displeasureText; // 不满
    TextView ungoodText;  // 很差

    TextView cancelButton;
    TextView defineButton;
    EditText supportInput;
    TextView solvedButton;  // 已解决
    TextView unsolvedButton;    // 未解决
    TextView solvingButton; // 解决中

    RelativeLayout vgoodLayout; // 很好区域
    RelativeLayout goodLayout; // 好区域
    RelativeLayout ordinaryLayout; // 一般区域
    RelativeLayout valuLayout;
    RelativeLayout displeasureLayout; // 不满区域
    RelativeLayout ungoodLayout; // 很差区域

    /**
     * Used by the send button to show the network-invalid toast.
     */
    private ToastHelper toastHelper; // Toast提示工具

    /**
     * Starts at 5, so the top row is highlighted when the page opens.
     */
    int scoreLevel = 5; //评分等级
    /**
     * Starts at 30, which highlights solvedButton on open.
     */
    int solvedState = 30; // 解决状态

    /**
     * Fetched in initViews and used by the background touch listener to hide the keyboard.
     */
    private InputMethodManager inputMethodManager = null;

    /**
     * 评价信息输入文字监听.
     */
    TextWatcher textWatcher = new TextWatcher() {
        // Text from the latest onTextChanged call, which afterTextChanged reads to check the
        // length.
        private CharSequence lastText;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // onTextChanged当EditText内容发生变化时回调该方法
            lastText = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // afterTextChanged在EditText内容发生变化之后 回调该方法
            try {
                // For example, pasting 230 characters shows the limit toast, keeps the first 200
                // and puts the cursor back; setText calls this watcher again, but 200 fails the >
                // 200 test, so it stops there.
                if (lastText.length() > 200) {
                    Toast.makeText(ValuationActivity.this.getApplicationContext(), ValuationActivity.this.getResources().getString(R.string.xn_inputvaluatuion_maxsize), Toast.LENGTH_SHORT).show();
                    // The cursor end is read before setText, because replacing the text moves the
                    // selection.
                    int selEndIndex = Selection.getSelectionEnd(s);
                    String str = s.toString();
                    // 新字符串
                    String newStr = str.substring(0, 200);
                    supportInput.setText(newStr);
                    Editable editable = supportInput.getText();
                    int newLen = editable.length();
                    // The cursor is clamped to the new length; for example, 230 becomes 200.
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    Selection.setSelection(editable, selEndIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // beforeTextChanged在EditText内容发生变化之前 回调该方法
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_valuationpage);
        initViews();
    }

    /**
     * 初始化界面元素.
     */
    private void initViews() {
        vgoodIcon = findViewById(R.id.item_vgood);
        vgoodText = findViewById(R.id.sdk_item_vgood);

        goodIcon = findViewById(R.id.item_good);
        goodText = findViewById(R.id.sdk_item_good);

        ordinaryIcon = findViewById(R.id.item_ordinary);
        ordinaryText = findViewById(R.id.sdk_item_ordinary);

        displeasureIcon = findViewById(R.id.item_displeasure);
        displeasureText = findViewById(R.id.sdk_item_displeasure);

        ungoodIcon = findViewById(R.id.item_ungood);
        ungoodText = findViewById(R.id.sdk_item_ungood);

        cancelButton = findViewById(R.id.sdk_cancel);
        defineButton = findViewById(R.id.sdk_define);

        vgoodLayout = findViewById(R.id.re_vgood);
        goodLayout = findViewById(R.id.re_good);
        ordinaryLayout = findViewById(R.id.re_ordinary);
        displeasureLayout = findViewById(R.id.re_displeasure);
        ungoodLayout = findViewById(R.id.re_ungood);

        valuLayout = findViewById(R.id.rl_valu);

        supportInput = findViewById(R.id.sdk_support);
        supportInput.addTextChangedListener(textWatcher);

        solvedButton = findViewById(R.id.solved);
        unsolvedButton = findViewById(R.id.unsolved);

        solvingButton = findViewById(R.id.solving);

        toastHelper = new ToastHelper();

        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        // ACTION_DOWN and ACTION_MOVE on the background hide the keyboard; returning false leaves
        // the touch unconsumed.
        valuLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (v.getId() == R.id.rl_valu) {
                            // The keyboard is hidden only when some view has focus and a window
                            // token, since the token comes from the focused view.
                            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                                // 收起键盘
                                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (v.getId() == R.id.rl_valu) {
                            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                                // 收起键盘
                                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (v.getId() == R.id.rl_valu) {
                        }
                        break;
                }
                return false;
            }
        });

        // The starting highlight is drawn from the default fields before any listener can change
        // them.
        updateScoreItems(scoreLevel);
        updateSolvedButtons(solvedState);

        bindClickListeners();
    }

    /**
     * 按钮监听.
     */
    private void bindClickListeners() {
        // 评分选项点击
        vgoodLayout.setOnClickListener(new OnClickListener() {
            // Rows map top to bottom to levels 5 down to 1; each tap stores the level and then
            // redraws all five rows.
            @Override
            public void onClick(View v) {
                scoreLevel = 5;
                updateScoreItems(scoreLevel);
            }
        });

        goodLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scoreLevel = 4;
                updateScoreItems(scoreLevel);
            }
        });

        ordinaryLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scoreLevel = 3;
                updateScoreItems(scoreLevel);
            }
        });

        displeasureLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scoreLevel = 2;
                updateScoreItems(scoreLevel);
            }
        });

        ungoodLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scoreLevel = 1;
                updateScoreItems(scoreLevel);
            }
        });

        // 问题状态点击
        solvedButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Codes map as solved 30, unsolved 10 and solving 20; each tap stores the code and
                // then redraws all three buttons.
                solvedState = 30;
                updateSolvedButtons(solvedState);
            }
        });

        unsolvedButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                solvedState = 10;
                updateSolvedButtons(solvedState);
            }
        });

        solvingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                solvedState = 20;
                updateSolvedButtons(solvedState);
            }
        });

        // 取消点击
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared only when chat init info exists; the activity closes either
                // way.
                if (SessionManager.getInstance().getChatInitInfo() != null) {
                    SessionManager.getInstance().getChatInitInfo().showingValuation = false;
                }
                finish();
            }
        });

        // 发送按钮
        defineButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without chat init info nothing is sent, and the activity stays open.
                if (SessionManager.getInstance().getChatInitInfo() == null) {
                    return;
                }
                // When the session is marked netInvalid, a toast is shown and the page closes
                // without sending.
                if (SessionManager.getInstance().getChatInitInfo().netInvalid) {
                    toastHelper.showToast(v.getContext(), getResources().getString(R.string.xn_netinvalid_valuation));
                    finish();
                    return;
                }
                // Both state fields on the chat init info are set to 0 before the message is
                // built.
                SessionManager.getInstance().getChatInitInfo().valuationPromptState = 0;
                SessionManager.getInstance().getChatInitInfo().valuationRequestState = 0;

                ValuationMessage valuationMessage = new ValuationMessage();
                valuationMessage.msgType = 53;
                valuationMessage.score = scoreLevel;
                valuationMessage.solveState = solvedState;
                valuationMessage.solveStateText = solvedStateText(solvedState);
                valuationMessage.scoreText = scoreLevelText(scoreLevel);
                // The comment is trimmed and may be empty.
                valuationMessage.content = supportInput.getText().toString().trim();
                valuationMessage.submitted = true;

                ChatController.getInstance().sendMessage(valuationMessage);

                // Result code 100 is returned only after a send, not on cancel.
                setResult(100);
                finish();
            }
        });
    }

    /**
     * 状态转文字.
     *
     * @param state 状态码
     *
     * @return 状态文字
     */
    private String solvedStateText(int state) {
        // Codes other than 20, 10 and 30 give an empty string.
        if (state == 20) {
            return ValuationActivity.this.getApplicationContext().getResources().getString(R.string.xn_val_going);
        } else if (state == 10) {
            return ValuationActivity.this.getApplicationContext().getResources().getString(R.string.xn_val_no);
        } else if (state == 30) {
            return ValuationActivity.this.getApplicationContext().getResources().getString(R.string.xn_val_done);
        }

        return "";
    }

    /**
     * 星级转文字.
     *
     * @param level 星级值
     *
     * @return 星级文字
     */
    private String scoreLevelText(int level) {
        // Levels outside 1 to 5 give an empty string.
        if (level == 5) {
            return ValuationActivity.this.getApplicationContext().getResources().getString(R.string.xn_ad_appraise_vg);
        } else if (level == 4) {
            return ValuationActivity.this.getApplicationContext().getResources().getString(R.string.xn_ad_appraise_good);
        } else if (level == 3) {
            return ValuationActivity.this.getApplicationContext().getResources().getString(R.string.xn_ad_appraise_normal);
        } else if (level == 2) {
            return ValuationActivity.this.getApplicationContext().getResources().getString(R.string.xn_ad_appraise_bad);
        } else if (level == 1) {
            return ValuationActivity.this.getApplicationContext().getResources().getString(R.string.xn_ad_appraise_vb);
        }

        return "";
    }

    /**
     * 修改状态文字的显示样式.
     *
     * @param value 状态码
     */
    private void updateSolvedButtons(int value) {
        // Each button is tested on its own, so 20 makes solvingButton white on valuation and the
        // other two black on valuation2; a code outside 10, 20 and 30 highlights none.
        if (value == 30) {
            solvedButton.setBackgroundResource(R.drawable.valuation);
            solvedButton.setTextColor(getResources().getColor(R.color.xn_white));
        } else {
            solvedButton.setBackgroundResource(R.drawable.valuation2);
            solvedButton.setTextColor(getResources().getColor(R.color.xn_black));
        }
        if (value == 10) {
            unsolvedButton.setBackgroundResource(R.drawable.valuation);
            unsolvedButton.setTextColor(getResources().getColor(R.color.xn_white));
        } else {
            unsolvedButton.setBackgroundResource(R.drawable.valuation2);
            unsolvedButton.setTextColor(getResources().getColor(R.color.xn_black));
        }
        if (value == 20) {
            solvingButton.setBackgroundResource(R.drawable.valuation);
            solvingButton.setTextColor(getResources().getColor(R.color.xn_white));
        } else {
            solvingButton.setBackgroundResource(R.drawable.valuation2);
            solvingButton.setTextColor(getResources().getColor(R.color.xn_black));
        }
    }

    /**
     * 修改星级的显示样式.
     *
     * @param value 星级
     */
    private void updateScoreItems(int value) {
        // Like updateSolvedButtons: only the row equal to value gets the selected icon and
        // xn_valuation_text color, and a value outside 1 to 5 leaves every row unselected.
        if (value == 5) {
            vgoodIcon.setImageResource(R.drawable.sdk_pj_item_select);
            vgoodText.setTextColor(getResources().getColor(R.color.xn_valuation_text));
        } else {
            vgoodIcon.setImageResource(R.drawable.sdk_pj_item_un);
            vgoodText.setTextColor(getResources().getColor(R.color.xn_valuation_text2));
        }
        if (value == 4) {
            goodIcon.setImageResource(R.drawable.sdk_pj_item_select);
            goodText.setTextColor(getResources().getColor(R.color.xn_valuation_text));
        } else {
            goodIcon.setImageResource(R.drawable.sdk_pj_item_un);
            goodText.setTextColor(getResources().getColor(R.color.xn_valuation_text2));
        }
        if (value == 3) {
            ordinaryIcon.setImageResource(R.drawable.sdk_pj_item_select);
            ordinaryText.setTextColor(getResources().getColor(R.color.xn_valuation_text));
        } else {
            ordinaryIcon.setImageResource(R.drawable.sdk_pj_item_un);
            ordinaryText.setTextColor(getResources().getColor(R.color.xn_valuation_text2));
        }
        if (value == 2) {
            displeasureIcon.setImageResource(R.drawable.sdk_pj_item_select);
            displeasureText.setTextColor(getResources().getColor(R.color.xn_valuation_text));
        } else {
            displeasureIcon.setImageResource(R.drawable.sdk_pj_item_un);
            displeasureText.setTextColor(getResources().getColor(R.color.xn_valuation_text2));
        }

        if (value == 1) {
            ungoodIcon.setImageResource(R.drawable.sdk_pj_item_select);
            ungoodText.setTextColor(getResources().getColor(R.color.xn_valuation_text));
        } else {
            ungoodIcon.setImageResource(R.drawable.sdk_pj_item_un);
            ungoodText.setTextColor(getResources().getColor(R.color.xn_valuation_text2));
        }

    }
}
