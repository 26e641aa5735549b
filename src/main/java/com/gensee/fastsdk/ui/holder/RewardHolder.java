/*
 * Builds the tip panel once in initComp: it reads the session's fixed amounts from the PlayerLive
 * singleton, adds one button per amount and starts hidden. The fixed buttons pass their cents
 * straight to pay, while the free amount is converted from yuan in onClick. pay casts the context
 * to BaseWatchActivity, so the holder must live in that activity.
 */
package com.gensee.fastsdk.ui.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.ui.BaseWatchActivity;
import com.gensee.fastsdk.util.GenseeUtils;
import com.gensee.fastsdk.util.ResManager;

/**
 * The viewer's tip panel: one button per fixed amount of the session (cents), shown when the
 * fixed-amount panel is on, and a free amount in yuan ("reward_money_edt", "reward_pay_btn").
 * "reward_close_iv" closes it. Paying goes through the watch screen's Alipay flow.
 */
public class RewardHolder extends BaseHolder {
    private EditText edtMoney;

    public RewardHolder(View rootView, Object data) {
        super(rootView, data);
    }

    @Override
    protected void initComp(Object data) {
        edtMoney = (EditText) findViewById(ResManager.getId("reward_money_edt"));
        findViewById(ResManager.getId("reward_pay_btn")).setOnClickListener(this);
        findViewById(ResManager.getId("reward_close_iv")).setOnClickListener(this);
        LinearLayout amounts = (LinearLayout) findViewById(ResManager.getId("reward_amount_ly"));
        int[] fixed = PlayerLive.getIns().getFixedMoneyArray();
        // Buttons are added only when the session supplies amounts and turns the panel on;
        // otherwise only the free amount is offered.
        if (fixed != null && PlayerLive.getIns().isShowFixMoneyPanel()) {
            for (final int cents : fixed) {
                Button btn = new Button(getContext());
                btn.setText(GenseeUtils.getRMBText(cents));
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pay(cents);
                    }
                });
                amounts.addView(btn);
            }
        }
        // The panel starts hidden until its owner shows it.
        show(false);
    }

    @Override
    protected void initData(Object data) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResManager.getId("reward_close_iv")) {
            show(false);
        } else if (v.getId() == ResManager.getId("reward_pay_btn")) {
            String yuan = edtMoney.getText().toString().trim();
            // Empty or blank input does nothing.
            if (!TextUtils.isEmpty(yuan)) {
                try {
                    // Yuan are converted to cents and rounded: "12.5" gives 1250, and "0.006"
                    // gives 1 because 0.6 rounds up. Text that is not a number clears the field,
                    // and "0" or a negative amount reaches pay and is dropped there.
                    pay(Math.round(Float.parseFloat(yuan) * 100));
                } catch (NumberFormatException e) {
                    edtMoney.setText("");
                }
            }
        }
    }

    private void pay(int cents) {
        // Zero and negative amounts never start a payment.
        if (cents > 0) {
            ((BaseWatchActivity) getContext()).startAliPay(cents, edtMoney.getText().toString());
        }
    }
}
