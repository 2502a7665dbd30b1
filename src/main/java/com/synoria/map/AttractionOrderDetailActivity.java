/*
 * Shows a booked attraction order received in the launching intent and links to its voucher,
 * amendment, cancellation and other-issue screens. onCreate reads the order, binds the views, and
 * then initData fills the title and status from the first item summary before calling
 * getOrderDetail. getOrderDetail shows a cached detail from OrderOperDb at once, or else a loading
 * dialog. It then requests fresh detail from the server: a good reply is parsed, cached and shown,
 * while a failure closes the screen only when nothing was cached. A floating partner button can be
 * dragged within the layout size reported by a size listener, and its position is clamped again
 * after configuration changes.
 */
package com.synoria.map;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazonaws.com.google.gson.Gson;
import com.synoria.bean.viator.ViatorOrderDetailBean;
import com.synoria.buz.login.activitys.UserAgreementActivity;
import com.synoria.db.OrderOperDb;
import com.synoria.map.bean.MyOrderBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.synoria.views.CustomRelativeLayout;
import com.synoria.views.SwipeBackActivity;
import com.synoria.worldlist.R;
import com.lidroid.xutils.exception.HttpException;

import org.json.JSONObject;

public class AttractionOrderDetailActivity extends SwipeBackActivity implements View.OnClickListener{

	/**
	 * Read from the "MyOrderBean" extra in getIntentData, which must run before initData and
	 * getOrderDetail dereference it.
	 */
	private MyOrderBean bean;

    /**
     * Built on each ACTION_UP; stays null until the first release, so onConfigurationChanged does
     * nothing before the button is first touched.
     */
    private RelativeLayout.LayoutParams alertImgBtnParams;
    /**
     * Raw pointer position at the previous event, reset after each move so dx and dy are per-event
     * deltas.
     */
    private int   lastX;
    private int   lastY;
    /**
     * True when the last release landed within 5 pixels of its press on both axes; the click
     * listener acts only then.
     */
    private boolean  clickormove;
    public ImageButton alertWinImg;
    /**
     * Largest margins that keep the 60dp button inside the layout, computed in onSizeChanged.
     */
    private int  maxLeftMargin;
    private int  maxTopMargin;
    private int screenWidth;
    private int screenHeight;
    /**
     * Raw press position kept for the click-versus-drag test on release.
     */
    private int downX;
    private int downY;

	private TextView nameTv;
	private ImageView mImageView;
	private TextView contentTv;
	private TextView payStatusTv;

	private TextView giftTv;
	private View giftLayout;

