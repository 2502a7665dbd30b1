/*
 * Shows the user's shop menu, whose rows depend on whether the server reports a shop for the
 * current account. onCreate finds the rows, sets their click targets and calls isThereShop, which
 * hides the scroll view, shows a loading dialog and calls doesIHaveShop on AccountHttpImp. The
 * callback stores the response in poiId and posts HAS_SHOP or NO_SHOP to MyHandler. handleMessage
 * then runs hasShop to reveal the scroll view and set which rows are visible. So poiId is only
 * read after the callback has stored it.
 */
package com.synoria.shopping;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.synoria.map.BaseActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.activitys.OwnPlaceEditActivity;
import com.synoria.utils.SHA1Util;
import com.synoria.utils.SettingUtil;
import com.synoria.worldlist.R;
import com.login.AccountHttpServices.AccountHttpImp;

import java.lang.ref.WeakReference;

public class MyShopActivity extends BaseActivity {
    private RelativeLayout rl_add ,rl_owner,rl_setting,rl_order,rl_wallet;
    private long m_nStaticLat,m_nStaticLng;
    private ScrollView sv;
    private String poiId;
    private String poiName;
    private TextView tvShop;
    /**
     * Message codes that the request callback posts and MyHandler switches on.
     */
    private final int HAS_SHOP = 0, NO_SHOP = 1;
    /**
     * It is created while the activity is constructed, so the Handler is tied to the main thread's
     * looper and hasShop's view changes run there, whatever thread the callback uses.
     */
    private MyHandler myHandler = new MyHandler(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myshop);
        rl_add = (RelativeLayout) findViewById(R.id.rl_add);
        rl_owner = (RelativeLayout) findViewById(R.id.rl_owner);
        rl_setting = (RelativeLayout) findViewById(R.id.rl_setting);
        rl_order = (RelativeLayout) findViewById(R.id.rl_order);
        rl_wallet = (RelativeLayout) findViewById(R.id.rl_wallet);
        tvShop = (TextView) findViewById(R.id.tvShop);
        sv = (ScrollView) findViewById(R.id.sv);
        TextView title= (TextView) findViewById(com.login.R.id.top_bar_title);
        title.setText(getString(com.login.R.string.sMyShop));

        initListener();
        isThereShop();
    }

    private void initListener() {
        rl_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyShopActivity.this,AddShopActivity.class));
            }
        });

        rl_owner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        rl_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(MyShopActivity.this,OwnPlaceEditActivity.class);
                startActivity(intent);
            }
        });

        rl_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyShopActivity.this,MySellOrderActivity.class));
            }
        });

        rl_wallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyShopActivity.this,MyWalletActivity.class));
            }
        });
    }

    /**
     * Reveals the menu in both cases. With a shop it swaps the add row for the owner and setting
     * rows and leaves order and wallet as they are. Without one it hides every row except add.
     */
    private void hasShop(boolean isHasShop){
        sv.setVisibility(View.VISIBLE);
        if (isHasShop){
            // decoded poiId is ';'-separated, the shop name is the third field
            poiName = SHA1Util.getFromBase64(poiId);
            String[] str = poiName.split(";");
            // For example, a decoded value of "a;b;Shop" gives "Shop". With two or fewer fields
            // poiName becomes null and tvShop keeps its layout text.
            poiName = str.length > 2 ? str[2] : null;
            if (!TextUtils.isEmpty(poiName)){
                tvShop.setText(poiName);
            }
            rl_add.setVisibility(View.GONE);
            rl_owner.setVisibility(View.VISIBLE);
            rl_setting.setVisibility(View.VISIBLE);
        }else {
            rl_add.setVisibility(View.VISIBLE);
            rl_owner.setVisibility(View.GONE);
            rl_setting.setVisibility(View.GONE);
            rl_order.setVisibility(View.GONE);
            rl_wallet.setVisibility(View.GONE);
        }
    }

    private void isThereShop(){
      // The menu stays hidden until the response decides which rows apply, so no wrong row shows
      // in the meantime.
      sv.setVisibility(View.GONE);
        long accountId=SettingUtil.getInstance().getUserId();
        DialogShowLogic.showDialog(this, getString(com.login.R.string.sLoading), true);
        // The account id is sent as its decimal string, so 42 becomes "42".
        AccountHttpImp.getInstance().doesIHaveShop(accountId+"", new AccountHttpImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String jasonString, boolean bSuccess) {
                // The raw response is kept even when bSuccess is false, but only the HAS_SHOP path
                // decodes it.
                poiId = jasonString;
                DialogShowLogic.dimissDialog();
                if (bSuccess){
                    myHandler.sendEmptyMessage(HAS_SHOP);

                }else {
                    myHandler.sendEmptyMessage(NO_SHOP);
                }
            }

            @Override
            public void onFailure(Exception e, String strMsg) {
                DialogShowLogic.dimissDialog();
                myHandler.sendEmptyMessage(NO_SHOP);
            }
        });
    }

    private class MyHandler extends Handler {

        WeakReference<Activity> reference;

        MyHandler(Activity act){
            reference = new WeakReference<Activity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has been collected, the message is dropped without touching any
            // views.
            Activity act = reference.get();

            if (act == null){
                return;
            }
            switch (msg.what){
                case HAS_SHOP:
                    hasShop(true);
                    break;
                case NO_SHOP:
                    hasShop(false);
                    break;
            }
        }
    }
}
