/*
 * Collects a cardholder's first and last name, card number, expiry month and year, and security
 * code, checks them, and stores them as a new card for the logged-in user. Intent extras give the
 * card style and say whether the new card should be handed back to the caller. The style sets the
 * title and is saved with the card. Text watchers keep an error hint for each field in step with
 * its content, and a focus listener swaps each field's inline hint for a label above it. A
 * separate watcher regroups the card number as it is typed. addCard uses the hint visibility the
 * watchers left behind as its final validity check.
 */
package com.synoria.taxi.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.db.PaymentOperDb;
import com.synoria.map.BaseActivity;
import com.synoria.taxi.bean.CreditCardBean;
import com.synoria.taxi.bean.DefaultPaymentModeBean;
import com.synoria.utils.SettingUtil;
import com.synoria.worldlist.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CreditCardBindActivity extends BaseActivity implements View.OnFocusChangeListener {
    private TextView topTitle;
    private EditText firstNameEt;
    private EditText lastNameEt;
    private EditText cardEt;
    private EditText monthEt;
    private EditText yearEt;
    private EditText codeEt;
    /**
     * Card style from the "style" extra, default 0; it picks the title, is stored on the card and
     * is part of the duplicate lookup.
     */
    private int style;
    /**
     * The *HintTv views are error hints shown for empty or out-of-range input; addCard treats any
     * visible one as invalid.
     */
    private TextView fNameHintTv;
    private TextView lNameHintTv;
    private TextView yearHintTv;
    private TextView monthHintTv;
    private TextView codeHintTv;
    /**
     * The *UpHintTv views are labels that take the place of a field's inline hint while it has
     * focus or holds text.
     */
    private TextView fNameUpHintTv;
    private TextView lNameUpHintTv;
    private TextView yearUphintTv;
    private TextView monthUphintTv;
    private TextView codeUpHintTv;
    /**
     * When true, addCard returns the new card to the caller in the "payment" result extra.
     */
    private boolean isSelect = false;
    private DefaultPaymentModeBean defaultPaymentModeBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features can only be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_taxi_credit_card_bind);
        initView();
    }

    /**
     * Runs once from onCreate, after setContentView, since findViewById needs the inflated layout.
     */
    private void initView() {
        style = getIntent().getIntExtra("style", 0);
        isSelect = getIntent().getBooleanExtra("isSelect", false);
        topTitle = (TextView) findViewById(com.login.R.id.top_bar_title);
        topTitle.setText(com.login.R.string.sCreditCard);
        // Styles 9, 6 and 10 replace the default credit-card title; any other value keeps it.
        switch (style) {
            case 9:
                topTitle.setText(com.login.R.string.sMasterCard);
                break;
            case 6:
                topTitle.setText(com.login.R.string.sBindCreditCard);
                break;
            case 10:
                topTitle.setText(com.login.R.string.sAMEX);
                break;
            default:
                break;
        }
        firstNameEt = ((EditText) findViewById(R.id.firstNameEt));
        // Only the name, month, year and code fields get the focus listener; the card field has no
        // label swapping.
        firstNameEt.setOnFocusChangeListener(this);
        lastNameEt = ((EditText) findViewById(R.id.LastNameEt));
        lastNameEt.setOnFocusChangeListener(this);
        monthEt = ((EditText) findViewById(R.id.monthEt));
        monthEt.setOnFocusChangeListener(this);
        yearEt = ((EditText) findViewById(R.id.yearEt));
        yearEt.setOnFocusChangeListener(this);
        codeEt = ((EditText) findViewById(R.id.codeEt));
        codeEt.setOnFocusChangeListener(this);
        cardEt = ((EditText) findViewById(R.id.cardEt));
        fNameHintTv = (TextView) findViewById(R.id.fNameHintTv);
        lNameHintTv = (TextView) findViewById(R.id.lNameHintTv);
        yearHintTv = (TextView) findViewById(R.id.yearHintTv);
        monthHintTv = (TextView) findViewById(R.id.monthHintTv);
        codeHintTv = (TextView) findViewById(R.id.codeHintTv);
        fNameUpHintTv = (TextView) findViewById(R.id.fNameUpHintTv);
        lNameUpHintTv = (TextView) findViewById(R.id.lNameUpHintTv);
        yearUphintTv = (TextView) findViewById(R.id.yearUpHintTv);
        monthUphintTv = (TextView) findViewById(R.id.monthUpHintTv);
        codeUpHintTv = (TextView) findViewById(R.id.codeUpHintTv);

        firstNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Hides the error hint once any text is entered and shows it again when the field
                // is emptied; the visibility checks only skip redundant calls.
                if (!TextUtils.isEmpty(s)) {
                    if (fNameHintTv.getVisibility() == View.VISIBLE) {
                        fNameHintTv.setVisibility(View.GONE);
                    }
                }
                if (TextUtils.isEmpty(s)) {
                    if (fNameHintTv.getVisibility() == View.GONE) {
                        fNameHintTv.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        lastNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same show-on-empty rule as the first name, applied to the last-name hint.
                if (!TextUtils.isEmpty(s)) {
                    if (lNameHintTv.getVisibility() == View.VISIBLE) {
                        lNameHintTv.setVisibility(View.GONE);
                    }
                }
                if (TextUtils.isEmpty(s)) {
                    if (lNameHintTv.getVisibility() == View.GONE) {
                        lNameHintTv.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        monthEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the month hint for an empty field or a value above 12, so "13" shows it
                // while "0" or "12" hide it, because only the upper bound is checked.
                if (s.toString().length() != 0) {
                    if (Integer.parseInt(s.toString()) > 12) {
                        monthHintTv.setVisibility(View.VISIBLE);
                    }
                    if (Integer.parseInt(s.toString()) <= 12) {
                        monthHintTv.setVisibility(View.GONE);
                    }
                } else {
                    monthHintTv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        yearEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The year is two digits; an empty field or a value below 15 shows the hint, so
                // "14" shows it and "15" hides it.
                if (s.toString().length() != 0) {
                    if (Integer.parseInt(s.toString()) < 15) {
                        yearHintTv.setVisibility(View.VISIBLE);
                    }
                    if (Integer.parseInt(s.toString()) >= 15) {
                        yearHintTv.setVisibility(View.GONE);
                    }
                } else {
                    yearHintTv.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        codeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The security code is only checked for being non-empty.
                if (s.toString().length() != 0)
                    codeHintTv.setVisibility(View.GONE);
                else
                    codeHintTv.setVisibility(View.VISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Groups the card number into blocks of four digits separated by spaces
        cardEt.addTextChangedListener(new TextWatcher(){

            //记录更改前字符串的实际长度
            int beforeTextLength = 0;
            //记录更改后字符串的实际长度
            int onTextLength = 0;
            // Set when an edit changes the length of text longer than three characters; it also
            // guards the nested callbacks that cardEt.setText fires in afterTextChanged.
            boolean isChanged = false;
            //记录光标正确的位置
            int location = 0;
            //编辑框中的数字字符
            private StringBuffer buffer = new StringBuffer();
            //初始状态下空格数量
            int konggeNumberB=0;
            private char[] tempChar;


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // buffer was cleared in beforeTextChanged, so after this append it holds exactly
                // the new text.
                onTextLength = s.length();
                buffer.append(s.toString());
                // During the nested setText pass isChanged is still true, so this takes the else
                // branch and resets it, and the nested afterTextChanged does no reformatting;
                // without the !isChanged term the reformat would call itself again.
                if(onTextLength != beforeTextLength && onTextLength>3 && !isChanged)
                {
                    isChanged = true;
                }
                else{
                    isChanged = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // Counts the spaces before the edit; afterTextChanged compares this count with the
                // spaces it inserts to move the cursor.
                beforeTextLength = s.length();
                if (buffer.length() > 0) {
                    buffer.delete(0, buffer.length());
                }
                konggeNumberB = 0;
                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) == ' ') {
                        konggeNumberB++;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(isChanged)
                {
                    // Cursor position as the user left it, before the spaces are rebuilt.
                    location = cardEt.getSelectionEnd();
                    // Strips every space; index only advances when nothing was removed, so
                    // adjacent spaces are all caught.
                    int index = 0;
                    while (index < buffer.length()) {
                        if (buffer.charAt(index) == ' ') {
                            buffer.deleteCharAt(index);
                        } else {
                            index++;
                        }
                    }

                    // Inserts a space wherever index % 5 == 4; after an insert, index points at
                    // the new space and then moves past it, so spaces land at positions 4, 9 and
                    // 14, e.g. "123456789" becomes "1234 5678 9".
                    index = 0;
                    int konggeNumberC = 0;
                    while (index < buffer.length()) {
                        if (index % 5 == 4) {
                            buffer.insert(index, ' ');
                            konggeNumberC++;
                        }
                        index++;
                    }

                    // Moves the cursor right by each added space. Typing a fifth digit after
                    // "1234" gives before 0 and after 1, so a cursor at 5 moves to 6, after "1234
                    // 5". When the number of spaces drops, the cursor is not moved back.
                    if (konggeNumberC > konggeNumberB) {
                        location += (konggeNumberC - konggeNumberB);
                    }

                    tempChar = new char[buffer.length()];
                    buffer.getChars(0, buffer.length(), tempChar, 0);
                    String str = buffer.toString();
                    // Clamps the cursor into the new text so setSelection gets a valid index.
                    if (location > str.length()) {
                        location = str.length();
                    } else if (location < 0) {
                        location = 0;
                    }

                    // Replacing the text fires this watcher again; see the isChanged guard in
                    // onTextChanged.
                    cardEt.setText(str);
                    Editable etable = cardEt.getText();
                    Selection.setSelection(etable, location);
                    // Clears the flag once the nested pass is over, ready for the next user edit.
                    isChanged = false;
                }
            }

        });
    }


    /**
     * Closes the screen with no result set, so a caller waiting for a result gets RESULT_CANCELED.
     */
    public void back(View view) {
        finish();
    }

    /**
     * Validates every field, then saves the card unless this user already has one with the same
     * style and number.
     */
    public void addCard(View view) {
        // Set when a field is empty; each such field also gets its error hint shown.
        boolean isIll = false;
        if (TextUtils.isEmpty(firstNameEt.getText())) {
            isIll = true;
            fNameHintTv.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(lastNameEt.getText())) {
            isIll = true;
            lNameHintTv.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(yearEt.getText())) {
            isIll = true;
            yearHintTv.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(monthEt.getText())) {
            isIll = true;
            monthHintTv.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(codeEt.getText())) {
            isIll = true;
            codeHintTv.setVisibility(View.VISIBLE);
        }
        // Also fails when the card has fewer than 16 digits once spaces are removed. A hint left
        // visible by a watcher, such as month 13, fails here even though the field is not empty.
        if (fNameHintTv.getVisibility() == View.VISIBLE || lNameHintTv.getVisibility() == View.VISIBLE || yearHintTv.getVisibility() == View.VISIBLE ||
                monthHintTv.getVisibility() == View.VISIBLE || codeHintTv.getVisibility() == View.VISIBLE || cardEt.getText().toString().replace(" ", "").length() < 16) {
            // One message covers every failure; the visible hints show which fields are at fault.
            Toast.makeText(getApplicationContext(), getResources().getString(com.login.R.string.sWrongCardInfor), Toast.LENGTH_SHORT).show();
        } else {
            if (!isIll) {
                int month = Integer.parseInt(monthEt.getText().toString());
                // The two-digit year is read as 20xx. For example, month "7" and year "27" give
                // "2027-7", which "yyyy-MM" parses to the start of July 2027 in the default time
                // zone.
                int year = Integer.parseInt(yearEt.getText().toString()) + 2000;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
                Date expireDate = null;
                try {
                    expireDate = sdf.parse(year + "-" + month);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String cardNum;
                long userId;
                String firstName;
                String lastName;
                int securityCode;
                long expireTime;
                CreditCardBean creditCardBean = new CreditCardBean();
                cardNum = cardEt.getText().toString().replace(" ", "");
                creditCardBean.setCardNum(cardNum);
                // Creation and update times are stored as 0 here.
                creditCardBean.setCreatTime(0l);
                expireTime = expireDate.getTime();
                creditCardBean.setExpireTime(expireTime);
                firstName = firstNameEt.getText().toString();
                creditCardBean.setFirstName(firstName);
                lastName = lastNameEt.getText().toString();
                creditCardBean.setLastName(lastName);
                // Parsed as an int, so leading zeros are not kept; for example, "012" is stored as
                // 12.
                securityCode = Integer.parseInt(codeEt.getText().toString());
                creditCardBean.setSecurityCode(securityCode);
                creditCardBean.setUpdateTime(0l);
                // The logged-in user's id from loginSuccess keys both the stored card and the
                // duplicate lookup.
                userId = SettingUtil.getInstance().loginSuccess();
                creditCardBean.setUserId(userId);
                creditCardBean.setStyle(style);
                // The duplicate check is keyed by user id, style and the space-free card number.
                boolean isLocalDbExists = PaymentOperDb.getInstance().isPayment2InLocalDB(userId, style, creditCardBean.getCardNum());
                if (isLocalDbExists) {
                    String tip = getResources().getString(com.login.R.string.sAddedCard);
                    Toast.makeText(getApplicationContext(), tip, Toast.LENGTH_SHORT).show();
                } else {
                    // The card is saved locally. The chosen card is returned as a
                    // DefaultPaymentModeBean, but only when the caller asked for a selection. In
                    // every case the screen then closes.
                    PaymentOperDb.getInstance().addPayment2ToLocalDB(creditCardBean);
                    if (isSelect) {
                        defaultPaymentModeBean = new DefaultPaymentModeBean();
                        defaultPaymentModeBean.setAccountNumber(cardNum);
                        defaultPaymentModeBean.setStyle(style);
                        defaultPaymentModeBean.setUserId(userId);
                        Intent intent = new Intent();
                        intent.putExtra("payment", defaultPaymentModeBean);
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                }
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The cast holds because only EditText fields register this listener.
        EditText editText = (EditText) v;
        if (hasFocus) {
            // Moves the hint into the tag while the field has focus; the blur branch reads it
            // back, so a field must gain focus before it loses it.
            editText.setTag(editText.getHint().toString());
            editText.setHint("");
            // The matching label above the field is shown in place of the cleared hint.
            int id = v.getId();
            if (id == R.id.LastNameEt) {
                lNameUpHintTv.setVisibility(View.VISIBLE);
            } else if (id == R.id.firstNameEt) {
                fNameUpHintTv.setVisibility(View.VISIBLE);
            } else if (id == R.id.yearEt) {
                yearUphintTv.setVisibility(View.VISIBLE);
            } else if (id == R.id.monthEt) {
                monthUphintTv.setVisibility(View.VISIBLE);
            } else if (id == R.id.codeEt) {
                codeUpHintTv.setVisibility(View.VISIBLE);
            }
        } else {
            editText.setHint(editText.getTag().toString());
            // After blur the label stays visible while the field has text, because the restored
            // hint is not shown then.
            if (TextUtils.isEmpty(editText.getText())) {
                int id = v.getId();
                if (id == R.id.LastNameEt) {
                    // INVISIBLE rather than GONE keeps the label's space, so the layout does not
                    // shift when focus moves.
                    lNameUpHintTv.setVisibility(View.INVISIBLE);
                } else if (id == R.id.firstNameEt) {
                    fNameUpHintTv.setVisibility(View.INVISIBLE);
                } else if (id == R.id.yearEt) {
                    yearUphintTv.setVisibility(View.INVISIBLE);
                } else if (id == R.id.monthEt) {
                    monthUphintTv.setVisibility(View.INVISIBLE);
                } else if (id == R.id.codeEt) {
                    codeUpHintTv.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
