/*
 * Backs a RecyclerView list of OnlineBatchFavoriteBean rows that mixes history, favorite and
 * nearby-place entries, all inflated from one row layout. getItemViewType maps each bean's
 * view-type string to a holder: HistoryHolderView for history and placeNearby rows,
 * FavoriteHolderView for favorites. Each holder's fillView fills its row and wires the click,
 * long-click and route handlers. A row tap is dispatched on the global
 * SynoriaApplication.currState, so the same tap can open the map, add a route point, trip stop or
 * common address, send a chat location, or post an EventBus event. Deletions and renames write
 * through OnlineRecordLogic, then shrink mList and refresh through the wrapper set with
 * setParentAdapter and the optional flush callback.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.adapters.HeardAndFootWrapper;
import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.bean.CommUseAddrBean;
import com.synoria.chat.bean.SelectPosBean;
import com.synoria.chat.utils.ChatUtils;
import com.synoria.map.MapActivity;
import com.synoria.map.bean.CenterMapBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.RouteBean;
import com.synoria.map.bean.TripDetailBean;
import com.synoria.map.fragments.OnlineFavoriteFragment;
import com.synoria.map.logics.CommonUseAddrLogic;
import com.synoria.map.logics.MapCenterLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.OwnPlaceLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.RouteLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.map.logics.TripLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.OnlineRecordDbUtils;
import com.synoria.utils.OnlineRecordLogic;
import com.synoria.utils.OnlineRecordTools;
import com.synoria.utils.Tools;
import com.synoria.views.DelDialog;
import com.synoria.views.PersonalInfoDialog;
import com.synoria.views.RenameDelDialog;
import com.lidroid.xutils.BitmapUtils;
import com.login.R;
import com.dorlanor.bean.OnlineBatchFavoriteBean;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The map center and the day/night flag are captured once in the constructor, so distances and
 * default icons reflect that moment and do not follow later map moves.
 */
