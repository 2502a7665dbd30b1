package com.synoria.taxi.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.login.R;
import java.io.Serializable;

/**
 * The payment mode a user pays with. style: 1 balance, 3 AliPay, 4 WeChat Pay, 5 PayPal, 6 Visa,
 * 8 Orange Cash, 9 MasterCard, 10 AMEX (the titles the bind and info screens show); accuontId is the
 * id of the bound card or account, 0 for modes without one.
 */
public class DefaultPaymentModeBean implements Serializable {
    @Id
    private int id;
    private long userId;
    private int style;
    private long accuontId;
    private String accountNumber;

    /** The string resource naming this mode. */
    public int getStyleString() {
        switch (style) {
            case 1:
                return R.string.sBalance;
            case 3:
                return R.string.sAliPay;
            case 4:
                return R.string.sWeChatPay;
            case 5:
                return R.string.sPaypal;
            case 6:
                return R.string.sVisaCard;
            case 8:
                return R.string.sOrangeCash;
            case 9:
                return R.string.sMasterCard;
            case 10:
                return R.string.sAMEX;
            default:
                return R.string.sOrangePay;
        }
    }

    /** The account number as shown in lists: only its last four characters, the rest masked. */
    public String getNumberDisplay() {
        if (accountNumber == null || accountNumber.length() == 0) {
            return "";
        }
        if (accountNumber.length() <= 4) {
            return accountNumber;
        }
        return "**** " + accountNumber.substring(accountNumber.length() - 4);
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setAccuontId(long accuontId) {
        this.accuontId = accuontId;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }
}
