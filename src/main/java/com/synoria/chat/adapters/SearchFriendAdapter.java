/*
 * Shows search results whose names have the search key highlighted, optionally limited to the
 * first maxCount entries. Type 7 results are groups: they show a default icon, and a pool thread
 * then loads member avatars and hands them to mHandler, which applies them only if the view's
 * position tag still matches. Other results show the user's avatar through BitmapUtils. When both
 * a ListView and a ScrollToLastCallback are set, binding a row while the list's last visible
 * position is near the end notifies the callback.
 */
package com.synoria.chat.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.chat.bean.SearchUserResultBean;
import com.synoria.chat.logic.GroupChatAvatarLogic;
import com.synoria.chat.views.CircularImageView;
import com.synoria.utils.ImageLoadZipUtils;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.lidroid.xutils.BitmapUtils;
import com.login.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索好友列表适配器
 */
public class SearchFriendAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private int highColor;
    private List<SearchUserResultBean> datas;
    /**
     * A value of -1 means no cap; any other value limits getCount to at most this many rows.
     */
    private int maxCount = -1;
    private String highKey;
    private ListView mListView;
    private ScrollToLastCallback callback;
    public void setListView(ListView listView){
        this.mListView = listView;
    }
    public void setCallback(ScrollToLastCallback callback) {
        this.callback = callback;
    }

    public SearchFriendAdapter(Context mContext, List<SearchUserResultBean> datas, TypedArray typedArray) {
        // The highlight color is read from the theme's search_highlight_color attribute, falling
        // back to Color.BLUE when it is absent.
        highColor = typedArray.getColor(com.synoria.worldlist.R.styleable.myView_search_highlight_color, Color.BLUE);
        this.datas = datas;
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
        bitmapUtils = new BitmapUtils(mContext, Tools.getPhotoPath(mContext));
        if (com.synoria.utils.DateUtils.isDayNight()){
            bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
        }else{
            bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto_night);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto_night);
        }
    }

    public void setHighKey(String highKey) {
        this.highKey = highKey;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    @Override
    public int getCount() {
        if (maxCount == -1){
            return datas == null?0:datas.size();
        }
        // With a cap, the count is the smaller of the list size and the cap: 12 results with
        // maxCount 5 show 5 rows, and maxCount 0 shows none.
        return Math.min(datas==null?0:datas.size(), maxCount);
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null){
            convertView = mInflater.inflate(com.synoria.worldlist.R.layout.item_contact_search_result, null);
            holder = new ViewHolder();
            holder.contactImg = (CircleImageView)convertView.findViewById(com.synoria.worldlist.R.id.imageview_avart);
            holder.groupImg = (CircularImageView)convertView.findViewById(com.synoria.worldlist.R.id.imageview_group);
            holder.userNameTv = (TextView)convertView.findViewById(R.id.textview_title);
            TextView contentTitleTv = (TextView)convertView.findViewById(R.id.textview_content);
            // The secondary content line is hidden once at inflation; bindings never show it
            // again.
            contentTitleTv.setVisibility(View.GONE);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        // Binding is skipped for positions outside the list, so the recycled view is returned
        // unchanged.
        if (datas!=null && position < datas.size()){
	        final SearchUserResultBean bean = datas.get(position);
		     if(bean.getType() == 7){
			     holder.groupImg.setVisibility(View.VISIBLE);
			     holder.contactImg.setVisibility(View.GONE);
			     if (bean.getNickName()!=null) {
				     holder.userNameTv.setText(Tools.highLightStr(bean.getNickName(),highKey,highColor));
			     } else{
				     holder.userNameTv.setText("");
			     }
			    final CircularImageView groupImg = holder.groupImg;
				 groupImg.setTag(position);
				 // The default group icon is decoded on every bind and shown as a one-bitmap
				 // mosaic until the member avatars arrive.
				 List<Bitmap> bitmaps = new ArrayList<Bitmap>();
				 Bitmap bitmap=BitmapFactory.decodeResource(mContext.getResources(),com.synoria.worldlist.R.drawable.em_groups_icon);
				 bitmaps.add(bitmap);
				 holder.groupImg.setImageBitmaps(bitmaps);
				 ImageLoadZipUtils.getInstance().getThreadPool().execute(new Runnable() {
					 @Override
					 public void run() {
						 // For group results, userId is passed as the room id to load member
						 // avatars.
						 List<Bitmap> memberAvatars = GroupChatAvatarLogic.getGroupMemberAvatar(bean.getUserId());
						 if (memberAvatars!=null && memberAvatars.size() > 0){
							 Message msg = new Message();
							 msg.obj = memberAvatars;
							 Bundle bundle = new Bundle();
							 msg.what = GET_IMGE;
							 bundle.putInt("position", position);
							 // The view itself, rather than a holder, is put in the bundle; the
							 // handler reads it back and checks its tag against the position.
							 bundle.putSerializable("view", groupImg);
							 msg.setData(bundle);
							 mHandler.sendMessage(msg);
						 }
					 }
				 });
			    
		     }else{
			     if (bean.getNickName()!=null) {
				     holder.userNameTv.setText(Tools.highLightStr(bean.getNickName(),highKey,highColor));
			     } else{
				     holder.userNameTv.setText("");
			     }
			     holder.groupImg.setVisibility(View.GONE);
			     holder.contactImg.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(bean.getAvatarUrl())){
                    bitmapUtils.display(holder.contactImg, bean.getAvatarUrl());
                }else{
                    // Without an avatar URL, the day placeholder is set directly, whatever
                    // isDayNight reports.
                    holder.contactImg.setImageDrawable(mContext.getDrawable(R.drawable.login_nophoto));
                }
		     }
            if (mListView!=null && callback!=null){
                int lastPosition = mListView.getLastVisiblePosition();
                int count = getCount();
                // With 20 rows and last visible position 16, 15 ≤ 16 ≤ 20 holds and the callback
                // gets the position being bound; every bind while near the end fires it again.
                if (count-5 <= lastPosition && lastPosition <= count){
                    callback.onScrollToLast(position);
                }
            }
        }
        return convertView;
    }

    private BitmapUtils bitmapUtils;

    private final int GET_IMGE = 1;

    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if(msg.what == GET_IMGE){
               @SuppressWarnings("unchecked")
			List<Bitmap> memberAvatars = (List<Bitmap>) msg.obj;
                Bundle bundle = msg.getData();
                int position = bundle.getInt("position");
                CircularImageView groupImg = (CircularImageView) bundle.getSerializable("view");
                if(memberAvatars!= null && memberAvatars.size() > 0) {
                    if(groupImg.getTag() != null && groupImg.getTag().equals(position)) {
                        // The background is cleared before the member mosaic is applied, and only
                        // when the tag still equals the requested position.
                        groupImg.setBackgroundDrawable(null);
                        groupImg.setImageBitmaps(memberAvatars);
                    }
                }
            }
        }
    };

    /**
     * Views of one inflated row, kept as its tag so recycled rows skip the findViewById lookups.
     */
    public class ViewHolder{
        public CircleImageView contactImg;
        public CircularImageView groupImg;
        public TextView userNameTv;
    }
}