	/**
	 * Server detail, set only in bookPast's onSuccess; voucher, amendment and cancellation taps
	 * return early while it is null, even when a cached detail is displayed.
	 */
	private ViatorOrderDetailBean viatorOrderDetailBean;
	public AttractionOrderDetailActivity() {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attraction_detail);
		getIntentData();
		initView();
		initData();
	}
	
	private void getIntentData(){
		bean = (MyOrderBean)getIntent().getSerializableExtra("MyOrderBean");
	}
	
	public void showFloatButton(final boolean bExpedia)
	{
		alertWinImg = (ImageButton) findViewById(R.id.alert_window_imagebtn);
		alertWinImg.setVisibility(View.VISIBLE);
		// With RELEASE_VERSION false, a true flag selects a separate debug drawable.
		if(VersionDef.RELEASE_VERSION)
			alertWinImg.setBackgroundResource(bExpedia ? R.drawable.partner_expedia : R.drawable.partner_viator);
		else
			alertWinImg.setBackgroundResource(bExpedia ? R.drawable.partner_expedia_debug : R.drawable.partner_viator);
				
		// Drag the button within the screen bounds; a release near the press point counts as a click
		alertWinImg.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						
						switch(event.getAction()){
							case MotionEvent.ACTION_DOWN:
								lastX = (int)event.getRawX();
								lastY = (int)event.getRawY();
								downX = lastX;
								downY = lastY;
								break;
							case MotionEvent.ACTION_MOVE:
								int dx = (int)event.getRawX()-lastX;
								int dy = (int)event.getRawY()-lastY;
								
								int left = v.getLeft() + dx;
								int top = v.getTop() + dy;
								int right = v.getRight() + dx;
								int bottom = v.getBottom() + dy;
								
								// Each edge is clamped and the opposite edge moved to keep the
								// size, e.g. width 150, screenWidth 1080, computed left 1000 gives
								// right 1150, clamped to right 1080 and left 930.
								if (left < 0 ) {
									left = 0;
									right = left + v.getWidth();
								}
								
								if (right > screenWidth  ) {
									right = screenWidth ;
									left = right - v.getWidth();
								}
								
								if (top < 0) {
									top = 0;
									bottom = top + v.getHeight();
								}
								 
								if (bottom > screenHeight) {
									bottom = screenHeight;
									top = bottom - v.getHeight();
								}
								 
								// layout() moves the view without touching its layout params, so
								// ACTION_UP copies the final position into margins to keep it
								// through later layout passes.
								v.layout(left, top, right, bottom);
								
								lastX = (int)event.getRawX();
								lastY = (int)event.getRawY();
								break;
							case MotionEvent.ACTION_UP:
								
								// Example: press at (100, 200) and release at (104, 198) moves at
								// most 4 pixels, so it counts as a click.
								if(Math.abs((int)(event.getRawX() - downX)) <= 5 && Math.abs((int)(event.getRawY() - downY)) <= 5){
									clickormove = true;
								}else{
									clickormove = false;
								}
								
								// The 60dp size matches the one subtracted when computing
								// maxLeftMargin and maxTopMargin.
								alertImgBtnParams = new RelativeLayout.LayoutParams(Tools.dip2px(AttractionOrderDetailActivity.this, 60), Tools.dip2px(AttractionOrderDetailActivity.this, 60));
								alertImgBtnParams.leftMargin = v.getLeft();
								alertImgBtnParams.topMargin = v.getTop();
								Debuglog.i("buttonmargin", "onTounch leftMargin="+v.getLeft()+",topMargin="+v.getTop());
								 	
							    alertImgBtnParams.setMargins(v.getLeft(), v.getTop(), 0, 0);							       
								v.setLayoutParams(alertImgBtnParams);
								break;
						}
						// Returning false lets the view's own touch handling run, which delivers
						// the click after clickormove has been set.
						return false;
					}
				});
		
				alertWinImg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						if(clickormove)
						{
							Intent intent = new Intent(AttractionOrderDetailActivity.this , UserAgreementActivity.class);
							// The flag chooses which agreement page opens: 5 when true, 6 when
							// false.
							intent.putExtra("type", bExpedia ? 5 : 6);
							startActivity(intent);
						}
					}
				});
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The clamp runs 100 ms later, giving the post-change layout time to update maxLeftMargin
		// and maxTopMargin through the size listener.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				if(alertImgBtnParams != null)
				{
					int leftMargin = alertImgBtnParams.leftMargin;
					int topMargin = alertImgBtnParams.topMargin;
					Debuglog.i("buttonmargin", "leftMargin="+leftMargin+",topMargin="+topMargin);
					// Example: h 1680 minus 60dp (180 px at density 3) gives maxTopMargin 1500, so
					// a saved topMargin of 1600 becomes 1500.
					if(maxTopMargin<=topMargin)
					{
						alertImgBtnParams.topMargin =  maxTopMargin;
					}
					else
					{
						alertImgBtnParams.topMargin =  topMargin;
					}
					
	
					if(maxLeftMargin <= leftMargin)
					{
						alertImgBtnParams.leftMargin =  maxLeftMargin;					
					}
					else
					{
						alertImgBtnParams.leftMargin =  leftMargin;
					}
					Debuglog.i("buttonmargin", "maxLeft="+maxLeftMargin+",maxTop="+maxTopMargin+",leftMargin="+alertImgBtnParams.leftMargin+",topMargin="+alertImgBtnParams.topMargin);
					alertImgBtnParams.setMargins(alertImgBtnParams.leftMargin , alertImgBtnParams.topMargin, 0, 0);	
					alertWinImg.setLayoutParams(alertImgBtnParams);
				}
			}
		}, 100);

	
	}
	
	private void initView(){
		((TextView)findViewById(com.login.R.id.top_bar_title)).setText(com.login.R.string.sBooking);
		nameTv = (TextView)findViewById(com.login.R.id.textview_title);
		mImageView = (ImageView) findViewById(R.id.imageview);
		contentTv = (TextView)findViewById(com.login.R.id.textview_content);
		payStatusTv = (TextView)findViewById(R.id.textview_stutas);
		findViewById(R.id.layout_voucher).setOnClickListener(this);
		findViewById(R.id.layout_amendment).setOnClickListener(this);
		findViewById(R.id.layout_cancellation).setOnClickListener(this);
		findViewById(R.id.layout_issues).setOnClickListener(this);
		giftTv = (TextView)findViewById(com.login.R.id.textview_boobuz_gift);
		giftLayout = findViewById(R.id.layout_boobuz_gift);
		giftLayout.setOnClickListener(this);
		
		((CustomRelativeLayout)findViewById(com.login.R.id.fragment_layout)).setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {
			
			@Override
			public void onSizeChanged(int w, int h, int oldw, int oldh) {
				
				screenWidth = w;
				screenHeight = h;
				// Subtracting the button size lets a margin equal to the maximum put the button
				// flush with the right or bottom edge.
				maxLeftMargin = w - Tools.dip2px(AttractionOrderDetailActivity.this, 60);
				maxTopMargin = h - Tools.dip2px(AttractionOrderDetailActivity.this, 60);
			}
		});
		// false selects the non-flagged partner drawable and agreement type 6.
		showFloatButton(false);
	}
	
	private void initData(){
		// The drawable is resolved by its name "order_2" at runtime, not by a generated id.
		mImageView.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("order_2", "drawable", getPackageName())));
		// Relies on the order having at least one item summary; only the first one is shown.
		nameTv.setText(bean.getViator().getItemSummaries().get(0).getProductTitle());
		// Strips "amp;" so an escaped "A &amp; B" shows as "A & B".
		payStatusTv.setText(bean.getViator().getItemSummaries().get(0).getBookingStatus().getText().replace("amp;", ""));
		bean.getViator().getTotalPrice();
		// The gift row is hidden, so its click handler below is not reachable from this screen.
		giftTv.setVisibility(View.GONE);
		giftLayout.setVisibility(View.GONE);

		getOrderDetail();
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		int id = v.getId();
		// Returns silently when detail has not loaded yet or the voucher URL is empty.
		if (id == R.id.layout_voucher) {
			if(viatorOrderDetailBean == null){
				return;
			}
			intent.setClass(this, BrowserActivity.class);
			String voucherURL = viatorOrderDetailBean.getItemSummaries().get(0).getVoucherURL();
			if(TextUtils.isEmpty(voucherURL)){
				return;
			}
			intent.putExtra("url", voucherURL);
			startActivity(intent);
		} else if (id == R.id.layout_amendment) {
			if(viatorOrderDetailBean == null){
				return;
			}
			// Opens the same screen as cancellation. Only the cancellation path sets isCancel.
			intent.setClass(this, AttractionCancellationActivity.class);
			intent.putExtra("MyOrderBean", bean);
			intent.putExtra("ViatorOrderDetailBean", viatorOrderDetailBean);
			startActivity(intent);
		} else if (id == R.id.layout_cancellation) {
			if(viatorOrderDetailBean == null){
				return;
			}
			intent.setClass(this, AttractionCancellationActivity.class);
			intent.putExtra("MyOrderBean", bean);
			intent.putExtra("ViatorOrderDetailBean", viatorOrderDetailBean);
			intent.putExtra("isCancel", true);
			startActivity(intent);
		} else if (id == R.id.layout_issues) {
			// Other issues need no server detail; the order is passed under the
			// "AttractionOrderBean" key that the target screen reads.
			intent.setClass(this, AttractionOtherIssueActivity.class);
			intent.putExtra("AttractionOrderBean", bean);
			startActivity(intent);
		} else if (id == R.id.layout_boobuz_gift) {
			Tools.jump2BoobuzGiftInstruction(this, false);
		}
	}
	private void getOrderDetail(){
		// Cached detail is looked up by the order's voucher key.
		final ViatorOrderDetailBean localItineraryBean = OrderOperDb.getInstance().getViatorDetail(bean.getViator().getVoucherKey());
		if (localItineraryBean == null) 
		{	
			// The dialog appears only without a cached detail, so cached content stays usable
			// during the refresh.
			DialogShowLogic.showDialog(this, this.getString(com.login.R.string.sLoading), false);
			DialogShowLogic.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Back on the loading dialog closes both the dialog and this screen.
					if(keyCode == KeyEvent.KEYCODE_BACK){
						dialog.dismiss();
						finish();
					}
					return false;
				}
			});
		}else{
			if(contentTv != null){
			    contentTv.setText(localItineraryBean.getOrderInfo(AttractionOrderDetailActivity.this));
			}
			
		}
		// Sent whether or not a cached copy exists, so the displayed detail is refreshed.
		HttpServicesImp.getInstance().bookPast(bean.getViator().getVoucherKey(), new HttpServicesImp.HttpRequestCallBack() {

			@Override
			public void onSuccess(String s, boolean logic) {
				Debuglog.i("viator", s);
				try {
					// Dismissed before parsing so the dialog closes on every outcome of this
					// reply.
					DialogShowLogic.dimissDialog();

					JSONObject json = new JSONObject(s);
					String code = json.optString("code");
					// The status code is compared as a string, and "response" is itself JSON text
					// that is parsed again to reach "data".
					if(TextUtils.equals(code, "200")){
						String response = json.optString("response");
						JSONObject data = new JSONObject(response).optJSONObject("data");
						if(data != null){
							Gson gson = new Gson();
							viatorOrderDetailBean = gson.fromJson(data.toString(), ViatorOrderDetailBean.class);
							// Cached under the voucher key from the reply, so the next visit can
							// show it right away.
							OrderOperDb.getInstance().saveOrUpdateViatorDetail(viatorOrderDetailBean.getVoucherKey(), viatorOrderDetailBean);
							if (contentTv != null) {
								contentTv.setText(viatorOrderDetailBean.getOrderInfo(AttractionOrderDetailActivity.this));
							}
							// Returning here skips the close-the-screen path below.
							return;
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached on a non-200 code, missing data or a parse exception; the screen closes
				// only if nothing cached was shown.
				if (localItineraryBean == null) {
					DialogShowLogic.dimissDialog();
					finish();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				// Same rule as in onSuccess: a failed request keeps the screen open when cached
				// detail is visible.
				if (localItineraryBean == null) {
					DialogShowLogic.dimissDialog();
					finish();
				}
				Debuglog.i("viator", s);
			}
		});
	}

}
