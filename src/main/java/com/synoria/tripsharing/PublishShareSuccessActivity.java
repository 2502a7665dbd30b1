/*
 * Offers to share the item described by a WechatShareBean passed in the intent. The back button
 * and the sharing row both just close the screen. Each WeChat row loads the bean's image at 50x50
 * and, once the bitmap arrives, passes it with the page URL, name and content to
 * Tools.wechatShareWeb. The two rows differ only in the int argument, 1 for the moment row and 0
 * for the friend row.
 */
package com.synoria.tripsharing;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.synoria.map.BaseActivity;
import com.synoria.tripsharing.bean.WechatShareBean;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.facebook.fresco.helper.ImageLoader;
import com.facebook.fresco.helper.listener.IResult;

public class PublishShareSuccessActivity extends BaseActivity implements View.OnClickListener{

    WechatShareBean mWechatShareBean;
    private ImageView imgBack;
    private LinearLayout llShareToSharing;
    private LinearLayout llShareToWechatMoment;
    private LinearLayout llShareToWechatFriend;
    private Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_success);
        // The bean supplies the image URI, web page URL, name and content used by both WeChat
        // rows.
        mWechatShareBean = (WechatShareBean) getIntent().getSerializableExtra("wechatShareBean");
        mContext =this;
        // Called with the key "sharing" before the views are set up.
        SynoriaApplication.destoryActivity("sharing");
        initView();
    }
    private void initView(){
        imgBack = (ImageView) findViewById(R.id.img_back);
        llShareToSharing = (LinearLayout) findViewById(R.id.ll_share_to_sharing);
        llShareToWechatMoment = (LinearLayout) findViewById(R.id.ll_share_to_wechat_moment);
        llShareToWechatFriend = (LinearLayout) findViewById(R.id.ll_share_to_wechat_friend);
        imgBack.setOnClickListener(this);
        llShareToSharing.setOnClickListener(this);
        llShareToWechatFriend.setOnClickListener(this);
        llShareToWechatMoment.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id ==R.id.img_back){
        	finish();
        }else if(id ==R.id.ll_share_to_sharing){
        	// This row does nothing but close the screen, the same as back.
        	finish();
        }else if(id ==R.id.ll_share_to_wechat_moment){
            mWechatShareBean.getUri();
            // Nothing is shared until the image loader calls onResult; the bitmap is requested at
            // 50 by 50.
            ImageLoader.loadImage(mContext, mWechatShareBean.getUri(),50,50, new IResult<Bitmap>() {
                @Override
                public void onResult(Bitmap bitmap) {
                  Tools.wechatShareWeb(PublishShareSuccessActivity.this,1,mWechatShareBean.getWebPageURL(),mWechatShareBean.getSharingName(),mWechatShareBean.getSharingContent(),bitmap);
                }
            });
        }else if(id ==R.id.ll_share_to_wechat_friend){
            // Same flow as the moment row above, with 0 as the int argument to
            // Tools.wechatShareWeb.
            ImageLoader.loadImage(mContext, mWechatShareBean.getUri(),50,50, new IResult<Bitmap>() {
                @Override
                public void onResult(Bitmap bitmap) {
                    Tools.wechatShareWeb(PublishShareSuccessActivity.this,0,mWechatShareBean.getWebPageURL(),mWechatShareBean.getSharingName(),mWechatShareBean.getSharingContent(),bitmap);
                }
            });
        }
    }
}
