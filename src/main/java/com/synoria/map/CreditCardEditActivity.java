/*
 * Shows edit fields for a card holder's first and last name, card number, CCV and expiry date,
 * plus a save button in the top bar. Saving finishes with RESULT_OK, and the shown code neither
 * prefills nor reads any field.
 */
package com.synoria.map;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.synoria.worldlist.R;

public class CreditCardEditActivity extends BaseActivity implements View.OnClickListener {
    private EditText firstNameEt;
    private EditText lastNameEt;
    private EditText cardEt;
    private EditText ccvEt;
    private EditText dateEt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creditcard_edit);
        initView();
        initData();
    }

    private void getIntentData() {
    }

    /**
     * The fields are only looked up here; their contents are never read.
     */
    private void initView() {
        firstNameEt = (EditText) findViewById(R.id.edittext_first_name);
        lastNameEt = (EditText) findViewById(R.id.edittext_last_name);
        cardEt = (EditText) findViewById(R.id.edittext_credit_card);
        ccvEt = (EditText) findViewById(R.id.edittext_ccv);
        dateEt = (EditText) findViewById(R.id.edittext_expiry_date);
        TextView saveTv = (TextView) findViewById(com.login.R.id.send_btn);
        // The shared top-bar button acts as save, so it is made visible here.
        saveTv.setOnClickListener(this);
        saveTv.setVisibility(View.VISIBLE);
    }

    private void initData() {
        SetTitleText(com.login.R.string.sCreditCard);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.login.R.id.send_btn) {
            // A null intent means the caller receives no card details.
            setResult(RESULT_OK,null);
            finish();
        }
    }
}
