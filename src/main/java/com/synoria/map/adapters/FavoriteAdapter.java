/*
 * Binds a list of FavoriteBean records to reusable list rows and turns a tap on a row into one of
 * several actions, chosen by the global SynoriaApplication.currState. The constructor takes one
 * snapshot of the map position from CTopWnd, the day/night flag and a highlight color. getView
 * reuses rows through HolderView, whose fillView sets the name, icon and distance and attaches the
 * tap and long-press listeners. A long press opens a rename/delete menu that writes through
 * OperSDDb and keeps the in-memory list in step. The Handler replaces a row's icon from a posted
 * Bitmap only while that row still shows the same position.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.bean.CommUseAddrBean;
import com.synoria.chat.bean.SelectPosBean;
import com.synoria.chat.utils.ChatUtils;
import com.synoria.db.shareSDDB.OperSDDb;
import com.synoria.map.MapActivity;
import com.synoria.map.bean.CenterMapBean;
import com.synoria.map.bean.FavoriteBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.RouteBean;
import com.synoria.map.bean.TripDetailBean;
import com.synoria.map.logics.CommonUseAddrLogic;
import com.synoria.map.logics.MapCenterLogic;
import com.synoria.map.logics.OwnPlaceLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.RouteLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.map.logics.TripLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.views.PersonalInfoDialog;
import com.synoria.views.RenameDelDialog;
import com.login.R;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Adapter for the favorites list. Each row shows the place name, an icon and the distance from the
 * map position read when the adapter was built. What a tap does depends on
 * SynoriaApplication.currState.
 */
