/*
 * Shows a list of ContactBean rows, each drawn either as a single user (type 0) or as a group.
 * User rows get a themed placeholder avatar, and then Tools.fillUserInfo fills in the name and
 * avatar. Group rows start with a default icon; a pool thread builds the member-avatar mosaic and
 * mHandler applies it once the work is done. In select mode, each row's star checkbox shows
 * whether the contact is in selectList or selectedList. The position stored as groupImg's tag lets
 * late mosaic results for a recycled row be discarded.
 */
package com.synoria.chat.adapters;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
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
import android.widget.TextView;

import com.synoria.chat.bean.GroupRoomBean;
import com.synoria.chat.logic.GroupChatAvatarLogic;
import com.synoria.chat.logic.MultiChatLogic;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.chat.views.CircularImageView;
import com.synoria.map.adapters.SetUserInfoCallBack;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.ImageLoadZipUtils;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.synoria.views.StarCheckBox;
import com.lidroid.xutils.BitmapUtils;
import com.login.R;

import java.io.Serializable;
import java.util.List;

public class SearchContactAdapter extends BaseAdapter{
    private List<ContactBean> datas;
    private Context mContext;
    /**
     * When true, rows show a checkbox, except a row whose userId equals its ownerId, which keeps
     * the checkbox's space but hides it (INVISIBLE rather than GONE).
     */
    private boolean bSelectMode;
    /**
     * Contacts picked in the current session, drawn with the themed check background; if a contact
     * is also in selectedList, this list wins because it is tested first. Membership uses
     * ContactBean.equals via List.contains.
     */
    private List<ContactBean> selectList;
    /**
     * Contacts that count as already chosen, drawn checked with the gray selected icon.
     */
    private List<ContactBean> selectedList;
    private LayoutInflater mInflater;
    public SearchContactAdapter(List<ContactBean> mList, Context mContext, boolean bSelectMode) {
        this.datas = mList;
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(this.mContext);
        this.bSelectMode = bSelectMode;
        // Loading and failed placeholders are chosen by isDayNight once, here, so a theme change
        // after construction does not change them; fillView picks its own reset placeholder on
        // every bind.
        bitmapUtils = new BitmapUtils(mContext, Tools.getPhotoPath(mContext));
        if (com.synoria.utils.DateUtils.isDayNight()){
            bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
        }else{
            bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto_night);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto_night);
        }
    }

    public void setSelectMode(boolean bSelectMode) {
        this.bSelectMode = bSelectMode;
    }

    public void setSelectList(List<ContactBean> selectList) {
        this.selectList = selectList;
    }

    public void setSelectedList(List<ContactBean> selectedList) {
        this.selectedList = selectedList;
    }

    @Override
    public int getCount() {
        // A null list shows as empty; getItem and getView index datas directly, so they assume a
        // non-null list for any position below this count.
        return datas == null ? 0 : datas.size();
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
    @TargetApi(21)
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final ContactBean bean = datas.get(position);
        ViewHolder holder;
        // The holder is built once per inflated row and kept as the view's tag; recycled views
        // reuse it and only rebind data.
        if (convertView == null){
            convertView = mInflater.inflate(com.synoria.worldlist.R.layout.item_contact, null);
            holder = new ViewHolder();
            holder.avatarImg = (CircleImageView)convertView.findViewById(com.synoria.worldlist.R.id.imageview_avart);
            holder.checkBox = (StarCheckBox)convertView.findViewById(com.synoria.worldlist.R.id.checkbox_select);
            holder.userNameTv = (TextView)convertView.findViewById(com.synoria.worldlist.R.id.textview_username);
            holder.view = convertView.findViewById(com.synoria.worldlist.R.id.view);
            holder.groupImg = (CircularImageView)convertView.findViewById(com.synoria.worldlist.R.id.circularImgView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        // fillView rewrites every field on each bind, because a recycled view still carries the
        // previous row's name, avatar, visibility and checkbox state.
        holder.fillView(bean, position);
        return convertView;
    }

    public class LetterHolder{
        public TextView letterTv;
    }
    private BitmapUtils bitmapUtils;

    public class ViewHolder implements Serializable{
        public CircleImageView avatarImg;
        public TextView userNameTv;
        public CircularImageView groupImg;
        public StarCheckBox checkBox;
        public View view;
        public void fillView(final ContactBean bean, final int position){
            // An empty or null nickname clears the text so a recycled row does not keep the old
            // name.
            if (!TextUtils.isEmpty(bean.getNickName())){
                userNameTv.setText(bean.getNickName());
            }else{
                userNameTv.setText("");
            }

            // The avatar is reset to the placeholder before any async load, so a recycled row
            // never briefly shows the previous contact's photo.
            if (com.synoria.utils.DateUtils.isDayNight()){
                avatarImg.setImageResource(R.drawable.login_nophoto);
            }else{
                avatarImg.setImageResource(R.drawable.login_nophoto_night);
            }

            if (!TextUtils.isEmpty(bean.getAvatarUrl())){
                bitmapUtils.display(avatarImg, bean.getAvatarUrl());
            }

            // For type 0 the placeholder is set again after the display call, and
            // Tools.fillUserInfo receives both views; its callback only writes the nickname back
            // into the bean so later binds have it.
            if (bean.getType() == 0){
                if (com.synoria.utils.DateUtils.isDayNight()){
                    avatarImg.setImageResource(R.drawable.login_nophoto);
                }else{
                    avatarImg.setImageResource(R.drawable.login_nophoto_night);
                }
                avatarImg.setVisibility(View.VISIBLE);
                groupImg.setVisibility(View.GONE);
                Tools.fillUserInfo(mContext, bean.getUserId(), userNameTv, avatarImg, new SetUserInfoCallBack() {
                    @Override
                    public void setUserInfo(String userNickName, String avatarUrl, long userId) {
                        bean.setNickName(userNickName);
                    }
                });
            }else{
                // The default group icon goes on the background and the position on the tag; the
                // handler later checks this tag before replacing the icon.
                groupImg.setBackgroundResource(com.synoria.worldlist.R.drawable.em_groups_icon);
                groupImg.setTag(position);
                avatarImg.setVisibility(View.GONE);
                groupImg.setVisibility(View.VISIBLE);
                //set group avatar
                ImageLoadZipUtils.getInstance().getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        // A zero userId means the room id is unknown; it is looked up from the
                        // part of getCity before the first '@' (for "abc@host" that is "abc"). If
                        // no room is found, the task ends and the default icon stays.
                        long roomId = bean.getUserId();
                        if (roomId == 0){
                            GroupRoomBean bean1 = MultiChatLogic.getInstance().getRoomInfo(bean.getCity().split("@")[0]);
                            if (bean1 == null){
                                return;
                            }
                            roomId = bean1.getRoomID();
                        }
                        List<Bitmap> memberAvatars = GroupChatAvatarLogic.getGroupMemberAvatar(roomId);
                        // Only non-empty avatar lists are posted; the holder itself travels in the
                        // message bundle so the handler can update the same row views.
                        if (memberAvatars!=null && memberAvatars.size() > 0){
                            Message msg = new Message();
                            msg.obj = memberAvatars;
                            Bundle bundle = new Bundle();
                            msg.what = GET_IMGE;
                            bundle.putInt("position", position);
                            bundle.putSerializable("holderview", ViewHolder.this);
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                        }
                    }
                });
            }
            if (bSelectMode){
                if (bean.getUserId() != bean.getOwnerId()){
                  checkBox.setVisibility(View.VISIBLE);
	                // The themed background comes from a TypedArray that is recycled right after
	                // use; the cast requires the adapter's Context to be an Activity.
	                if(selectList != null && selectList.contains(bean))
                    {
                        TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity)mContext);
                        checkBox.setBackgroundDrawable(typedArray.getDrawable(com.synoria.worldlist.R.styleable.myView_contact_check_bg));
	                    typedArray.recycle();
                        checkBox.setChecked(true);
                    }else if (selectedList != null && selectedList.contains(bean)){
                        // Context.getDrawable(int) needs API 21, which is why getView carries
                        // @TargetApi(21).
                        checkBox.setBackgroundDrawable(mContext.getDrawable(R.drawable.icon_selected_gray));
                        checkBox.setChecked(true);
                    }
                    else{
                        TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity)mContext);
                        checkBox.setBackgroundDrawable(typedArray.getDrawable(com.synoria.worldlist.R.styleable.myView_contact_check_bg));
	                   typedArray.recycle();
                        checkBox.setChecked(false);
                    }
                }else{

                   checkBox.setVisibility(View.INVISIBLE);
                }
            }else{

               checkBox.setVisibility(View.GONE);
            }
        }
    }

    private final int GET_IMGE = 1;

    /**
     * A no-argument Handler binds to the looper of the thread that creates the adapter, so mosaic
     * updates run there rather than on the pool thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if(msg.what == GET_IMGE){
               @SuppressWarnings("unchecked")
			List<Bitmap> memberAvatars = (List<Bitmap>) msg.obj;
                Bundle bundle = msg.getData();
                int position = bundle.getInt("position");
                SearchContactAdapter.ViewHolder itemHolder = (SearchContactAdapter.ViewHolder) bundle.getSerializable("holderview");
                if(memberAvatars!= null && memberAvatars.size() > 0) {
                    // A stale result is dropped when the row was rebound while loading: if
                    // position 3 was requested but the view now shows position 10, the tag is 10
                    // and the mosaic is ignored.
                    if(itemHolder.groupImg.getTag() != null && itemHolder.groupImg.getTag().equals(position)) {
                        // The default icon background is cleared so it is not drawn behind the
                        // member mosaic.
                        itemHolder.groupImg.setBackgroundResource(0);
                        itemHolder.groupImg.setImageBitmaps(memberAvatars);
                    }
                }
            }
        }
    };
}
