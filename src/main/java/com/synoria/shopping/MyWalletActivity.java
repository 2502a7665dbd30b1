/*
 * Wallet menu with a fixed title and two rows: one opens MySmallChangActivity and the other opens
 * BankCardActivity.
 */
package com.synoria.shopping;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.worldlist.R;

public class MyWalletActivity extends BaseFragmentActivity {

    private RelativeLayout re_my_chang ,re_bank_card;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        // initView runs after setContentView so that its lookups find the rows in the wallet
        // layout.
        initView();
        // The title view belongs to the shared top bar in the layout and is looked up by its
        // com.login resource id.
        TextView title= (TextView) findViewById(com.login.R.id.top_bar_title);
        title.setText("我的钱包");
    }

    private void initView(){
        re_my_chang = (RelativeLayout) findViewById(R.id.re_my_chang);
        // Each row starts its screen on top of this one without finishing it, so pressing back
        // returns to the wallet.
        re_my_chang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyWalletActivity.this,MySmallChangActivity.class));
            }
        });
        re_bank_card = (RelativeLayout) findViewById(R.id.re_bank_card);
        re_bank_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyWalletActivity.this,BankCardActivity.class));
            }
        });
    }
}
