/*
 * Builds the rows of a followers list on BaseListAdapter: getView reuses a row through the
 * HolderView kept in its tag, fills it via fillView, and attaches a tap that opens the contact
 * page and a long press that offers sharing. fillView resets every field on each bind, choosing
 * placeholders by day or night mode and one of two layouts by whether the read and like counts are
 * -1. Each bind builds a new horizontal photo strip whose items open a full-screen preview.
 * mHandler writes a city into a TextView only if the view's tag still matches the number sent with
 * the message.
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.bean.FollowerBean;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.chat.adapters.ExperienceRecyclerAdapter;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.BoobuzLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.synoria.views.CustomLayoutManager;
import com.synoria.views.GeneralDialog;
import com.lidroid.xutils.BitmapUtils;
import com.login.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FollowersAdpter extends BaseListAdapter<FollowerBean> {
    private Context mContext;
    private LayoutInflater mInflater;
    private String typenName;
    /**
     * what code of the messages mHandler handles.
     */
    private final int GET_ADDRESS = 1;
    private BitmapUtils bitmapUtils;

    public FollowersAdpter(Context context, String name) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        this.typenName = name;
        // Avatars load through BitmapUtils into the photo path; the loading and failure images are
        // chosen by day or night mode once, here, not on each bind.
        bitmapUtils = new BitmapUtils(mContext, Tools.getPhotoPath(mContext));
        if (DateUtils.isDayNight()) {
            bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
        } else {
            bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto_night);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto_night);
        }
    }

    /**
     * The no-argument Handler is bound to the Looper of the thread that creates the adapter, so
     * handleMessage runs there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_ADDRESS:
                    TextView textView = (TextView) msg.obj;
                    int stableNum = msg.arg1;
                    Bundle data = msg.getData();
                    String currentCity = (String) data.getSerializable("city");
                    // The city is written only if the view's Integer tag still equals arg1; if the
                    // row was reused for another item, the late result is dropped.
                    if (textView != null && stableNum == (Integer) textView.getTag()) {
                        textView.setVisibility(View.VISIBLE);
                        textView.setText(currentCity);
                    }
                    break;
            }
        }
    };

    @Override
    public View getView(final int position, View convertV, ViewGroup group) {
        View rootView = convertV;
        HolderView holder = null;

        // A null convertV means no row to reuse: inflate one, look up all its views once and keep
        // them in the tag for later calls.
        if (convertV == null) {
            holder = new HolderView();
            // Inflating with a null root gives the row no layout params from the list.
            rootView = mInflater.inflate(com.synoria.worldlist.R.layout.boobuz_list_item, null);
            holder.userAvatarImg = (CircleImageView) rootView.findViewById(com.synoria.worldlist.R.id.user_avatar);
            holder.userNameTv = (TextView) rootView.findViewById(com.synoria.worldlist.R.id.user_name_tv);
            holder.levelImg = (ImageView) rootView.findViewById(com.synoria.worldlist.R.id.level_img);
            holder.userTypeTv = (TextView) rootView.findViewById(com.synoria.worldlist.R.id.user_type_tv);
            holder.likeCountTv = (TextView) rootView.findViewById(com.synoria.worldlist.R.id.like_tv);
            holder.llLikeNumView = rootView.findViewById(com.synoria.worldlist.R.id.ll_like_num_view);
            holder.llWatchNumView = rootView.findViewById(com.synoria.worldlist.R.id.ll_watch_num_view);
            holder.watchNumTv = (TextView) rootView.findViewById(com.synoria.worldlist.R.id.watch_num_tv);
            holder.desTv = (TextView) rootView.findViewById(com.synoria.worldlist.R.id.des_tv);
            holder.disTv = (TextView) rootView.findViewById(com.synoria.worldlist.R.id.distance_tv);
            holder.avisTv = (TextView) rootView.findViewById(com.synoria.worldlist.R.id.avis_tv);
            holder.rankBar = (RatingBar) rootView.findViewById(com.synoria.worldlist.R.id.rating_bar);
            holder.recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
            holder.addressTv = (TextView) rootView.findViewById(com.synoria.worldlist.R.id.textview_address);
            holder.bottomView = rootView.findViewById(com.synoria.worldlist.R.id.bottom_view);
            holder.timeTv = (TextView) rootView.findViewById(R.id.textview_time);
            rootView.setTag(holder);
        } else {
            holder = (HolderView) rootView.getTag();
        }
        // Both new and reused rows are filled here, so fillView must set every field it shows or
        // old values would remain.
        holder.fillView(getItem(position), position);


        // Listeners are replaced on each call so they capture this row's current position.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contact page gets the ids of every item in adapter order plus the tapped id,
                // e.g. ids [7, 9, 4] with a tap on row 1 pass 9.
                List<Long> userList = new ArrayList<Long>();
                int size = getCount();
                for (int j = 0; j < size; j++) {
                    userList.add(getItem(j).getId());
                }
                ContactLogic.getInstance().jump2ContactInfopage(mContext, userList, getItem(position).getId(),null);
            }
        });

        rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
            // The dialog's only item is share: which 0 is its index in the items array, while -1
            // only closes the dialog.
            final GeneralDialog dialog = new GeneralDialog(mContext);
                dialog.setCancelStr(R.string.sCancel);
                dialog.setTitleStr(R.string.sBoobuz);
                dialog.setItems(new int[]{R.string.sShare}, new GeneralDialog.OnDilagItemClickLister() {
                    public void onClick(int which) {
                        switch (which) {
                            case -1:
                                dialog.dismiss();
                                break;
                            case 0://分享的功能
                                // The share item carries poi type 171, and the user's summary goes
                                // in poiAddress.
                                InfoBarItem shareItem = new InfoBarItem();
                                shareItem.m_OrigPoitype = 171;
                                shareItem.m_lBoobuzUserId = getItem(position).getId();
                                shareItem.nickName = getItem(position).getNickName();
                                shareItem.userAvatar = getItem(position).getImage();
                                shareItem.poiAddress = getItem(position).getSummary();

                                Tools.sharePoi(mContext,shareItem);
                                dialog.dismiss();
                                break;
                        }
                    }
                });
                dialog.show();
                // True consumes the long press, so the normal click, which opens the contact page,
                // does not also fire after the dialog opens.
                return true;
            }
        });
        return rootView;
    }

    /**
     * Plain holder kept by setTag, so findViewById runs once per inflated row.
     */
    class HolderView {

        CircleImageView userAvatarImg;
        TextView userNameTv;
        ImageView levelImg;
        TextView userTypeTv;
        TextView likeCountTv;
        View llLikeNumView;
        View llWatchNumView;
        TextView watchNumTv;
        TextView desTv;
        TextView disTv;
        TextView avisTv;
        RatingBar rankBar;
        RecyclerView recyclerView;
        TextView addressTv;
        View bottomView;
        TextView timeTv;

        public void fillView(final FollowerBean bean, int position) {
            // The placeholder is set first so a reused row does not show the previous user's
            // avatar while the new one loads, or at all when the URL is empty.
            if(DateUtils.isDayNight()){
                userAvatarImg.setImageResource(R.drawable.login_nophoto);
            }else{
                userAvatarImg.setImageResource(R.drawable.login_nophoto_night);
            }
            if (!TextUtils.isEmpty(bean.getImage())) {
                bitmapUtils.display(userAvatarImg,bean.getImage());
            }
            desTv.setVisibility(View.VISIBLE);
            // Read and like counts of -1 both mean no counts: the bottom and count views are
            // hidden and the sNoInfoTip2 text is used; otherwise everything shows and sNoInfoTip
            // is used.
            if (bean.getReadNum() == -1 && bean.getLikeNum() == -1) {
                bottomView.setVisibility(View.GONE);
                llWatchNumView.setVisibility(View.GONE);
                llLikeNumView.setVisibility(View.GONE);
                watchNumTv.setText("0");
                // An empty summary or the literal string "null" counts as missing, and the tip is
                // formatted with the nickname instead.
                if (TextUtils.isEmpty(bean.getSummary()) || "null".equals(bean.getSummary())) {
                    desTv.setText(String.format(mContext.getString(R.string.sNoInfoTip2),bean.getNickName()));
                } else {
                    desTv.setText(bean.getSummary());
                }
            } else {
                bottomView.setVisibility(View.VISIBLE);
                llWatchNumView.setVisibility(View.VISIBLE);
                llLikeNumView.setVisibility(View.VISIBLE);
                watchNumTv.setText(bean.getReadNum() + "");
                if (TextUtils.isEmpty(bean.getSummary()) || "null".equals(bean.getSummary())) {
                    desTv.setText(String.format(mContext.getString(R.string.sNoInfoTip),bean.getNickName()));
                } else {
                    desTv.setText(bean.getSummary());
                }
            }
            // A null nickname shows as empty text.
            String nickName = bean.getNickName();
            if (nickName == null) {
                nickName = "";
            }
            userNameTv.setText(nickName);
            // Category stays 0 when the string is null or not a number.
            int category = 0;
            try {
                category = Integer.parseInt(bean.getCategory());
            } catch (Exception e) {
            }
            userTypeTv.setText(BoobuzLogic.getInstance().getCategoryStr(mContext,category));
            // The like count is shown with two trailing spaces.
            likeCountTv.setText(bean.getLikeNum() + "  ");
            int boobuzHat = Tools.getBoobuzHatPicRes(mContext.getResources(), bean.getGender() == 1, Constant.GetBoobuzHatByMile(bean.getMiles()));
            levelImg.setImageResource(boobuzHat);
            // Same target as the row tap, but the id list comes from getDatas() and the chosen id
            // from this bean.
            userAvatarImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<Long> userList = new ArrayList<>();
                    int size = getDatas().size();
                    for (int j = 0; j < size; j++) {
                        userList.add(getDatas().get(j).getId());
                    }
                    ContactLogic.getInstance().jump2ContactInfopage(mContext, userList, bean.getId(),null);
                }
            });
            // The address is removed from the layout, while the distance stays invisible and keeps
            // its space.
            addressTv.setVisibility(View.GONE);
            disTv.setVisibility(View.INVISIBLE);

            // Even with no photos a fresh, empty adapter is set before hiding, so a reused row
            // never keeps the previous user's photos.
            if (bean.getPhoto() == null || bean.getPhoto().size() == 0) {
                CustomLayoutManager customLayoutManager = new CustomLayoutManager(mContext);
                customLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                ExperienceRecyclerAdapter recyclerAdapter = new ExperienceRecyclerAdapter(null, mContext);
                recyclerView.setLayoutManager(customLayoutManager);
                recyclerView.setAdapter(recyclerAdapter);
                recyclerView.setHasFixedSize(true);
                recyclerView.setVisibility(View.GONE);
            } else {
                final List<PhotoInfo> photos = bean.getPhoto();
                // A new layout manager is made per bind because a RecyclerView cannot share one
                // with another.
                CustomLayoutManager customLayoutManager = new CustomLayoutManager(mContext);
                customLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                ExperienceRecyclerAdapter recyclerAdapter = new ExperienceRecyclerAdapter(photos, mContext);
                recyclerView.setLayoutManager(customLayoutManager);
                recyclerView.setAdapter(recyclerAdapter);
                recyclerAdapter.setOnItemClickListener(new ExperienceRecyclerAdapter.ExpOnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        Intent intent = new Intent(mContext, ImgPreviewActivity.class);
                        intent.putExtra("clickPos", position);
                        // The photo list is passed as Serializable, so its list type must be
                        // serializable for the intent to carry it.
                        intent.putExtra("linePictures", (Serializable) photos);
                        intent.putExtra("title", mContext.getString(R.string.sExperienceDetail));
                        mContext.startActivity(intent);
                    }
                });
                recyclerView.setVisibility(View.VISIBLE);
            }

            // With both values non-zero the rating is rank divided by talkNum, e.g. rank 20 over
            // talkNum 4 gives 5; otherwise the bar shows 5.
            if (bean.getTalkNum() != 0 && bean.getRank() != 0) {
                rankBar.setRating(bean.getRank()/bean.getTalkNum());
            }else{
                rankBar.setRating(5);
            }
            // The review count is shown directly followed by the sAvis label.
            avisTv.setText(bean.getTalkNum() + mContext.getString(R.string.sAvis));
            // An updateTime of 0 clears the text so a reused row shows no old time; other values
            // are divided by 1000 before formatting.
            if (bean.getUpdateTime() != 0) {
                timeTv.setText(Tools.getChatShowTimeStr(mContext, bean.getUpdateTime()/1000));
            }else{
                timeTv.setText("");
            }

        }
    }
}
