/*
 * Feeds a RecyclerView with a mixed list of section titles and moment entries, picking the row
 * layout by whether each MenuBean is a MomentBean. Moment rows show the author, time, counts,
 * rating, trimmed text and a horizontal photo strip. Taps open the author's contact page or a full
 * info view over every moment in the list, and a long press opens a menu to delete or share.
 * Addresses are resolved in runnables posted to CommonApplication.zorroHandler, which report back
 * to the adapter's own Handler; that Handler either fills the row's address label or shares the
 * point. The list is kept by reference, so local deletes and every click handler read and change
 * the same list the caller passed in.
 */
package com.synoria.map.adapters;

import android.app.Activity;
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.chat.adapters.ExperienceRecyclerAdapter;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.utils.TextAutoLinkUtils;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.MenuBean;
import com.synoria.map.bean.MomentBean;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.synoria.views.CircleImageView;
import com.synoria.views.CustomLayoutManager;
import com.synoria.views.CustomUrlTextView;
import com.synoria.views.GeneralDialog;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MainMomentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType; any MenuBean that is not a MomentBean gets the
     * title code.
     */
    public static final int BUZ_MAIN_TYPE_TITLE  = 2;
    public static final int BUZ_MAIN_TYPE_MOMENT  = 3;
    private List<MenuBean> mList;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Reference point for the distance label, set by setMPoint; both stay 0 until a non-null point
     * is given.
     */
    private float centerx,centery;

    /**
     * Told after a moment is removed locally from the long-press menu; null when built with the
     * one-argument constructor, in which case no one is told.
     */
    private MomentListChangeListener mChangeListener;

    /**
     * Replaces the list reference rather than copying it, then rebinds every row; a null list
     * shows zero rows.
     */
    public void setDatas(List<MenuBean> list){
        mList = list;
        notifyDataSetChanged();
    }
    public MainMomentAdapter(Context context, List<MenuBean> list, MomentListChangeListener listener) {
        mList = list;
        mChangeListener = listener;
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Leaves mList and the listener null, so getItemCount reports 0 until setDatas is called.
     */
    public MainMomentAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }
    @Override
    public int getItemViewType(int position) {
        // RecyclerView only asks for types of positions below getItemCount, which is positive only
        // when mList is non-null.
        MenuBean item = mList.get(position);
        if (item instanceof MomentBean){
            return BUZ_MAIN_TYPE_MOMENT;
        }
        return BUZ_MAIN_TYPE_TITLE;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viemtType) {
        RecyclerView.ViewHolder holder = null;
        View view = null;
        switch (viemtType){
            case BUZ_MAIN_TYPE_TITLE:
                view = mInflater.inflate(R.layout.item_common_title,parent,false);
                holder = new TitleViewHolder(view);
                break;
            case BUZ_MAIN_TYPE_MOMENT:
                view = mInflater.inflate(com.synoria.worldlist.R.layout.item_footprint_list,parent,false);
                holder = new MomentHolderView(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
          // The casts rely on the holder having been created for the same type as the item now at
          // this position.
          switch (getItemViewType(position)){
              case  BUZ_MAIN_TYPE_TITLE:
                  TitleViewHolder titleHolder = (TitleViewHolder) holder;
                  titleHolder.fillView(mList.get(position));
                  break;
              case  BUZ_MAIN_TYPE_MOMENT:
                  MomentHolderView viewHolder = (MomentHolderView) holder;
                  viewHolder.fillView((MomentBean) mList.get(position));
                  break;

          }
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Row holder for one moment; views are looked up once here and refilled by fillView each time
     * the row is rebound.
     */
    class MomentHolderView extends RecyclerView.ViewHolder {
        public RecyclerView recyclerView;
        public CircleImageView imageView; //头像
        public TextView owerTv;//记录发表者
        public TextView distanceTv;//距离
        public View infoLayout;//航迹单位item
        public TextView timeTv;//日期
        public TextView addressTv;//记录地址
        public TextView avisTv;//记录avis
        public TextView watchTv;//记录观察次数
        public TextView likeTv;//记录like次数
        public CustomUrlTextView descInfoTv;//描述性文字
        public RatingBar ratingBar;

        public MomentHolderView(View itemView) {
            super(itemView);
            imageView = (CircleImageView) itemView.findViewById(com.synoria.worldlist.R.id.imageview_avart);
            owerTv = (TextView) itemView.findViewById(R.id.textview_owner);
            distanceTv = (TextView) itemView.findViewById(R.id.textview_distance);
            infoLayout = itemView.findViewById(com.synoria.worldlist.R.id.layout_info);
            timeTv = (TextView) itemView.findViewById(R.id.textview_time);
            addressTv = (TextView) itemView.findViewById(com.synoria.worldlist.R.id.textview_address);
            avisTv = (TextView) itemView.findViewById(com.synoria.worldlist.R.id.avis_tv);
            watchTv = (TextView) itemView.findViewById(com.synoria.worldlist.R.id.watch_num_tv);
            likeTv = (TextView) itemView.findViewById(com.synoria.worldlist.R.id.like_tv);
            recyclerView = (RecyclerView) itemView.findViewById(com.synoria.worldlist.R.id.experience_recycler);
            ratingBar = (RatingBar) itemView.findViewById(com.synoria.worldlist.R.id.rating_bar);
            descInfoTv = (CustomUrlTextView) itemView.findViewById(com.synoria.worldlist.R.id.footprint_content);
            descInfoTv.setMovementMethod();
            // Text is capped at two lines, ending in an ellipsis (TruncateAt.END).
            descInfoTv.setMaxLines(2);
            descInfoTv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            // A listener that does nothing makes the whole row clickable without any action; the
            // real targets are the avatar, the text and infoLayout.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        /**
         * Called on every bind, so each listener below is replaced and captures the current bean;
         * the listeners read mList when tapped, not when bound.
         */
        public void fillView(final MomentBean bean) {
            // Tapping the text does the same as tapping infoLayout, whose listener is set further
            // down; the order is harmless because performClick only runs on a tap.
            descInfoTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    infoLayout.performClick();
                }
            });
            Tools.fillUserInfo(mContext, bean.getUserId(), owerTv, imageView, null);
            avisTv.setText(bean.getCommentNum() + mContext.getString(R.string.sAvis));
            timeTv.setText(Tools.getChatShowTimeStr(mContext, bean.getCreateTime() / 1000));
            // The address label is cleared and hidden first so a recycled row never shows the
            // previous moment's address; the bean stored as the tag lets the ADDR_CODE branch tell
            // whether a reply still belongs to this row.
            addressTv.setVisibility(View.GONE);
            addressTv.setText("");
            addressTv.setTag(bean);
            distanceTv.setText("");
            // Both coordinates must be nonzero; a moment with either at 0 gets no address lookup
            // and an empty distance label.
            if (bean.getPosX() != 0 && bean.getPosY() != 0) {
                // The lookup runs on zorroHandler, and the result goes back through mHandler
                // together with the target view and the bean, so the label is set in
                // handleMessage.
                CommonApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String dbAddress = bean.getAddress();
                        String address = CTopWnd.GetAddressFromDBstrWithPos(dbAddress, bean.getPosX(), bean.getPosY());
                        Message message = mHandler.obtainMessage();
                        message.what = ADDR_CODE;
                        message.obj = new Object[]{addressTv, bean};
                        Bundle bundle = new Bundle();
                        bundle.putString("addr", address);
                        message.setData(bundle);
                        mHandler.sendMessage(message);
                    }
                });

                // Distance is measured from centerx/centery, which are 0,0 until setMPoint
                // supplies a point.
                String distance = SearchLogic.getInstance().getDis(bean.getPosX(), bean.getPosY(), centerx, centery);
                distanceTv.setText(distance);
            }
            // Trims the bean's own content in place, so later share actions also use the trimmed
            // text; content made only of spaces becomes empty and hides the view.
            if (bean.getContent() != null) {
                bean.setContent(bean.getContent().trim());
            }
            if (!TextUtils.isEmpty(bean.getContent())) {
                descInfoTv.setVisibility(View.VISIBLE);
                descInfoTv.setText(bean.getContent());
                TextAutoLinkUtils.addLinks(descInfoTv);
            } else {
                descInfoTv.setVisibility(View.GONE);
            }
            // The view count is raised to at least the like count, on the bean too; e.g. 3 views
            // and 5 likes show as 5 and 5.
            if (bean.getViewNum() < bean.getLikeNum()) {
                bean.setViewNum(bean.getLikeNum());
            }
            watchTv.setText(bean.getViewNum() + "");
            likeTv.setText(bean.getLikeNum() + "");
            // With no comments the rating shows a full 5; otherwise it shows the bean's rank.
            if (bean.getCommentNum() == 0) {
                ratingBar.setRating(5);
            } else {
                ratingBar.setRating(bean.getRank());
            }
            //以下处理附件
            List<PhotoInfo> photos = bean.getAttachments();

            // Null or empty attachments still get a fresh layout manager and an adapter with a
            // null list before the strip is hidden, so the recycled inner RecyclerView drops the
            // previous row's photos.
            if (photos == null || photos.size() == 0) {
                CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                ExperienceRecyclerAdapter adapter = new ExperienceRecyclerAdapter(null, mContext);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(true);
                recyclerView.setVisibility(View.GONE);
            } else {
                CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                ExperienceRecyclerAdapter adapter = new ExperienceRecyclerAdapter(photos, mContext);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.VISIBLE);
                // A tapped photo opens ImgPreviewActivity with this moment's whole attachment list
                // and the tapped index.
                adapter.setOnItemClickListener(new ExperienceRecyclerAdapter.ExpOnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        Intent intent = new Intent(mContext, ImgPreviewActivity.class);
                        intent.putExtra("clickPos", position);
                        intent.putExtra("linePictures", (Serializable) photos);
                        intent.putExtra("title", mContext.getString(R.string.sExperienceDetail));
                        mContext.startActivity(intent);
                    }
                });
            }

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Collects the author id of every moment in the current list, in order and
                    // with repeats, and passes it with this author's id to the contact page.
                    List<Long> userIdList = new ArrayList<>();
                    for (int i = 0; i < mList.size(); i++) {
                        MenuBean moment = mList.get(i);
                        if (moment instanceof MomentBean) {
                            userIdList.add(((MomentBean) moment).getUserId());
                        }
                    }
                    ContactLogic.getInstance().jump2ContactInfopage(mContext, userIdList, bean.getUserId(), null);
                }
            });

            infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a moment-only list so the index passed matches a list without title
                    // rows; e.g. [title, A, title, B] gives [A, B] and index 1 for B. The cast of
                    // mContext requires the adapter to have been built with an Activity.
                    List<MomentBean> allMoments = new ArrayList<>();
                    for (MenuBean menu : mList) {
                        if (menu instanceof MomentBean) {
                            allMoments.add((MomentBean) menu);
                        }
                    }
                    SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext, PoiLogic.getInstance().moment2InfobarList(allMoments, mContext,"",""), PoiLogic.getInstance().moment2Infobar(bean, mContext,"",""), 1, allMoments.indexOf(bean));
                }
            });
            infoLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A user id of -1 gives no menu and returns false, so the long press is not
                    // consumed.
                    if(SettingUtil.getInstance().getUserId()==-1)
                        return false;
                    boolean isLocalApk = VersionDef.RELEASE_VERSION;
                    boolean isMine = SettingUtil.getInstance().getUserId() == bean.getUserId();
                    // Menu by ownership and type: an own moment of a type other than 8 gets delete
                    // and share, an own type 8 gets delete only, someone else's non-8 gets share
                    // only, and someone else's type 8 gets no dialog.
                    boolean isFromTrip = bean.getMomentType() == 8 ? false : true;
                    if (!isMine && !isFromTrip) {
                        return false;
                    }

                    GeneralDialog dialog = new GeneralDialog(mContext);
                    dialog.setTitleStr(R.string.sMoments);
                    String[] items;
                    if (isMine) {
                        if (isFromTrip) {
                            items = new String[]{mContext.getString(R.string.sDeleteMoments), mContext.getString(R.string.sShare)};
                        } else {
                            items = new String[]{mContext.getString(R.string.sDeleteMoments)};
                        }
                    } else {
                        items = new String[]{mContext.getString(R.string.sShare)};
                    }
                    dialog.setCancelStr(R.string.sCancel);

                    dialog.setItems(items, new GeneralDialog.OnDilagItemClickLister() {

                        @Override
                        public void onClick(int which) {
                            // The action is chosen by the option's text, not its index, because
                            // delete may sit at index 0 or be absent; which == -1 only dismisses.
                            switch (which) {
                                case 0:
                                    if (items.length > 0)
                                        if (items[0].equals(mContext.getString(R.string.sDeleteMoments))) {
                                            // The moment is removed locally and the listener told
                                            // before the server request is sent; the adapter makes
                                            // no notify call itself, and both callbacks only show
                                            // a toast.
                                            mList.remove(bean);
                                            if (mChangeListener != null) {
                                                mChangeListener.onChange();
                                            }
                                            dialog.dismiss();
                                            HttpServicesImp.getInstance().deleteMoment(bean.getMomentId(), bean.getMomentType(), new HttpServicesImp.HttpRequestCallBack2() {
                                                @Override
                                                public void onSuccess(String result, boolean isJson) {
                                                    Tools.showToast(mContext.getString(R.string.sDeleteSuccess));
                                                }

                                                @Override
                                                public void onFailure(HttpException arg0, String arg1) {
                                                    Tools.showToast(mContext.getString(R.string.sDeleteFail));
                                                }
                                            });
                                        }else {
                                            // Share path: poiAddress starts as the city, and a
                                            // moment with either coordinate at 0 is shared at once
                                            // with it; otherwise the address is resolved on
                                            // zorroHandler and shared from mHandler via
                                            // GET_ADDRESS.
                                            final InfoBarItem infoItem = new InfoBarItem();
                                            infoItem.poiAddress = bean.getCity();
                                            infoItem.snapShotId = bean.getMomentId();
                                            infoItem.m_fy = bean.getPosY();
                                            infoItem.m_fx = bean.getPosX();
                                            if (TextUtils.isEmpty(bean.getContent())) {
                                                infoItem.m_strSimpleName = mContext.getString(R.string.sMoments);
                                            } else {
                                                infoItem.m_strSimpleName = bean.getContent();
                                            }
                                            infoItem.m_OrigPoitype = 174;
                                            infoItem.momentType = bean.getMomentType();
                                            // Only the first attachment's thumbnail goes into the
                                            // share item.
                                            if (bean.getAttachments() != null && bean.getAttachments().size() > 0) {
                                                infoItem.photoString = bean.getAttachments().get(0).getThumUrl();
                                            }
                                            if (infoItem.m_fx == 0 || infoItem.m_fy == 0) {
                                                Tools.sharePoi(mContext, infoItem);
                                            } else {
                                                CommonApplication.zorroHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        String address = CTopWnd.GetAddressFromDBstrWithPos(bean.getAddress(), (float) infoItem.m_fx, (float) infoItem.m_fy);
                                                        infoItem.poiAddress = address;
                                                        Message message = mHandler.obtainMessage();
                                                        message.what = GET_ADDRESS;
                                                        message.obj = infoItem;
                                                        mHandler.sendMessage(message);
                                                    }
                                                });
                                            }
                                        }
                                    dialog.dismiss();
                                    break;
                                // Same handling as case 0 for the second option, which with the
                                // current menus is only ever share.
                                case 1:
                                    if (items.length > 1)
                                        if (items[1].equals(mContext.getString(R.string.sDeleteMoments))) {
                                            mList.remove(bean);
                                            if (mChangeListener != null) {
                                                mChangeListener.onChange();
                                            }
                                            dialog.dismiss();
                                            HttpServicesImp.getInstance().deleteMoment(bean.getMomentId(), bean.getMomentType(), new HttpServicesImp.HttpRequestCallBack2() {
                                                @Override
                                                public void onSuccess(String result, boolean isJson) {
                                                    Tools.showToast(mContext.getString(R.string.sDeleteSuccess));
                                                }

                                                @Override
                                                public void onFailure(HttpException arg0, String arg1) {
                                                    Tools.showToast(mContext.getString(R.string.sDeleteFail));
                                                }
                                            });
                                        }else {
                                            final InfoBarItem infoItem = new InfoBarItem();
                                            infoItem.poiAddress = bean.getCity();
                                            infoItem.snapShotId = bean.getMomentId();
                                            infoItem.m_fy = bean.getPosY();
                                            infoItem.m_fx = bean.getPosX();
                                            if (TextUtils.isEmpty(bean.getContent())) {
                                                infoItem.m_strSimpleName = mContext.getString(R.string.sMoments);
                                            } else {
                                                infoItem.m_strSimpleName = bean.getContent();
                                            }
                                            infoItem.m_OrigPoitype = 174;
                                            infoItem.momentType = bean.getMomentType();
                                            if (bean.getAttachments() != null && bean.getAttachments().size() > 0) {
                                                infoItem.photoString = bean.getAttachments().get(0).getThumUrl();
                                            }
                                            if (infoItem.m_fx == 0 || infoItem.m_fy == 0) {
                                                Tools.sharePoi(mContext, infoItem);
                                            } else {
                                                CommonApplication.zorroHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        String address = CTopWnd.GetAddressFromDBstrWithPos(bean.getAddress(), (float) infoItem.m_fx, (float) infoItem.m_fy);
                                                        infoItem.poiAddress = address;
                                                        Message message = mHandler.obtainMessage();
                                                        message.what = GET_ADDRESS;
                                                        message.obj = infoItem;
                                                        mHandler.sendMessage(message);
                                                    }
                                                });
                                            }
                                        }
                                    dialog.dismiss();
                                    break;
                                case -1:
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    });
                    dialog.show();
                    return true;
                }
            });
        }
    }

    /**
     * Message codes for mHandler: ADDR_CODE fills a row's address label, and GET_ADDRESS shares a
     * resolved point.
     */
    private final int ADDR_CODE = 1;
    private final int GET_ADDRESS = 2;
    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that constructs the adapter; the runnables posted to zorroHandler report back through it.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ADDR_CODE) {
                Object[] pair = (Object[]) msg.obj;
                TextView tv = (TextView) pair[0];
                Bundle bundle = msg.getData();

                String addr = null;
                if (bundle != null) {
                    addr = bundle.getString("addr");
                }
                // Without an address or target view, or once the view shows another moment, the
                // label stays as fillView left it.
                if (addr == null || tv == null || tv.getTag() != pair[1]) {
                    return;
                }
                tv.setText(addr);
                tv.setVisibility(View.VISIBLE);
            } else if (msg.what == GET_ADDRESS) {
                // By now poiAddress holds the resolved address in place of the city.
                InfoBarItem infoItem = (InfoBarItem) msg.obj;
                Tools.sharePoi(mContext, infoItem);
            }
        }
    };

    /**
     * Header row whose icon and label are chosen by the item's child view type.
     */
    public class TitleViewHolder extends RecyclerView.ViewHolder{
        private ImageView image;
        private TextView title;
        public TitleViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.img_title);
            title = (TextView)itemView.findViewById(R.id.common_title);
        }

        public void fillView(MenuBean item) {
            // IS_NOTICE shows the notification icon and label; any other value shows the moments
            // icon and label.
            if (item.getChildViewType() == MenuBean.IS_NOTICE){
                image.setImageResource(com.synoria.worldlist.R.drawable.icon_notification_selected);
                title.setText(R.string.sMenuNotification);
            } else {
                image.setImageResource(R.drawable.icon_chat_experience_selected);
                title.setText(R.string.sMoments);
            }
        }
    }

    /**
     * A null point is ignored and the previous center is kept; rows already bound keep their old
     * distance until they are rebound.
     */
    public void setMPoint(MPoint mPoint) {
        if (mPoint != null) {
            centerx = mPoint.x;
            centery = mPoint.y;
        }
    }

    /**
     * Callback fired after a long-press delete removes a moment from the shared list.
     */
    public interface MomentListChangeListener {
        public void onChange();
    }
}
