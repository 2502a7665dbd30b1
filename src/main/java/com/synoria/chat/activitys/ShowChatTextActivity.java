/*
 * Shows a chat message's text full screen and closes on a tap. The message comes from the "text"
 * extra of the starting intent. It is rendered with expression images through NewExpressionUtil at
 * scale 1.0, then ChatUtils hyperlink handling and TextAutoLinkUtils links are applied. Both the
 * outer and inner layouts finish the activity when tapped.
 */
package com.synoria.chat.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.chat.utils.ChatUtils;
import com.synoria.chat.utils.TextAutoLinkUtils;
import com.synoria.chat.views.expression.NewExpressionUtil;
import com.synoria.map.BaseActivity;
import com.synoria.worldlist.R;

public class ShowChatTextActivity extends BaseActivity implements View.OnClickListener {
    private String charText;
    private Context context = this;
    private TextView text;
    private LinearLayout linearlayout_out;
    private LinearLayout linearlayout_in;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_show_text);
        // initData must run first, because initView renders charText, which it reads from the
        // intent.
        initData();
        initView();
    }

    private void initView() {
        text = (TextView)findViewById(com.login.R.id.text);
        linearlayout_out = (LinearLayout)findViewById(R.id.linearlayout_out);
        linearlayout_in = (LinearLayout) findViewById(R.id.linearlayout_in);
        SpannableString spannable = NewExpressionUtil.getText(context, charText,1.0F);
        text.setText(spannable);
        ChatUtils.interceptHyperLink(context, text);
        TextAutoLinkUtils.addLinks(text);
        clickListener();
    }

    private void clickListener() {
        linearlayout_in.setOnClickListener(this);
        linearlayout_out.setOnClickListener(this);
    }

    private void initData() {
        intent = getIntent();
        charText = intent.getStringExtra("text");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.linearlayout_out) {
            ShowChatTextActivity.this.finish();
        } else if (id == R.id.linearlayout_in) {
            ShowChatTextActivity.this.finish();
        }
    }
}