public class FavoriteAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<FavoriteBean> mList;
    private Context mContext;
    /**
     * Static, so the menu opened by the most recent long press, across all instances, is held
     * here; the menu callbacks dismiss it through this field.
     */
    public static RenameDelDialog renameDelDialog;
    /**
     * Static like renameDelDialog; each tap on the rename entry replaces it with a new dialog.
     */
    public static PersonalInfoDialog renameDialog;
    /**
     * Upper limit on the rows that getCount reports; zero or a negative value means no limit.
     */
    private int displayCount;
    /**
     * Map x position read once in the constructor; every row's distance is measured from it, so
     * distances do not follow later map moves.
     */
    private float centerx;
    private float centery;
    /**
     * True selects the day icons; false selects the night variants (z_favorite_night, or the "_w"
     * file names for non-sponsor types).
     */
    private boolean isDayNight;
    private int highColor;
    /**
     * Substring to highlight in place names; null or empty shows the names unchanged.
     */
    private String highKey;
    private final int GET_IMGE = 1;
    /**
     * Handles GET_IMGE messages: the Bitmap comes in obj, and "position", "holderview" and
     * "poiType" come in the data Bundle.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == GET_IMGE) {
                Bitmap bitmap = (Bitmap) msg.obj;
                Bundle data = msg.getData();
                int position = data.getInt("position");
                HolderView holderView = (HolderView) data.getSerializable("holderview");
                // getView rewrites this tag with the bound position on every bind, so a recycled
                // row that now shows a different item fails this check and keeps its current icon.
                if (holderView.leftImg.getTag() != null && holderView.leftImg.getTag().equals(position)) {
                    // With no bitmap, a positive poiType loads a type icon by file name, and any
                    // other value falls back to the plain favorite drawable.
                    if (bitmap == null) {
                        int poiType = data.getInt("poiType");
                        if (poiType > 0) {
                            String file_name = "";
                            // In night mode the "_w" file variant is used, except for sponsor
                            // types, which always use the plain name.
                            if(!isDayNight&&!Constant.isSponsorType(poiType)){
                                file_name = Tools.getPoiTypeImgId2(poiType, "_w");
                            }else{
                                file_name = Tools.getPoiTypeImgId2(poiType, "");
                            }
                            PoiLogic.getInstance().displayPoiBrandPic(mContext, file_name, null, holderView.leftImg, true);
                        } else {
                            if(isDayNight){
                                holderView.leftImg.setImageResource(R.drawable.z_favorite);
                            }else{
                                holderView.leftImg.setImageResource(R.drawable.z_favorite_night);
                            }
                        }
                    } else {
                        holderView.leftImg.setImageBitmap(bitmap);
                    }
                }
            }
        }
    };

    /**
     * The context must be an Activity: it is cast here for the theme lookup and again for finish()
     * in the tap handler.
     */
    public FavoriteAdapter(Context context, List<FavoriteBean> list) {
        mContext = context;
        this.mList = list;
        mInflater = LayoutInflater.from(context);
        MPoint centerMapPoint = CTopWnd.GetPosition();
        centerx = centerMapPoint.x;
        centery = centerMapPoint.y;
        isDayNight = DateUtils.isDayNight();
        TypedArray tp = ThemeChangeLogic.getViewTyped((Activity) mContext);
        // Falls back to Color.BLUE when the theme does not define the highlight color.
        highColor = tp.getColor(R.styleable.myView_search_highlight_color, Color.BLUE);
        // The color has already been read, so recycling the TypedArray here is safe.
        tp.recycle();
    }

    public void setData(List<FavoriteBean> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    public void setHighKey(String highKey) {
        this.highKey = highKey;
    }

    /**
     * Example: 12 favorites with displayCount 5 gives 5, and with displayCount 0 gives 12; a null
     * list counts as 0.
     */
    public int getCount() {
        int count = mList == null ? 0 : mList.size();
        if (displayCount > 0) {
            count = Math.min(count, displayCount);
        }
        return count;
    }

    public void setDisplayCount(int displayCount) {
        this.displayCount = displayCount;
    }

    /**
     * Indexes the full list, so any position below getCount is valid; a null list throws a
     * NullPointerException.
     */
    public Object getItem(int position) {
        return mList.get(position);
    }

    /**
     * Ids are positions, so they are not stable across removals.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        final HolderView holderView;
        // A convertView without a HolderView tag is not reused, and a fresh row is inflated
        // instead.
        if (convertView != null && convertView.getTag() != null) {
            view = convertView;
            holderView = (HolderView) view.getTag();
        } else {
            holderView = new HolderView();
            // Inflating with a null parent means the layout_* attributes on the XML root are not
            // applied.
            view = mInflater.inflate(com.synoria.worldlist.R.layout.favorite_list_item, null);
            holderView.favoriteItem = view.findViewById(com.synoria.worldlist.R.id.favorite_item);
            holderView.leftImg = (ImageView) view.findViewById(R.id.left_image);
            holderView.nameView = (TextView) view.findViewById(com.synoria.worldlist.R.id.fav_name);
            holderView.disValueView = (TextView) view.findViewById(com.synoria.worldlist.R.id.distance_value);
            view.setTag(holderView);
        }
        // The position tag is what mHandler compares against to detect recycled rows.
        holderView.leftImg.setTag(position);
        // The listeners are attached again on every bind, so they always capture the favorite
        // currently shown.
        holderView.fillView(mList.get(position), position);

        return view;
    }

    /**
     * Removes by equals from the same List object the caller passed in, so the caller's list
     * changes too.
     */
    public void remove(FavoriteBean favoriteBean) {
        mList.remove(favoriteBean);
        notifyDataSetChanged();
    }

    /**
     * Implements Serializable so that mHandler can read the holder back from a Bundle with
     * getSerializable.
     */
    class HolderView implements Serializable {
        public void fillView(final FavoriteBean fav, int position) {
            if(!TextUtils.isEmpty(highKey)) {
                nameView.setText(Tools.highLightStr(fav.getsPlaceName(), highKey, highColor));
            }else{
                nameView.setText(fav.getsPlaceName());
            }
            // Sets the default icon first, so a recycled row does not keep the previous item's
            // icon while setDetailPagePoiIcon2 resolves the right one.
            if(isDayNight){
                leftImg.setImageResource(R.drawable.z_favorite);
            }else{
                leftImg.setImageResource(R.drawable.z_favorite_night);
            }
            InfoBarItem infoBarItem = PoiLogic.getInstance().fav2InfoBar(fav, "");
            PoiLogic.getInstance().setDetailPagePoiIcon2(mContext, null, leftImg, infoBarItem, isDayNight, true);
            // The distance is computed by SearchLogic.getDis between the favorite's coordinates
            // (cast to float) and the center captured in the constructor.
            String distance = SearchLogic.getInstance().getDis((float) fav.getPointx(), (float) fav.getPointy(), centerx, centery);
            disValueView.setText(distance);
            // rename / delete menu
            favoriteItem.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Each long press creates a new menu, which replaces the static reference.
                    renameDelDialog = new RenameDelDialog(mContext);
                    renameDelDialog.showDelDialog(fav.getSimpleName(), new RenameDelDialog.RenameDelDialogCallback() {
                        @Override
                        public void onClickBack(int id) {
                            if (id == com.synoria.worldlist.R.id.rename_view) {
                                renameDialog = new PersonalInfoDialog(mContext);
                                EditText editText = (EditText) renameDialog.findViewById(com.synoria.worldlist.R.id.et);
                                editText.setHint("");
                                editText.setText(fav.getSimpleName());
                                editText.selectAll();
                                // Toggles the soft keyboard 500 ms later on the Timer's own
                                // thread, then cancels the Timer so that its thread ends.
                                final Timer timer = new Timer();
                                timer.schedule(new TimerTask() {
                                                   public void run() {
                                                       InputMethodManager inputManager =
                                                               (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                                                       inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                                       timer.cancel();
                                                   }
                                               },
                                        500);
                                // The menu is closed before the rename dialog is shown.
                                renameDelDialog.dismiss();
                                String sRename = mContext.getString(R.string.sRename);
                                renameDialog.showDialog(sRename, new PersonalInfoDialog.RenameCallback() {
                                    @Override
                                    public void onClickBack(int id, View parentView) {
                                        if (id == R.id.cancel_view) {
                                            renameDialog.dismiss();
                                        } else if (id == com.synoria.worldlist.R.id.dialog_ok) {
                                            // A blank or whitespace-only name only shows a toast,
                                            // and the dialog stays open.
                                            if (renameDialog.getText().toString().trim().equals("")) {
                                                Toast.makeText(mContext, R.string.sAlertContentNotNull, Toast.LENGTH_SHORT).show();
                                            } else {
                                                // Updates the visible row, the bean and the stored
                                                // record, which is keyed by fav.getId(), and sets
                                                // the bean's modify-name flag.
                                                nameView.setText(renameDialog.getText());
                                                fav.setsPlaceName(renameDialog.getText());
                                                fav.setModifyName(true);
                                                OperSDDb.getInstance().updateFavorite(fav, fav.getId());
                                                renameDialog.dismiss();
                                            }
                                        }
                                    }
                                });
                            } else if (id == com.synoria.worldlist.R.id.del_view) {
                                // Deletes the stored favorite, then removes its row.
                                OperSDDb.getInstance().delFavorite(fav);
                                // remove() also calls notifyDataSetChanged, so the row disappears
                                // right away.
                                remove(fav);
                                renameDelDialog.dismiss();
                            } else if (id == com.synoria.worldlist.R.id.del_all_view) {
                                // Asks for confirmation first; the menu is dismissed right after
                                // the alert is shown, without waiting for the answer.
                                new AlertDialog.Builder(mContext).setMessage(R.string.sConfirmToDelete)
                                        .setPositiveButton(R.string.sYes, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Deleting all runs on a background thread. This
                                                // branch also clears the adapter's list.
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        OperSDDb.getInstance().delAllFavorite();
                                                    }
                                                }).start();
                                                // The list is cleared on the UI thread at once and
                                                // does not wait for the background delete to finish.
                                                mList.clear();
                                                notifyDataSetChanged();
                                                dialog.dismiss();
                                            }
                                        }).setNegativeButton(R.string.sNo, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                                renameDelDialog.dismiss();
                            } else if (id == R.id.cancel_view) {
                                renameDelDialog.dismiss();
                            }
                        }
                    });
                    return true;
                }
            });
            //click
            favoriteItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The global state picks the consumer of the tapped favorite; a value with no
                    // matching case, such as 9, does nothing.
                    switch (SynoriaApplication.currState) {
                        case Constant.STATE_DEFAULT:
                            //jump to map
                            if (ActivityUtils.isExist2Map()) {
                                // If a map screen already exists, ActivityUtils clears it before a
                                // new MapActivity is started.
                                ActivityUtils.clearMap2Map();
                            }
                            Intent intent = new Intent(mContext, MapActivity.class);
                            intent.setAction("search_result");
                            // The tapped item and the whole list (not only the rows under
                            // displayCount) are sent as InfoBarItems labelled with sFavourite,
                            // together with mode 1 and poiHighLight 1.
                            intent.putExtra("InfoBarItem", PoiLogic.getInstance().fav2InfoBar(fav, mContext.getString(R.string.sFavourite)));
                            intent.putExtra("InfoBarList", (Serializable) PoiLogic.getInstance().favList2InfoBarList(mList, mContext.getString(R.string.sFavourite)));
                            intent.putExtra("mode", 1);
                            intent.putExtra("poiHighLight", 1);
                            mContext.startActivity(intent);
                            break;
                        case 1:
                            //routing
                            RouteBean routeBean = new RouteBean();
                            routeBean.setX((float) fav.getPointx());
                            routeBean.setY((float) fav.getPointy());
                            routeBean.setName(fav.getsPlaceName());
                            routeBean.setPoiId(fav.getM_poiId());
                            routeBean.setStaticLat(fav.getM_nStaticLat());
                            routeBean.setStaticLng(fav.getM_nStaticLng());
                            routeBean.setStaticName(fav.getM_sStaticName());
                            RouteLogic.getInstance().add(routeBean);
                            ((Activity) mContext).finish();
                            ActivityUtils.closeSpecial();
                            break;
                        case 2:
                            //travel
                            if (!Constant.isAllowAddToTrip(fav.getM_poiId(), fav.getM_poiType())) {
                                Tools.showToast(R.string.sCanNotAddTrip);
                                return;
                            }
                            // The favorite is converted to an InfoBarItem first and then to a trip
                            // entry.
                            TripDetailBean tripDetailBean = PoiLogic.getInstance().info2TripDetail(PoiLogic.getInstance().fav2InfoBar(fav, ""));
                            TripLogic.getInstance().addTravel(tripDetailBean);
                            ((Activity) mContext).finish();
                            ActivityUtils.closeSpecial();
                            break;
                        case 3:
                            if (!Constant.isAllowSetCommAddr(fav.getM_poiId(), fav.getM_poiType())) {
                                Tools.showToast(R.string.sCanNotSetCommAddr);
                                return;
                            }
                            // Resets the global state before storing, so later taps take the
                            // default branch; this case calls closeSpecial but not finish().
                            SynoriaApplication.currState = Constant.STATE_DEFAULT;
                            CommUseAddrBean commUseAddrBean = new CommUseAddrBean();
                            commUseAddrBean.setPointx(fav.getPointx());
                            commUseAddrBean.setPointy(fav.getPointy());
                            commUseAddrBean.setRecordTime(DateUtils.getCurrTime());
                            commUseAddrBean.setsPlaceName(fav.getsPlaceName());
                            commUseAddrBean.setM_PoiId(fav.getM_poiId());
                            commUseAddrBean.setM_OrigPoitype(fav.getM_OrigPoitype());
                            commUseAddrBean.setM_poiRecommendedType(fav.getM_poiRecommendedType());
                            commUseAddrBean.setM_poiSponsorType(fav.getM_poiSponsorType());
                            commUseAddrBean.setSimpleName(fav.getSimpleName());
                            // These three values are read as fields rather than through getters.
                            commUseAddrBean.setM_nPackageId(fav.m_nPackageId);
                            commUseAddrBean.setM_nSmallPicId(fav.m_nSmallPicId);
                            commUseAddrBean.setM_sZipFullPath(fav.m_sZipFullPath);
                            commUseAddrBean.setM_sStaticName(fav.getM_sStaticName());
                            commUseAddrBean.setM_nStaticLat(fav.getM_nStaticLat());
                            commUseAddrBean.setM_nStaticLng(fav.getM_nStaticLng());
                            CommonUseAddrLogic.getInstance().add(commUseAddrBean);
                            ActivityUtils.closeSpecial();
                            break;
                        case 4:
                            if (!Constant.isAllowOwnByUser(fav.getM_poiId(), fav.getM_poiType())) {
                                Tools.showToast(R.string.sCanNotOwnByUser);
                                return;
                            }
                            InfoBarItem infoBarItem = PoiLogic.getInstance().fav2InfoBar(fav, "");
                            // Hands the converted favorite to OwnPlaceLogic's listeners, then
                            // closes the screen.
                            OwnPlaceLogic.getInstance().notifyChange(infoBarItem);
                            ((Activity) mContext).finish();
                            ActivityUtils.closeSpecial();
                            break;
                        case 5:
                            SelectPosBean selectPosBean = new SelectPosBean();
                            selectPosBean.setX((float) fav.getPointx());
                            selectPosBean.setY((float) fav.getPointy());
                            selectPosBean.setName(fav.getsPlaceName());
                            selectPosBean.setPoiId(fav.getM_poiId());
                            selectPosBean.setPoiType(fav.getM_poiType());
                            // Posted on the default EventBus, so it reaches subscribers registered
                            // for SelectPosBean.
                            EventBus.getDefault().post(selectPosBean);
                            ((Activity) mContext).finish();
                            ActivityUtils.closeSpecial();
                            break;
                        case 6:
                            MPoint mPoint = new MPoint();
                            mPoint.x = (float) fav.getPointx();
                            mPoint.y = (float) fav.getPointy();
                            CenterMapBean centerMapBean = new CenterMapBean();
                            centerMapBean.centerMapName = fav.getSimpleName();
                            centerMapBean.mPoint = mPoint;
                            // Notifies MapCenterLogic, sends the change-center event and also sets
                            // the CTopWnd position directly; unlike the other cases, this one does
                            // not call closeSpecial.
                            MapCenterLogic.getInstance().notifyChange(centerMapBean);
                            Tools.sendChangeMapCenterEvent(mPoint.x, mPoint.y, true);
                            ((Activity) mContext).finish();
                            //like jump
                            CTopWnd.SetPosition(mPoint.x, mPoint.y);
                            break;
                        case 7:
                            ChatUtils.getSendLocationJson(PoiLogic.getInstance().fav2InfoBar(fav, ""));
                            ((Activity) mContext).finish();
                            ActivityUtils.closeSpecial();
                            break;
                        case 8:
                            ((Activity) mContext).finish();
                            ActivityUtils.closeSpecial();
                            InfoBarItem item = PoiLogic.getInstance().fav2InfoBar(fav, "");
                            EventBus.getDefault().post(item);
                            break;
                        case 10:
                            // Posts only the coordinates, as an MPoint event.
                            MPoint point = new MPoint((float) fav.getPointx(), (float) fav.getPointy());
                            EventBus.getDefault().post(point);
                            ((Activity) mContext).finish();
                            ActivityUtils.closeSpecial();
                            break;
                    }
                }
            });

        }

        TextView nameView;
        TextView disValueView;
        View favoriteItem;
        ImageView leftImg;
    }
}
