/*
 * Feeds a RecyclerView with BoobuzInfoBean records, one card per record, using one of two card
 * layouts chosen by the type field (2 by default, or any other value). Data enters through
 * setDatas or addDatas, onCreateViewHolder inflates the layout for the current type, and
 * onBindViewHolder wires the item click and hands the record to HolderView.fillView. fillView
 * fills the card's text, distance, hat icon, photos and rating, and attaches avatar and chat click
 * handlers. Every holder reads the adapter's shared mList, type, centerPoint and bitmapUtils, and
 * counters are shortened by formatBigNum.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.chat.adapters.MomentRecyclerAdapter;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.im.activity.ImTabChatActivity;
import com.synoria.im.dbutil.ImDb;
import com.synoria.im.tablebean.ConversationBean;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.logics.BoobuzLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.MathLib;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.synoria.views.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.login.R;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class BoobuzMapNearAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list that bindings, clicks and the avatar handler all read. setDatas replaces the
     * reference, so it may be null, and getItemCount treats null as empty.
     */
    private List<BoobuzInfoBean> mList = new ArrayList<>();
    private Context mContext;
    private OnItemClickListener onItemclickListener;

    private LayoutInflater mInflater;
    private BitmapUtils bitmapUtils;
    /**
     * Captured once in the constructor, so every distance is measured from the car position at
     * that moment, not from where it is at bind time.
     */
    private MPoint centerPoint;
    /**
     * Value 2 selects the shop layout and a single-thumbnail photo display; any other value
     * selects the plain layout with a horizontal photo strip.
     */
    private int type = 2;

    /**
     * Picks the day or night placeholder for avatars loaded through bitmapUtils, based on
     * DateUtils.isDayNight at construction time.
     */
    public BoobuzMapNearAdapter(Context context) {
        mContext = context;
        centerPoint = CTopWnd.GetCarPosition();
        mInflater = LayoutInflater.from(mContext);
        bitmapUtils = new BitmapUtils(context, Tools.getPhotoPath(mContext));
        if (DateUtils.isDayNight()) {
            bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
        } else {
            bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto_night);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto_night);
        }
    }

    /**
     * Keeps the caller's list itself, not a copy, so later addDatas calls clear or append to that
     * same list.
     */
    public void setDatas(List<BoobuzInfoBean> datas) {
        mList = datas;
        notifyDataSetChanged();
    }

    /**
     * Does not notify or re-inflate. Holders created before the call keep their old layout while
     * fillView reads the new value, so set it before any items are shown.
     */
    public void setItemType(int type) {
        this.type = type;
    }

    /**
     * With isLoad true, the data is appended, as for paging. Otherwise the list is cleared first
     * and then filled, so a null or empty data empties the list. Both paths refresh the whole
     * view.
     */
    public synchronized void addDatas(List<BoobuzInfoBean> data, boolean isLoad) {
        if (isLoad) {
            if (data != null && data.size() > 0)
                mList.addAll(data);
        } else {
            mList.clear();
            if (data != null && data.size() > 0)
                mList.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setOnItemclickListener(OnItemClickListener onItemclickListener) {
        this.onItemclickListener = onItemclickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        int id;
        // Runs once per created holder. The layout is fixed at inflation time and is reused across
        // rebinds.
        if (type == 2) {
            id = com.synoria.worldlist.R.layout.boobuz_list_item1_shop;
        } else {
            id = com.synoria.worldlist.R.layout.boobuz_list_item1;
        }

        View view = mInflater.inflate(id, parent, false);
        HolderView holderView = new HolderView(view);
        return holderView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final HolderView holderView = (HolderView) viewHolder;
        // The position is captured at bind time and the record is looked up in mList at click
        // time, so the listener receives whatever is at that index when tapped.
        holderView.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemclickListener != null) {
                    onItemclickListener.onItemClick(holderView.itemView, position, mList.get(position));
                }
            }
        });
        holderView.fillView(mList.get(position));
    }

    @Override
    public int getItemCount() {
        if (mList == null) {
            return 0;
        }
        return mList.size();
    }

    public List<BoobuzInfoBean> getDatas() {
        return mList;
    }

    class HolderView extends RecyclerView.ViewHolder implements Serializable {
        View itemView;
        TextView userNameTv, userTypeTv, disTv, watchNumTv, likeCountTv,
                avisTv, timeTv, desTv, tv_chat, addressTv;
        ImageView levelImg, experienceImg;
        private RatingBar rankBar;
        CircleImageView userAvatarImg;
        RecyclerView recyclerView;
        View llWatchNumView, llLikeNumView, bottomView;
        View view_placeholder, view_line;
    
        public HolderView(View itemView) {
            super(itemView);
            this.itemView = itemView;
            userAvatarImg = (CircleImageView) itemView.findViewById(com.synoria.worldlist.R.id.user_avatar);
            userNameTv = itemView.findViewById(com.synoria.worldlist.R.id.user_name_tv);
            levelImg = itemView.findViewById(com.synoria.worldlist.R.id.level_img);
            userTypeTv = itemView.findViewById(com.synoria.worldlist.R.id.user_type_tv);
            likeCountTv = itemView.findViewById(com.synoria.worldlist.R.id.like_tv);
            //watch and like
            llLikeNumView = itemView.findViewById(com.synoria.worldlist.R.id.ll_like_num_view);
            llWatchNumView = itemView.findViewById(com.synoria.worldlist.R.id.ll_watch_num_view);
            watchNumTv = itemView.findViewById(com.synoria.worldlist.R.id.watch_num_tv);

            desTv = itemView.findViewById(com.synoria.worldlist.R.id.des_tv);
            disTv = itemView.findViewById(com.synoria.worldlist.R.id.distance_tv);
            avisTv = itemView.findViewById(com.synoria.worldlist.R.id.avis_tv);
            rankBar = itemView.findViewById(com.synoria.worldlist.R.id.rating_bar);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerview);
            addressTv = itemView.findViewById(com.synoria.worldlist.R.id.textview_address);
            bottomView = itemView.findViewById(com.synoria.worldlist.R.id.bottom_view);
            timeTv = itemView.findViewById(R.id.textview_time);
            tv_chat = itemView.findViewById(com.synoria.worldlist.R.id.tv_chat);
            experienceImg = itemView.findViewById(com.synoria.worldlist.R.id.experience_rimg);
            view_placeholder = itemView.findViewById(com.synoria.worldlist.R.id.view_placeholder);
            view_line = itemView.findViewById(com.synoria.worldlist.R.id.view_line);
        }

        /**
         * Sets every view on each bind, because recycled holders still carry the previous record's
         * visibility, text and listeners.
         */
        public void fillView(final BoobuzInfoBean bean){
            // Resets the avatar to the placeholder before any load, so a recycled card never shows
            // the previous user's picture when this record has no image.
            if (DateUtils.isDayNight()) {
                userAvatarImg.setImageResource(R.drawable.login_nophoto);
            } else {
                userAvatarImg.setImageResource(R.drawable.login_nophoto_night);
            }
            if (!TextUtils.isEmpty(bean.getImage())) {
                bitmapUtils.display(userAvatarImg, bean.getImage());
            }
            desTv.setVisibility(View.VISIBLE);
            // Read and like counts both equal to -1 mark a record without counters. The bottom bar
            // and counters are hidden, and a different fallback template, sNoInfoTip2, fills in
            // for an empty summary.
            if(bean.getReadNum() == -1 && bean.getLikeNum() == -1 ){
                bottomView.setVisibility(View.GONE);
                llWatchNumView.setVisibility(View.GONE);
                llLikeNumView.setVisibility(View.GONE);
                watchNumTv.setText("0");
                // The literal text "null" is treated like an empty summary, so the nickname
                // template is shown instead.
                if(TextUtils.isEmpty(bean.getSummary()) || "null".equals(bean.getSummary())){
                    desTv.setText(String.format(mContext.getString(R.string.sNoInfoTip2), bean.getNickname()));
                }else {
                    desTv.setText(bean.getSummary());
                }

            } else {
                bottomView.setVisibility(View.VISIBLE);
                llWatchNumView.setVisibility(View.VISIBLE);
                llLikeNumView.setVisibility(View.VISIBLE);
                // Counter text goes through formatBigNum, e.g. a read count of 12345 shows as
                // "1.23w".
                watchNumTv.setText(formatBigNum("" + bean.getReadNum()));
                if(TextUtils.isEmpty(bean.getSummary()) || "null".equals(bean.getSummary())){
                    desTv.setText(String.format(mContext.getString(R.string.sNoInfoTip), bean.getNickname()));
                }else {
                    desTv.setText(bean.getSummary());
                }
            }
            // Zero means no time is known and clears the text. Otherwise the value is divided by
            // 1000 before being formatted for display.
            if (bean.getUpdateTime() != 0) {
                timeTv.setText(Tools.getChatShowTimeStr(mContext, bean.getUpdateTime() / 1000));
            } else {
                timeTv.setText("");
            }
            String nickName = bean.getNickname();
            if (nickName == null) {
                nickName = "";
            }
            userNameTv.setText(nickName);
            int catoId = 0;
            // A null or non-numeric category leaves catoId at 0, which is then passed to
            // getCategoryStr like any other id.
            try {
                catoId = Integer.parseInt(bean.getCategory());
            } catch (Exception e) {

            }
            userTypeTv.setText(BoobuzLogic.getInstance().getCategoryStr(mContext, catoId));
            likeCountTv.setText(formatBigNum("" + bean.getLikeNum()));
            addressTv.setVisibility(View.GONE);
            // Converts the record's latitude and longitude to Mercator coordinates and asks
            // SearchLogic for the display distance to centerPoint.
            if (bean.isVisible()) {
                disTv.setVisibility(View.VISIBLE);
                MPoint boobuzPoint = MathLib.LatLon2Mercat(bean.getLat(), bean.getLng());
                String distance = SearchLogic.getInstance().getDis(boobuzPoint.x, boobuzPoint.y, centerPoint.x, centerPoint.y);
                disTv.setText(distance);
            } else {
                // INVISIBLE rather than GONE keeps the distance slot's space, so the row layout
                // does not shift.
                disTv.setVisibility(View.INVISIBLE);
            }
            // Gender 1 selects the male hat images, and the hat level comes from the record's
            // miles.
            final boolean isMale = bean.getGender() == 1;
            int level = Constant.GetBoobuzHatByMile(bean.getMiles());
            int drableId = Tools.getBoobuzHatPicRes(mContext.getResources(), isMale, level);
            levelImg.setImageResource(drableId);
            userAvatarImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runs only if the login check passes. It collects the ids of every listed
                    // record except those equal to -1, so the contact page gets the whole list
                    // along with the tapped record's id.
                    if (UserLogic.isLoginSuccess(mContext, null)) {
                        List<Long> ids = new ArrayList<>();
                        for (int i = 0; i < mList.size(); i++) {
                            if (mList.get(i).getId() != -1) {
                                ids.add(mList.get(i).getId());
                            }
                        }
                        ContactLogic.getInstance().jump2ContactInfopage(mContext, ids, bean.getId(), null);
                    }
                }
            });

            // When no parsed photos exist but JSON does, the JSON is parsed into PhotoInfo objects
            // and stored back on the bean, so later binds of the same record skip parsing.
            if ((bean.getPhoto() == null || bean.getPhoto().size() == 0) && bean.getPhotoJson() != null) {
                List<PhotoInfo> photos = new Gson().fromJson(bean.getPhotoJson().toString(), new TypeToken<List<PhotoInfo>>() {
                }.getType());
                bean.setPhoto(photos);
            }
            if (bean.getPhoto() == null || bean.getPhoto().size() == 0) {
                recyclerView.setVisibility(View.GONE);
                experienceImg.setVisibility(View.GONE);
                // Without photos, the shop layout shows its placeholder and divider and makes the
                // description visible again after an earlier bind may have hidden it.
                if (type == 2) {
                    view_placeholder.setVisibility(View.VISIBLE);
                    view_line.setVisibility(View.VISIBLE);
                    desTv.setVisibility(View.VISIBLE);
                } else {
                    view_placeholder.setVisibility(View.GONE);
                    view_line.setVisibility(View.GONE);
                }
            } else {
                // The shop layout shows only the first photo's thumbnail through Glide and hides
                // the description, so the image takes the text's place.
                if(type == 2){
                    recyclerView.setVisibility(View.GONE);
                    experienceImg.setVisibility(View.VISIBLE);
                    view_placeholder.setVisibility(View.GONE);
                    view_line.setVisibility(View.GONE);
                    desTv.setVisibility(View.GONE);
                    PhotoInfo photoInfo =  bean.getPhoto().get(0);
                    RequestOptions options = new RequestOptions()
                            .placeholder(R.drawable.poiphoto_loading)
                            .fitCenter()
                            .centerCrop()
                            .error(R.drawable.poiphoto_loading_fail)
                            .diskCacheStrategy(DiskCacheStrategy.ALL);
                    Glide.with(mContext)
                            .load(photoInfo.getThumUrl())
                            .apply(options)
                            .into(experienceImg);
                    
                }else {
                    // The plain layout builds a new horizontal strip adapter on every bind.
                    // Tapping a photo opens ImgPreviewActivity with the tapped index and the full
                    // photo list.
                    recyclerView.setVisibility(View.VISIBLE);
                    experienceImg.setVisibility(View.GONE);
                    view_placeholder.setVisibility(View.GONE);
                    view_line.setVisibility(View.GONE);
                    final List<PhotoInfo> photos = bean.getPhoto();
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
                    linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    MomentRecyclerAdapter adapter = new MomentRecyclerAdapter(photos, mContext);
                    recyclerView.setLayoutManager(linearLayoutManager);
                    recyclerView.setAdapter(adapter);
                    adapter.setOnItemClickListener(new MomentRecyclerAdapter.ExpOnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            Intent intent = new Intent(mContext, ImgPreviewActivity.class);
                            intent.putExtra("clickPos", position);
                            // The cast requires the bean's list to be Serializable at run time,
                            // otherwise it throws ClassCastException.
                            intent.putExtra("linePictures", (Serializable) photos);
                            intent.putExtra("title", mContext.getString(R.string.sExperienceDetail));
                            mContext.startActivity(intent);
                        }
                    });
                }

            }
            // A zero talk count or zero rank shows a full five stars. The talk-count check also
            // keeps the following division from ever dividing by zero.
            if (bean.getTalkNum() == 0 ||  bean.getRank() == 0) {
                rankBar.setRating(5f);
            } else {
                // Otherwise the stars show rank divided by talk count.
                rankBar.setRating(bean.getRank()/bean.getTalkNum());
            }
            avisTv.setText(bean.getTalkNum() + mContext.getString(R.string.sAvis));

            tv_chat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shows a login toast and stops when loginSuccess returns -1. Otherwise it
                    // continues with the tapped record captured from fillView.
                    long userId = SettingUtil.getInstance().loginSuccess();
                    if (userId == -1) {
                        Tools.showToast(R.string.sFriendLogin);
                        return;
                    }
                    BoobuzInfoBean infoBean = bean;

                    ConversationBean conversationBean = new ConversationBean();
                    conversationBean.nickName = infoBean.getNickname();
                    conversationBean.image = infoBean.getImage();


                    conversationBean.rid = infoBean.getId();
                    conversationBean.ctype = 1;
                    // Writes the one-to-one conversation (ctype 1, rid set to the record id)
                    // before starting the chat screen, so the conversation is stored when
                    // ImTabChatActivity opens with the same rid and ctype.
                    ImDb.insertOrUpdateConversation(conversationBean);

                    Intent intent = new Intent();
                    intent.setClass(mContext, ImTabChatActivity.class);
                    intent.putExtra("rid", infoBean.getId());
                    intent.putExtra("ctype", 1);

                    mContext.startActivity(intent);
                }
            });
        }
    }

    /**
     * Shortens a numeric string with the units k (thousand), w (ten thousand) and 亿 (hundred
     * million), keeping at most two decimals by truncation, not rounding. An empty input returns
     * "0", and input that BigDecimal cannot parse is returned unchanged.
     */
    public static String formatBigNum(String arg) {
        if (StringUtils.isEmpty(arg)) {
            return "0";
        }
        try {
            StringBuffer sb = new StringBuffer();
            BigDecimal d1 = new BigDecimal("1000");
            BigDecimal d2 = new BigDecimal("10000");
            BigDecimal d3 = new BigDecimal("100000000");
            BigDecimal arg_D = new BigDecimal(arg);
            String res = "";
            String unit = "";
            long digit = 0;
            // Values below 1000, including negatives such as -1, are printed as given, e.g. "999"
            // stays "999".
            if (arg_D.compareTo(d1) == -1) {
                sb.append(arg_D.toString());
            } else if ((arg_D.compareTo(d1) == 0 || arg_D.compareTo(d1) == 1) && arg_D.compareTo(d2) == -1) {
                res = arg_D.divide(d1).toString();
                unit = "k";
            } else if (arg_D.compareTo(d2) == 0 && arg_D.compareTo(d2) == 1 || arg_D.compareTo(d3) == -1) {
                res = arg_D.divide(d2).toString();
                unit = "w";
            } else if (arg_D.compareTo(d3) == 0 || arg_D.compareTo(d3) == 1) {
                res = arg_D.divide(d3).toString();
                unit = "亿";
            }
            if (!"".equals(res)) {
                // digit holds the position of the decimal point in the quotient, or -1 when it is
                // a whole number, as in 2000 → "2k".
                digit = res.indexOf(".");
                if (digit == -1) {
                    sb.append(res);
                    sb.append(unit);
                } else {
                    // keep at most two decimals, the result may have only one
                    int end = (int) Math.min(digit + 3, res.length());
                    // The check takes up to two digits after the point. A zero pair such as "2.00"
                    // drops the fraction to give "2k", while 1999 → "1.999" gives "1.99k" and 1500
                    // → "1.5" gives "1.5k".
                    if (res.substring((int) (digit + 1), end).equals("00")) {
                        sb.append(res.substring(0, (int) digit));
                        sb.append(unit);
                    } else {
                        sb.append(res.substring(0, end));
                        sb.append(unit);
                    }
                }
            }
            // Returns "0" instead of an empty string whenever nothing was appended.
            if (sb.length() == 0) {
                return "0";
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only through the catch, so the original text is shown, e.g. "abc" stays "abc".
        return arg;
    }

    /**
     * Callback for a tapped card. object is the BoobuzInfoBean found at that position in the
     * adapter's list when the tap happens.
     */
    public interface OnItemClickListener {
        /**
         * call method if item click
         *
         * @param position position
         * @param object   datas
         */
        public void onItemClick(View view, int position, Object object);
    }
}
