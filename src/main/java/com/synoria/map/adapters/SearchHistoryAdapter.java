/*
 * Backs a search list that mixes two kinds of rows: saved address-history records and nearby
 * search results, chosen per item by its runtime class. Each kind has its own layout and holder,
 * and the holder's fillView binds the text, icon and click handlers. When an item carries a small
 * picture id, the bitmap is decoded from a zip on a pool thread and posted to mHandler, which
 * applies it only if the image view is still tagged with the row's position. Clicking a history
 * record dispatches on its category, and clicking a nearby result opens it with the list given to
 * setNearbyPlaceData.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.beans.BaseSearchItem;
import com.common.jnibean.MPoint;
import com.common.jnibean.SearchResultItem;
import com.synoria.CTopWnd;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.chat.bean.SelectPosBean;
import com.synoria.chat.utils.ChatUtils;
import com.synoria.db.shareSDDB.OperSDDb;
import com.synoria.map.bean.AdressHistoryRecordBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.PoiFragmentLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.ImageLoadZipUtils;
import com.synoria.utils.Tools;
import com.synoria.views.DelDialog;
import com.synoria.worldlist.R;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter{
    /**
     * Must equal the number of distinct values getItemViewType returns (0 and 1), because ListView
     * keeps a separate recycle pool for each type.
     */
    private final int TYPE_COUNT = 2;
    private final int TYPE_HISTORY = 0;
    private final int TYPE_NEARBY_PLACE = 1;
    /**
     * Message codes for mHandler: one opens a clicked history item, the other two deliver a
     * decoded bitmap for a nearby row or a history row.
     */
    private final int CLICK_ITEM_EVENT = 1;
    private final int GET_NEARBY_IMGE = 2;
    private final int GET_HISTORY_IMGE = 3;
	/**
	 * True selects the plain and day icons; false selects the night icon and the "_w" variants of
	 * POI images, except for sponsor types.
	 */
	private boolean isDayNight;
	/**
	 * Converted and passed along when a nearby row is clicked; it is set only through
	 * setNearbyPlaceData, not by the constructor.
	 */
	private List<SearchResultItem> nearbyList;
	private EditText searchText;
    private Context mContext;
    private List<BaseSearchItem> mList;
    private LayoutInflater mInflater;
    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the runtime class: AdressHistoryRecordBean is a history row, and any
        // other item is treated as a nearby row, which createNearbyItemView casts to
        // SearchResultItem.
        BaseSearchItem item = (BaseSearchItem) getItem(position);
        if (item instanceof AdressHistoryRecordBean){
            return TYPE_HISTORY;
        }else{
            return TYPE_NEARBY_PLACE;
        }
    }

    public SearchHistoryAdapter(Context mContext, List<BaseSearchItem> mList, EditText searchText, boolean isDayNight) {
        this.mContext = mContext;
        this.mList = mList;
        mInflater = LayoutInflater.from(mContext);
        this.searchText = searchText;
        this.isDayNight = isDayNight;
    }
    /**
     * Keeps the caller's list reference, so later changes to that list show up on the next
     * refresh.
     */
    public void setData(List<BaseSearchItem> mList){
        this.mList = mList;
        notifyDataSetChanged();
    }

	@Override
	public int getCount() {
        return mList==null?0:mList.size();
	}

	@Override
	public Object getItem(int location) {
        // No bounds check; ListView only asks for positions below getCount.
        return mList.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The default branch is never reached, because getItemViewType returns only the two types
		// handled here.
		int viewType = getItemViewType(position);
		View rowView = null;
		switch (viewType) {
		case TYPE_HISTORY:
			rowView = createHistoryItemView(convertView,position);
			break;
		case TYPE_NEARBY_PLACE:
			rowView = createNearbyItemView(convertView,position);
			break;
		default:
			rowView = convertView;
			break;
		}
		return rowView;
	}

	private View createHistoryItemView(View convertView,int position) {
        HistoryHolderView hodler = null;
        // A view without a holder tag is inflated fresh rather than reused.
        if(convertView==null||convertView.getTag()==null){
        	hodler = new HistoryHolderView();
            convertView = mInflater.inflate(R.layout.search_history_item, null);
            hodler.historyItem = convertView.findViewById(R.id.history_item);
            hodler.leftImg = (ImageView) convertView.findViewById(R.id.left_img);
            hodler.nameView = (TextView) convertView.findViewById(R.id.name);
            hodler.recordTimeView = (TextView) convertView.findViewById(R.id.record_time);
            hodler.delImg = convertView.findViewById(R.id.del_img);
            convertView.setTag(hodler);
        }else{
        	hodler = (HistoryHolderView) convertView.getTag();
        }
        // The position tag lets the async image callback tell whether this row still shows the
        // same item when the bitmap arrives.
        hodler.leftImg.setTag(position);
        hodler.fillView((AdressHistoryRecordBean) mList.get(position),position);
		return convertView;
	}
	
	class HistoryHolderView implements Serializable{
		TextView nameView;
		ImageView leftImg;
		TextView recordTimeView;
		View delImg;
		View historyItem;
		public void fillView(final AdressHistoryRecordBean bean,final int position){
			nameView.setText(bean.getsPlaceName());
			if (isDayNight) {
				leftImg.setImageResource(com.login.R.drawable.icon_recent);
			}else{
				leftImg.setImageResource(com.login.R.drawable.icon_recent_night);
			}
			// The delete icon stays hidden; deletion is offered through the long-press dialog
			// instead.
			delImg.setVisibility(View.GONE);
			int eItemCategory = bean.getM_eItemCategory();
			// Categories 10 and 4 show only the time. Every other category prefixes the distance
			// from the current map position, giving text like "<distance> - <time>". The record
			// time is divided by 1000 first, so 1500000 becomes 1500.
			if(eItemCategory == 10 || eItemCategory == 4){
				recordTimeView.setText(Tools.getShowTimeString(mContext, bean.getRecordTime()/1000));
			}else{
				MPoint curPos = CTopWnd.GetPosition();
				String dis = SearchLogic.getInstance().getDis((float)bean.getPointx(), (float)bean.getPointy(), curPos.x, curPos.y);
				recordTimeView.setText(dis+" - "+Tools.getShowTimeString(mContext, bean.getRecordTime()/1000));
			}
			
			// Listeners are reset on every bind so that a recycled row acts on the bean it now
			// shows.
			historyItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickHistoryItem(bean);
				}
			});
			
			historyItem.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View arg0) {
                    DelDialog delDialog = new DelDialog(mContext);
                    // Makes the delete-all option visible in the dialog.
                    delDialog.setViewVisible(R.id.del_all_view);
                    delDialog.showDelDialog(bean.getSimpleName(),new DelDialog.DelDialogCallback() {
						
						@Override
						public void onClickBack(int id) {
							// del_view removes only this record, from both the adapter list and
							// the database. cancel_view just closes the dialog, and del_all_view
							// asks for confirmation first.
							if (id == R.id.del_view) {
								remove(bean);
								OperSDDb.getInstance().deleteHistoryRecord(bean);
								delDialog.dismiss();
							}else if (id == com.login.R.id.cancel_view) {
								delDialog.dismiss();
							}else if (id == R.id.del_all_view) {
								AlertDialog alertDialog = new AlertDialog.Builder(mContext)
										.setMessage(com.login.R.string.sConfirmToDelete)
										.setPositiveButton(com.login.R.string.sYes,
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int whichButton) {
														// The database wipe runs on a new thread. The
														// adapter's own list is not touched here.
														new Thread(new Runnable() {
															@Override
															public void run() {
																OperSDDb.getInstance().delAllHistoryRecord();
															}
														}).start();
														dialog.dismiss();
													}
												})
												.setNegativeButton(com.login.R.string.sNo, new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int whichButton) {
														dialog.dismiss();
													}
												}).create();
								alertDialog.show();
								// The delete dialog closes right away, while the confirmation
								// dialog stays open independently.
								delDialog.dismiss();
							}
						}
					});
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    return true;
                }
            });
			
			// A small picture id of 0 means there is no zip image, so the icon is chosen
			// synchronously from the POI types.
			if (bean.getM_nSmallPicId() == 0){
				setPoiIcon(leftImg, bean.getM_poiSponsorType(), bean.getM_OrigPoitype());
			}else{
				// Decoding happens off the UI thread. The message carries the position for the
				// staleness check, and both types so the handler can fall back to setPoiIcon when
				// the bitmap is null.
				ImageLoadZipUtils.getInstance().getThreadPool().execute(new Runnable() {
					@Override
					public void run() {
						Bitmap zipPicByZipPath = Tools.getZipPicByZipPath(bean.getM_nSmallPicId(), bean.getM_sZipFullPath(),((int)mContext.getResources().getDisplayMetrics().density));
						Message message = new Message();
						message.obj = zipPicByZipPath;
						Bundle data = new Bundle();
						message.what = GET_HISTORY_IMGE;
						data.putInt("position",position);
						data.putInt("m_poiType",bean.getM_poiSponsorType());
						data.putInt("origPoiType",bean.getM_OrigPoitype());
						// The holder travels in the bundle so the handler can reach this row's
						// views.
						data.putSerializable("holderview", HistoryHolderView.this);
						message.setData(data);
						mHandler.sendMessage(message);
					}
				});
			}
		}
		
	}
	
    /**
     * Picks an icon name from the sponsor type and the original type. With poitype 0 and
     * OrigPoitype 120 at night, for example, it loads getPoiTypeImgId2(120, "_w"). A positive
     * poitype is first replaced by 3999 when the original type is 3999.
     */
    private void setPoiIcon(ImageView imgView, int poitype, int OrigPoitype){
    	String strImage;
    	if(poitype > 0)
    	{
    		if(OrigPoitype == 3999)
    		{
    			poitype = 3999;
    		}
    		// recommended types show their own icon, the sponsor check still uses poitype
    		int imgType = poitype;
    		if(Constant.IsRecommendedPoiType(OrigPoitype) && OrigPoitype > 0)
    		{
    			imgType = OrigPoitype;
    		}
    		// Sponsor types always use the unsuffixed image, even at night. The sponsor test uses
    		// poitype, while the image uses imgType.
    		if(isDayNight || Constant.isSponsorType(poitype))
    		{
    			strImage = Tools.getPoiTypeImgId2(imgType, "");
    		}
    		else
    		{
    			strImage = Tools.getPoiTypeImgId2(imgType, "_w");
    		}
    		PoiLogic.getInstance().displayPoiBrandPic(mContext, strImage, null, imgView, true);
    	}
    	else
    	{
    		strImage = Tools.getPoiTypeImgId2(OrigPoitype, isDayNight?"":"_w");
    		PoiLogic.getInstance().displayPoiBrandPic(mContext, strImage, null, imgView, true);
    	}
    }

	private View createNearbyItemView(View convertView,int position) {
        NearbyViewHolder holder = null;
        // A convertView is reused only when it carries a holder tag; getItemViewType keeps nearby
        // and history views in separate pools.
        if (convertView != null && convertView.getTag() != null){
            holder = (NearbyViewHolder) convertView.getTag();
        }else{
            holder = new NearbyViewHolder();
            convertView= mInflater.inflate(R.layout.search_result_item,null);
            holder.resultItemView = convertView.findViewById(R.id.result_item);
            holder.result_text = (TextView) convertView.findViewById(R.id.result_text);
            // valueOf("END") resolves to TextUtils.TruncateAt.END, so long result text is cut at
            // the end.
            holder.result_text.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            holder.left_image = (ImageView) convertView.findViewById(com.login.R.id.left_image);
            holder.distanceValue = (TextView) convertView.findViewById(R.id.distance_value);
             
            convertView.setTag(holder);
        }
        holder.fillView((SearchResultItem) mList.get(position),position);
        return convertView;
    }
	
	public class NearbyViewHolder implements Serializable{
        public TextView result_text = null;
        public ImageView left_image = null;
        public TextView distanceValue = null;
        public View resultItemView;
        public void fillView(final SearchResultItem item,final int position){
            // Only category 1 shows the distance. Other categories hide the field explicitly, so a
            // recycled row does not keep the old value.
            if(1 == item.m_eItemCategory){
                distanceValue.setVisibility(View.VISIBLE);
                distanceValue.setText(item.m_strDistance);
            }else{
                distanceValue.setVisibility(View.GONE);
            }
            // mContext must be an Activity here. If the theme lacks the highlight attribute, the
            // colour defaults to opaque blue, 0xff0000ff. The TypedArray is recycled once the
            // colour has been read.
            TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity)mContext);
            int color = typedArray.getColor(R.styleable.myView_search_highlight_color, 0xff0000ff);
            result_text.setText(SearchLogic.getInstance().highLight(item.m_strResultText, item.m_arrHighLightPos, color));
            typedArray.recycle();
            left_image.setTag(position);
            // Without a zip picture, the icon comes from the begin image name. At night,
            // non-sponsor names get "_w" before ".png", so "shop.png" becomes "shop_w.png".
            if(item.m_lSmallPicId==0)
            {
                if(item.m_strBeginImageName!=null && item.m_strBeginImageName.length()>0)
                {
                    if(isDayNight)
                    {
                        PoiLogic.getInstance().displayPoiBrandPic(mContext, Tools.convertPicName(item.m_strBeginImageName), null, left_image, true);
                    }
                    else
                    {
                        String strPicName = item.m_strBeginImageName;
                        if(!Constant.isSponsorType(item.m_poiSponsorType))
                        {
                            strPicName = item.m_strBeginImageName.replace(".png", "_w.png");
                        }
                        PoiLogic.getInstance().displayPoiBrandPic(mContext, Tools.convertPicName(strPicName), null, left_image, true);
                    }
                }
            }
            else
            {
                // Uses the same async path as history rows, but the fallback data is the begin
                // image name rather than the POI types.
                ImageLoadZipUtils.getInstance().getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap zipPicByZipPath = Tools.getZipPicByZipPath(item.m_lSmallPicId, item.m_sZipFullPath,((int)mContext.getResources().getDisplayMetrics().density));
                        Message message = new Message();
                        message.obj = zipPicByZipPath;
                        Bundle data = new Bundle();
                        message.what = GET_NEARBY_IMGE;
                        data.putInt("position",position);
                        data.putInt("m_poiType",item.m_poiSponsorType);
                        data.putString("m_strBeginImageName",item.m_strBeginImageName);
                        data.putSerializable("holderview", NearbyViewHolder.this);
                        message.setData(data);
                        mHandler.sendMessage(message);
                    }
                });
            }
            resultItemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Both the clicked item and the whole nearby list are converted, so the opened
                    // screen receives the full result set along with the selection.
                    InfoBarItem info = PoiLogic.getInstance().searchResult2Inforbar(item,0,"");
                    List<InfoBarItem> list = PoiLogic.getInstance().searchResult2InforbarList(nearbyList, 0, "");
                    SearchLogic.getInstance().clickItemIntentLogic((Activity)mContext, list, info,1,-1);
                }
            });
        }
        
    }
	
    /**
     * Removal goes by equals on the list, followed by a refresh.
     */
    public void remove(AdressHistoryRecordBean item){
        mList.remove(item);
        notifyDataSetChanged();
    }
    public void setNearbyPlaceData(List<SearchResultItem> nearbyList) {
    	this.nearbyList = nearbyList;
	}
    /**
     * Dispatches on the record's category: search text, map jump, posted position, POI list, chat
     * location, brand page, or recentring the map by default.
     */
    private void clickHistoryItem(final AdressHistoryRecordBean bean){
        switch (bean.getM_eItemCategory()) {
        case 1:{
            // A record that contains a house number is put back into the search box as text
            // instead of being opened.
            if(bean.isM_bContainHouseNumber()){
                searchText.setText(bean.getSimpleName());
            }else{
            	JumpToMap(bean);
            }
        }
            break;
        // Category 2 does nothing on click.
        case 2:
            break;
        case 3:
        case 11:
            JumpToMap(bean);
            break;
        case 5:{
            // The chosen position is posted on the default EventBus, and then the hosting activity
            // and special activities are closed.
            SelectPosBean position = new SelectPosBean();
            position.setX((float)bean.getPointx());
            position.setY((float)bean.getPointy());
            position.setName(bean.getSimpleName());
            position.setPoiId(bean.getM_poiId());
            position.setPoiType(bean.getM_OrigPoitype());
            EventBus.getDefault().post(position);
            ((Activity) mContext).finish();
            ActivityUtils.closeSpecial();
            break;
        }
        case 4:
            // Opens the POI list for the record's original POI type.
            PoiFragmentLogic.getInstance().JumpToPoiListPage(mContext,bean.getM_OrigPoitype(),0,0);
            break;
        case 7:
        {

            InfoBarItem infobarItem = new InfoBarItem();
            // With no POI id, the name, type and coordinates are copied so the location can be
            // described without one. Otherwise the id alone is set.
            if (bean.getM_poiId()==0) {
                infobarItem.m_nPoiId = bean.getM_poiId();
                infobarItem.m_OrigPoitype = bean.getM_OrigPoitype();
                infobarItem.m_strSimpleName = bean.getSimpleName();
                infobarItem.m_strResultText = bean.getsPlaceName();
                infobarItem.m_fx = bean.getPointx();
                infobarItem.m_fy = bean.getPointy();
            }else{
                infobarItem.m_nPoiId = bean.getM_poiId();
            }
            ChatUtils.getSendLocationJson(infobarItem);
            ((Activity) mContext).finish();
            ActivityUtils.closeSpecial();
        }
            break;
        case 10:{
            {Debuglog.i("poitype", "7");
                @SuppressWarnings("unused")
                int brandType = bean.getM_brandtype();

                PoiFragmentLogic.getInstance().ClickBrandJump((Activity)mContext, bean.getM_OrigPoitype(),bean.getM_poiRecommendedType(),bean.getM_brandtype(),bean.getsPlaceName());
            }
        }
            break;

        // Any unlisted category just recentres the map on the record's coordinates.
        default:
        	Tools.sendChangeMapCenterEvent((float) bean.getPointx(),
				(float) bean.getPointy(), true);
            break;
        }

    }
    /**
     * Converts the record into an InfoBarItem and resolves its id on zorroHandler. An online item
     * gets the server POI id; otherwise the id is looked up from the static name and coordinates.
     * The record's time is then set to now and saved, and CLICK_ITEM_EVENT hands the item to
     * mHandler.
     */
    private void JumpToMap(final AdressHistoryRecordBean bean) {

        final InfoBarItem infoItem = PoiLogic.getInstance().addrHis2Info(bean);
        infoItem.isClickMapPOI = true;
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                if (infoItem.isLoadOnLineInfo) {
                    infoItem.m_lOnlinePoiId = bean.getM_lServerPoiId();
                } else {
                    StaticPOIInfo staticPOI = new StaticPOIInfo();
                    staticPOI.m_sStaticName = bean.getM_sStaticName();
                    staticPOI.m_nStaticLat = bean.getM_nStaticLat();
                    staticPOI.m_nStaticLng = bean.getM_nStaticLng();
                    infoItem.m_nPoiId = CTopWnd.GetPoiIDByStaticInfo(staticPOI);
                }

                bean.setRecordTime(DateUtils.getCurrTime());
                OperSDDb.getInstance().updateHistoryRecord(bean);

                mHandler.sendMessage(mHandler.obtainMessage(CLICK_ITEM_EVENT, infoItem));
            }
        });
    }
    /**
     * Created without a Looper argument, so it is bound to the thread that constructs the adapter.
     * That thread must be the UI thread for the view updates below.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A clicked history item is opened as a one-element list.
                case CLICK_ITEM_EVENT: {
                    InfoBarItem infoItem = (InfoBarItem) msg.obj;
                    List<InfoBarItem> infoList = new ArrayList<InfoBarItem>();
                    infoList.add(infoItem);
                    SearchLogic.getInstance().clickItemIntentLogic((Activity) mContext, infoList, infoItem,1,-1);
                }
                    break;
                case GET_NEARBY_IMGE:{
                    Bitmap bitmap = (Bitmap) msg.obj;
                    Bundle data = msg.getData();
                    NearbyViewHolder holder = (SearchHistoryAdapter.NearbyViewHolder) data.getSerializable("holderview");
                    // The bitmap is applied only if the image view is still tagged with the
                    // position the load started for. If position 3 was requested but the row was
                    // rebound to position 12, the tag is 12 and the result is dropped.
                    if(holder.left_image.getTag()!=null&&holder.left_image.getTag().equals(data.getInt("position",0))){
                        // If the zip decode returned null, the icon falls back to the begin image
                        // name, using the same day, night and sponsor rules as fillView.
                        if(bitmap == null){
                            int mPoitype=data.getInt("m_poiType");
                            String m_strBeginImageName=data.getString("m_strBeginImageName");
                            if(m_strBeginImageName!=null&&m_strBeginImageName.length()>0){
                                if(isDayNight)
                                {
                                    PoiLogic.getInstance().displayPoiBrandPic(mContext, Tools.convertPicName(m_strBeginImageName), null, holder.left_image, true);
                                }
                                else
                                {
                                    String strPicName = m_strBeginImageName;
                                    if(!Constant.isSponsorType(mPoitype))
                                    {
                                        strPicName = m_strBeginImageName.replace(".png", "_w.png");
                                    }
                                    PoiLogic.getInstance().displayPoiBrandPic(mContext, Tools.convertPicName(strPicName), null, holder.left_image, true);
                                }
                            }
                        }else{
                            holder.left_image.setImageBitmap(bitmap);
                        }
                    }
                }
                    break;
                case GET_HISTORY_IMGE:{
                    Bitmap bitmap = (Bitmap) msg.obj;
                    Bundle data = msg.getData();
                    HistoryHolderView holder = (SearchHistoryAdapter.HistoryHolderView) data.getSerializable("holderview");
                    // The same staleness check as for nearby rows; a null bitmap falls back to
                    // setPoiIcon with the types stored in the bundle.
                    if(holder.leftImg.getTag()!=null&&holder.leftImg.getTag().equals(data.getInt("position",0))){
                        if(bitmap == null){
                            int poitype=data.getInt("m_poiType");
                            int origPoitype = data.getInt("origPoiType");
                            setPoiIcon(holder.leftImg, poitype, origPoitype);
                        }else{
                            holder.leftImg.setImageBitmap(bitmap);
                        }
                    }
                }
                    break;
            }
        }
    };
}
