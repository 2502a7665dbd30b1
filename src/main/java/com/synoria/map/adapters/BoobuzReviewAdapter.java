/*
 * Shows one user's reviews in a RecyclerView, where each data item carries its own view type: 0 is
 * a full review row and 1 to 5 are status rows (loading, no data, load failed, footer, more).
 * onCreateViewHolder inflates a shared container for the status types and a ViewHolder for
 * reviews, and onBindItemHolder hands each position to the matching fill method. A review row
 * shows either a moment (objType 2), with photo, distance and an address looked up off the UI
 * thread, or a profile (objType 3). When the list's owner long-presses a review, it is removed
 * locally, the wrapper from setRecyclerAdapter (or this adapter) is refreshed, the server is asked
 * to delete it, and a DeleteDiscoveryReviewEvent is posted on success.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.synoria.map.bean.DeleteDiscoveryReviewEvent;
import com.synoria.map.bean.DiscoveryBean;
import com.synoria.map.bean.NewCommentBean;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SocketServiceImp;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.synoria.views.CircleImageView;
import com.synoria.views.CustomLayoutManager;
import com.synoria.views.CustomUrlTextView;
import com.synoria.views.GeneralDialog;
import com.synoria.views.RecyclerView.LRecyclerViewAdapter;
import com.synoria.views.RecyclerView.ListBaseAdapter;
import com.synoria.shopplatform.ui.views.RecyclerView.SuperViewHolder;
import com.synoria.worldlist.R;
import com.lidroid.xutils.BitmapUtils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.List;

public class BoobuzReviewAdapter extends ListBaseAdapter<DiscoveryBean> {
	private LayoutInflater mInflater;
	private Context mContext;
	private BitmapUtils bitmapUtils;
	/**
	 * Cursor position read once in the constructor; moment distances are measured from this point
	 * for the whole life of the adapter, not from later cursor moves.
	 */
	private float centerx, centery;
	/**
	 * Each status row adds its child to reviews_container only once (the load-failed row once per
	 * holder, the others once for the life of this adapter), so repeated binds never stack
	 * duplicate children.
	 */
	private boolean isLoadFailed=false;
	private boolean isLoadNoData=false;
	private boolean isLoadMore=false;
	private boolean isFooterLoad=false;
	private boolean isLoadingView=false;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private ClickCallBack clickCallBack;
    /**
     * Owner of the listed reviews. It is compared with the signed-in user to allow deletion, and
     * it is passed on when the full list is opened and in delete events.
     */
    private long userId;
	/**
	 * Until this is called, the reload button does nothing and deletions refresh only this adapter
	 * instead of the wrapper.
	 */
	public  void setRecyclerAdapter(LRecyclerViewAdapter lRecyclerViewAdapter,ClickCallBack clickCallBack){
	    this.lRecyclerViewAdapter=lRecyclerViewAdapter;
	    this.clickCallBack=clickCallBack;
    }
	public BoobuzReviewAdapter(Context context,long userId) {
		super(context);

		mContext = context;
		mInflater=LayoutInflater.from(context);
		bitmapUtils=Utils.configBitmapUtil(context, bitmapUtils, true, Tools.getPhotoPath(context));
		MPoint cursorPoint = CTopWnd.GetPosition();

		centerx = cursorPoint.x;
		centery = cursorPoint.y;
		this.userId=userId;
	}

	@Override
	public int getItemViewType(int position) {
		// The type comes from the item, not the position, so status rows live in mDataList as
		// DiscoveryBean entries whose getViewType is 1 to 5.
		return mDataList.get(position).getViewType();
	}

	@Override
	public SuperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Types 1 to 5 all inflate review_container; their fill methods decide which child goes
		// into its reviews_container. Any other type, 0 included, gets a review ViewHolder.
		switch (viewType) {
		case 1://loading
			View inflate = mInflater.inflate(R.layout.review_container, null);
			return new SuperViewHolder(inflate);

		case 2://no datas
			View inflate2 = mInflater.inflate(R.layout.review_container, null);
			return new SuperViewHolder(inflate2);
		case 3://load failed
			// Only this status type inflates against the parent, which gives its root layout
			// params without attaching it.
			View view=mInflater.inflate(R.layout.review_container,parent,false);
			return new SuperViewHolder(view);
			case 4://footer
				View inflate4 = mInflater.inflate(R.layout.review_container, null);
				return new SuperViewHolder(inflate4);
			case 5://has more data
				View inflate5 = mInflater.inflate(R.layout.review_container, null);
				return new SuperViewHolder(inflate5);
		default:
			View layout= LayoutInflater.from(mContext).inflate(R.layout.item_list_discovery_general, null);
			ViewHolder holder=new ViewHolder(layout);
			return holder;
		}
	}

	@Override
	public void onBindItemHolder(SuperViewHolder holder, int position) {
		// A type outside 0 to 5 still gets a ViewHolder in onCreateViewHolder, but nothing is
		// bound to it here.
		switch (getItemViewType(position)) {
			case 0:
				if (holder instanceof ViewHolder){
					((ViewHolder)holder).fillView(mDataList.get(position),position);
				}
				break;
			case 1:
				fillLoadingView(holder,position);
				break;
			case 2:
				fillNoDataView(holder,position);
				break;
			case 3:
				fillLoadFailed(holder,position);
				break;
			case 4:
				fillFooterView(holder, position);
				break;
			case 5:
				fillLoadMore(holder,position);
				break;
		}
	}
	public void fillLoadFailed(SuperViewHolder holder,int position){
		// The tag lives on the holder's own view, so a second load-failed holder is still filled,
		// while the other status types use adapter-wide flags.
		if (holder.itemView.getTag(R.id.reviews_container)!=null){
			return;
		}
		isLoadFailed=true;
		holder.itemView.setTag(R.id.reviews_container,Boolean.TRUE);
		LinearLayout reviewsContainer= (LinearLayout)holder.getView(R.id.reviews_container);
		View inflate=mInflater.inflate(R.layout.layout_load_fail,null,false);
		// The reload tap reports code 0 to the callback. With no callback set, the tap is ignored.
		inflate.findViewById(R.id.layout_reload).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickCallBack!=null){
					clickCallBack.onCallBack(0);
				}
			}
		});
				reviewsContainer.addView(inflate);
	}
	public void fillNoDataView(SuperViewHolder holder,int position){
		if (isLoadNoData){
			return;
		}
		isLoadNoData=true;
		LinearLayout reviewsContainer= (LinearLayout)holder.getView(R.id.reviews_container);
		// Reuses the footer layout with its divider shown and its text set to the no-more-data
		// string.
		View inflate=mInflater.inflate(R.layout.list_footer_view,null,false);
		TextView moreTv=(TextView) inflate.findViewById(R.id.more_text);
		inflate.findViewById(com.login.R.id.bottom_divider).setVisibility(View.VISIBLE);
		moreTv.setText(mContext.getString(com.login.R.string.sNoMoreData));
		reviewsContainer.addView(inflate);

	}
	public void fillLoadMore(SuperViewHolder holder,int position) {
		if (isLoadMore){
			return;
		}
		isLoadMore=true;
		LinearLayout reviewsContainer= (LinearLayout)holder.getView(R.id.reviews_container);
		View inflate=mInflater.inflate(R.layout.list_footer_view,null,false);
		TextView moreTv=(TextView) inflate.findViewById(R.id.more_text);
		inflate.findViewById(com.login.R.id.bottom_divider).setVisibility(View.VISIBLE);
		moreTv.setText(mContext.getString(com.login.R.string.sClickToGetMore));
		// The tap opens DiscoveryActivity with the owner id, the isBoobuz flag and the current
		// data list as a Serializable extra, so the cast needs getDataList to return a
		// serializable List.
		inflate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext, DiscoveryActivity.class);
				intent.putExtra("userId",userId);
				intent.putExtra("isBoobuz",true);
				intent.putExtra("list",(Serializable)getDataList());
				mContext.startActivity(intent);
			}
		});
		reviewsContainer.addView(inflate);
	}
	public void fillFooterView(SuperViewHolder holder,int position){
		if (isFooterLoad){
			return;
		}
		isFooterLoad=true;
		// Because the root is null, attachToRoot has no effect and the inflated view is returned
		// unattached, ready to be added below.
		View view=mInflater.inflate(com.login.R.layout.footer_view,null,true);
		LinearLayout footerView= (LinearLayout)holder.getView(R.id.reviews_container);
		footerView.addView(view);
	}
	public void fillLoadingView(SuperViewHolder holder,int position){
		if (isLoadingView){
			return;
		}
		isLoadingView=true;
		LinearLayout reviewsContainer= (LinearLayout)holder.getView(R.id.reviews_container);
		// Loading row: the footer layout with its divider shown and more_text left at its layout
		// default.
		View inflate=mInflater.inflate(R.layout.list_footer_view,null,false);
		inflate.findViewById(com.login.R.id.bottom_divider).setVisibility(View.VISIBLE);
		reviewsContainer.addView(inflate);
	}

	@Override
	public int getLayoutId() {
		// Returns 0 because layouts are chosen per view type in onCreateViewHolder, not from one
		// layout id.
		return 0;
	}

	public class ViewHolder extends SuperViewHolder{
		public CircleImageView imageView;
		public TextView owerTv;
		public TextView distanceTv;
		public View infoLayout;
		public TextView timeTv;
		public TextView addressTv;
		public TextView avisTv;
		public TextView likeTv;
		public RecyclerView recyclerView;
		public RatingBar ratingBar;
		public CustomUrlTextView descInfoTv;
		public ImageView poiImage;
		public View watchLayout;
		public TextView titleTv;
		public RecyclerView poiRecyclerView;
		/**
		 * The what code for address lookup results sent to mHandler.
		 */
		private final int ADDR_CODE=1;


		public ViewHolder(View convertView){
			super(convertView);

			imageView = (CircleImageView)convertView.findViewById(R.id.imageview_avart);
			owerTv = (TextView)convertView.findViewById(com.login.R.id.textview_owner);
			distanceTv = (TextView)convertView.findViewById(com.login.R.id.textview_distance);
			infoLayout = convertView.findViewById(R.id.layout_info);
			timeTv = (TextView)convertView.findViewById(com.login.R.id.textview_time);
			addressTv = (TextView)convertView.findViewById(R.id.textview_address);
			avisTv = (TextView) convertView.findViewById(R.id.avis_tv);
			likeTv = (TextView) convertView.findViewById(R.id.like_tv);
			recyclerView = (RecyclerView) convertView.findViewById(R.id.experience_recycler);
			ratingBar = (RatingBar) convertView.findViewById(R.id.rating_bar);
			descInfoTv = (CustomUrlTextView)convertView.findViewById(R.id.footprint_content);
			descInfoTv.setMovementMethod();
			poiImage = (ImageView)convertView.findViewById(R.id.imageview_normal);
			watchLayout = convertView.findViewById(R.id.layout_watch);
			titleTv = (TextView)convertView.findViewById(R.id.item_title);
			poiRecyclerView = (RecyclerView) convertView.findViewById(R.id.experience_recycler_top);
		}
		// shows a looked-up address only if the view still belongs to the same position
		private Handler mHandler = new Handler() {
			// A Handler built with no arguments belongs to the looper of the thread that creates
			// the holder, so this runs there and may touch views.
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
					case ADDR_CODE:
						TextView textView = (TextView) msg.obj;
						Bundle data = msg.getData();
						int pos = msg.arg1;
						String addr = null;
						if (data != null) {
							addr = data.getString("addr");
						}
						if (addr != null && textView != null) {
							// The tag holds the position last bound in fillView. If a lookup for
							// position 3 arrives after the holder has been rebound to position 9,
							// the tag is 9, not 3, and the stale address is dropped.
							int viewpos = (Integer) textView.getTag();
							if (pos == viewpos) {
								textView.setVisibility(View.VISIBLE);
								textView.setText(addr);
							}
						}
						break;
				}
			}
		};
		/**
		 * Recycled holders keep the previous row's state, so fillView blanks the text, likes and
		 * top photo strip first. It then fills fields by objType, wires the click handlers, and
		 * fills the comment parts last.
		 */
		public void fillView(final DiscoveryBean bean, final int position){
			avisTv.setVisibility(View.GONE);
		    // Read back by mHandler to match late address results to this row.
		    addressTv.setTag(position);
			watchLayout.setVisibility(View.INVISIBLE);
			descInfoTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					infoLayout.performClick();
				}
			});
			descInfoTv.setText("");
			// Divided by 1000 to turn the millisecond timestamp into seconds before formatting.
			timeTv.setText(Tools.getChatShowTimeStr(mContext, bean.getCreateTimeUTC()/1000));
			descInfoTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					infoLayout.performClick();
				}
			});
			likeTv.setText("");
			// A null list gives poiRecyclerView an empty adapter and hides it.
			fillRecycleView(null,poiRecyclerView);
			// objType 2 is a moment with place photo and location, and 3 is a user profile. Any
			// other value gets only the shared resets and listeners.
			switch (bean.getObjType()) {
				case 2:
					addressTv.setVisibility(View.INVISIBLE);
					titleTv.setText(com.login.R.string.sMoments);
					poiImage.setVisibility(View.VISIBLE);
					imageView.setVisibility(View.GONE);
					distanceTv.setText("");
					titleTv.setText(com.login.R.string.sMoments);
					if (bean.getPoiPhotos()==null || bean.getPoiPhotos().isEmpty()){
						// With no photos, a POI type icon is looked up in resources. An id of 0
						// means none was found, and the image is left as it was.
						int drawableId = Tools.getPoiTypeImgId(mContext.getResources(),
								174, mContext.getPackageName(), 1);
						if (drawableId!=0) {
							if (mContext.getResources().getDrawable(drawableId)!=null){
								poiImage.setImageDrawable(mContext.getResources().getDrawable(drawableId));
							}
						}
					}else {
						// Exceptions from loading the thumbnail are swallowed so a bad URL or list
						// cannot break binding.
						try {
							bitmapUtils.display(poiImage, bean.getPoiPhotos().get(0).getThumUrl());

						}catch (Exception e){

						}
					}
					// A zero X or Y counts as having no location, so the address is hidden and the
					// distance stays blank.
					if ( bean.getX()!=0&&bean.getY()!=0){
						addressTv.setVisibility(View.GONE);
						String dis=SearchLogic.getInstance().getDis(bean.getX(), bean.getY(), centerx, centery);
						distanceTv.setText(dis);
						if (bean.getAddress() != null) {
							addressTv.setVisibility(View.VISIBLE);
							addressTv.setText(bean.getAddress());
						} else {
							// The lookup runs on zorroHandler's thread. The result is cached in
							// the bean so later binds show it at once, then sent with the position
							// to mHandler to be shown.
							CommonApplication.zorroHandler.post(new Runnable() {
								@Override
								public void run() {
									String addres = CTopWnd.GetAddressByPosition(bean.getX(), bean.getY());
									bean.setAddress(addres);
									android.os.Message msg = mHandler.obtainMessage();
									msg.what = ADDR_CODE;
									msg.obj = addressTv;
									msg.arg1 = position;
									Bundle bd = new Bundle();
									bd.putString("addr", addres);
									msg.setData(bd);
									mHandler.sendMessage(msg);
								}
							});
						}
					}else {
						addressTv.setVisibility(View.GONE);
					}
					
					// An empty snapshot name falls back to the moments label.
					if (TextUtils.isEmpty(bean.getSnapshotName())) {
						owerTv.setText(com.login.R.string.sMoments);
					}
					else{
						owerTv.setText(bean.getSnapshotName());
					}
					break;
				case 3:
					addressTv.setVisibility(View.GONE);
					addressTv.setText("");
					addressTv.setVisibility(View.GONE);
					poiImage.setVisibility(View.GONE);
					imageView.setVisibility(View.VISIBLE);
					titleTv.setText(com.login.R.string.sBoobuz);
					// The owner name and avatar are filled from the object id.
					Tools.fillUserInfo(mContext, bean.getObjId(), owerTv, imageView,  null);
					distanceTv.setText("");
					break;

				default:
					break;
			}
			infoLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A moment opens the snapshot page. A profile opens only for a signed-in user;
					// a user id of -1 means nobody is signed in and only a toast is shown.
					if (bean.getObjType() == 2) {
						// Counts as local whenever the bean has a photo list, even an empty one.
						boolean isLocalSnapShot = bean.getPoiPhotos()!=null?true:false;
						Tools.jump2SnapshotPage(mContext, bean.getObjId(), bean.getObjType(), (double)bean.getX(), (double)bean.getY(), bean.getSnapshotName(), isLocalSnapShot);
					}
					else if (bean.getObjType()==3){
						if (SettingUtil.getInstance().getUserId() == -1)
						{
							Tools.showToast(com.login.R.string.sFriendLogin);
							return;
						}
						Tools.jump2BoobuzPage(mContext, bean.getObjId(), true);
					}
				}
			});
			infoLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Only the list's owner gets the delete dialog. Returning false leaves the
					// long press unconsumed for everyone else.
					if (userId!=SettingUtil.getInstance().getUserId()){
						if (!VersionDef.RELEASE_VERSION){
						}
						return false;
					}
					final GeneralDialog generalDialog = new GeneralDialog(mContext);
					generalDialog.setTitleStr(com.login.R.string.sDeleteReview);

					generalDialog.setCancelStr(com.login.R.string.sCancel);

					generalDialog.setItems(new int[]{com.login.R.string.sDelete}, new GeneralDialog.OnDilagItemClickLister() {
						@Override
						public void onClick(int which) {
							// A which of -1 is the cancel choice, which only closes the dialog.
							if (which == -1) {
								generalDialog.dismiss();
							} else {
								DialogShowLogic.showDialog(mContext, mContext.getString(com.login.R.string.sProcessing), true);
								// Without a comment there is no comment id to delete, so the
								// progress dialog just shown is closed and nothing changes.
								if (bean.getComment()==null){
									generalDialog.dismiss();
									DialogShowLogic.dimissDialog();
									return;
								}
								// The row is removed and the list refreshed before the server
								// answers. The wrapper is notified when set, otherwise this
								// adapter is.
								mDataList.remove(position);
								if (lRecyclerViewAdapter!=null)
								lRecyclerViewAdapter.notifyDataSetChanged();
								else
								BoobuzReviewAdapter.this.notifyDataSetChanged();
								// The server delete is keyed by object type, comment id, object id
								// and POI name and coordinates. On success, the event carries the
								// removed position and owner, with isDiscovery false marking it as
								// coming from this list. On failure, only a toast is shown.
								SocketServiceImp.deleteReview(mContext, bean.getObjType(), bean.getComment().getId(), bean.getObjId(), bean.getPoiName(), bean.getPoiLat(), bean.getPoiLng(), new SocketServiceImp.SendServiceCallBack3() {
									@Override
									public void callback(boolean fromSdk) {
										DialogShowLogic.dimissDialog();
										if (fromSdk) {
											DeleteDiscoveryReviewEvent event=new DeleteDiscoveryReviewEvent();
											event.deletePos=position;
											event.userId=userId;
											event.isDiscovery=false;
											EventBus.getDefault().post(event);
										} else {
											Tools.showToast(com.login.R.string.sFailed);
										}
									}
								});
								generalDialog.dismiss();
							}
						}
					});
					generalDialog.show();
					return true;
				}
			});

			// The avatar and POI image forward their clicks to infoLayout, so every part of the
			// row opens the same page.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					infoLayout.performClick();
				}
			});
			poiImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					infoLayout.performClick();
				}
			});
			// Without a comment, both photo strips are hidden and binding stops. Text and likes
			// keep the blanks set above, and the rating bar is cleared.
			NewCommentBean comment=bean.getComment();
			if (comment==null){
				ratingBar.setRating(0);
				fillRecycleView(null,recyclerView);
				fillRecycleView(null,poiRecyclerView);
				return;
			}
			if (comment.getRank() == 0)
			{
				ratingBar.setRating(comment.getRank());
			}
			else
			{
				ratingBar.setRating(comment.getRank());
			}

			// Non-empty content is shown with links detected; empty content hides the text view.
			if (!TextUtils.isEmpty(comment.getContent()))
			{
				descInfoTv.setVisibility(View.VISIBLE);
				descInfoTv.setText(comment.getContent());
				TextAutoLinkUtils.addLinks(descInfoTv);
			}
			else
			{
				descInfoTv.setVisibility(View.GONE);
			}
			// Photos go into a horizontal strip, and tapping one opens ImgPreviewActivity with the
			// tapped index and the whole list.
			if (comment.getPhotos() != null && comment.getPhotos().size() != 0) {
				final List<PhotoInfo> photos = comment.getPhotos();
				CustomLayoutManager c = new CustomLayoutManager(mContext);
				c.setOrientation(LinearLayoutManager.HORIZONTAL);
				ExperienceRecyclerAdapter itemAdapter = new ExperienceRecyclerAdapter(photos, mContext);
				recyclerView.setLayoutManager(c);
				recyclerView.setAdapter(itemAdapter);
				itemAdapter.setOnItemClickListener(new ExperienceRecyclerAdapter.ExpOnItemClickListener() {
					@Override
					public void onItemClick(int position) {
						Intent imgPreview = new Intent(mContext, ImgPreviewActivity.class);
						imgPreview.putExtra("clickPos", position);
						imgPreview.putExtra("linePictures", (Serializable) photos);
						mContext.startActivity(imgPreview);
					}
				});
				recyclerView.setVisibility(View.VISIBLE);
			}
			else
			{
				// An empty adapter replaces the previous row's adapter so a recycled holder does
				// not show old photos, and the strip is then hidden.
				CustomLayoutManager c = new CustomLayoutManager(mContext);
				c.setOrientation(LinearLayoutManager.HORIZONTAL);
				ExperienceRecyclerAdapter itemAdapter = new ExperienceRecyclerAdapter(null, mContext);
				recyclerView.setLayoutManager(c);
				recyclerView.setAdapter(itemAdapter);
				recyclerView.setHasFixedSize(true);
				recyclerView.setVisibility(View.GONE);
			}
			// The count is turned into a String because setText with an int would treat it as a
			// resource id.
			likeTv.setText(comment.getLikeNum() + "");
		}
		/**
		 * Works like the comment photo strip but adds a preview title. A null or empty list
		 * installs an empty adapter and hides the view.
		 */
		private void fillRecycleView(List<PhotoInfo> photoInfo,RecyclerView view){
			if (photoInfo != null && photoInfo.size()!=0) {
				final List<PhotoInfo> photos = photoInfo;
				CustomLayoutManager c = new CustomLayoutManager(mContext);
				c.setOrientation(LinearLayoutManager.HORIZONTAL);
				ExperienceRecyclerAdapter itemAdapter = new ExperienceRecyclerAdapter(photos, mContext);
				view.setLayoutManager(c);
				view.setAdapter(itemAdapter);
				itemAdapter.setOnItemClickListener(new ExperienceRecyclerAdapter.ExpOnItemClickListener() {
					@Override
					public void onItemClick(int position) {
						Intent imgPreview = new Intent(mContext, ImgPreviewActivity.class);
						imgPreview.putExtra("clickPos", position);
						imgPreview.putExtra("linePictures", (Serializable) photos);
						// Unlike the comment photo strip, this preview gets the experience-detail
						// title.
						imgPreview.putExtra("title", mContext.getString(com.login.R.string.sExperienceDetail));
						mContext.startActivity(imgPreview);
					}
				});
				view.setVisibility(View.VISIBLE);
			}
			else
			{
				CustomLayoutManager c = new CustomLayoutManager(mContext);
				c.setOrientation(LinearLayoutManager.HORIZONTAL);
				ExperienceRecyclerAdapter itemAdapter = new ExperienceRecyclerAdapter(null, mContext);
				view.setLayoutManager(c);
				view.setAdapter(itemAdapter);
				view.setHasFixedSize(true);
				view.setVisibility(View.GONE);
			}
		}
	}

}
