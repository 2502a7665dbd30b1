/*
 * Shows one order item from the ShoppingBean passed under the "data" extra: its name, quantity and
 * image. The image is loaded with an xUtils BitmapUtils cached under Tools.getPhotoPath.
 */
package com.synoria.shopping;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.map.BaseActivity;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.lidroid.xutils.BitmapUtils;

public class OrderDetailActivity extends BaseActivity {

    private ImageView iv;
    private TextView tvName,tvNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_new);
        TextView titleView= (TextView) findViewById(com.login.R.id.top_bar_title);
        iv = (ImageView) findViewById(R.id.iv);
        tvName = (TextView) findViewById(R.id.tvName);
        tvNum = (TextView) findViewById(R.id.tvNum);

        titleView.setText("订单详情");
        initData();
    }

    private void initData(){
        BitmapUtils bitmapUtils = new BitmapUtils(OrderDetailActivity.this,
                Tools.getPhotoPath(OrderDetailActivity.this));
        // The placeholder shown while loading and on failure follows DateUtils.isDayNight: true
        // picks login_nophoto and false picks the night variant.
        if (DateUtils.isDayNight()) {
            bitmapUtils.configDefaultLoadingImage(com.login.R.drawable.login_nophoto);
            bitmapUtils.configDefaultLoadFailedImage(com.login.R.drawable.login_nophoto);
        } else {
            bitmapUtils.configDefaultLoadingImage(com.login.R.drawable.login_nophoto_night);
            bitmapUtils.configDefaultLoadFailedImage(com.login.R.drawable.login_nophoto_night);
        }

        // The launching intent must carry extras. If the bean is missing, the views stay as the
        // layout defines them.
        ShoppingBean bean = getIntent().getExtras().getParcelable("data");
        if (bean == null) return;
        tvName.setText(bean.getName());
        // The count gets an x prefix, so a total of 3 shows as x3.
        tvNum.setText("x" + bean.getTotalNum());
        // With no URL, the image view keeps its layout image rather than the placeholder.
        if (!TextUtils.isEmpty(bean.getImgUrl())) {
            bitmapUtils.display(iv, bean.getImgUrl());
        }
    }
}
