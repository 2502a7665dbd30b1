/*
 * Shows the header of one moment's detail page: the author, the distance from the map centre, the
 * address, the score, the like and view counts and the text, and it handles like, unlike, share,
 * nearby and navigation taps. Slow work (server requests, address lookups) runs on a new Thread or
 * on CommonApplication.zorroHandler and reports back to mHandler by message code; the handler's
 * cases then update the views. Filling runs constructor or getExpSuccess, then fillView,
 * fillExperienceContent, fillActionBar and fillAddress. fillActionBar must run before any like or
 * unlike, because it binds the action-bar controls and likeRecordBean. Two processing flags allow
 * only one like or unlike request at a time.
 */
package com.synoria.views.PoiDetailViews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.bean.LikeRecordBean;
import com.synoria.chat.activitys.ShowChatTextActivity;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.utils.TextAutoLinkUtils;
import com.synoria.chat.views.expression.NewExpressionUtil;
import com.synoria.db.LikeOperDb;
import com.synoria.map.JingdianMomentActivity;
import com.synoria.map.Utils;
import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.MomentBean;
import com.synoria.map.logics.MomentUtils;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.synoria.views.CustomUrlTextView;
import com.synoria.views.ShareAppDialog;
import com.facebook.fresco.helper.ImageLoader;
import com.facebook.fresco.helper.listener.IResult;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles the top action bar and the bottom bar by view id. Paired fields follow a
 * naming rule: the name without a trailing s is the action-bar control and the name with it is the
 * bottom-bar copy (likeImg/likeImgs, showLikeText/showLikeTexts, loadingProgress/loadingProgresss,
 * shareView/shareViews, navView/navViews).
 */
public class ExperienceTopView extends LinearLayout implements View.OnClickListener{
	private TextView city;
	/**
	 * onLoadAvatar is called from fillView with the author's id. onAdressCallback is called from
	 * the ADDR_CODE case with the resolved address.
	 */
	public interface MomentCallback{
		void onLoadAvatar(long userId);
		void onAdressCallback(CharSequence address);
	}
	
	
	private CircleImageView userAvatarImg;
	private TextView userNameTv;
	private View actionbarLayout;
	private TextView readText;
	private View photoView;
	private ImageView likeImg,likeImgs;
	private TextView viewNumberTexts;
	private ImageView shareImgages;
	private TextView showLikeText,showLikeTexts;
	private View loadingProgresss,loadingProgress;
	private CustomUrlTextView momentTitle,content;
	private View shareViews;
	private View navViews;
	private View navView;

	private TextView score_tv;


	private TextView addressTextView;
	private TextView dis_tv;
	private View re_detail_vedeo;
	private LinearLayout search_nearby_layouts;

	private LayoutInflater mInflater;
	private InfoBarItem mInfoItem;
	/**
	 * Message codes for mHandler: ADD_SHARE_NUMBER comes from clickShare, CLICK_LIKE from
	 * likeClick, ADDR_CODE from fillAddress, GET_ADDRESS from the share tap in onClick, and
	 * DISLIKE_EXPERIENCE from dislikeExperience().
	 */
	private final int ADD_SHARE_NUMBER = 1;
	private final int CLICK_LIKE = 4;
	private final int ADDR_CODE = 5;
	private final int GET_ADDRESS=6;
	private final int DISLIKE_EXPERIENCE = 10;
	/**
	 * Created without a Looper argument, so it runs on the looper of the thread that builds this
	 * view. Every background result passes through here before any view is touched.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case ADDR_CODE:
				// A null lookup result leaves both address labels unchanged and skips the
				// callback.
				if(msg.obj!=null){
					addressTextView.setText(msg.obj.toString());
					city.setText(msg.obj.toString());
					if(momentCallback!=null){
					    momentCallback.onAdressCallback(msg.obj.toString());
					}
				}
				break;
			case ADD_SHARE_NUMBER:
				clickShareBack((String)msg.obj);
				break;
				case DISLIKE_EXPERIENCE:
					dislikeExperience((String)msg.obj);
					break;
			case CLICK_LIKE:
				clickLikeBack((String)msg.obj);
				break;
				// Copies the share item built in onClick into the fields that initDialog's
				// listener reads when a button is tapped. userName becomes the formatted share
				// title holding the author name shown in userNameTv. shareUrl is the first
				// attachment's thumbnail; it stays null when the moment has no attachments, which
				// selects the bundled-icon branch later. webUrl is keyed by the item's snapShotId,
				// which holds the moment id.
				case GET_ADDRESS:
					shareItem = (InfoBarItem)msg.obj;
					userName = Tools.formateString(R.string.sShareMomentLinkText, new Object[]{""+userNameTv.getText()});
					shareContent = shareItem.m_strSimpleName;
					shareUrl = shareItem.photoString;
					shareItem.nickName = userNameTv.getText().toString();
					webUrl = "http://www.moments.example/moment.html?i="+shareItem.snapShotId+"&t=2";
					initDialog();
					break;
			default:
				break;
			}
			
		};
	};
	private Context mContext;
	private MomentBean momentBean;
	/**
	 * Map centre read once at construction; fillView measures the moment's distance from this
	 * point.
	 */
	private float centerx;
	private float centery;
	/**
	 * True once the moment counts as liked, either from a local like record or after a successful
	 * like. onClick uses it to choose between like and unlike.
	 */
	boolean isClickLike=false;
	private MomentCallback momentCallback;
	private DetailViewCallBack detailCallBack;
	/**
	 * initView must run before fillView, because fillView writes into the inflated views. The map
	 * centre must be read before fillView as well, since the distance uses it. With a null bean,
	 * filling waits for getExpSuccess.
	 */
	public ExperienceTopView(Context context,InfoBarItem item, MomentBean m_MomentBean)
	{
		super(context);
		mContext = context;
		mInfoItem = item;
		momentBean = m_MomentBean;
		initView();
		MPoint MapCenter = CTopWnd.GetPosition();
		centerx = MapCenter.x;
		centery = MapCenter.y;
		if(momentBean !=null){
			fillView();
		}

	}


