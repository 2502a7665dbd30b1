/*
 * Shows the name and picture of a group or call-center contact and lets the user ask to join it.
 * onCreate first copies the intent extras into fields, then initView fills the header from them
 * and wires the back and add buttons. Tapping add checks the network, then sends the join request
 * through BaseContactUtil; the screen closes on success and shows a toast on failure.
 */
package com.synoria.map.logics;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.synoria.im.baseutil.BaseContactUtil;
import com.synoria.im.dbutil.ImDb;
import com.synoria.im.tablebean.BaseContactBean;
import com.synoria.im.util.ChatHttpImp;
import com.synoria.map.BaseActivity;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.NetUtil;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ToastUtils;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

public class AddGroupChatActivity extends BaseActivity implements View.OnClickListener{

	private TextView groupNameTv;
	private String groupName;
	/**
	 * Defaults to 0 when the intent has no "rid" extra; ctype below defaults the same way.
	 */
	private long rid;
	private int ctype;
	private ImageView imgView;
	private Button add;
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_group);
		// Must run before initView, which reads ctype and rid to choose what to show.
		getIntentData();
		initView();
	}
	
	private void getIntentData(){
		intent = getIntent();
		groupName = intent.getStringExtra("groupName");
		rid = intent.getLongExtra("rid", 0);
		ctype = intent.getIntExtra("ctype", 0);
	}
	
	private void initView()
	{
		((TextView)findViewById(com.login.R.id.top_bar_title)).setText(com.login.R.string.sJoinGroupTitle);
		groupNameTv = (TextView)findViewById(R.id.groupName);
		imgView = (ImageView)findViewById(R.id.img_view);
		// contact type 3: call center
		if(ctype == 3){
			// For ctype 3 the name and picture come from the locally stored contact, and the
			// "groupName" extra is ignored.
			BaseContactBean baseContactBean = ImDb.getContact(rid, ctype);
			groupNameTv.setText(baseContactBean.getShowCallcenterName());
			
			// Type 4 loads a remote image with a fallback drawable on error; any other type uses a
			// bundled image resource.
			if (baseContactBean.callcenterType == 4) {
				Glide.with(this).load(baseContactBean.image).apply(new RequestOptions().error(com.login.R.drawable.login_nophoto)).into(imgView);
			}else{
				imgView.setImageResource(baseContactBean.getShowCallcenterImgResId());
			}
		}else{
			groupNameTv.setText(groupName);
		}
		add = (Button)findViewById(com.login.R.id.add);
		clicklistener();
	}
	
	private void clicklistener()
	{
		findViewById(com.login.R.id.btnBack).setOnClickListener(this);
		add.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == com.login.R.id.btnBack) {
			finish();
		}else if(id == com.login.R.id.add){
			// A state of -1 stops here with a toast, so no request is sent.
			if(NetUtil.getNetWorkState(this)==-1){
				Tools.showToast(com.login.R.string.sAlertNetError);
				return;	
			}
				
			BaseContactUtil.getInstance().inviteFriends(SettingUtil.getInstance().getUserId()+"", rid, ctype, new ChatHttpImp.ChatCallback() {
					
					@Override
					public void onSuccess(Object object, boolean isSuc) {
						// A reply with isSuc false leaves the screen open and shows nothing.
						if (isSuc) {
							finish();
						}
					}
					
					@Override
					public void onFailure(Exception e, String msg) {
						ToastUtils.showToast(SynoriaApplication.getInstance(), getString(com.login.R.string.sFailed));
					}
				});
			
		}
	}

}
