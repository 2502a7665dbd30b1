/*
 * Binds a list of BoobuzInfoBean rows to a RecyclerView. Each row shows an avatar, name, category,
 * a level image, a summary, read and like counts, an update time, a horizontal photo strip and a
 * star rating. The list is held by reference from the constructor and is replaced or refilled
 * through setDatas and addDatas, which both call notifyDataSetChanged. onBindViewHolder routes a
 * row click to the registered listener and leaves the filling to HolderView.fillView, which reads
 * the shared list, context and bitmapUtils. Clicking an avatar opens a contact page with the ids
 * of the whole list, and clicking a photo opens ImgPreviewActivity with that row's photos.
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

import com.synoria.buz.login.logics.UserLogic;
import com.synoria.chat.adapters.MomentRecyclerAdapter;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.logics.BoobuzLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.login.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BoobuzsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Shared with the caller, not copied; addDatas clears and fills it in place, so it must be
     * non-null and modifiable before addDatas runs.
     */
    private List<BoobuzInfoBean> mList;
    private String booubzTypeName;
    private BitmapUtils bitmapUtils;
    /**
     * Swaps the reference instead of copying, so later calls to addDatas change the caller's new
     * list.
     */
    public void setDatas(List<BoobuzInfoBean> items) {
        mList = items;
        notifyDataSetChanged();
    }
    /**
     * With isLoadMore true, items are appended and a null or empty batch leaves the list as it is.
     * With false, the list is cleared first, so a null or empty batch leaves it empty.
     */
    public synchronized void addDatas(List<BoobuzInfoBean> items, boolean isLoadMore) {
        if (isLoadMore) {
            if (items != null && items.size() > 0) {
                mList.addAll(items);
            }
        } else {
            mList.clear();
            if (items != null && items.size() > 0) {
                mList.addAll(items);
            }
        }
        notifyDataSetChanged();
    }


    private OnItemClickListener onItemclickListener;

    public void setOnItemclickListener(OnItemClickListener mListener) {
        this.onItemclickListener = mListener;
    }

    public BoobuzsAdapter(Context mContext, List<BoobuzInfoBean> list, String typeName) {
        this.mContext = mContext;
        this.mList = list;
        this.booubzTypeName = typeName;
        mInflater = LayoutInflater.from(mContext);
        // Image loading uses the cache folder from Tools.getPhotoPath. The placeholder and the
        // failure image are chosen once here by DateUtils.isDayNight(), so a later change of that
        // value does not affect this adapter.
        bitmapUtils=new BitmapUtils(mContext, Tools.getPhotoPath(mContext));
        if(DateUtils.isDayNight()){
            bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
        }else{
            bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto_night);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto_night);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(com.synoria.worldlist.R.layout.boobuz_list_item, parent, false);
        HolderView holderView = new HolderView(view);
        return holderView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final HolderView holderView = (HolderView) holder;
        // A new listener is attached on every bind and captures this bind's position, so the list
        // is read at click time with that index.
        holderView.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemclickListener != null) {
                    onItemclickListener.onItemClick(holderView.itemView, position, mList.get(position));
                }
            }
        });
        holderView.fillView(mList.get(position));



    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of an exception.
        return mList == null ? 0 : mList.size();
    }

    public interface OnItemClickListener {
        /**
         * scource receives the BoobuzInfoBean at the clicked position.
         */
        void onItemClick(View v, int postion, Object scource);
    }

    public List<BoobuzInfoBean> getDatas() {
        return mList;
    }

    class HolderView extends RecyclerView.ViewHolder implements Serializable {
        View itemView;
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
        TextView timeTv;
        View bottomView;

        /**
         * Every view is looked up once per holder. The photo strip and the time text use ids from
         * com.login.R and the rest use com.synoria.worldlist.R.
         */
        public HolderView(View itemView) {
            super(itemView);
            this.itemView = itemView;
            userAvatarImg = (CircleImageView) itemView.findViewById(com.synoria.worldlist.R.id.user_avatar);
            userNameTv = (TextView) itemView.findViewById(com.synoria.worldlist.R.id.user_name_tv);
            levelImg = (ImageView) itemView.findViewById(com.synoria.worldlist.R.id.level_img);
            userTypeTv = (TextView) itemView.findViewById(com.synoria.worldlist.R.id.user_type_tv);
            likeCountTv = (TextView) itemView.findViewById(com.synoria.worldlist.R.id.like_tv);
            llLikeNumView=itemView.findViewById(com.synoria.worldlist.R.id.ll_like_num_view);
            llWatchNumView=itemView.findViewById(com.synoria.worldlist.R.id.ll_watch_num_view);
            watchNumTv=(TextView) itemView.findViewById(com.synoria.worldlist.R.id.watch_num_tv);
            desTv = (TextView) itemView.findViewById(com.synoria.worldlist.R.id.des_tv);
            disTv = (TextView) itemView.findViewById(com.synoria.worldlist.R.id.distance_tv);
            avisTv = (TextView) itemView.findViewById(com.synoria.worldlist.R.id.avis_tv);
            rankBar=(RatingBar)itemView.findViewById(com.synoria.worldlist.R.id.rating_bar);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerview);
            addressTv=(TextView)itemView.findViewById(com.synoria.worldlist.R.id.textview_address);
            bottomView=itemView.findViewById(com.synoria.worldlist.R.id.bottom_view);
            timeTv=(TextView) itemView.findViewById(R.id.textview_time);
        }


        public void fillView(final BoobuzInfoBean boobuzInfoBean){
            // Resets the avatar to the placeholder first, so a recycled view does not keep the
            // previous row's picture while loading or when this row has no image.
            if(DateUtils.isDayNight()){
                userAvatarImg.setImageResource(R.drawable.login_nophoto);
            }else{
                userAvatarImg.setImageResource(R.drawable.login_nophoto_night);
            }

            if (!TextUtils.isEmpty(boobuzInfoBean.getImage())) {
                bitmapUtils.display(userAvatarImg, boobuzInfoBean.getImage());
            }

            desTv.setVisibility(View.VISIBLE);
            // Read and like counts that are both -1 hide the bottom bar and both counters and
            // select sNoInfoTip2 as the fallback text. Any other pair shows them and selects
            // sNoInfoTip. In both branches, an empty summary or the literal text "null" falls back
            // to the nickname formatted into that string.
            if(boobuzInfoBean.getReadNum()==-1 && boobuzInfoBean.getLikeNum()==-1) {
                bottomView.setVisibility(View.GONE);
                llWatchNumView.setVisibility(View.GONE);
                llLikeNumView.setVisibility(View.GONE);
                watchNumTv.setText("0");
                if(!TextUtils.isEmpty(boobuzInfoBean.getSummary()) && !"null".equals(boobuzInfoBean.getSummary())){
                    desTv.setText(boobuzInfoBean.getSummary());
                }else{
                    desTv.setText(String.format(mContext.getString(R.string.sNoInfoTip2),boobuzInfoBean.getNickname()));
                }

            }else {
                bottomView.setVisibility(View.VISIBLE);
                llWatchNumView.setVisibility(View.VISIBLE);
                llLikeNumView.setVisibility(View.VISIBLE);
                watchNumTv.setText(boobuzInfoBean.getReadNum()+"");
                if(!TextUtils.isEmpty(boobuzInfoBean.getSummary()) && !"null".equals(boobuzInfoBean.getSummary())){
                    desTv.setText(boobuzInfoBean.getSummary());
                }else{
                    desTv.setText(String.format(mContext.getString(R.string.sNoInfoTip),boobuzInfoBean.getNickname()));
                }
            }
            // updateTime is divided by 1000 before formatting, so 1500000 is passed as 1500. A
            // zero time leaves the label blank instead of keeping a recycled value.
            if(boobuzInfoBean.getUpdateTime()!=0){
                timeTv.setText(Tools.getChatShowTimeStr(mContext,boobuzInfoBean.getUpdateTime()/1000));
            }else{
                timeTv.setText("");
            }
            String name=boobuzInfoBean.getNickname();
            if(name==null){
                name="";
            }
            userNameTv.setText(name);
            // A category that cannot be parsed, such as null or "abc", stays 0. For example, "3"
            // becomes 3 before getCategoryStr maps it to text.
            int categoryNo=0;
            try {
                categoryNo=Integer.parseInt(boobuzInfoBean.getCategory());
            }catch (Exception e){

            }

            userTypeTv.setText(BoobuzLogic.getInstance().getCategoryStr(mContext,categoryNo));
            likeCountTv.setText(boobuzInfoBean.getLikeNum()+"  ");
            addressTv.setVisibility(View.GONE);
            // INVISIBLE keeps the distance's space in the layout, while the address takes none.
            disTv.setVisibility(View.INVISIBLE);
            // The level image depends on whether gender equals 1 and on the value
            // Constant.GetBoobuzHatByMile returns for the miles.
            int boobuzHatRes=Tools.getBoobuzHatPicRes(mContext.getResources(),boobuzInfoBean.getGender() == 1,Constant.GetBoobuzHatByMile(boobuzInfoBean.getMiles()));
            levelImg.setImageResource(boobuzHatRes);

            // The avatar opens the contact page only when the user is logged in. The condition
            // tests each row's id, so only rows whose id is not -1 are collected.
            userAvatarImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(UserLogic.isLoginSuccess(mContext, null)){
                        List<Long>  list = new ArrayList<>();
                        // The ids are read from the whole shared list at click time, in list
                        // order, so rows loaded later are included.
                        for (int i = 0; i < mList.size(); i++) {//collect the id
                            if(mList.get(i).getId() != -1){
                                list.add(mList.get(i).getId());
                            }
                        }
                        // Passes every collected id together with the clicked row's id, so the
                        // contact page gets the full set and the starting entry.
                        ContactLogic.getInstance().jump2ContactInfopage(mContext, list,boobuzInfoBean.getId(), null);
                    }
                }
            });

            // When the bean has no photo list but has photoJson, its toString() is parsed with
            // Gson into PhotoInfo objects. The result is stored back on the bean, so later binds
            // of that row skip the parsing.
            if ((boobuzInfoBean.getPhoto() == null || boobuzInfoBean.getPhoto().size() == 0) && boobuzInfoBean.getPhotoJson() != null) {
                Gson gson = new Gson();
                java.lang.reflect.Type type = new TypeToken<List<PhotoInfo>>() {
                }.getType();
                List<PhotoInfo> list = gson.fromJson(boobuzInfoBean.getPhotoJson().toString(), type);
                boobuzInfoBean.setPhoto(list);
            }
            if (boobuzInfoBean.getPhoto() != null && boobuzInfoBean.getPhoto().size() != 0) {
                final List<PhotoInfo> photos = boobuzInfoBean.getPhoto();

                // A new horizontal layout manager and MomentRecyclerAdapter are created on each
                // bind, because the nested strip shows a different photo list for each row.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                MomentRecyclerAdapter adapter = new MomentRecyclerAdapter(photos,mContext);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setAdapter(adapter);
                adapter.setOnItemClickListener(new MomentRecyclerAdapter.ExpOnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        Intent intent = new Intent(mContext, ImgPreviewActivity.class);
                        intent.putExtra("clickPos", position);
                        // The cast requires the list object to be Serializable, or putExtra cannot
                        // accept it.
                        intent.putExtra("linePictures", (Serializable) photos);
                        intent.putExtra("title",mContext.getString(R.string.sExperienceDetail));
                        mContext.startActivity(intent);
                    }
                });
                recyclerView.setVisibility(View.VISIBLE);

            } else {

                recyclerView.setVisibility(View.GONE);
            }


            // When the count or the rank is zero, five stars are shown. Otherwise the rating is
            // rank over count, for example rank 20 with talkNum 5 gives 4.
            if(boobuzInfoBean.getTalkNum()==0||boobuzInfoBean.getRank()==0){
                rankBar.setRating(5);
            }else{
                rankBar.setRating(boobuzInfoBean.getRank()/boobuzInfoBean.getTalkNum());
            }
            // The count comes before the localized sAvis text, so 5 reviews show as "5" plus that
            // text.
            avisTv.setText(boobuzInfoBean.getTalkNum()+mContext.getString(R.string.sAvis));
        }
    }

}
