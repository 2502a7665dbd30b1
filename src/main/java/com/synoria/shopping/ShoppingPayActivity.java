package com.synoria.shopping;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.synoria.map.BaseActivity;
import com.synoria.utils.CartUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.worldlist.R;

import java.util.List;

public class ShoppingPayActivity extends BaseActivity  implements View.OnClickListener {
    private String currency;
    private TextView totalPriceTv;
    public boolean isOnclic = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        initView();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if(SynoriaApplication.getWxCallBack() == 4)
        {
            finish();
        }
    }

    private void initView() {
        findViewById(R.id.textview_ali).setOnClickListener(this);
        findViewById(R.id.textview_wechat).setOnClickListener(this);
        ((TextView)findViewById(com.login.R.id.top_bar_title)).setText(com.login.R.string.sPayment);
        totalPriceTv = (TextView) findViewById(R.id.textview_price_des);
        getTotalPrice();
    }

    @Override
    public void onClick(View v) {
        if (isOnclic){
            switch (v.getId()){
                case R.id.textview_wechat:
                break;
                case R.id.textview_ali:
                break;
                default:

                    break;
            }
            finish();
            startActivity(new Intent(this,PaySuccessActivity.class));
        }
    }

    private void getTotalPrice() {
        float totalPrice = 0;
        List<ShoppingBean> list = CartUtils.getShoppingList();
        for (ShoppingBean bean : list){
            totalPrice += bean.getTotalNum()*bean.getPrice();
        }
        totalPriceTv.setText(""+totalPrice);
    }
}
