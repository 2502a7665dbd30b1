/*
 * A generic one-field editor: the caller passes title, initial content, hint, input type, minimum
 * lines, maximum length and a single-line flag as extras. It returns the trimmed text under
 * "content" with RESULT_OK. Checks depend on the title: the email title needs Tools.isEmail, the
 * nickname title rejects emoji, and any other title accepts non-empty text. Unchanged text
 * finishes without a result.
 */
package com.synoria.buz.login.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.map.BaseActivity;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

/**
 * 修改内容为单行的用户信息
 *
 */
public class ChangeSingleInfoActivity extends BaseActivity implements View.OnClickListener{
    private Context context;
    private EditText singleinfo_et;
    private TextView send_btn;
    private String singleinfo;
    private Intent intent;
    private TextView topTitle;
    private String title;
    private String content;
    private String hint;
    private int inputType;
    private int minLines;
    private int maxSize;
    private boolean bSingleLine;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_single_info);
        getIntentData();
        initView();
    }

    private void getIntentData() {
        context = this;
        intent = getIntent();
        hint = intent.getStringExtra("hint");
        title = intent.getStringExtra("title");
        content = intent.getStringExtra("content");
        // Zero is the "not set" value for these three extras; initView skips the matching setting.
        inputType = intent.getIntExtra("inputType",0);
        minLines = intent.getIntExtra("minLines",0);
        maxSize = intent.getIntExtra("maxSize", 0);
        // Defaults to single-line when the caller omits the flag.
        bSingleLine = intent.getBooleanExtra("bSingleLine", true);
    }

    private void initView() {
        send_btn = (TextView) findViewById(com.login.R.id.send_btn);
        send_btn.setOnClickListener(this);
        send_btn.setVisibility(View.VISIBLE);
        singleinfo_et = (EditText) findViewById(R.id.singleinfo_et);

        topTitle = (TextView) findViewById(com.login.R.id.top_bar_title);
        topTitle.setText(title);
        // Replaces the field's input filters with one length limit of maxSize characters.
        if (0 != maxSize)
        setMaxSize(maxSize);
        // setMinLines switches the field to multi-line text; inputType is applied after it, so a
        // non-zero inputType extra replaces that multi-line type.
        if (0 != minLines )
          setMinLines(minLines);
        if (inputType != 0)
            singleinfo_et.setInputType(inputType);

        singleinfo_et.setText(content);

        Tools.showSoftInput(context, singleinfo_et);
        if (!TextUtils.isEmpty(hint))
          singleinfo_et.setHint(hint);
        // Applied after the line and type settings, so callers using minLines should pass
        // bSingleLine false for the field to wrap.
        singleinfo_et.setSingleLine(bSingleLine);
        findViewById(R.id.ll_changeinfo).setOnClickListener(this);
    }

    private void setMinLines(int minLines) {
        singleinfo_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        singleinfo_et.setMinLines(minLines);
    }

    private void setMaxSize(int maxsize)
    {
        singleinfo_et.setFilters(new InputFilter[]{new  InputFilter.LengthFilter(maxsize)});

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.login.R.id.send_btn) {
            singleinfo = singleinfo_et.getText().toString().trim();
            if (TextUtils.isEmpty(singleinfo)){
                Toast.makeText(context,com.login.R.string.sAlertContentNotNull, Toast.LENGTH_SHORT).show();
            }else{//不为空
                // TextUtils.equals also handles null content; unchanged text finishes with the
                // default cancelled result.
                if (TextUtils.equals(singleinfo, content)) {
                    finish();
                }else {
                    // Compares against localized string resources, so the caller's title must
                    // match that text exactly to get email or nickname checks.
                    if (title.equals(getString(com.login.R.string.sEmail))) {//修改的是邮箱
                        if (!Tools.isEmail(singleinfo)){
                            Toast.makeText(context,com.login.R.string.sAlertInputCorrectEmail,Toast.LENGTH_SHORT).show();
                        }else {
                            intent.putExtra("content",singleinfo);
                            Tools.hideKeyBoard(context);
                            setResult(RESULT_OK,intent);
                            finish();
                        }
                    } else if (title.equals(getString(com.login.R.string.sNickname))) {//修改的昵称
                        if (Tools.containsEmoji(singleinfo)) {
                            Toast.makeText(context, com.login.R.string.sAlertInputNickname, Toast.LENGTH_SHORT).show();
                        }else {
                            intent.putExtra("content",singleinfo);
                            Tools.hideKeyBoard(context);
                            setResult(RESULT_OK,intent);
                            finish();
                        }
                    }else {
                        // Any other title only needs non-empty text.
                        intent.putExtra("content",singleinfo);
                        Tools.hideKeyBoard(context);
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                }
            }
        } else if (id == R.id.ll_changeinfo) {
            // Tapping the page background hides the keyboard.
            Tools.hideKeyBoard(context);
        }

    }
}
