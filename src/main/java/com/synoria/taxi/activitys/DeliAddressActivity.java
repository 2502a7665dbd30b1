/*
 * Lets the user edit five delivery-address fields, each shown as text in a tappable row. Tapping a
 * row opens ChangeSingleInfoActivity with that row's current text and a title, under a request
 * code of its own. When the editor returns, the "content" extra it sends back is written into the
 * row that matches the request code. The values live only in the row views of this screen.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.synoria.buz.login.activitys.ChangeSingleInfoActivity;
import com.synoria.map.BaseActivity;
import com.synoria.worldlist.R;

/**
 * Edits the contact fields of a delivery address
 *
 */
public class DeliAddressActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Reused for each launch; only the last one built is kept.
     */
    private Intent intent;
    private TextView txt_nickname;
    private TextView txt_name;
    private TextView txt_phone;
    private TextView txt_address;
    private TextView txt_postcode;
    private Context context = this;

    /**
     * Distinct request codes let onActivityResult tell which row the edited text belongs to.
     */
    private final int RC_NICK = 300;
    private final int RC_NAME = 301;
    private final int RC_PHONE = 302;
    private final int RC_ADDRESS = 303;
    private final int RC_POSTCODE = 304;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_address);

        initView();
    }

    private void initView() {
        TextView top_title = (TextView) findViewById(com.login.R.id.top_bar_title);
        // The title is a literal string rather than a resource.
        top_title.setText("Delivery address");
        txt_nickname = (TextView) findViewById(R.id.nickname_content);
        txt_name = (TextView) findViewById(R.id.name_content);
        txt_phone = (TextView) findViewById(R.id.phone_content);
        txt_address = (TextView) findViewById(R.id.address_content);
        txt_postcode = (TextView) findViewById(R.id.postcode_content);

        // Listeners are attached after the views are found, so onClick can read their text.
        clickListener();
    }

    private void clickListener() {
        findViewById(R.id.rl_nickname).setOnClickListener(this);
        findViewById(R.id.rl_name).setOnClickListener(this);
        findViewById(R.id.rl_phone).setOnClickListener(this);
        findViewById(R.id.rl_address).setOnClickListener(this);
        findViewById(R.id.rl_postcode).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rl_nickname) {
            intent = new Intent(context, ChangeSingleInfoActivity.class);
            intent.putExtra("content", txt_nickname.getText().toString());
            intent.putExtra("title", getString(com.login.R.string.sNickname));
            startActivityForResult(intent, RC_NICK);
        } else if (id == R.id.rl_name) {
            intent = new Intent(context, ChangeSingleInfoActivity.class);
            intent.putExtra("content", txt_name.getText().toString());
            intent.putExtra("title", getString(com.login.R.string.sName));
            startActivityForResult(intent, RC_NAME);
        } else if (id == R.id.rl_phone) {
            intent = new Intent(context, ChangeSingleInfoActivity.class);
            intent.putExtra("content", txt_phone.getText().toString());
            intent.putExtra("title", getString(com.login.R.string.sMobile));
            startActivityForResult(intent, RC_PHONE);
        } else if (id == R.id.rl_address) {
            intent = new Intent(context, ChangeSingleInfoActivity.class);
            intent.putExtra("content", txt_address.getText().toString());
            intent.putExtra("title", getString(com.login.R.string.sAddress));
            startActivityForResult(intent, RC_ADDRESS);
        } else if (id == R.id.rl_postcode) {
            intent = new Intent(context, ChangeSingleInfoActivity.class);
            intent.putExtra("content", txt_postcode.getText().toString());
            // The post-code title is a fixed string; the other rows use string resources.
            intent.putExtra("title", "Post code");
            startActivityForResult(intent, RC_POSTCODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than cancelled is taken to carry a "content" extra. A back press from
        // the editor gives RESULT_CANCELED and leaves the row unchanged.
        if( resultCode == RESULT_CANCELED)return;
        String content = data.getStringExtra("content");
        // Request codes not listed fall through the switch and change nothing.
        switch (requestCode) {
            case RC_NICK:
                txt_nickname.setText(content);
                break;
            case RC_NAME:
                txt_name.setText(content);
                break;
            case RC_PHONE:
                txt_phone.setText(content);
                break;
            case RC_ADDRESS:
                txt_address.setText(content);
                break;
            case RC_POSTCODE:
                txt_postcode.setText(content);
                break;
        }
    }
}