	/**
	 * Unlike the three-argument constructor, these two only call super: they neither inflate the
	 * layout nor read the map centre.
	 */
	public ExperienceTopView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ExperienceTopView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Binds the bottom-bar controls and the shared labels; the action-bar like controls are bound
	 * later, in fillActionBar. The title and the read-count row start hidden, and the title is
	 * shown again only when fillExperienceContent splits off a first line. photoView becomes this
	 * layout's only child.
	 */
	public void initView(){
		mInflater = LayoutInflater.from(mContext);
		photoView = mInflater.inflate(com.synoria.worldlist.R.layout.poi_photo_model, null);
        userAvatarImg = (CircleImageView)photoView.findViewById(com.synoria.worldlist.R.id.user_img);
		userNameTv = (TextView)photoView.findViewById(com.synoria.worldlist.R.id.user_name_tv);
		actionbarLayout = photoView.findViewById(com.synoria.worldlist.R.id.actionbarLayout);
		TextView tvNavigation = (TextView) photoView.findViewById(com.synoria.worldlist.R.id.tv_navigation);
		tvNavigation.setVisibility(View.VISIBLE);
		content = (CustomUrlTextView) photoView.findViewById(com.synoria.worldlist.R.id.experience_content);
		momentTitle = (CustomUrlTextView)photoView.findViewById(com.synoria.worldlist.R.id.user_desc);
		momentTitle.setVisibility(View.GONE);
		photoView.findViewById(com.synoria.worldlist.R.id.show_read_layout).setVisibility(View.GONE);
		readText = (TextView)photoView.findViewById(com.synoria.worldlist.R.id.read_value);
		//Bottom like button
		View layoutLikes = photoView.findViewById(com.synoria.worldlist.R.id.layout_likes);
		layoutLikes.setOnClickListener(this);
		layoutLikes.setVisibility(View.VISIBLE);
		likeImgs = (ImageView)photoView.findViewById(com.synoria.worldlist.R.id.ivLikes);
		showLikeTexts = (TextView)photoView.findViewById(com.synoria.worldlist.R.id.tvLikes);
		loadingProgresss = photoView.findViewById(com.synoria.worldlist.R.id.loading_progresss);
		//Bottom view number
		View viewNumberLayouts = photoView.findViewById(com.synoria.worldlist.R.id.view_number_layouts);
		viewNumberLayouts.setVisibility(View.VISIBLE);
		viewNumberTexts = (TextView)photoView.findViewById(com.synoria.worldlist.R.id.view_number_texts);

		score_tv = (TextView)photoView.findViewById(com.synoria.worldlist.R.id.score_tv);
		//Bottom share button
		shareViews = photoView.findViewById(com.synoria.worldlist.R.id.layoutShares);
		shareImgages = (ImageView)photoView.findViewById(com.synoria.worldlist.R.id.ivShares);

		navViews = photoView.findViewById(com.synoria.worldlist.R.id.layout_navigations);
		city=(TextView)photoView.findViewById(com.synoria.worldlist.R.id.city_tv);
		dis_tv = (TextView)photoView.findViewById(com.synoria.worldlist.R.id.dis_tv);
		re_detail_vedeo = photoView.findViewById(com.synoria.worldlist.R.id.re_detail_vedeo);
		search_nearby_layouts = (LinearLayout) photoView.findViewById(com.synoria.worldlist.R.id.search_nearby_layouts);
		search_nearby_layouts.setOnClickListener(this);
		addView(photoView);
	}


