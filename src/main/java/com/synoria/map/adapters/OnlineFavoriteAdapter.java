/*
 * Turns a list of OnlineBatchFavoriteBean records into list rows, picking a history-style or
 * favorite-style holder from each bean's view type string; nearby-place rows reuse the history
 * holder. Each holder fills in the name, the address, an image and the distance from the map
 * position taken at construction. It then wires a route button, a long-press delete or rename
 * menu, and a tap whose effect depends on SynoriaApplication.currState at the moment of the tap.
 * Delete actions call OnlineRecordLogic and edit the in-memory list. The three removal methods end
 * with notifyDataSetChanged and the optional flush callback. getCount builds the BitmapUtils that
 * row binding later hands to PoiLogic.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
 * Backs the online history and favorites list. Each row is bound through a holder whose click does
 * something different depending on SynoriaApplication.currState. The list passed in is kept by
 * reference, so remove and removeAll change the caller's list too.
 */
public class OnlineFavoriteAdapter extends BaseAdapter {
    /**
     * The view type codes start at 1, so getItemViewType never returns 0. getViewTypeCount is
     * derived from the largest code, PLACE_NEARBY, and must stay above every code in use.
     */
    private final int HISTORY = 1;
    private final int FAVORITE = 2;
    private final int PLACE_NEARBY = 3;