public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private HeardAndFootWrapper heardAndFootWrapper;
	/**
	 * View-type codes returned by getItemViewType and switched on in onCreateViewHolder and
	 * onBindViewHolder. They must stay distinct, and HISTORY must stay 1 because unknown types
	 * fall back to the literal 1.
	 */
	private  final int HISTORY = 1;
	private  final int FAVORITE = 2;
	private  final int PLACE_NEARBY = 3;
	private Context mContext;
	private List<OnlineBatchFavoriteBean> mList;
	private LayoutInflater mInflater;
	/**
	 * Chooses between the day and night default favorite icons in both holders. It is read once
	 * from DateUtils.isDayNight when the adapter is built.
	 */
	private boolean isDayNight;
	/**
	 * Reference point for every distance label, taken from CTopWnd.GetPosition in the constructor.
	 * It is in the same units as the beans' mercator coordinates, since both are passed to
	 * SearchLogic.getDis.
	 */
	private float centerx;
	private float centery;
	private String roomJid;
	private BitmapUtils bitmapUtils;
	private int displayCount;
	/**
	 * Optional listener that remove and removeAllOfType notify after each list change. If it is
	 * null, only the wrapper is refreshed.
	 */
	private OnlineFavoriteFragment.IFlushCallBack flushCallBack;

	public interface OnItemClickListener {
		void onItemClick(View view, int position , Object data);
	}

	public void setFlushCallBack(OnlineFavoriteFragment.IFlushCallBack flushCallBack) {
		this.flushCallBack = flushCallBack;
	}

	/**
	 * The context is cast to Activity here and in several click branches, so it must be an
	 * Activity. The highlight color falls back to 0xFF0000FF when the theme lacks the attribute,
	 * and the TypedArray is recycled right after that single read.
	 */
	public HistoryAdapter(Context context, String roomJid){
		this.mContext = context;
		this.mList = mList;
		this.mInflater = LayoutInflater.from(context);
		MPoint point = CTopWnd.GetPosition();
		centerx = point.x;
		centery = point.y;
		this.roomJid = roomJid;
		isDayNight = DateUtils.isDayNight();
		TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
		highColor = typedArray.getColor(R.styleable.myView_search_highlight_color, 0xFF0000FF);
		typedArray.recycle();
	}

	/**
	 * Refreshes through the HeardAndFootWrapper rather than this adapter, so setParentAdapter must
	 * have been called before the first setData, remove or removeAllOfType.
	 */
	public void setData(List<OnlineBatchFavoriteBean> list){
		this.mList = list;
		heardAndFootWrapper.notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		bitmapUtils = new BitmapUtils(mContext);
		bitmapUtils.configDefaultLoadingImage(R.drawable.poiphoto_loading_s);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.poiphoto_loading_s);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		View view;
		switch (viewType){
			case HISTORY:
				view = mInflater.inflate(com.synoria.worldlist.R.layout.favorite_list_item, parent, false);
				return new HistoryHolderView(view);
			case FAVORITE:
				view = mInflater.inflate(com.synoria.worldlist.R.layout.favorite_list_item, parent, false);
				return new FavoriteHolderView(view);
			case PLACE_NEARBY:
				view = mInflater.inflate(com.synoria.worldlist.R.layout.favorite_list_item, parent, false);
				return new HistoryHolderView(view);
		}
		return null;
	}

	@Override
	public int getItemViewType(int position) {
		String viewType = mList.get(position).getViewType();
		if (viewType.equals("history")){
			return HISTORY;
		}else if (viewType.equals("favorite")){
			return FAVORITE;
		}else if (viewType.equals("placeNearby")){
			return PLACE_NEARBY;
		}
		return 1;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		Debuglog.i("getVIew", "position=" + position);

		// The holder is cast from the same type code that onCreateViewHolder used. A position's
		// view type and its holder class therefore always agree, as long as the bean's view type
		// has not changed since the holder was created.
		switch (getItemViewType(position)){
			case HISTORY:
				((HistoryHolderView)holder).fillView(mList.get(position), position);
				break;
			case FAVORITE:
				((FavoriteHolderView)holder).fillView(mList.get(position), position);
				break;
			case PLACE_NEARBY:
				((HistoryHolderView)holder).fillView(mList.get(position), position);
				break;
		}

		// Only the first row gets the history_item_first background. Because rows are recycled,
		// every other row must be reset explicitly, or a reused view would keep the first-row
		// background.
		if (position == 0){
			holder.itemView.setBackgroundResource(com.synoria.worldlist.R.drawable.history_item_first);
		}else {
			holder.itemView.setBackgroundResource(com.synoria.worldlist.R.drawable.history_item_not_first);
		}
	}

	@Override
	public int getItemCount() {
		// Reports zero rows until setData supplies a list, so binding is never attempted on a null
		// mList.
		return mList == null ? 0 : mList.size();
	}

	/**
	 * Row holder for history and nearby-place entries. Besides name, address and distance, it
	 * shows the record time, but only for history rows.
	 */
	class HistoryHolderView extends RecyclerView.ViewHolder implements Serializable{
		ImageView leftImg;
		TextView nameView;
		TextView disValueView;
		TextView recordValue;
		TextView favAddress;
		LinearLayout linearlayoutRoute;
		View itemView;
		View favoriteItem;
		
		public HistoryHolderView(View convertView) {
			super(convertView);
			itemView = convertView;
			favoriteItem = convertView.findViewById(com.synoria.worldlist.R.id.favorite_item);
			leftImg = (ImageView) convertView.findViewById(R.id.left_image);
			nameView = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.fav_name);
			disValueView = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.distance_value);
			recordValue = (TextView)convertView.findViewById(com.synoria.worldlist.R.id.record_time);
			favAddress = (TextView)convertView.findViewById(com.synoria.worldlist.R.id.fav_address);
			linearlayoutRoute = (LinearLayout)convertView.findViewById(com.synoria.worldlist.R.id.linearlayout_route);
		}
		
		public void fillView(final OnlineBatchFavoriteBean bean, final int position){
			// The position is stored as the image tag, presumably so asynchronous image loading
			// can check which row the view belongs to when it completes.
			leftImg.setTag(position);
			String favName = bean.getName();
			// A null or empty name is replaced with the empty string, but only when the bean has
			// an address. Without an address, the name is used as returned.
			if (!TextUtils.isEmpty(bean.getAddressName())){
				if (TextUtils.isEmpty(favName)){
					favName = "";
				}
			}
			if ("history".equals(bean.getViewType())){
				recordValue.setVisibility(View.VISIBLE);
				// createTime is divided by 1000 before Tools.getShowTimeString formats it, so a
				// stored 5000 is passed as 5. Rows other than history hide the time view
				// completely.
				recordValue.setText(" - "+ Tools.getShowTimeString(mContext, bean.getCreateTime()/1000));
			}else{
				recordValue.setVisibility(View.GONE);
			}
			// getSyscState returns an empty suffix for every state, so the name shows with no
			// appended status text.
			String syscState = getSyscState(bean.getUploadState());
			// With a non-empty highKey, the name is built by Tools.highLightStr in highColor.
			// Otherwise the plain name is used. The address is set the same way in both branches.
			if (!TextUtils.isEmpty(highKey)){
				//高亮显示
				nameView.setText(Tools.highLightStr(favName, highKey, highColor) + syscState);
				favAddress.setText(bean.getAddressName());
			}else{
				nameView.setText(favName + syscState);
				favAddress.setText(bean.getAddressName());
			}
			// The day or night favorite drawable is set first. PoiLogic then receives the view,
			// the shared bitmapUtils and the InfoBarItem made from the bean to place the entry's
			// picture.
			if (isDayNight)
				leftImg.setImageResource(R.drawable.z_favorite);
			else
				leftImg.setImageResource(R.drawable.z_favorite_night);
			final InfoBarItem infoBarItem = OnlineRecordTools.onlineFav2InfoBar(bean, "");
			PoiLogic.getInstance().setPoiListImgPicture2(mContext, bitmapUtils, leftImg, infoBarItem);
			// The distance is measured from the bean's mercator point to the center captured in
			// the constructor. Both coordinates are narrowed to float for getDis.
			String dis = SearchLogic.getInstance().getDis((float)bean.getMercatX(), (float)bean.getMercatY(), centerx, centery);;
	    	disValueView.setText(dis);
			// Only history rows get a long-click delete menu. Favorite rows are handled by
			// FavoriteHolderView, and nearby-place rows get no listener here.
			if(bean.getViewType().equals("history")){
				favoriteItem.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						final DelDialog delDialog = new DelDialog(mContext);
						delDialog.setViewVisible(com.synoria.worldlist.R.id.del_all_view);
						delDialog.setDelText(mContext.getString(R.string.sDeleteRecent));
						// Deleting one entry removes the stored record by id first, then the row
						// at the position captured at bind time. Choosing delete-all closes this
						// dialog and opens a yes/no confirmation, which clears only after Yes.
						delDialog.showDelDialog(bean.getName(), new DelDialog.DelDialogCallback() {
							@Override
							public void onClickBack(int viewId) {
								if (viewId == com.synoria.worldlist.R.id.del_view){
									OnlineRecordLogic.deleteFavoriteById(bean.getId());
									remove(position);
									delDialog.dismiss();
								}else if (viewId == R.id.cancel_view){
									delDialog.dismiss();
								}else if (viewId == com.synoria.worldlist.R.id.del_all_view){
									new AlertDialog.Builder(mContext).setMessage(R.string.sConfirmToDelete).setPositiveButton(R.string.sYes, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// Clears stored history, then drops only the history
											// rows on screen.
											OnlineRecordLogic.deleteAllHistory();
											removeAllOfType("history");
											dialog.dismiss();
										}
									}).setNegativeButton(R.string.sNo, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).create().show();
									delDialog.dismiss();
								}
							}
						});
						// Returning true consumes the long press, so the ordinary click listener
						// on the same view does not also fire.
						return true;
					}
				});
			}
			// The route button sends the prebuilt InfoBarItem to MapLogic for path calculation. It
			// is hidden whenever the app is in any state other than the default.
			linearlayoutRoute.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MapLogic.getInstance().jumpToMapPathCalculation(mContext, infoBarItem);
				}
			});
			if (SynoriaApplication.currState != Constant.STATE_DEFAULT){
				linearlayoutRoute.setVisibility(View.GONE);
			}
			favoriteItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Every tap on a history or nearby row is saved as a history record before the
					// state switch runs, including taps that end in a refusal toast.
					OnlineRecordDbUtils.getInstance().saveHistoryRecord(bean);
					// Each branch depends on the global currState set by the screen that opened
					// this list. The numeric cases follow the labels where given, and a value with
					// no case does nothing beyond the saved record.
					switch(SynoriaApplication.currState)
					{
						case Constant.STATE_DEFAULT:
						{
							// In the default state, any existing map stack is cleared first.
							// MapActivity is then opened in search-result mode with the tapped
							// item and the whole list converted to InfoBarItems, passed through
							// limitBeanMost200 together with the tapped position.
							if(ActivityUtils.isExist2Map())
							{
								ActivityUtils.clearMap2Map();
							}
							Intent intent=new Intent(mContext, MapActivity.class);
							intent.setAction("search_result");
							intent.putExtra("InfoBarItem", OnlineRecordTools.onlineFav2InfoBar(bean,mContext.getString(R.string.sHistory)));
							intent.putExtra("InfoBarList", (Serializable)SearchLogic.getInstance().limitBeanMost200(OnlineRecordTools.onLinefavList2InfoBarList(mList, mContext.getString(R.string.sHistory)), position));
							intent.putExtra("mode", 1);
							intent.putExtra("poiHighLight", 1);
							mContext.startActivity(intent);
							break;
						}
						case 1:	//routeSearch
						{
							// The tapped place becomes a route point with poi id 0, keeping its
							// static name and coordinates. The hosting activity is finished and
							// closeSpecial is called afterward.
							RouteBean routeBean = new RouteBean();
							routeBean.setX((float)bean.getMercatX());
							routeBean.setY((float)bean.getMercatY());
							routeBean.setName(bean.getName());
							routeBean.setPoiId(0);
							routeBean.setStaticName(bean.getPoiStaticName());
							routeBean.setStaticLng(bean.getPoiStaticLng());
							routeBean.setStaticLat(bean.getPoiStaticLat());
							RouteLogic.getInstance().add(routeBean);
							((Activity) mContext).finish();
							ActivityUtils.closeSpecial();
							break;
						}
						case 2: //tourPlanner
						{
							// Only beans whose item type is 1 can join a trip. Any other item type
							// shows a toast and leaves the screen open.
							if(1!=bean.getItemType())
							{
								Tools.showToast(R.string.sCanNotAddTrip);
								break;
							}

							TripDetailBean tripDetail = new TripDetailBean();
							tripDetail.setName(bean.getName());
							tripDetail.setPoiAddress(bean.getAddressName());
							tripDetail.setPointx(bean.getMercatX());
							tripDetail.setPointy(bean.getMercatY());
							tripDetail.setM_OrigPoitype(bean.getPoiType());
							tripDetail.setM_poiRecommendedType(bean.getPoiRecomType());
							tripDetail.setM_poiSponsorType(bean.getPoiSubType());
							tripDetail.setM_nPicId(bean.getMainPhoto());
							tripDetail.setM_sOnlineRelativePath(bean.getOnlinePhotoUrl());
							tripDetail.setM_nStaticLng(bean.getPoiStaticLng());
							tripDetail.setM_nStaticLat(bean.getPoiStaticLat());
							tripDetail.setM_sStaticName(bean.getPoiStaticName());
							tripDetail.setM_sZipFullPath(bean.getOfflinePhotoPath());
							TripLogic.getInstance().addTravel(tripDetail);
							((Activity) mContext).finish();
							ActivityUtils.closeSpecial();
							break;
						}
						case 3:
						{
							// If the POI type is not allowed as a common address, a toast is shown
							// and nothing changes. Otherwise currState is reset to default before
							// the address is added. This branch does not finish the activity
							// itself and only calls closeSpecial.
							if(!Constant.isAllowSetCommAddr(0, bean.getPoiType()))
							{
								Tools.showToast(R.string.sCanNotSetCommAddr);
								break;
							}
							SynoriaApplication.currState = Constant.STATE_DEFAULT;
							CommUseAddrBean commUseAddrBean = new CommUseAddrBean();
							commUseAddrBean.setPointx(bean.getMercatX());
							commUseAddrBean.setPointy(bean.getMercatY());
							commUseAddrBean.setRecordTime(DateUtils.getCurrTime());
							commUseAddrBean.setsPlaceName(bean.getAddressName());
							commUseAddrBean.setM_OrigPoitype(bean.getPoiType());
							commUseAddrBean.setM_poiRecommendedType(bean.getPoiRecomType());
							commUseAddrBean.setM_poiSponsorType(bean.getPoiSubType());
							commUseAddrBean.setSimpleName(bean.getName());
							commUseAddrBean.setM_nStaticLat(bean.getPoiStaticLat());
							commUseAddrBean.setM_nStaticLng(bean.getPoiStaticLng());
							commUseAddrBean.setM_sStaticName(bean.getPoiStaticName());
							commUseAddrBean.setM_nSmallPicId(bean.getMainPhoto());
							commUseAddrBean.setM_sZipFullPath(bean.getOfflinePhotoPath());
							commUseAddrBean.setOnlinePhotoPath(bean.getOnlinePhotoUrl());
							CommonUseAddrLogic.getInstance().add(commUseAddrBean);
							ActivityUtils.closeSpecial();
							break;
						}
						case 4:
						{
							// The POI type is checked with isAllowOwnByUser before the place is
							// sent to OwnPlaceLogic. A refused type only shows a toast.
							if (!Constant.isAllowOwnByUser(0, bean.getPoiType())) {
								Tools.showToast(R.string.sCanNotOwnByUser);
								break;
							}
							InfoBarItem data = OnlineRecordTools.onlineFav2InfoBar(bean, "");
							OwnPlaceLogic.getInstance().notifyChange(data);
							((Activity)mContext).finish();
							ActivityUtils.closeSpecial();
							break;
						}
						case 5: //MapPointSelection
						{
							// The selected position is published as a SelectPosBean on the default
							// EventBus with poi id 0, so any subscriber to that type receives it.
							SelectPosBean selectPos = new SelectPosBean();
							selectPos.setX((float)bean.getMercatX());
							selectPos.setY((float)bean.getMercatY());
							selectPos.setName(bean.getName());
							selectPos.setPoiId(0);
							selectPos.setPoiType(bean.getPoiType());
							EventBus.getDefault().post(selectPos);
							((Activity) mContext).finish();
							ActivityUtils.closeSpecial();
							break;
						}
						case 6:
						{
							// The map is recentered in three ways: through MapCenterLogic, through
							// a change-center event, and by writing the position back to CTopWnd
							// after finishing. This branch does not call closeSpecial.
							MPoint point = new MPoint();
							point.x = (float)bean.getMercatX();
							point.y = (float)bean.getMercatY();
							CenterMapBean centerMapBean = new CenterMapBean();
							centerMapBean.centerMapName = bean.getName();
							centerMapBean.mPoint = point;
							MapCenterLogic.getInstance().notifyChange(centerMapBean);
							Tools.sendChangeMapCenterEvent(point.x, point.y, true);
							((Activity) mContext).finish();
							CTopWnd.SetPosition(point.x, point.y);
							break;
						}
						case 7:
						{
							// For chat sending, this holder builds the item with the adapter's
							// roomJid, whereas FavoriteHolderView passes an empty string in the
							// same case.
							InfoBarItem infoBarItem =  OnlineRecordTools.onlineFav2InfoBar(bean, roomJid);
							ChatUtils.getSendLocationJson(infoBarItem);
							((Activity) mContext).finish();
							ActivityUtils.closeSpecial();
							break;
						}
						case 8:
						{
							((Activity) mContext).finish();
							ActivityUtils.closeSpecial();
							InfoBarItem infoBarItem =  OnlineRecordTools.onlineFav2InfoBar(bean, "");
							EventBus.getDefault().post(infoBarItem);
							break;
						}
						case 10:{
							// Only the bare mercator point is posted, as an MPoint event.
							EventBus.getDefault().post(new MPoint((float)bean.getMercatX(), (float)bean.getMercatY()));
							((Activity)mContext).finish();
							ActivityUtils.closeSpecial();
							break;
						}
					}
				}
			});
		}
	}

	/**
	 * Row holder for favorites. It has no record-time view, uses PoiLogic.setPoiIcon for its
	 * image, opens path calculation directly from the route button, and offers rename as well as
	 * delete on long press.
	 */
	class FavoriteHolderView extends RecyclerView.ViewHolder implements Serializable {
		ImageView leftImg;
		TextView nameView;
		TextView disValueView;
		TextView favAddress;
		LinearLayout linearlayoutRoute;
		View favoriteItem;
		View itemView;

		public FavoriteHolderView(View convertView) {
			super(convertView);
			itemView = convertView;
			favoriteItem = convertView.findViewById(com.synoria.worldlist.R.id.favorite_item);
			favAddress = (TextView)convertView.findViewById(com.synoria.worldlist.R.id.fav_address);
			leftImg = (ImageView) convertView.findViewById(R.id.left_image);
			linearlayoutRoute = (LinearLayout)convertView.findViewById(com.synoria.worldlist.R.id.linearlayout_route);
			nameView = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.fav_name);
			disValueView = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.distance_value);
		}

		public void fillView(final OnlineBatchFavoriteBean bean, final int position){
			leftImg.setTag(position);
			// The address check on the next line has no effect, so the name is shown as returned
			// by the bean, unlike the history holder's empty-string substitution.
			String favName = bean.getName();
			TextUtils.isEmpty(bean.getAddressName());

			String curState = getSyscState(bean.getUploadState());
			if (!TextUtils.isEmpty(highKey)){
				//高亮显示
				nameView.setText(Tools.highLightStr(favName, highKey, highColor) + curState);
				favAddress.setText(bean.getAddressName());
			}else{
				nameView.setText(favName + curState);
				favAddress.setText(bean.getAddressName());
			}
			if (isDayNight)
				leftImg.setImageResource(R.drawable.z_favorite);
			else
				leftImg.setImageResource(R.drawable.z_favorite_night);
			final InfoBarItem infoBarItem = OnlineRecordTools.onlineFav2InfoBar(bean, "");
			PoiLogic.getInstance().setPoiIcon(mContext, leftImg, infoBarItem, isDayNight);

			String dis = SearchLogic.getInstance().getDis((float)bean.getMercatX(), (float)bean.getMercatY(), centerx, centery);;
			disValueView.setText(dis);
            // Unlike the history row, this route button is never hidden. It always starts
            // MapActivity with isCalPath set and the row's InfoBarItem.
            linearlayoutRoute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, MapActivity.class);
                    intent.putExtra("InfoBarItem", infoBarItem);
                    intent.putExtra("isCalPath", true);
                    mContext.startActivity(intent);
                }
            });
			favoriteItem.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// The dialog goes into the static renameDelDialog field, so the callbacks
					// below act on the most recently opened menu.
					renameDelDialog = new RenameDelDialog(mContext);
					renameDelDialog.showDelDialog(bean.getName(), new RenameDelDialog.RenameDelDialogCallback() {
						@Override
						public void onClickBack(int viewId) {
							if (viewId == com.synoria.worldlist.R.id.rename_view) {
								// The rename dialog is prefilled with the current name, fully
								// selected. A one-shot Timer forces the soft keyboard up after 500
								// ms and then cancels itself, so no timer thread is left running.
								renameDialog = new PersonalInfoDialog(mContext);
								EditText editText = (EditText) renameDialog.findViewById(com.synoria.worldlist.R.id.et);
								editText.setHint("");
								editText.setText(bean.getName());
								editText.selectAll();
								final Timer timer = new Timer();
								timer.schedule(new TimerTask() {
									public void run() {
										InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
										inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
										timer.cancel();
									}
								}, 500);
								renameDelDialog.dismiss();
								String title = mContext.getString(R.string.sRename);
								renameDialog.showDialog(title, new PersonalInfoDialog.RenameCallback() {
									@Override
									public void onClickBack(int viewId, View view) {
										if (viewId == R.id.cancel_view) {
											renameDialog.dismiss();
										} else if (viewId == com.synoria.worldlist.R.id.dialog_ok) {
											// A blank or whitespace-only name shows a toast and
											// keeps the dialog open. A valid name updates the
											// visible text, the bean in mList and the stored
											// favorite by id, in that order.
											if (renameDialog.getText().toString().trim().equals("")) {
												Toast.makeText(mContext, R.string.sAlertContentNotNull, Toast.LENGTH_SHORT).show();
												return;
											}
											nameView.setText(renameDialog.getText());
											bean.setName(renameDialog.getText());
											OnlineRecordLogic.updateFavoriteById(renameDialog.getText(), bean.getId());
											renameDialog.dismiss();
										}
									}
								});
							} else if (viewId == com.synoria.worldlist.R.id.del_view) {
								// Here the row is dropped from the list before the stored favorite
								// is deleted, the reverse of the history holder's order.
								remove(position);
								OnlineRecordLogic.deleteFavoriteById(bean.getId());
								renameDelDialog.dismiss();
							} else if (viewId == com.synoria.worldlist.R.id.del_all_view) {
								new AlertDialog.Builder(mContext).setMessage(R.string.sConfirmToDelete).setPositiveButton(R.string.sYes, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// After Yes, the stored favorites are deleted through
										// deleteFavoriteByUserId with the argument 3. Only rows of
										// type favorite then leave the on-screen list.
										OnlineRecordLogic.deleteFavoriteByUserId(3);
										// Only the favorite rows leave the list.
										removeAllOfType("favorite");
										dialog.dismiss();
									}
								}).setNegativeButton(R.string.sNo, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create().show();
								renameDelDialog.dismiss();
							} else if (viewId == R.id.cancel_view) {
								renameDelDialog.dismiss();
							}
						}
					});
					return true;
				}
			});
			favoriteItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This dispatch matches the history holder's, except that no history record is
					// saved and the default-state map is labelled with the favourite string
					// instead of the history string.
					switch(SynoriaApplication.currState)
					{
						case Constant.STATE_DEFAULT:
						{
							if(ActivityUtils.isExist2Map())
							{
								ActivityUtils.clearMap2Map();
							}
							Intent intent=new Intent(mContext, MapActivity.class);
							intent.setAction("search_result");
							intent.putExtra("InfoBarItem", OnlineRecordTools.onlineFav2InfoBar(bean, mContext.getString(R.string.sFavourite)));
							// The whole mixed list, not just favorites, is converted and passed
							// with the tapped position, so the map receives history and nearby
							// rows too.
							intent.putExtra("InfoBarList", (Serializable)SearchLogic.getInstance().limitBeanMost200(OnlineRecordTools.onLinefavList2InfoBarList(mList, mContext.getString(R.string.sFavourite)), position));
							intent.putExtra("mode", 1);
							intent.putExtra("poiHighLight", 1);
							mContext.startActivity(intent);
							break;
						}
						case 1:	//routeSearch
						{
							RouteBean routeBean = new RouteBean();
							routeBean.setX((float)bean.getMercatX());
							routeBean.setY((float)bean.getMercatY());
							routeBean.setName(bean.getName());
							routeBean.setPoiId(0);
							routeBean.setStaticName(bean.getPoiStaticName());
							routeBean.setStaticLng(bean.getPoiStaticLng());
							routeBean.setStaticLat(bean.getPoiStaticLat());
							RouteLogic.getInstance().add(routeBean);
							((Activity) mContext).finish();
							ActivityUtils.closeSpecial();
							break;
						}
						case 2: //tourPlanner
						{
							// Trips accept only item type 1. Other favorites trigger the toast and
							// the switch ends.
							if(1!=bean.getItemType())
							{
								Tools.showToast(R.string.sCanNotAddTrip);
								break;
							}

							TripDetailBean tripDetail = new TripDetailBean();
							tripDetail.setName(bean.getName());
							tripDetail.setPoiAddress(bean.getAddressName());
							tripDetail.setPointx(bean.getMercatX());
							tripDetail.setPointy(bean.getMercatY());
							tripDetail.setM_OrigPoitype(bean.getPoiType());
							tripDetail.setM_poiRecommendedType(bean.getPoiRecomType());
							tripDetail.setM_poiSponsorType(bean.getPoiSubType());
							tripDetail.setM_nPicId(bean.getMainPhoto());
							tripDetail.setM_sOnlineRelativePath(bean.getOnlinePhotoUrl());
							tripDetail.setM_nStaticLng(bean.getPoiStaticLng());
							tripDetail.setM_nStaticLat(bean.getPoiStaticLat());
							tripDetail.setM_sStaticName(bean.getPoiStaticName());
							tripDetail.setM_sZipFullPath(bean.getOfflinePhotoPath());
							TripLogic.getInstance().addTravel(tripDetail);
							((Activity) mContext).finish();
							ActivityUtils.closeSpecial();
							break;
						}
						case 3:
						{
							// As in the history holder, the POI type gate runs first. currState is
							// reset to default before the common address is stored.
							if(!Constant.isAllowSetCommAddr(0, bean.getPoiType()))
							{
								Tools.showToast(R.string.sCanNotSetCommAddr);
								break;
							}
							SynoriaApplication.currState = Constant.STATE_DEFAULT;
							CommUseAddrBean commUseAddrBean = new CommUseAddrBean();
							commUseAddrBean.setPointx(bean.getMercatX());
							commUseAddrBean.setPointy(bean.getMercatY());
							commUseAddrBean.setRecordTime(DateUtils.getCurrTime());
							commUseAddrBean.setsPlaceName(bean.getAddressName());
							commUseAddrBean.setM_OrigPoitype(bean.getPoiType());
							commUseAddrBean.setM_poiRecommendedType(bean.getPoiRecomType());
							commUseAddrBean.setM_poiSponsorType(bean.getPoiSubType());
							commUseAddrBean.setSimpleName(bean.getName());
							commUseAddrBean.setM_nStaticLat(bean.getPoiStaticLat());
							commUseAddrBean.setM_nStaticLng(bean.getPoiStaticLng());
							commUseAddrBean.setM_sStaticName(bean.getPoiStaticName());
							commUseAddrBean.setM_nSmallPicId(bean.getMainPhoto());
							commUseAddrBean.setM_sZipFullPath(bean.getOfflinePhotoPath());
							commUseAddrBean.setOnlinePhotoPath(bean.getOnlinePhotoUrl());
							CommonUseAddrLogic.getInstance().add(commUseAddrBean);
							ActivityUtils.closeSpecial();
							break;
						}
						case 4:
						{
							if (!Constant.isAllowOwnByUser(0, bean.getPoiType())) {
								Tools.showToast(R.string.sCanNotOwnByUser);
								break;
							}
							InfoBarItem data = OnlineRecordTools.onlineFav2InfoBar(bean, "");
							OwnPlaceLogic.getInstance().notifyChange(data);
							((Activity)mContext).finish();
							ActivityUtils.closeSpecial();
							break;
						}
						case 5: //MapPointSelection
						{
							// The chosen point is posted on EventBus as a SelectPosBean carrying
							// the POI type and poi id 0.
							SelectPosBean selectPos = new SelectPosBean();
							selectPos.setX((float)bean.getMercatX());
							selectPos.setY((float)bean.getMercatY());
							selectPos.setName(bean.getName());
							selectPos.setPoiId(0);
							selectPos.setPoiType(bean.getPoiType());
							EventBus.getDefault().post(selectPos);
							((Activity) mContext).finish();
							ActivityUtils.closeSpecial();
							break;
						}
						case 6:
						{
							// The map center is updated through MapCenterLogic, a change-center
							// event and CTopWnd.SetPosition. The activity is finished without
							// calling closeSpecial.
							MPoint point = new MPoint();
							point.x = (float)bean.getMercatX();
							point.y = (float)bean.getMercatY();
							CenterMapBean centerMapBean = new CenterMapBean();
							centerMapBean.centerMapName = bean.getName();
							centerMapBean.mPoint = point;
							MapCenterLogic.getInstance().notifyChange(centerMapBean);
							Tools.sendChangeMapCenterEvent(point.x, point.y, true);
							((Activity) mContext).finish();
							CTopWnd.SetPosition(point.x, point.y);
							break;
						}
						case 7:
						{
							// Favorites are sent to chat with an empty room id, not the adapter's
							// roomJid.
							InfoBarItem infoBarItem =  OnlineRecordTools.onlineFav2InfoBar(bean, "");
							ChatUtils.getSendLocationJson(infoBarItem);
							((Activity) mContext).finish();
							ActivityUtils.closeSpecial();
							break;
						}
						case 8:
						{
							((Activity) mContext).finish();
							ActivityUtils.closeSpecial();
							InfoBarItem infoBarItem =  OnlineRecordTools.onlineFav2InfoBar(bean, "");
							EventBus.getDefault().post(infoBarItem);
							break;
						}
						case 10:{
							// Only the coordinates are posted, as a new MPoint.
							EventBus.getDefault().post(new MPoint((float)bean.getMercatX(), (float)bean.getMercatY()));
							((Activity)mContext).finish();
							ActivityUtils.closeSpecial();
							break;
						}
					}
				}
			});
		}
	}

	/**
	 * Highlight color read from the theme in the constructor. It defaults to 0xFF0000FF.
	 */
	private int highColor;

	/**
	 * Search text to highlight in row names. A null or empty value shows names unhighlighted.
	 */
	private String highKey;

	/**
	 * This wrapper receives every notifyDataSetChanged call, so it must be set before any data
	 * change reaches this adapter.
	 */
	public void setParentAdapter(HeardAndFootWrapper heardAndFootWrapper){
		this.heardAndFootWrapper = heardAndFootWrapper;
	}

	/**
	 * Static, so every adapter instance and holder shares a single rename dialog. The rename
	 * callbacks read this field back when the user taps a button.
	 */
	public static PersonalInfoDialog renameDialog;

	/**
	 * Static and shared like renameDialog. A long press on any favorite row overwrites it.
	 */
	public static RenameDelDialog renameDelDialog;

	/**
	 * Returns the empty string for every state value, so appending it to a name changes nothing.
	 */
	public String getSyscState(int state){
		return "";
	}

	/**
	 * After removing at i, the index is stepped back so the element that shifted into slot i is
	 * checked next. For example, [history, history, favorite] with history removes index 0,
	 * rechecks index 0, removes it again, and keeps the favorite.
	 */
	private void removeAllOfType(String viewType){
		if (mList != null) {
			for (int i = 0; i < mList.size(); i++) {
				if (viewType.equals(mList.get(i).getViewType())) {
					mList.remove(i);
					i--;
				}
			}
		}
		heardAndFootWrapper.notifyDataSetChanged();
		if (flushCallBack != null){
			flushCallBack.flushContent();
		}
	}

	/**
	 * The position is an index into mList at the time of the call. The wrapper and then the flush
	 * callback are notified after the removal.
	 */
	public void remove(int position){
		mList.remove(position);
		heardAndFootWrapper.notifyDataSetChanged();
		if (flushCallBack != null){
			flushCallBack.flushContent();
		}
	}

}
