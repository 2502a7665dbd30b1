/*
 * Loads one user's discovery entries over HTTP and shows up to five of them as rows in a panel
 * that stays hidden until rows are built. Entries of object type 2 are first enriched with
 * coordinates, a snapshot name and photos from a second request keyed by their ids. Either path
 * then posts INIT_DATA to mHandler, which calls fillPublic and then fillItem for each row. mList
 * is shared by the network callbacks, the row builder and the title click, which hands the whole
 * list to DiscoveryActivity.
 */
package com.synoria.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.chat.adapters.ExperienceRecyclerAdapter;
import com.synoria.chat.utils.TextAutoLinkUtils;
import com.synoria.map.DiscoveryActivity;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.Utils;
import com.synoria.map.bean.BoobuzParamInfo;
import com.synoria.map.bean.BoobuzParameter;
import com.synoria.map.bean.DiscoveryBean;
import com.synoria.map.bean.NewCommentBean;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.bean.PoiGenInfoBean;
import com.synoria.map.bean.PoiOnlineInfoBean;
import com.synoria.map.bean.ProfileBean;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicView extends LinearLayout implements View.OnClickListener {


	private Context mContext;
	private BitmapUtils bitmapUtils;
	/**
	 * Map position read once in initView; type-2 rows measure their distance text from it, so
	 * later map moves do not change what is shown.
	 */
	float centerx,centery;
	/**
	 * Only the two-argument constructor sets this; the XML constructors leave it 0, which makes
	 * getPublic return at once and the panel stay hidden.
	 */
	private long userId;
	private LinearLayout container;
	/**
	 * Null until the first response has a non-empty "info" array, so a title click before then
	 * puts a null list in the intent.
	 */
	private List<DiscoveryBean> mList;
	private final int INIT_DATA = 1;
	public PublicView(Context context,long userId) {
		super(context);
		this.userId = userId;
		initView(context);
	}
	
	/**
	 * Inflation path: userId stays 0, so no request is made.
	 */
	public PublicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	
	public PublicView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	private void initView(Context context){
		this.mContext = context;
		// Hidden from the start; only fillPublic makes the panel visible, so an empty, failed or
		// unparsable load shows nothing.
		setVisibility(View.GONE);
		bitmapUtils = Utils.configBitmapUtil(mContext,bitmapUtils,true,Tools.getPhotoPath(mContext));
		View view = LayoutInflater.from(context).inflate(R.layout.view_boobuz_footprint, null);
		addView(view);
		view.findViewById(R.id.layout_footprint_title).setOnClickListener(this);
		container = (LinearLayout) view.findViewById(R.id.layout_footprint_content);
		((TextView)view.findViewById(com.login.R.id.textview_title)).setText(com.login.R.string.sReviews);
		// The position is captured before getPublic runs, so it is ready when rows compute
		// distances.
		MPoint point = CTopWnd.GetPosition();
		centerx = point.x;
		centery = point.y;
		getPublic();
	}
	
	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.layout_footprint_title) {
			Intent intent = new Intent(mContext, DiscoveryActivity.class);
			intent.putExtra("userId", userId);
			intent.putExtra("list", (Serializable) mList);
			intent.putExtra("isBoobuz",true);
			mContext.startActivity(intent);
		}
		
	}
	

	/**
	 * Runs in two stages. The first response fills mList. Type-2 entries are then looked up in a
	 * second request and merged by id before rendering. Each request logs its failure nowhere and
	 * posts nothing, so the panel remains GONE.
	 */
	private void getPublic(){
		if(userId==0)
			return;
		HttpServicesImp.getInstance().discoverNewFriends(userId,"2,3","1",1,20,new HttpServicesImp.HttpRequestCallBack2() {

			@Override
			public void onSuccess(String json, boolean success) {
				// The photo sequence is reverted before parsing; the second response gets the same
				// treatment.
				json = CTopWnd.RevertJSONPhotoSequence(json);
				
				try {
					
					JSONArray infoArray = new JSONObject(json).optJSONArray("info");
					// A missing or empty "info" array returns without posting INIT_DATA.
					if(infoArray==null||infoArray.length()==0)
						return;
					Gson gson = new Gson();
					Type type = new TypeToken<List<DiscoveryBean>>(){}.getType();
					mList = gson.fromJson(infoArray.toString(), type);
					BoobuzParameter boobuzParameter = new BoobuzParameter();
					boobuzParameter.setUserId(SettingUtil.getInstance().getUserId());
					List<BoobuzParamInfo> idArray = new ArrayList<BoobuzParamInfo>();
					// Collects the ids of type-2 entries only. Type-3 entries need no enrichment
					// because their rows are filled from objId.
					for (int i = 0; i < mList.size(); i++) {
						DiscoveryBean discoveryBean = mList.get(i);
						if(discoveryBean.getObjType() == 2){
							BoobuzParamInfo paramInfo = new BoobuzParamInfo();
							paramInfo.setPoiId(discoveryBean.getObjId());
							paramInfo.setPoiResourceType(2);
							idArray.add(paramInfo);
						}
					}
					// With no type-2 entries there is nothing to look up, so rendering starts
					// straight away.
					if(idArray.size()==0){
						mHandler.sendEmptyMessage(INIT_DATA);
						return;
					}
					boobuzParameter.setIdArray(idArray);
					// Only the id array is serialized; the caller's user id goes to the request as
					// a separate argument.
					String param = gson.toJson(boobuzParameter.getIdArray()).toString();
					HttpServicesImp.getInstance().getOnlinePoiInfoList3(SettingUtil.getInstance().getUserId(),
							param, new HttpServicesImp.HttpRequestCallBack2() {
								@Override
								public void onSuccess(String result, boolean success) {
									// A failed second response posts nothing, so entries already
									// in mList are never shown.
									if(!success)
										return;
									if (!TextUtils.isEmpty(result)) {
										try {
											String log = CTopWnd.RevertJSONPhotoSequence(result);
											// This response is read from the "infor" key, not
											// "info".
											JSONArray jsonArray = new JSONObject(log).optJSONArray("infor");
											if (jsonArray != null && jsonArray.length() > 0) {
												List<PoiOnlineInfoBean> list = new ArrayList<PoiOnlineInfoBean>();
												Gson gson = new Gson();
												Type type = new TypeToken<List<PoiOnlineInfoBean>>() {
												}.getType();
												list = gson.fromJson(jsonArray.toString(), type);
												// Each online record is compared with every entry,
												// so all type-2 entries sharing a poi id get the
												// same data. For example, 3 records against 20
												// entries make 60 comparisons.
												for (int m = 0; m < list.size(); m++) {
													PoiOnlineInfoBean infoBean = list
															.get(m);
													for (int j = 0; j < mList.size(); j++) {
														DiscoveryBean discoveryBean = mList.get(j);
															if ((discoveryBean.getObjType() == 2 && discoveryBean
																	.getObjId() == infoBean.getPoiId())) {
																PoiGenInfoBean gen = infoBean.getGenInfo();
																// Without general info the entry keeps the
																// coordinates it was parsed with.
																if(gen!=null){
																	discoveryBean.setX(gen.getX());
																	discoveryBean.setY(gen.getY());
																}
																ProfileBean prof = infoBean.getProfile();
																if(prof!=null){
																	discoveryBean.setSnapshotName(prof.getContent());
																}
																// Photos are overwritten even when null; fillItem
																// then shows the fallback icon instead of a
																// thumbnail.
																discoveryBean.setPoiPhotos(infoBean.getPhotos());
															}
													}
												}
												mHandler.sendEmptyMessage(INIT_DATA);
											}else if(success){
												mHandler.sendEmptyMessage(INIT_DATA);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

								}

								@Override
								public void onFailure(HttpException error, String msg) {

								}
							});
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		});
	}
	
	/**
	 * Created without an explicit Looper, so it runs on the thread that constructed the view.
	 * Callbacks post here so that row building happens on that thread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==INIT_DATA)
				fillPublic();
		};
	};
	
	/**
	 * Shows min(size, 5) rows; 12 entries give 5 rows, and 3 give 3. Rows are appended to
	 * container without clearing it.
	 */
	private void fillPublic(){
		int count = mList.size()<5?mList.size():5;
		setVisibility(View.VISIBLE);
		for(int i=0;i<count;i++){
			DiscoveryBean bean = mList.get(i);
			fillItem(bean,i);
		}
		
	}
	
	/**
	 * Inflates one row, appends it to container and then configures it by objType. Types other
	 * than 2 and 3 keep the layout defaults apart from time, likes and comment data.
	 */
	private void fillItem(final DiscoveryBean bean,int pos){
		
		View footView  = View.inflate(mContext,R.layout.item_list_discovery_general, null);
		CircleImageView imageAvart = (CircleImageView) footView.findViewById(R.id.imageview_avart);
		TextView textOwner = (TextView) footView.findViewById(com.login.R.id.textview_owner);
		TextView textDis = (TextView) footView.findViewById(com.login.R.id.textview_distance);
		View layoutInfo = footView.findViewById(R.id.layout_info);
		TextView textTime = (TextView) footView.findViewById(com.login.R.id.textview_time);
		final TextView textAdress = (TextView) footView.findViewById(R.id.textview_address);
		TextView avisTv = (TextView) footView.findViewById(R.id.avis_tv);
		TextView likeTv = (TextView) footView.findViewById(R.id.like_tv);
		final RecyclerView experienceRecyclerView = (RecyclerView) footView.findViewById(R.id.experience_recycler);
		RatingBar ratingBar = (RatingBar) footView.findViewById(R.id.rating_bar);//rating_bar
		CustomUrlTextView tvExpContent = (CustomUrlTextView) footView.findViewById(R.id.footprint_content);//footprint_content
		tvExpContent.setMovementMethod();
		tvExpContent.setMaxLines(2);
		tvExpContent.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        View dividerView = footView.findViewById(R.id.item_divider);
        dividerView.setVisibility(View.GONE);
		ImageView imageNormal = (ImageView) footView.findViewById(R.id.imageview_normal);
		final View layoutWatch = footView.findViewById(R.id.layout_watch);
		TextView title = (TextView) footView.findViewById(R.id.item_title);
		title.setVisibility(View.GONE);
        final RecyclerView topRecyclerView = (RecyclerView) footView.findViewById(R.id.experience_recycler_top);
		container.addView(footView);
		avisTv.setVisibility(View.GONE);
		textAdress.setTag(pos);
		// Kept INVISIBLE rather than GONE, so it still takes up space in the row.
		layoutWatch.setVisibility(View.INVISIBLE);
		
		tvExpContent.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Content clicks are forwarded to layoutInfo, so every clickable part of the row
				// navigates the same way.
				layoutInfo.performClick();
			}
			
		});
		tvExpContent.setText("");
        // Divides by 1000, so a value in milliseconds becomes seconds; for example 5000 becomes 5.
        textTime.setText(Tools.getChatShowTimeStr(mContext, bean.getCreateTimeUTC()/1000));
		tvExpContent.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				layoutInfo.performClick();
			}
		});
		likeTv.setText("");
		// The top photo strip is always given an empty adapter and hidden.
		fillRecycleView(null, topRecyclerView);
		switch (bean.getObjType()) {
		case 2:
			textAdress.setVisibility(View.INVISIBLE);
			title.setText(com.login.R.string.sMoments);
			imageNormal.setVisibility(View.VISIBLE);
			imageAvart.setVisibility(View.GONE);
			textDis.setText("");
			title.setText(com.login.R.string.sMoments);	
			
			// Without photos, a drawable id is looked up through Tools; an id of 0 leaves the
			// image unset.
			if(bean.getPoiPhotos()==null){
				int type = Tools.getPoiTypeImgId(mContext.getResources(), 174, mContext.getPackageName(), 1);
				if(type!=0&&mContext.getResources().getDrawable(type)!=null)
					imageNormal.setImageDrawable(mContext.getResources().getDrawable(type));
			}else{
					try {
						// Only the first photo's thumbnail is shown; an empty list throws here and
						// the exception is swallowed.
						bitmapUtils.display(imageNormal, bean.getPoiPhotos().get(0).getThumUrl());
					} catch (Exception e) {
					}
					// An address is cached on the bean. Otherwise it is resolved on zorroHandler's
					// thread, stored back on the bean and set on the UI thread, which requires
					// mContext to be an Activity.
					if(bean.getAddress()!=null){
						textAdress.setVisibility(View.VISIBLE);
						textAdress.setText(bean.getAddress());
					}else{
						CommonApplication.zorroHandler.post(new Runnable() {
							
							@Override
							public void run() {
								final String address  = CTopWnd.GetAddressByPosition(bean.getX(), bean.getY());
								bean.setAddress(address);
								((Activity)mContext).runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										textAdress.setText(address);
										
									}
								});
								
							}
						});
					}
				// Distance from the captured center, computed only when the entry has photos.
				textDis.setText(SearchLogic.getInstance().getDis(bean.getX(), bean.getY(), centerx, centery));
			}
			// An empty snapshot name falls back to the Moments string.
			if(TextUtils.isEmpty(bean.getSnapshotName()))
				textOwner.setText(com.login.R.string.sMoments);
			else
				textOwner.setText(bean.getSnapshotName());
			break;
		case 3:
			textAdress.setVisibility(View.GONE);
			textAdress.setText("");
			textAdress.setVisibility(View.GONE);
			imageNormal.setVisibility(View.GONE);
			imageAvart.setVisibility(View.VISIBLE);
			title.setText(com.login.R.string.sBoobuz);	
			// The avatar and owner name are filled from objId as a user id.
			Tools.fillUserInfo(mContext, bean.getObjId(), textOwner, imageAvart, null);
			textDis.setText("");
			break;
		}
		
		// Type 2 opens the snapshot page. Type 3 opens the user page, but only when the stored
		// user id is not -1; otherwise it shows a login toast.
		layoutInfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(bean.getObjType()==2)
					Tools.jump2SnapshotPage(mContext, bean.getObjId(), bean.getObjType(), bean.getX(), bean.getY(), bean.getSnapshotName(), bean.getPoiPhotos()!=null);
				else if(bean.getObjType()==3){
					if(SettingUtil.getInstance().getUserId() == -1){
						Tools.showToast(com.login.R.string.sFriendLogin);
						return;
					}
					Tools.jump2BoobuzPage(mContext, bean.getObjId(), true);
				}
			}
		});
		imageAvart.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					layoutInfo.performClick();
				}
			});
		imageNormal.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					layoutInfo.performClick();
				}
			});
		
		// Without a comment, both photo strips are hidden and the row returns early, leaving
		// rating and likes at their layout and blank values.
		final NewCommentBean tip = bean.getComment();
		if(tip==null){
			fillRecycleView(null, experienceRecyclerView);
			fillRecycleView(null, topRecyclerView);
			return;
		}
        if(tip.getRank() == 0f){
            ratingBar.setRating(tip.getRank());
        } else {
            ratingBar.setRating(tip.getRank());
        }

        if(!TextUtils.isEmpty(tip.getContent())){
            tvExpContent.setVisibility(View.VISIBLE);
            tvExpContent.setText(tip.getContent());
            // Links are applied after setText, because they work on the text already set.
            TextAutoLinkUtils.addLinks(tvExpContent);
        }else {
            tvExpContent.setVisibility(View.GONE);
        }

        // Same setup as fillRecycleView, except that the preview intent here carries no "title"
        // extra.
        if(tip.getPhotos()==null||tip.getPhotos().size()==0){
            CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            ExperienceRecyclerAdapter adapter = new ExperienceRecyclerAdapter(null,mContext);
            experienceRecyclerView.setLayoutManager(layoutManager);
            experienceRecyclerView.setAdapter(adapter);
            experienceRecyclerView.setHasFixedSize(true);
            experienceRecyclerView.setVisibility(View.GONE);
        }else{
            final List<PhotoInfo> photos = tip.getPhotos();
            CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            ExperienceRecyclerAdapter adapter = new ExperienceRecyclerAdapter(photos,mContext);
            experienceRecyclerView.setLayoutManager(layoutManager);
            experienceRecyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new ExperienceRecyclerAdapter.ExpOnItemClickListener() {

                @Override
                public void onItemClick(int position) {
                    Intent  intent = new Intent(mContext,ImgPreviewActivity.class);
                    intent.putExtra("clickPos",position);
                    intent.putExtra("linePictures", (Serializable) photos);
                    mContext.startActivity(intent);
                }

            });
            experienceRecyclerView.setVisibility(View.VISIBLE);
        }
        // Concatenated with "" so the int is shown as text rather than taken as a resource id.
        likeTv.setText(""+tip.getLikeNum());
	}
	

    /**
     * A null or empty list gets an empty adapter and hides the strip. Otherwise it gets a
     * horizontal adapter whose item click opens ImgPreviewActivity at the clicked position with
     * the full list and a title.
     */
    private void fillRecycleView(final List<PhotoInfo> photoInfo, RecyclerView recycleview){
        if(photoInfo == null || photoInfo.size() == 0){
            CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            ExperienceRecyclerAdapter adapter = new ExperienceRecyclerAdapter(null,mContext);
            recycleview.setLayoutManager(layoutManager);
            recycleview.setAdapter(adapter);
            recycleview.setHasFixedSize(true);
            recycleview.setVisibility(View.GONE);
        }else{
            CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            ExperienceRecyclerAdapter adapter = new ExperienceRecyclerAdapter(photoInfo,mContext);
            recycleview.setLayoutManager(layoutManager);
            recycleview.setAdapter(adapter);
            adapter.setOnItemClickListener(new ExperienceRecyclerAdapter.ExpOnItemClickListener() {

                @Override
                public void onItemClick(int position) {
                    Intent  intent = new Intent(mContext,ImgPreviewActivity.class);
                    intent.putExtra("clickPos",position);
                    intent.putExtra("linePictures", (Serializable) photoInfo);
                    intent.putExtra("title",mContext.getString(com.login.R.string.sExperienceDetail));
                    mContext.startActivity(intent);
                }

            });
            recycleview.setVisibility(View.VISIBLE);
        }
    }
	
}