    private Context mContext;
    private LayoutInflater mInflater;
    private List<OnlineBatchFavoriteBean> mList;
    /**
     * Static, so this holds the dialog most recently opened by a long press in any instance of
     * this adapter until another long press replaces it.
     */
    public static RenameDelDialog renameDelDialog;
    /**
     * Static like renameDelDialog. It is replaced each time Rename is chosen, and the rename
     * callback reads its text through this field.
     */
    public static PersonalInfoDialog renameDialog;
    private static List<InfoBarItem> otherAppNaviIntentItems = null;
    /**
     * Read once in the constructor. Every row bound afterwards uses this day or night choice for
     * its icon, even if DateUtils.isDayNight would now return something else.
     */
    private boolean isDayNight;
    /**
     * This is the map position taken in the constructor. Both holders measure row distances from
     * this point, so moving the map afterwards does not change the shown distances until a new
     * adapter is built.
     */
    private float centerx, centery;
    /**
     * Rebuilt on every getCount call with a loading image, a failure image and RGB_565 decoding.
     * fillView passes it to PoiLogic, so binding depends on getCount having run first.
     */
    private BitmapUtils bitmapUtils;
    /**
     * A value of zero, which is the initial value, or any negative value means no cap. A positive
     * value limits the rows that getCount reports.
     */
    private int displayCount;
    /**
     * Optional. Each removal method checks it for null before calling flushContent.
     */
    private OnlineFavoriteFragment.IFlushCallBack flushCallBack;
    private String highKey;
    private int highColor;
    /**
     * The Context is cast to Activity here and in the tap handlers, so it must be an Activity. The
     * position, the day or night flag and the highlight colour are all fixed when the adapter is
     * created.
     */
    public OnlineFavoriteAdapter(Context c, List<OnlineBatchFavoriteBean> list) {
        mContext = c;
        mList = list;
        mInflater = LayoutInflater.from(c);
        MPoint zoomMpoint = CTopWnd.GetPosition();
        centerx = zoomMpoint.x;
        centery = zoomMpoint.y;
        isDayNight = DateUtils.isDayNight();
        // The styled attributes are read for the highlight colour, with Color.BLUE as the fallback
        // when the theme has none. They are recycled right after that single read.
        TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity)mContext);
        highColor = typedArray.getColor(R.styleable.myView_search_highlight_color, Color.BLUE);
        typedArray.recycle();
    }
    /**
     * The callback runs after remove, removeAll and removeFavorites. It does not run after
     * setData.
     */
    public void setFlushCallBack(OnlineFavoriteFragment.IFlushCallBack flushCallBack){
        this.flushCallBack = flushCallBack;
    }

    /**
     * Only the reference is replaced. Removals made after this call edit the new list that the
     * caller passed in.
     */
    public void setData(List<OnlineBatchFavoriteBean> list){
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type string maps to a code: "history" gives 1, "favorite" gives 2,
        // "placeNearby" gives 3, and any other string also gives 1. For example, a bean typed
        // "recent" gets the history layout.
        String type = mList.get(position).getViewType();
        if (type.equals("history")) {
            return HISTORY;
        } else if (type.equals("favorite")) {
            return FAVORITE;
        } else if (type.equals("placeNearby")) {
            return PLACE_NEARBY;
        }else {
            return HISTORY;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Returns 4, so the codes 1 to 3 fall inside the range 0 to count-1 that BaseAdapter
        // expects. Adding a code of 4 or more requires raising this value.
        return PLACE_NEARBY + 1;
    }

    @Override
    public int getCount() {
        bitmapUtils = new BitmapUtils(mContext);
        bitmapUtils.configDefaultLoadingImage(R.drawable.poiphoto_loading_s);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.poiphoto_loading_s);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        // A null list counts as zero rows, so no row is bound and no tap handler runs.
        int count = mList == null ? 0 : mList.size();
        // Example: 25 beans with displayCount 10 gives min(25, 10) = 10 rows; 5 beans with
        // displayCount 10 gives 5 rows; displayCount 0 shows all 25.
        if (displayCount > 0)
        {
            return Math.min(count, displayCount);
        }
        return count;
    }

    public void setDisplayCount(int count)
    {
        displayCount = count;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so after a removal every later row's id shifts down by
        // one.
        return position;
    }

    /**
     * Holds the views of a history or nearby-place row. fillView rebinds the text, image and
     * listeners each time getView hands it a row.
     */
    public class HistoryViewHolder {
        View favoriteItem;
        ImageView leftImg;
        TextView nameView;
        TextView disValueView;
        TextView recordValue;
        TextView favAddress;
        LinearLayout linearlayoutRoute;

        /**
         * The position passed in is captured by the delete and tap listeners. notifyDataSetChanged
         * after a removal rebinds the rows, which gives the listeners fresh positions.
         */
        public void fillView(final OnlineBatchFavoriteBean bean, final int position) {
            String showName = bean.getName();
            // A null or empty name is turned into the empty string only when an address exists.
            // The name line then shows nothing, while the address line below it still carries
            // text.
            if (!TextUtils.isEmpty(bean.getAddressName()) && TextUtils.isEmpty(showName)){
                showName = "";
            }

            // Only history beans show a creation-time suffix. The stored time is divided by 1000
            // before formatting, so a stored 5000 is passed as 5. Other view types hide that view.
            if ("history".equals(bean.getViewType())){
                recordValue.setVisibility(View.VISIBLE);
                recordValue.setText(" - " + Tools.getShowTimeString(mContext, bean.getCreateTime()/1000));
            }else {
                recordValue.setVisibility(View.GONE);
            }

            String uploadFlag = getSyscState(bean.getUploadState());
            if (!TextUtils.isEmpty(highKey)){
                nameView.setText(Tools.highLightStr(showName,highKey,highColor) + uploadFlag);
                favAddress.setText(bean.getAddressName());
            }else {
                nameView.setText(showName + uploadFlag);
                favAddress.setText(bean.getAddressName());
            }
            // The day or night favorite icon is set first, and then the same ImageView is passed
            // to setPoiListImgPicture2 for the row's picture.
            if (isDayNight) {
                leftImg.setImageResource(R.drawable.z_favorite);
            } else {
                leftImg.setImageResource(R.drawable.z_favorite_night);
            }

            // The item is converted with an empty label. The route button and the image loader
            // share this one converted item.
            final InfoBarItem infoBarItem = OnlineRecordTools.onlineFav2InfoBar(bean, "");
            PoiLogic.getInstance().setPoiListImgPicture2(mContext, bitmapUtils, leftImg, infoBarItem);
            // Mercator coordinates are narrowed to float to match the float centre captured in the
            // constructor.
            String Distence = SearchLogic.getInstance().getDis((float)bean.getMercatX(), (float)bean.getMercatY(), centerx, centery);
            disValueView.setText(Distence);
            // Only "history" beans get the delete menu. Nearby-place rows share this holder, so
            // the else branch below is needed.
            if (bean.getViewType().equals("history")){
                favoriteItem.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The delete dialog also shows its delete-all option, which on this path
                        // clears history.
                        final DelDialog dialog = new DelDialog(mContext);
                        dialog.setViewVisible(com.synoria.worldlist.R.id.del_all_view);
                        dialog.showDelDialog(bean.getName(), new DelDialog.DelDialogCallback() {
                            @Override
                            public void onClickBack(int clickId) {
                                // A single delete removes the record from storage before dropping
                                // the row at the captured position.
                                if (clickId == com.synoria.worldlist.R.id.del_view){
                                    OnlineRecordLogic.deleteFavoriteById(bean.getId());
                                    remove(position);
                                    dialog.dismiss();
                                }else if (clickId == R.id.cancel_view){
                                    dialog.dismiss();
                                }else if (clickId == com.synoria.worldlist.R.id.del_all_view){
                                    // Delete-all asks for confirmation in a separate AlertDialog.
                                    // On Yes, it clears stored history and then calls removeAll,
                                    // which keeps nearby-place rows and drops every other row.
                                    new AlertDialog.Builder(mContext).setMessage(R.string.sConfirmToDelete)
                                            .setPositiveButton(R.string.sYes, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    OnlineRecordLogic.deleteAllHistory();
                                                    removeAll();
                                                    dialog.dismiss();
                                                }
                                            }).setNegativeButton(R.string.sNo, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                                    // The delete dialog closes as soon as the confirmation is
                                    // shown. Yes and No are then handled only by the AlertDialog.
                                    dialog.dismiss();
                                }
                            }
                        });
                        // Returning true consumes the long press, so lifting the finger does not
                        // deliver the normal click as well.
                        return true;
                    }
                });
            } else {
                // Recycled views keep their listeners. Clearing the long-press listener here stops
                // a nearby-place row from inheriting the delete menu of a history row that used
                // the same view earlier.
                favoriteItem.setOnLongClickListener(null);
            }

            linearlayoutRoute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The route button hands the converted item to MapLogic for path calculation.
                    // The favorite holder does this differently by starting MapActivity itself.
                    MapLogic.getInstance().jumpToMapPathCalculation(mContext, infoBarItem);
                }
            });
            // Outside the default state the route button is hidden. This branch does not set it
            // back to visible.
            if (SynoriaApplication.currState != Constant.STATE_DEFAULT)
            {
                linearlayoutRoute.setVisibility(View.GONE);
            }
            favoriteItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every tap on a history or nearby-place row is saved as a history record
                    // before the state switch. This happens even in states that then only show a
                    // toast.
                    OnlineRecordDbUtils.getInstance().saveHistoryRecord(bean);
                    // The state is read when the tap happens, not when the row was bound. A value
                    // not listed among the cases does nothing beyond the history save above.
                    switch (SynoriaApplication.currState){
                        case Constant.STATE_DEFAULT: // normal: show on map
                            // An existing map-to-map stack is cleared before a new MapActivity is
                            // started, so the search result opens on a fresh map.
                            if (ActivityUtils.isExist2Map()) {
                                ActivityUtils.clearMap2Map();
                            }
                            Intent intent = new Intent(mContext, MapActivity.class);
                            intent.setAction("search_result");
                            InfoBarItem infoBarItem = OnlineRecordTools.onlineFav2InfoBar(bean, mContext.getString(R.string.sHistory));
                            intent.putExtra("InfoBarItem", infoBarItem);
                            // The whole current list is converted with the history label, not just
                            // the visible rows that displayCount allows.
                            List<InfoBarItem> infoBarItemList = OnlineRecordTools.onLinefavList2InfoBarList(mList, mContext.getString(R.string.sHistory));
                            // As on the favorites path, the history list passes through
                            // limitBeanMost200 with the tapped position before it goes into the
                            // intent.
                            infoBarItemList = SearchLogic.getInstance().limitBeanMost200(infoBarItemList, position);
                            intent.putExtra("InfoBarList", (Serializable) infoBarItemList);
                            intent.putExtra("mode", 1);
                            intent.putExtra("poiHighLight", 1);
                            mContext.startActivity(intent);
                            break;
                        case 1: // route point
                            // The point is added as a route stop with poi id 0. The static name
                            // and coordinates are copied from the bean. The screen then finishes.
                            RouteBean routeBean = new RouteBean();
                            routeBean.setX((float)bean.getMercatX());
                            routeBean.setY((float)bean.getMercatY());
                            routeBean.setName(bean.getName());
                            routeBean.setPoiId(0L);
                            routeBean.setStaticName(bean.getPoiStaticName());
                            routeBean.setStaticLng(bean.getPoiStaticLng());
                            routeBean.setStaticLat(bean.getPoiStaticLat());
                            RouteLogic.getInstance().add(routeBean);
                            ((Activity)mContext).finish();
                            ActivityUtils.closeSpecial();
                            break;
                        case 2: // add to trip
                            // Only item type 1 can become a trip stop. Any other type shows a
                            // toast and leaves the screen open.
                            if (1 == bean.getItemType()){
                                TripDetailBean tripDetailBean = new TripDetailBean();
                                tripDetailBean.setName(bean.getName());
                                tripDetailBean.setPoiAddress(bean.getAddressName());
                                tripDetailBean.setPointx(bean.getMercatX());
                                tripDetailBean.setPointy(bean.getMercatY());
                                tripDetailBean.setM_OrigPoitype(bean.getPoiType());
                                tripDetailBean.setM_poiRecommendedType(bean.getPoiRecomType());
                                tripDetailBean.setM_poiSponsorType(bean.getPoiSubType());
                                tripDetailBean.setM_nPicId(bean.getMainPhoto());
                                tripDetailBean.setM_sOnlineRelativePath(bean.getOnlinePhotoUrl());
                                tripDetailBean.setM_nStaticLng(bean.getPoiStaticLng());
                                tripDetailBean.setM_nStaticLat(bean.getPoiStaticLat());
                                tripDetailBean.setM_sStaticName(bean.getPoiStaticName());
                                tripDetailBean.setM_sZipFullPath(bean.getOfflinePhotoPath());
                                TripLogic.getInstance().addTravel(tripDetailBean);
                                ((Activity)mContext).finish();
                                ActivityUtils.closeSpecial();
                            }else {
                                Tools.showToast(R.string.sCanNotAddTrip);
                            }
                            break;
                        // Ownership is checked with poi id 0 and the bean's poi type. If it is
                        // allowed, OwnPlaceLogic is notified with the converted item.
                        case 4: // own place
                            if (Constant.isAllowOwnByUser(0L, bean.getPoiType())){
                                InfoBarItem poiInfo = OnlineRecordTools.onlineFav2InfoBar(bean, "");
                                OwnPlaceLogic.getInstance().notifyChange(poiInfo);
                                ((Activity)mContext).finish();
                                ActivityUtils.closeSpecial();
                            }else {
                                Tools.showToast(R.string.sCanNotOwnByUser);
                            }
                            break;
                        case 5: // choose position
                            // The chosen position is posted on the default EventBus with poi id 0.
                            // A subscriber elsewhere receives it after this screen finishes.
                            SelectPosBean pos = new SelectPosBean();
                            pos.setX((float)bean.getMercatX());
                            pos.setY((float)bean.getMercatY());
                            pos.setName(bean.getName());
                            pos.setPoiId(0L);
                            pos.setPoiType(bean.getPoiType());
                            EventBus.getDefault().post(pos);
                            ((Activity)mContext).finish();
                            ActivityUtils.closeSpecial();
                            break;
                        case 6: // set map center
                            // The map centre change is sent in two ways: to MapCenterLogic as a
                            // named CenterMapBean, and as a change-centre event.
                            // CTopWnd.SetPosition runs after finish(), and unlike the other cases
                            // closeSpecial is not called here.
                            MPoint mPoint = new MPoint();
                            mPoint.x = (float)bean.getMercatX();
                            mPoint.y = (float)bean.getMercatY();
                            CenterMapBean centerMapBean = new CenterMapBean();
                            centerMapBean.centerMapName = bean.getName();
                            centerMapBean.mPoint = mPoint;
                            MapCenterLogic.getInstance().notifyChange(centerMapBean);
                            Tools.sendChangeMapCenterEvent(mPoint.x, mPoint.y, true);
                            ((Activity)mContext).finish();
                            CTopWnd.SetPosition(mPoint.x, mPoint.y);
                            break;
                        case 7: // send location in chat
                            // The converted item, with an empty label, is passed to
                            // ChatUtils.getSendLocationJson, and then the screen closes.
                            ChatUtils.getSendLocationJson(OnlineRecordTools.onlineFav2InfoBar(bean,""));
                            ((Activity)mContext).finish();
                            ActivityUtils.closeSpecial();
                            break;
                        case 3: // common address
                            if(Constant.isAllowSetCommAddr(0L, bean.getPoiType())) {
                                // currState is reset to STATE_DEFAULT before the address is
                                // stored. Later taps therefore behave as plain map taps. This
                                // screen is not finished here; only closeSpecial runs.
                                SynoriaApplication.currState = Constant.STATE_DEFAULT;
                                CommUseAddrBean addr = new CommUseAddrBean();
                                addr.setPointx(bean.getMercatX());
                                addr.setPointy(bean.getMercatY());
                                addr.setRecordTime(DateUtils.getCurrTime());
                                addr.setsPlaceName(bean.getAddressName());
                                addr.setM_OrigPoitype(bean.getPoiType());
                                addr.setM_poiRecommendedType(bean.getPoiRecomType());
                                addr.setM_poiSponsorType(bean.getPoiSubType());
                                addr.setSimpleName(bean.getName());
                                addr.setM_nStaticLat(bean.getPoiStaticLat());
                                addr.setM_nStaticLng(bean.getPoiStaticLng());
                                addr.setM_sStaticName(bean.getPoiStaticName());
                                addr.setM_nSmallPicId(bean.getMainPhoto());
                                addr.setM_sZipFullPath(bean.getOfflinePhotoPath());
                                addr.setOnlinePhotoPath(bean.getOnlinePhotoUrl());
                                CommonUseAddrLogic.getInstance().add(addr);
                                ActivityUtils.closeSpecial();
                            }else {
                                Tools.showToast(R.string.sCanNotSetCommAddr);
                            }
                            break;
                        case 8: // search from map
                            ((Activity)mContext).finish();
                            ActivityUtils.closeSpecial();
                            InfoBarItem searchItem = OnlineRecordTools.onlineFav2InfoBar(bean, "");
                            EventBus.getDefault().post(searchItem);
                            break;
                        case 10: // navigation destination
                            // The destination is posted as a bare MPoint. This is the only case
                            // that checks the Context is an Activity before calling finish().
                            MPoint destPoint = new MPoint((float)bean.getMercatX(), (float)bean.getMercatY());
                            EventBus.getDefault().post(destPoint);
                            if (mContext instanceof Activity){
                                ((Activity)mContext).finish();
                            }
                            ActivityUtils.closeSpecial();
                            break;
                    }
                }
            });
        }
    }

    /**
     * Holds the views of a favorite row. It has no record-time view, and its long press offers
     * rename as well as delete.
     */
    public class FavoriteViewHolder {
        View favoriteItem;
        ImageView leftImg;
        TextView nameView;
        TextView disValueView;
        TextView favAddress;
        LinearLayout linearlayoutRoute;

        /**
         * Unlike the history holder, a null or empty name is shown without any substitution.
         */
        public void fillView(final OnlineBatchFavoriteBean bean, final int position) {
            final String showName = bean.getName();
            String uploadFlag = getSyscState(bean.getUploadState());
            if (!TextUtils.isEmpty(highKey)){
                nameView.setText(Tools.highLightStr(showName,highKey,highColor) + uploadFlag);
                favAddress.setText(bean.getAddressName());
            }else {
                nameView.setText(showName + uploadFlag);
                favAddress.setText(bean.getAddressName());
            }
            if (isDayNight) {
                leftImg.setImageResource(R.drawable.z_favorite);
            } else {
                leftImg.setImageResource(R.drawable.z_favorite_night);
            }

            final InfoBarItem infoBarItem = OnlineRecordTools.onlineFav2InfoBar(bean, "");
            PoiLogic.getInstance().setPoiListImgPicture2(mContext, bitmapUtils, leftImg, infoBarItem);
            String Distence = SearchLogic.getInstance().getDis((float)bean.getMercatX(), (float)bean.getMercatY(), centerx, centery);
            disValueView.setText(Distence);
            linearlayoutRoute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The route button starts MapActivity directly with isCalPath set to true,
                    // instead of going through MapLogic as the history row does.
                    Intent intent = new Intent(mContext, MapActivity.class);
                    intent.putExtra("InfoBarItem", infoBarItem);
                    intent.putExtra("isCalPath", true);
                    mContext.startActivity(intent);
                }
            });
            // The route button is hidden outside the default state, just as it is for history
            // rows.
            if (SynoriaApplication.currState != Constant.STATE_DEFAULT)
            {
                linearlayoutRoute.setVisibility(View.GONE);
            }
            favoriteItem.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A new RenameDelDialog is stored in the static field, so its callback can
                    // reach it to dismiss.
                    renameDelDialog = new RenameDelDialog(mContext);
                    renameDelDialog.showDelDialog(bean.getName(), new RenameDelDialog.RenameDelDialogCallback() {

                        @Override
                        public void onClickBack(int clickId) {
                            if (clickId == com.synoria.worldlist.R.id.rename_view){
                                renameDialog = new PersonalInfoDialog(mContext);
                                // The edit box is prefilled with the current name and fully
                                // selected, so typing replaces the whole name.
                                EditText et = (EditText) renameDialog.findViewById(com.synoria.worldlist.R.id.et);
                                et.setHint("");
                                et.setText(bean.getName());
                                et.selectAll();
                                // After 500 ms a Timer thread toggles the soft keyboard and then
                                // cancels its own Timer, so the thread ends after this single run.
                                final Timer timer = new Timer();
                                TimerTask timerTask = new TimerTask() {

                                    @Override
                                    public void run() {
                                        InputMethodManager inputMethodManager = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                                        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                        timer.cancel();
                                    }
                                };
                                timer.schedule(timerTask, 500);
                                // The menu closes before the rename dialog is shown, so only one
                                // dialog is open at a time.
                                renameDelDialog.dismiss();
                                String title = mContext.getString(R.string.sRename);
                                renameDialog.showDialog(title, new PersonalInfoDialog.RenameCallback() {
                                    @Override
                                    public void onClickBack(int clickId, View view) {
                                        if (clickId == R.id.cancel_view){
                                            renameDialog.dismiss();
                                        }else if (clickId == com.synoria.worldlist.R.id.dialog_ok){
                                            // The name is trimmed before the empty check, so a
                                            // name of only spaces counts as empty and shows a
                                            // toast instead of saving.
                                            String showNameNew = renameDialog.getText().toString().trim();
                                            if (showNameNew.equals("")){
                                                Toast.makeText(mContext, R.string.sAlertContentNotNull, Toast.LENGTH_SHORT).show();
                                            }else {
                                                // On a valid name, the row text, the bean and the
                                                // stored favorite are all updated, so the change
                                                // shows at once without reloading.
                                                nameView.setText(renameDialog.getText());
                                                bean.setName(renameDialog.getText());
                                                OnlineRecordLogic.updateFavoriteById(renameDialog.getText(), bean.getId());
                                                renameDialog.dismiss();
                                            }
                                        }
                                    }
                                });

                            }else if (clickId == com.synoria.worldlist.R.id.del_view){
                                // A single delete drops the row first and then removes the stored
                                // favorite by the bean's id.
                                remove(position);
                                OnlineRecordLogic.deleteFavoriteById(bean.getId());
                                renameDelDialog.dismiss();
                            }else if (clickId == com.synoria.worldlist.R.id.del_all_view){
                                new AlertDialog.Builder(mContext).setMessage(R.string.sConfirmToDelete)
                                        .setPositiveButton(R.string.sYes, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The argument 3 is passed to deleteFavoriteByUserId
                                                // as it stands. removeFavorites then drops only
                                                // the favorite rows from the list.
                                                OnlineRecordLogic.deleteFavoriteByUserId(3);
                                                removeFavorites();
                                                dialog.dismiss();
                                            }
                                        }).setNegativeButton(R.string.sNo, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();

                                // The menu closes once the confirmation appears. Yes and No are
                                // then handled by the AlertDialog alone.
                                renameDelDialog.dismiss();
                            }else if (clickId == R.id.cancel_view){
                                renameDelDialog.dismiss();
                            }
                        }
                    });
                    // The long press is consumed, so no normal click follows it.
                    return true;
                }
            });
            favoriteItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // These are the same state cases as the history tap, but a favorite tap does
                    // not save a history record first.
                    switch (SynoriaApplication.currState){
                        case Constant.STATE_DEFAULT: // normal: show on map
                            if (ActivityUtils.isExist2Map()) {
                                ActivityUtils.clearMap2Map();
                            }
                            Intent intent = new Intent(mContext, MapActivity.class);
                            intent.setAction("search_result");
                            // Here both the single item and the list use the favourite label,
                            // where the history tap uses the history label.
                            InfoBarItem infoBarItem = OnlineRecordTools.onlineFav2InfoBar(bean, mContext.getString(R.string.sFavourite));
                            intent.putExtra("InfoBarItem", infoBarItem);
                            // The favorites list is sent with the favourite label, limited by
                            // limitBeanMost200 around the tapped position as for history.
                            List<InfoBarItem> infoBarItemList = OnlineRecordTools.onLinefavList2InfoBarList(mList, mContext.getString(R.string.sFavourite));
                            infoBarItemList = SearchLogic.getInstance().limitBeanMost200(infoBarItemList, position);
                            intent.putExtra("InfoBarList", (Serializable) infoBarItemList);
                            intent.putExtra("mode", 1);
                            intent.putExtra("poiHighLight", 1);
                            mContext.startActivity(intent);
                            break;
                        case 1: // route point
                            RouteBean routeBean = new RouteBean();
                            routeBean.setX((float)bean.getMercatX());
                            routeBean.setY((float)bean.getMercatY());
                            routeBean.setName(bean.getName());
                            routeBean.setPoiId(0L);
                            routeBean.setStaticName(bean.getPoiStaticName());
                            routeBean.setStaticLng(bean.getPoiStaticLng());
                            routeBean.setStaticLat(bean.getPoiStaticLat());
                            RouteLogic.getInstance().add(routeBean);
                            ((Activity)mContext).finish();
                            ActivityUtils.closeSpecial();
                            break;
                        case 2: // add to trip
                            if (1 == bean.getItemType()){
                                TripDetailBean tripDetailBean = new TripDetailBean();
                                tripDetailBean.setName(bean.getName());
                                tripDetailBean.setPoiAddress(bean.getAddressName());
                                tripDetailBean.setPointx(bean.getMercatX());
                                tripDetailBean.setPointy(bean.getMercatY());
                                tripDetailBean.setM_OrigPoitype(bean.getPoiType());
                                tripDetailBean.setM_poiRecommendedType(bean.getPoiRecomType());
                                tripDetailBean.setM_poiSponsorType(bean.getPoiSubType());
                                tripDetailBean.setM_nPicId(bean.getMainPhoto());
                                tripDetailBean.setM_sOnlineRelativePath(bean.getOnlinePhotoUrl());
                                tripDetailBean.setM_nStaticLng(bean.getPoiStaticLng());
                                tripDetailBean.setM_nStaticLat(bean.getPoiStaticLat());
                                tripDetailBean.setM_sStaticName(bean.getPoiStaticName());
                                tripDetailBean.setM_sZipFullPath(bean.getOfflinePhotoPath());
                                TripLogic.getInstance().addTravel(tripDetailBean);
                                ((Activity)mContext).finish();
                                ActivityUtils.closeSpecial();
                            }else {
                                Tools.showToast(R.string.sCanNotAddTrip);
                            }
                            break;
                        case 4: // own place
                            if (Constant.isAllowOwnByUser(0L, bean.getPoiType())){
                                InfoBarItem poiInfo = OnlineRecordTools.onlineFav2InfoBar(bean, "");
                                OwnPlaceLogic.getInstance().notifyChange(poiInfo);
                                ((Activity)mContext).finish();
                                ActivityUtils.closeSpecial();
                            }else {
                                Tools.showToast(R.string.sCanNotOwnByUser);
                            }
                            break;
                        case 5: // choose position
                            SelectPosBean pos = new SelectPosBean();
                            pos.setX((float)bean.getMercatX());
                            pos.setY((float)bean.getMercatY());
                            pos.setName(bean.getName());
                            pos.setPoiId(0L);
                            pos.setPoiType(bean.getPoiType());
                            EventBus.getDefault().post(pos);
                            ((Activity)mContext).finish();
                            ActivityUtils.closeSpecial();
                            break;
                        case 6: // set map center
                            MPoint mPoint = new MPoint();
                            mPoint.x = (float)bean.getMercatX();
                            mPoint.y = (float)bean.getMercatY();
                            CenterMapBean centerMapBean = new CenterMapBean();
                            centerMapBean.centerMapName = bean.getName();
                            centerMapBean.mPoint = mPoint;
                            MapCenterLogic.getInstance().notifyChange(centerMapBean);
                            Tools.sendChangeMapCenterEvent(mPoint.x, mPoint.y, true);
                            ((Activity)mContext).finish();
                            CTopWnd.SetPosition(mPoint.x, mPoint.y);
                            break;
                        case 7: // send location in chat
                            ChatUtils.getSendLocationJson(OnlineRecordTools.onlineFav2InfoBar(bean,""));
                            ((Activity)mContext).finish();
                            ActivityUtils.closeSpecial();
                            break;
                        case 3: // common address
                            if(Constant.isAllowSetCommAddr(0L, bean.getPoiType())) {
                                SynoriaApplication.currState = Constant.STATE_DEFAULT;
                                CommUseAddrBean addr = new CommUseAddrBean();
                                addr.setPointx(bean.getMercatX());
                                addr.setPointy(bean.getMercatY());
                                addr.setRecordTime(DateUtils.getCurrTime());
                                addr.setsPlaceName(bean.getAddressName());
                                addr.setM_OrigPoitype(bean.getPoiType());
                                addr.setM_poiRecommendedType(bean.getPoiRecomType());
                                addr.setM_poiSponsorType(bean.getPoiSubType());
                                addr.setSimpleName(bean.getName());
                                addr.setM_nStaticLat(bean.getPoiStaticLat());
                                addr.setM_nStaticLng(bean.getPoiStaticLng());
                                addr.setM_sStaticName(bean.getPoiStaticName());
                                addr.setM_nSmallPicId(bean.getMainPhoto());
                                addr.setM_sZipFullPath(bean.getOfflinePhotoPath());
                                addr.setOnlinePhotoPath(bean.getOnlinePhotoUrl());
                                CommonUseAddrLogic.getInstance().add(addr);
                                ActivityUtils.closeSpecial();
                            }else {
                                Tools.showToast(R.string.sCanNotSetCommAddr);
                            }
                            break;
                        case 8: // search from map
                            ((Activity)mContext).finish();
                            ActivityUtils.closeSpecial();
                            InfoBarItem searchItem = OnlineRecordTools.onlineFav2InfoBar(bean, "");
                            EventBus.getDefault().post(searchItem);
                            break;
                        case 10: // navigation destination
                            MPoint destPoint = new MPoint((float)bean.getMercatX(), (float)bean.getMercatY());
                            EventBus.getDefault().post(destPoint);
                            if (mContext instanceof Activity){
                                ((Activity)mContext).finish();
                            }
                            ActivityUtils.closeSpecial();
                            break;
                    }
                }
            });
        }
    }

    /**
     * Reuses convertView only when it carries a tag. Because ListView recycles views by view type,
     * a tagged view here comes from a row of the same type, so the cast to HistoryViewHolder
     * holds.
     */
    public View createHistoryItemView(View convertView, final int position) {
        HistoryViewHolder holder = null;
        if (convertView == null || convertView.getTag() == null) {
            holder = new HistoryViewHolder();
            // The view is inflated without a parent, so the layout is built without parent layout
            // parameters.
            convertView =  mInflater.inflate(com.synoria.worldlist.R.layout.favorite_list_item, null);
            holder.favoriteItem = convertView.findViewById(com.synoria.worldlist.R.id.favorite_item);
            holder.leftImg = (ImageView) convertView.findViewById(R.id.left_image);
            holder.nameView = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.fav_name);
            holder.disValueView = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.distance_value);
            holder.recordValue = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.record_time);
            holder.favAddress = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.fav_address);
            holder.linearlayoutRoute = (LinearLayout) convertView.findViewById(com.synoria.worldlist.R.id.linearlayout_route);
            convertView.setTag(holder);
        } else {
            holder = (HistoryViewHolder) convertView.getTag();
        }

        // The image view's tag is refreshed with the current position on every bind, including for
        // recycled views.
        holder.leftImg.setTag(position);
        holder.fillView(mList.get(position), position);

        return convertView;
    }

    /**
     * This has the same reuse rule as createHistoryItemView. It uses the same layout but no
     * record-time view, so that view is left untouched in favorite rows.
     */
    public View createFavoriteItemView(View convertView, final int position) {
        FavoriteViewHolder holder = null;
        if (convertView == null || convertView.getTag() == null) {
            holder = new FavoriteViewHolder();
            convertView =  mInflater.inflate(com.synoria.worldlist.R.layout.favorite_list_item, null);
            holder.favoriteItem = convertView.findViewById(com.synoria.worldlist.R.id.favorite_item);
            holder.favAddress = (TextView)convertView.findViewById(com.synoria.worldlist.R.id.fav_address);
            holder.leftImg = (ImageView) convertView.findViewById(R.id.left_image);
            holder.linearlayoutRoute = (LinearLayout) convertView.findViewById(com.synoria.worldlist.R.id.linearlayout_route);
            holder.nameView = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.fav_name);
            holder.disValueView = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.distance_value);
            convertView.setTag(holder);
        } else {
            holder = (FavoriteViewHolder) convertView.getTag();
        }

        holder.leftImg.setTag(position);
        holder.fillView(mList.get(position), position);

        return convertView;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Debuglog.i("getVIew", "position=" + position);
        View ret = null;

        // Each type code picks a builder: only FAVORITE uses the favorite holder, while HISTORY,
        // PLACE_NEARBY and the unreachable default all use the history holder.
        switch (getItemViewType(position)) {
            case HISTORY:
                ret = createHistoryItemView(convertView, position);
                break;
            case FAVORITE:
                ret = createFavoriteItemView(convertView, position);
                break;
            case PLACE_NEARBY:
                ret = createHistoryItemView(convertView,position);
                break;
            default:
                ret = createHistoryItemView(convertView, position);
                break;
        }
        return ret;
    }

    /**
     * Removes the row from the shared list, refreshes the list and then calls the flush callback.
     * A position captured before earlier removals may no longer point at the same bean.
     */
    public void remove(int position) {
        mList.remove(position);
        notifyDataSetChanged();
        if (flushCallBack != null){
            flushCallBack.flushContent();
        }
    }

    /**
     * Removes every row except those typed "placeNearby". The list is edited in place, so the
     * caller's list changes too.
     */
    public void removeAll(){

        if (mList != null && mList.size()>0){
            // The index steps back after each removal, so the item that slid into slot i is
            // checked as well. Example: [history, favorite, placeNearby] loses index 0, then the
            // new index 0, and ends as [placeNearby].
            for (int i=0;i< mList.size();i++){
                if (!mList.get(i).getViewType().equals("placeNearby")){
                    mList.remove(i);
                    i--;
                }
            }
        }
        notifyDataSetChanged();
        if (flushCallBack != null){
            flushCallBack.flushContent();
        }
    }
    /**
     * Removes only rows typed "favorite", using the same step-back loop as removeAll. A null list
     * skips the loop but still notifies and flushes.
     */
    private void removeFavorites(){
        if (mList != null){
            for (int i=0;i< mList.size();i++){
                // The string constant comes first, so a bean with a null view type is skipped
                // rather than failing.
                if ("favorite".equals(mList.get(i).getViewType())){
                    mList.remove(i);
                    i--;
                }
            }
        }
        notifyDataSetChanged();
        if (flushCallBack != null){
            flushCallBack.flushContent();
        }
    }
    public String getSyscState(int iSyncState)
    {
        return "";
    }

}
