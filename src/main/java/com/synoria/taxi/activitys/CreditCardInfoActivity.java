/*
 * Shows one stored payment account and lets the user unbind it. Its number and style come from the
 * "number" and "style" intent extras. The style picks the title and how the number is displayed.
 * Unbinding goes through a MenuDialog: choosing unbind deletes the account through the
 * PaymentOperDb method that matches its style, then removes the default-payment entry for this
 * user, style and number, and closes the screen.
 */
package com.synoria.taxi.activitys;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.synoria.db.PaymentOperDb;
import com.synoria.map.BaseActivity;
import com.synoria.map.DialogCallBackInterface;
import com.synoria.taxi.bean.CreditCardBean;
import com.synoria.taxi.bean.OrangePayBean;
import com.synoria.utils.SettingUtil;
import com.synoria.views.MarqueeTextView;
import com.synoria.views.MenuDialog;
import com.synoria.worldlist.R;

public class CreditCardInfoActivity extends BaseActivity implements View.OnClickListener {
    private String cardNum;
    private TextView cardNumTv;
    private MenuDialog dialog;
    private int style;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creditcardinfo);
        // The grouping styles read cardNum's length, so they need this extra to be present.
        cardNum = getIntent().getStringExtra("number");
        style = getIntent().getIntExtra("style", 0);
        initView();
    }

    private void initView() {
        findViewById(com.login.R.id.btnBack).setOnClickListener(this);
        cardNumTv = (TextView) findViewById(R.id.cardNumTv);
        // Styles 6, 9 and 10 show the number in blocks of four, with a space after the 4th, 8th,
        // 12th and 16th characters, e.g. "1234567812345678" shows as "1234 5678 1234 5678 " with a
        // trailing space. Styles 5 and 8 show the number unchanged, and other styles leave the
        // view as the layout set it.
        switch (style) {
            case 6:
                ((MarqueeTextView) findViewById(com.login.R.id.top_bar_title)).setText(com.login.R.string.sVisaCard);
                String newStr1 = "";
                for (int i = 0; i < cardNum.length(); i++) {
                    newStr1 = newStr1 + cardNum.charAt(i);
                    if (i == 3 || i == 7 || i == 11 || i == 15) {
                        newStr1 = newStr1 + " ";
                    }
                }
                cardNumTv.setText(newStr1 + "");
                break;
            // Same four-character grouping as style 6.
            case 9:
                ((MarqueeTextView) findViewById(com.login.R.id.top_bar_title)).setText(com.login.R.string.sMasterCard);
                String newStr = "";
                for (int i = 0; i < cardNum.length(); i++) {
                    newStr = newStr + cardNum.charAt(i);
                    if (i == 3 || i == 7 || i == 11 || i == 15) {
                        newStr = newStr + " ";
                    }
                }
                cardNumTv.setText(newStr + "");
                break;
            case 5:
                ((MarqueeTextView) findViewById(com.login.R.id.top_bar_title)).setText(com.login.R.string.sPaypal);
                cardNumTv.setText(cardNum);
                break;
            case 10:
                ((MarqueeTextView) findViewById(com.login.R.id.top_bar_title)).setText(com.login.R.string.sAMEX);
                String newStr2 = "";
                for (int i = 0; i < cardNum.length(); i++) {
                    newStr2 = newStr2 + cardNum.charAt(i);
                    if (i == 3 || i == 7 || i == 11 || i == 15) {
                        newStr2 = newStr2 + " ";
                    }
                }
                cardNumTv.setText(newStr2 + "");
                break;
            case 8:
                ((MarqueeTextView) findViewById(com.login.R.id.top_bar_title)).setText(com.login.R.string.sOrangeCash);
                cardNumTv.setText(cardNum);
                break;
            default:
                break;
        }

        findViewById(R.id.unBind).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.unBind) {
            // A new dialog is made on each click; the field keeps the latest one, so the cancel
            // branch and onConfigurationChanged act on it.
            dialog = new MenuDialog(this);
            dialog.show();
            // The callback receives the id of the dialog item that was clicked.
            dialog.show(new DialogCallBackInterface() {
                @Override
                public void dialogClickId(int id) {
                    // Only the unbind and cancel ids are handled; any other id does nothing.
                    if (id == R.id.unbind) {
                        // Styles 1 to 4 and 8 are removed as an OrangePayBean and styles 5 to 7, 9
                        // and 10 as a CreditCardBean. Other styles skip this step.
                        switch (style) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 8:
                                OrangePayBean orangePayBean = new OrangePayBean();
                                orangePayBean.setUserId(SettingUtil.getInstance().getUserId());
                                orangePayBean.setAccountNumber(cardNum);
                                orangePayBean.setStyle(style);
                                PaymentOperDb.getInstance().delPaymentFormLocalDB(orangePayBean);
                                break;
                            case 5:
                            case 6:
                            case 7:
                            case 9:
                            case 10:
                                CreditCardBean creditCardBean = new CreditCardBean();
                                creditCardBean.setUserId(SettingUtil.getInstance().getUserId());
                                creditCardBean.setCardNum(cardNum);
                                creditCardBean.setStyle(style);
                                creditCardBean.setUserId(SettingUtil.getInstance().getUserId());
                                PaymentOperDb.getInstance().delPayment2FormLocalDB(creditCardBean);
                                break;
                            default:
                                break;
                        }

                        // Runs for every style, including those the switch skips.
                        PaymentOperDb.getInstance().deleteDefaultPayment(SettingUtil.getInstance().getUserId(), style, cardNum);
                        finish();

                    } else if (id == com.login.R.id.cancel) {
                        // Cancel only closes the dialog; the screen stays open.
                        dialog.dismiss();
                    }
                }
            });
        } else if (viewId == com.login.R.id.btnBack) {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a configuration change, re-applies the dialog's window settings to this activity,
        // but only once a dialog has been created.
        if(dialog != null)
            dialog.setWindow(this);
    }
}