	/**
	 * Switches between two header modes. With the action bar shown, the avatar and name are hidden
	 * and the video area and city label appear; hiding the bar reverses all four.
	 */
	public void setActionbarLayoutIsVisible(boolean isVisible){
		actionbarLayout.setVisibility(isVisible?View.VISIBLE: View.GONE);
		if(isVisible){
			userAvatarImg.setVisibility(View.GONE);
			userNameTv.setVisibility(View.GONE);
			re_detail_vedeo.setVisibility(View.VISIBLE);
			city.setVisibility(View.VISIBLE);
		}else{
			userAvatarImg.setVisibility(View.VISIBLE);
			userNameTv.setVisibility(View.VISIBLE);
			re_detail_vedeo.setVisibility(View.GONE);
			city.setVisibility(View.GONE);
		}
	}
	/**
	 * Needs a non-null momentBean. A like count of zero leaves the labels with the layout's own
	 * text. This method also builds likeRecordBean, which both like result paths use afterwards.
	 */
	public void fillActionBar(){
		View likeActionBarView= photoView.findViewById(com.synoria.worldlist.R.id.actionbarLayout);
		View likeLayout = likeActionBarView.findViewById(R.id.layout_like);

		likeLayout.setOnClickListener(this);
		likeLayout.setVisibility(View.VISIBLE);
		likeActionBarView.findViewById(com.synoria.worldlist.R.id.search_nearby_layout).setVisibility(View.VISIBLE);
		likeActionBarView.findViewById(com.synoria.worldlist.R.id.search_nearby_layout).setOnClickListener(this);
		View shareView = photoView.findViewById(com.synoria.worldlist.R.id.layoutShare);

		ImageView shareImage = (ImageView)photoView.findViewById(com.synoria.worldlist.R.id.ivShare);
		likeImg = (ImageView)likeActionBarView.findViewById(com.synoria.worldlist.R.id.ivLike);
		loadingProgress = likeActionBarView.findViewById(com.chad.library.R.id.loading_progress);
		showLikeText= (TextView)likeActionBarView.findViewById(com.synoria.worldlist.R.id.tvLike);
		
		if (momentBean.getLikeNum()!=0) {
			showLikeText.setText(momentBean.getLikeNum()+"");
			showLikeTexts.setText(momentBean.getLikeNum()+"");
		}
		// Raises the view count to at least the like count, so the page never shows more likes
		// than views.
		if (momentBean.getLikeNum()>momentBean.getViewNum()) {
			momentBean.setViewNum(momentBean.getLikeNum());
		}
		DecimalFormat format = new DecimalFormat("##0.0");
		// With no comments the score shows 5. The "##0.0" format keeps one decimal, so 5 becomes
		// "5.0" and 3.96 becomes "4.0".
		float rank=momentBean.getCommentNum()==0?5f:momentBean.getRank();
		String scoreValue = format.format(rank);
		String scoreTxt = (scoreValue + " " + getContext().getString(R.string.sScore));
		Spannable sp=new SpannableString(scoreTxt);
		// The span starts after the number and its space. For "5.0" it starts at index 4, so only
		// the label is drawn at 12dp while the number keeps the default size.
		int start=(scoreValue+" ").length();
		int end=scoreTxt.length();
		sp.setSpan(new AbsoluteSizeSpan(12,true),start,end,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		score_tv.setText(sp);
		// When online, one is added to count the current view. This changes only the displayed
		// text, not momentBean.
		if (Utils.isNetworkConnected()){
			viewNumberTexts.setText(""+(momentBean.getViewNum()+1));
		}else{
			viewNumberTexts.setText(""+(momentBean.getViewNum()));
		}
		navView = photoView.findViewById(com.synoria.worldlist.R.id.layout_navigation);
		// Only moment type 2 can be shared. For other types both share buttons stay visible, but
		// they are not clickable and their icons are swapped.
		if (momentBean.getMomentType()==2) {
			shareView.setVisibility(View.VISIBLE);
			shareView.setClickable(true);
			shareView.setOnClickListener(this);
			shareViews.setVisibility(View.VISIBLE);
			shareViews.setClickable(true);
			shareViews.setOnClickListener(this);
		}
		else{
			shareView.setVisibility(View.VISIBLE);
			shareView.setClickable(false);
			shareViews.setVisibility(View.VISIBLE);
			shareViews.setClickable(false);
			shareImage.setImageResource(R.drawable.preference_not_recommend);
			shareImgages.setImageResource(R.drawable.preference_not_recommend);
		}
		// The key for the local like record is the moment id, the current user id and resource
		// type 8. The same bean is passed to addLikeRecord in clickLikeBack and to
		// deleteLikeRecord on unlike. When no record exists, the liked state is left as it is, not
		// cleared.
		likeRecordBean = new LikeRecordBean();
		likeRecordBean.setPoiId(momentBean.getMomentId());
		likeRecordBean.setUserId(SettingUtil.getInstance().getUserId());
		likeRecordBean.setPoiResourceType(8);
		if (LikeOperDb.getInstance().hasLikeRecord(likeRecordBean)) {
			likeImg.setSelected(true);
			likeImgs.setSelected(true);
			isClickLike=true;
		}
		likeLayout.setOnClickListener(this);
	}

	/**
	 * Refreshes the like labels and liked state from a newer bean, but does not replace the
	 * momentBean field. A count of zero or less shows the plain like text. It needs fillActionBar
	 * to have run first, so that showLikeText and likeImg exist.
	 */
	public void updateLikeAndReadNum(MomentBean momentBean){
		if(momentBean == null){
			return;
		}
		if(momentBean.getLikeNum()>0){
			showLikeText.setText("" + momentBean.getLikeNum());
			showLikeTexts.setText("" + momentBean.getLikeNum());
		}else{
			showLikeText.setText("" +mContext.getString(R.string.sLike));
			showLikeTexts.setText("" +mContext.getString(R.string.sLike));
		}

		likeRecordBean = new LikeRecordBean();
		likeRecordBean.setPoiId(momentBean.getMomentId());
		likeRecordBean.setUserId(SettingUtil.getInstance().getUserId());
		likeRecordBean.setPoiResourceType(8);
		if (LikeOperDb.getInstance().hasLikeRecord(likeRecordBean)) {
			likeImg.setSelected(true);
			likeImgs.setSelected(true);
			isClickLike=true;
		}
	}
	/**
	 * Needs a non-null mInfoItem. The distance string comes from SearchLogic, computed from the
	 * moment's coordinates and the stored map centre. Tapping the avatar opens the author's
	 * contact page.
	 */
	public void fillView()
	{
		Tools.fillUserInfo(mContext, mInfoItem.m_lBoobuzUserId, userNameTv, userAvatarImg, null);

		String dis = SearchLogic.getInstance().getDis((float) mInfoItem.m_fx, (float) mInfoItem.m_fy, centerx, centery);
		dis_tv.setText(dis);

		if (momentCallback != null) {
			momentCallback.onLoadAvatar(mInfoItem.m_lBoobuzUserId);
		}

		userAvatarImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ContactLogic.getInstance().jump2contactInfoPage(mContext, mInfoItem.m_lBoobuzUserId, null, null, 0);
			}
		});
		if (momentBean!=null) {
			fillExperienceContent();
		}
	}
	
	/**
	 * fillActionBar must come before fillAddress, because fillAddress shows the action-bar
	 * navigation button through navView, which fillActionBar binds. The read label shows the
	 * comment count.
	 */
	public void fillExperienceContent(){
		fillActionBar();
		fillAddress();
		readText.setText(""+momentBean.getCommentNum());
		if(TextUtils.isEmpty(momentBean.getContent())){
		    content.setVisibility(View.GONE);
		}else{
		    // a first line within the first 100 chars of a long text becomes the title
		    int desc = momentBean.getContent().indexOf('\n');
		    String descTitle = null;
		    String descContent = null;
		    // Example: 150 characters of content with a newline at index 20 gives a title of
		    // characters 0 to 19 and a trimmed body from index 21. Content of 100 characters or
		    // less, or a newline at index 0 or at 100 or later, keeps the whole trimmed text as
		    // the body.
		    if(momentBean.getContent().length() > 100 && desc > 0 && desc < 100) {
		    	momentTitle.setVisibility(View.VISIBLE);
		    	descTitle = momentBean.getContent().substring(0, desc);
		    	descContent = momentBean.getContent().substring(desc + 1).trim();
		    	momentTitle.setText(descTitle);
		    } else {
		    	descContent = momentBean.getContent().trim();
		    }
		    // The body is converted by NewExpressionUtil before links are added. Both the
		    // long-click handler and the tap that opens ShowChatTextActivity receive the full
		    // untrimmed content, including any title line.
		    SpannableString spannableString = NewExpressionUtil.getText(mContext, descContent);
			content.setText(spannableString);
			TextAutoLinkUtils.addLinks(content);
		    content.setVisibility(View.VISIBLE);
            content.setTextLongClick(momentBean.getContent());

            content.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ShowChatTextActivity.class);
                    intent.putExtra("text", momentBean.getContent());
                    mContext.startActivity(intent);
                }
            });
		}
	}
	/**
	 * Entry point when the moment loads after the view is built. It copies position, author and
	 * address into mInfoItem, creating one if needed, and then fills the view. With a null moment,
	 * fillView still shows the author and distance from the existing item but skips the content.
	 */
	public void getExpSuccess(MomentBean m_Moment) {
		this.momentBean = m_Moment;
		if(mInfoItem==null){
			mInfoItem = new InfoBarItem();
		}
		if(m_Moment!=null){
			mInfoItem.m_fy = m_Moment.getPosY();
			mInfoItem.m_fx = m_Moment.getPosX();
			mInfoItem.m_lBoobuzUserId = m_Moment.getUserId();
			mInfoItem.address = m_Moment.getAddress();
		}
		fillView();
	}

	/**
	 * Both coordinates must be non-zero, otherwise the address row is hidden. The address is
	 * resolved on zorroHandler and comes back as ADDR_CODE. With no stored address text, the
	 * bottom navigation button is hidden while the action-bar one stays visible.
	 */
	public void fillAddress(){
		addressTextView = (TextView)photoView.findViewById(com.synoria.worldlist.R.id.show_user_address);
		if(mInfoItem.m_fx!=0&&mInfoItem.m_fy!=0){
			if(navView!=null){
				navView.setVisibility(View.VISIBLE);
				navView.setOnClickListener(this);
			}
			if(navViews!=null){
				navViews.setVisibility(View.VISIBLE);
				navViews.setOnClickListener(this);
			}
			if(mInfoItem!=null&& TextUtils.isEmpty(mInfoItem.address)){
				navViews.setVisibility(View.GONE);
			}
			CommonApplication.zorroHandler.post(new Runnable() {
				@Override
				public void run() {
					String strAddress = CTopWnd.GetAddressFromDBstrWithPos(mInfoItem.address, (float)mInfoItem.m_fx, (float)mInfoItem.m_fy);
					mHandler.sendMessage(mHandler.obtainMessage(ADDR_CODE,strAddress));
				}
			});
			photoView.findViewById(com.synoria.worldlist.R.id.user_address_view).setVisibility(View.VISIBLE);
		}else{
			photoView.findViewById(com.synoria.worldlist.R.id.user_address_view).setVisibility(View.GONE);
		}
	}
	InfoBarItem shareItem;
	private ShareAppDialog dialog;
	String shareUrl;
	String webUrl;
	String shareContent;
	String userName;
	/**
	 * Each dialog button except cancel ends by calling clickShare, which reports one share to the
	 * server.
	 */
	private void initDialog() {
		dialog = new  ShareAppDialog(mContext, true);
		dialog.show();
		dialog.setAppShareDialogClickListener(new ShareAppDialog.AppShareDialogClickListener() {

			@Override
			public void onClick(int id) {
				if (id == com.synoria.worldlist.R.id.share_wx_friend) {
					// Text over 200 characters is cut to its first 199; for example, 250 becomes
					// 199. The field itself is overwritten, so later taps see the shortened text.
					if(shareContent.length()>200){
						shareContent = shareContent.substring(0, 199);
					}
					// With no thumbnail, the bundled icon is scaled to 50x50 and the full-size
					// bitmap is recycled once the copy exists. Otherwise the thumbnail is loaded
					// at 50x50 asynchronously, and the dialog closes only inside that callback.
					// The second argument of wechatShareWeb is 0 for this button and 1 for the
					// next one.
					if (TextUtils.isEmpty(shareUrl)) {
						Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_map_share);
						Bitmap scaledBmp = Bitmap.createScaledBitmap(bmp, 50, 50, true);
						bmp.recycle();
						Tools.wechatShareWeb(mContext, 0, webUrl, userName, 
								shareContent, scaledBmp);
						dialog.dismiss();
					}else{
						ImageLoader.loadImage(mContext, shareUrl, 50, 50, new IResult<Bitmap>() {

							@Override
							public void onResult(Bitmap result) {
								Tools.wechatShareWeb(mContext, 0, webUrl, userName, 
										shareContent, result);
								dialog.dismiss();
							}
						});
					}
				} else if (id == com.synoria.worldlist.R.id.share_wx_moment) {
					if(shareContent.length()>200){
						shareContent = shareContent.substring(0, 199);
					}
					if (TextUtils.isEmpty(shareUrl)) {
						Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_map_share);
						Bitmap scaledBmp = Bitmap.createScaledBitmap(bmp, 50, 50, true);
						bmp.recycle();
						Tools.wechatShareWeb(mContext, 1, webUrl, userName, 
								shareContent, scaledBmp);
						dialog.dismiss();
					}else{
						ImageLoader.loadImage(mContext, shareUrl, 50, 50, new IResult<Bitmap>() {

							@Override
							public void onResult(Bitmap result) {
								Tools.wechatShareWeb(mContext, 1, webUrl, userName, 
										shareContent, result);
								dialog.dismiss();
							}
						});
					}
				} else if (id == com.synoria.worldlist.R.id.more) {
					// Casts mContext to Activity for the title, so this button needs the view to
					// have been built with an Activity context.
					String shareTitle = Tools.formateString(R.string.sShareMomentLinkText, new Object[]{""+userNameTv.getText()})+ " "+webUrl;
					Tools.shareMsg(mContext, ((Activity)mContext).getTitle() + "", "", shareTitle,null);
					dialog.dismiss();
				}else if (id == R.id.cancel) {
					dialog.dismiss();
					return;
				}else if(id == com.synoria.worldlist.R.id.share_buz_friend){
					Tools.sharePoi(mContext, shareItem);
					dialog.dismiss();
				}
				// Reached for every button id except cancel.
				clickShare();
			}
		});
	}

	/**
	 * The callback receives navigation taps as the view id plus mInfoItem.
	 */
	public void setDetailCallBack(DetailViewCallBack detailCallBack){
		this.detailCallBack = detailCallBack;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.layout_like || id == com.synoria.worldlist.R.id.layout_likes) {
			if(!isClickLike){
				likeClick();
			}else{
				dislikeExperience();
			}
		} else if (id == com.synoria.worldlist.R.id.layoutShare || id == com.synoria.worldlist.R.id.layoutShares) {
			if (momentBean!=null) {
				final InfoBarItem item = new InfoBarItem();
				item.poiAddress = momentBean.getCity();
				item.snapShotId = momentBean.getMomentId();
				item.m_fy = momentBean.getPosY();
				item.m_fx = momentBean.getPosX();
				if(TextUtils.isEmpty(momentBean.getContent())){
					item.m_strSimpleName = mContext.getString(R.string.sMoments);
				}else {
					item.m_strSimpleName = momentBean.getContent();
				}
				item.m_OrigPoitype = 174;
				item.momentType = momentBean.getMomentType();
				if(momentBean.getAttachments()!=null && momentBean.getAttachments().size()>0){
					item.photoString = momentBean.getAttachments().get(0).getThumUrl();
				}
				CommonApplication.zorroHandler.post(new Runnable() {
					@Override
					public void run() {
						String strAddr = "";
						if(item.m_fx!=0 && item.m_fy!=0){
							strAddr = CTopWnd.GetAddressFromDBstrWithPos(item.address, (float)item.m_fx, (float)item.m_fy);
						}
						item.poiAddress = strAddr;
						Message msg = mHandler.obtainMessage();
						msg.what = GET_ADDRESS;
						msg.obj = item;
						mHandler.sendMessage(msg);
					}
				});
			}
		} else if (id == com.synoria.worldlist.R.id.search_nearby_layout || id == com.synoria.worldlist.R.id.search_nearby_layouts) {
				if(momentBean!=null){
					Intent intent = new Intent(mContext,JingdianMomentActivity.class);
					intent.putExtra("isRecentFragment", true);
					intent.putExtra("title", mContext.getResources().getString(R.string.sEnterMenuPage2Title));
					intent.putExtra("isMapActivityInto", true);
					mContext.startActivity(intent);
				}
		} else if (id == com.synoria.worldlist.R.id.layout_navigation || id == com.synoria.worldlist.R.id.layout_navigations) {
				if(detailCallBack!=null){
					detailCallBack.onClick(v.getId(),mInfoItem);
				}
		}
	}
	/**
	 * When offline it only shows a toast. Spinners replace both like labels until the result
	 * arrives. Both success and failure post DISLIKE_EXPERIENCE; on failure the posted message
	 * text is parsed as JSON, and text that is not JSON ends in the failure toast. It needs
	 * loadingProgress, which fillActionBar binds.
	 */
	public void dislikeExperience(){
		if(!Utils.isNetworkConnected()){
			Tools.showToast(R.string.sAlertNetError);
			return;
		}
		if(!isLikeProcessing && !isDisLikeProcessing){
			loadingProgress.setVisibility(View.VISIBLE);
			loadingProgresss.setVisibility(View.VISIBLE);
			showLikeText.setVisibility(View.GONE);
			showLikeTexts.setVisibility(View.GONE);
			isDisLikeProcessing = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					HttpServicesImp.getInstance().dislikeMoment(momentBean.getMomentId(),momentBean.getMomentType(),new HttpServicesImp.HttpRequestCallBack2() {
						
						@Override
						public void onSuccess(String result, boolean isLoaclData) {
							mHandler.sendMessage(mHandler.obtainMessage(DISLIKE_EXPERIENCE, result));
						}
						
						@Override
						public void onFailure(HttpException error, String msg) {
							mHandler.sendMessage(mHandler.obtainMessage(DISLIKE_EXPERIENCE,msg));
						}
					});
				}
			}).start();
		}
	}
	
	/**
	 * The flag is cleared before the result is checked, so every failure allows a new request.
	 * Only code 1 counts as unliked.
	 */
	public void dislikeExperience(String result){
		if(loadingProgress!=null){
			loadingProgress.setVisibility(View.GONE);
		}
		if(loadingProgresss!=null){
			loadingProgresss.setVisibility(View.GONE);
		}
		if(showLikeText!=null){
			showLikeText.setVisibility(View.VISIBLE);
		}
		if(showLikeTexts!=null){
			showLikeTexts.setVisibility(View.VISIBLE);
		}
		isDisLikeProcessing = false;
		if(TextUtils.isEmpty(result)){
			Tools.showToast(R.string.sSendFail);
			return;
		}
		try {
			JSONObject jsonObjectRet = new JSONObject(result);
			int code = jsonObjectRet.getInt("code");
			if(code == 1){
				SynoriaApplication.isExperienceChanged = true;
				isClickLike = false;
				if(likeImg!=null){
					likeImg.setSelected(false);
				}
				if(likeImgs!=null){
					likeImgs.setSelected(false);
				}
				// The label is parsed and reduced by one: "3" becomes "2", "1" becomes the plain
				// like text, and "0" is left unchanged. A label that is not a number, such as the
				// like text, makes parsing throw, and the plain like text is set.
				if(showLikeText!=null){
					String likeValueStr = showLikeText.getText().toString();
					try {
						int likeValue = Integer.parseInt(likeValueStr);
						if(likeValue>0){
							likeValue--;
							if(likeValue>0){
								showLikeText.setText(""+likeValue);
							}else{
								showLikeText.setText(mContext.getString(R.string.sLike));
							}
						}
					} catch (Exception e) {
						showLikeText.setText(mContext.getString(R.string.sLike));
					}
				}
				if(showLikeTexts!=null){
					String likeValueStr = showLikeTexts.getText().toString();
					try {
						int likeValue = Integer.parseInt(likeValueStr);
						if(likeValue>0){
							likeValue--;
							if(likeValue>0){
								showLikeTexts.setText(""+likeValue);
							}else{
								showLikeTexts.setText(mContext.getString(R.string.sLike));
							}
						}
					} catch (Exception e) {
						showLikeTexts.setText(mContext.getString(R.string.sLike));
					}
				}
				// The stored count is reduced only while it is positive, so it never goes
				// negative. Deleting the local record stops fillActionBar from marking the moment
				// liked again.
				if(momentBean!=null){
					if(momentBean.getLikeNum()>0){
						int likeValue = momentBean.getLikeNum();
						likeValue--;
						momentBean.setLikeNum(likeValue);
					}
				}
				MomentUtils.updateMomentCacheAndDb(momentBean);
				LikeOperDb.getInstance().deleteLikeRecord(likeRecordBean);
			}else{
				Tools.showToast(R.string.sSendFail);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Tools.showToast(R.string.sSendFail);
		}
	}

	/**
	 * isLikeProcessing is set in likeClick and cleared in clickLikeBack, and isDisLikeProcessing
	 * likewise for unlike. Each request starts only when both flags are false.
	 */
	private boolean isLikeProcessing=false,isDisLikeProcessing=false;
	private LikeRecordBean likeRecordBean;

	/**
	 * A failed request arrives as null and shows the failure toast. On code 1 the new count comes
	 * from the bottom label: the plain like text becomes "1", and "4" becomes "5". Both labels get
	 * the new value.
	 */
	private void clickLikeBack(String result){
		isLikeProcessing = false;
		loadingProgress.setVisibility(View.GONE);
		loadingProgresss.setVisibility(View.GONE);
		showLikeText.setVisibility(View.VISIBLE);
		showLikeTexts.setVisibility(View.VISIBLE);
		if(result==null){
			Tools.showToast(R.string.sSendFail);
			return;
		}
		try {
			JSONObject object = new JSONObject(result);
			int code = object.getInt("code");
			if(code==1){
				likeImg.setSelected(true);
				likeImgs.setSelected(true);
				isClickLike = true;
				String textStrs = showLikeTexts.getText().toString();
				if (textStrs.equals(mContext.getString(R.string.sLike))) {
					showLikeText.setText("1");
					showLikeTexts.setText("1");
				} else {
					int i=Integer.parseInt(textStrs)+1;
					showLikeText.setText(i + "");
					showLikeTexts.setText(i + "");
				}
				// The bean's count is raised by one and saved to cache and database, and the local
				// like record is added so that later loads show the liked state.
				if(momentBean!=null){
				int i=momentBean.getLikeNum()+1;
				momentBean.setLikeNum(i);
				}
				MomentUtils.updateMomentCacheAndDb(momentBean);
				LikeOperDb.getInstance().addLikeRecord(likeRecordBean);
				SynoriaApplication.isExperienceChanged = true;
			}else{
				Tools.showToast(R.string.sSendFail);
			}
		} catch (Exception e) {
			Tools.showToast(R.string.sSendFail);
			e.printStackTrace();
		}
	}

	/**
	 * Checks the network and the moment before starting. Unlike dislikeExperience, it null-checks
	 * the spinners and labels. A failure posts CLICK_LIKE with null, which clickLikeBack treats as
	 * a failed send.
	 */
	private void likeClick() {
		if(!Utils.isNetworkConnected()){
			Tools.showToast(R.string.sAlertNetError);
			return;
		}
		if(momentBean==null){
			return;
		}
		if(!isLikeProcessing && !isDisLikeProcessing){
			if(loadingProgress!=null){
				loadingProgress.setVisibility(View.VISIBLE);
			}
			if(loadingProgresss!=null){
				loadingProgresss.setVisibility(View.VISIBLE);
			}
			if(showLikeText!=null){
				showLikeText.setVisibility(View.GONE);
			}
			if(showLikeTexts!=null){
				showLikeTexts.setVisibility(View.GONE);
			}
			isLikeProcessing = true;
			new Thread(){
				public void run() {
					super.run();
					HttpServicesImp.getInstance().likeMoment(momentBean.getMomentId(),momentBean.getMomentType(),new HttpServicesImp.HttpRequestCallBack2() {
						@Override
						public void onSuccess(String result, boolean isLoaclData) {
							mHandler.sendMessage(mHandler.obtainMessage(CLICK_LIKE,result));
						}
						
						@Override
						public void onFailure(HttpException error, String msg) {
							mHandler.sendMessage(mHandler.obtainMessage(CLICK_LIKE, null));
						}
					});
					
				}
			}.start();
		}
	}
	/**
	 * A failure is ignored; a success is passed to clickShareBack through ADD_SHARE_NUMBER.
	 */
	private void clickShare(){
		HttpServicesImp.getInstance().addShareNum(1,momentBean.getMomentId(),momentBean.getMomentType(), 0, new HttpServicesImp.HttpRequestCallBack2() {
			
			@Override
			public void onSuccess(String result, boolean isLoaclData) {
				mHandler.sendMessage(mHandler.obtainMessage(ADD_SHARE_NUMBER, result));
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}
	
	/**
	 * On code 1 only the in-memory share count of momentBean goes up by one; nothing is displayed
	 * or saved here. A result that is not valid JSON is printed and ignored.
	 */
	private void clickShareBack(String str){
		if(str==null)return;
		try {
			JSONObject jsonObject = new JSONObject(str);
			int code = jsonObject.getInt("code");
			if(code==1 && momentBean!=null){
				int i = momentBean.getShareNum();
				i++;
				momentBean.setShareNum(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The three-argument constructor may already have run fillView, so onLoadAvatar may have
	 * passed. The address result arrives later through mHandler and reads this field at that time.
	 */
	public void setMomentCallback(MomentCallback momentCallback) {
		this.momentCallback = momentCallback;
	}
}
