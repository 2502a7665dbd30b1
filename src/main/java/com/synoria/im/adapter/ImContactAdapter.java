/*
 * Adapts contacts for a letter-indexed list built on LetterBaseListAdapter. The base class's list
 * holds both letter rows, made by create(char) and flagged through setbLetter, and contact rows.
 * It sends each position either to getLetterView or to getContainerView. The constructor sets up
 * the base class (top and bottom counts, header view, hiding letters with no match) and an xUtils
 * BitmapUtils cache whose placeholder follows the day or night theme. Contact rows show a name, an
 * avatar chosen by ctype (1 user, 2 group) and, in select mode, a checkbox. The checkbox has three
 * looks: highlighted when in selectList, gray and checked when in selectedList, or unchecked.
 */
package com.synoria.im.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.chat.views.CircularImageView;
import com.synoria.im.tablebean.BaseContactBean;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.synoria.views.SortListView.LetterBaseListAdapter;
import com.synoria.views.StarCheckBox;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.login.R;

import java.io.Serializable;
import java.util.List;

public class ImContactAdapter extends LetterBaseListAdapter<BaseContactBean> {

    private List<BaseContactBean> mList;
    private Context mContext;
    private LayoutInflater mInflater;
    private boolean bSelectMode;
    private List<BaseContactBean> selectList;//群聊页需要高亮显示选中成员
    private List<BaseContactBean> selectedList;//已选择的remoteRid，不可勾选
    private BitmapUtils bitmapUtils;
    /**
     * addNum and addEndNum are passed to the base class's top and bottom counts. selectMode sets
     * the starting state of the checkboxes.
     */
    public ImContactAdapter(List<BaseContactBean> list, Context context, boolean selectMode, int addNum,int addEndNum) {
        this.mList = list;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.bSelectMode = selectMode;
        setTopCount(addNum);
        setHasHeaderView(true);
        setHideLetterNoMatch(true);
        setBottomCount(addEndNum);
        // A null or empty list skips setContainerList, so rows only appear once notify supplies
        // data.
        if (list != null && list.size() != 0) {
            setContainerList(list);
        }
        bitmapUtils = new BitmapUtils(context,Tools.getPhotoPath(context));
        // The placeholder and failure images are picked once, here. A day/night change after
        // construction does not change them for this adapter.
        if(DateUtils.isDayNight()){
            bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);

        }else{
            bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto_night);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto_night);
        }
    }

    /**
     * notify replaces both mList and the base class's data, then redraws.
     */
    public void notify(List<BaseContactBean> list) {
        this.mList = list;
        setContainerList(list);
        notifyDataSetChanged();
    }

    /**
     * Neither setSelectMode nor setSelectList triggers a redraw; only setSelectedList does. After
     * the first two, the caller must refresh the list.
     */
    public void setSelectMode(boolean bSelectMode){
        this.bSelectMode = bSelectMode;
    }

    public void setSelectList(List<BaseContactBean> selectList) {
        this.selectList = selectList;
    }

    public void setSelectedList(List<BaseContactBean> selectedList){
        this.selectedList = selectedList;
        notifyDataSetChanged();
    }


    @Override
    public Object getItem(int position) {
        // A negative position returns the string "*" instead of a bean, so callers cannot assume
        // getItem returns a BaseContactBean.
        if (position >= 0) {
            return list.get(position);
        } else {
            return "*";
        }
    }


    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change whenever rows are inserted or removed.
        return position;
    }

    @Override
    public String getItemString(BaseContactBean bean) {
        // A null bean gives an empty string rather than null as the text the base class works
        // with.
        if (bean != null)
            return bean.getName();
        else
            return "";
    }

    @Override
    public BaseContactBean create(char c) {
        // A letter row is a plain bean whose name is that one letter and whose bLetter flag is
        // true. For example, create('B') gives name "B", and isLetter reads that flag back.
        BaseContactBean bean = new BaseContactBean();
        bean.setName(c + "");
        bean.setbLetter(true);
        return bean;
    }

    @Override
    public boolean isLetter(BaseContactBean bean) {
        return bean.isbLetter();
    }

    @Override
    public View getLetterView(int position, View convertView, ViewGroup parent) {
        // convertView is reused with its holder stored in the tag, so the layout is inflated only
        // for new rows.
        LetterHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(com.synoria.worldlist.R.layout.item_iddcode_letter, null);
            holder = new LetterHolder();
            holder.letterTv = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.countryNameTv);
            convertView.setTag(holder);
        } else {
            holder = (LetterHolder) convertView.getTag();
        }

        // For a letter row, the bean's name is the letter made in create, so it is shown directly.
        holder.letterTv.setText(list.get(position).getName());
        return convertView;
    }

    @Override
    public View getContainerView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(com.synoria.worldlist.R.layout.item_contact, null);
            holder = new ViewHolder();
            holder.avatarImg = (CircleImageView) convertView.findViewById(com.synoria.worldlist.R.id.imageview_avart);
            holder.checkBox = (StarCheckBox) convertView.findViewById(com.synoria.worldlist.R.id.checkbox_select);
            holder.userNameTv = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.textview_username);
            holder.view = convertView.findViewById(com.synoria.worldlist.R.id.view);
            holder.tipTv = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.textview_tip);
            holder.groupImg = (CircularImageView) convertView.findViewById(com.synoria.worldlist.R.id.circularImgView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.fillView(list.get(position), position);
        return convertView;
    }

    public class LetterHolder {
        public TextView letterTv;
    }

    public class ViewHolder implements Serializable {
        public View view;
        public CircleImageView avatarImg;
        public CircularImageView groupImg;
        public StarCheckBox checkBox;
        public TextView userNameTv;
        public TextView tipTv;

        @TargetApi(21)
        public void fillView(BaseContactBean bean, int position) {
            if(!TextUtils.isEmpty(bean.getName())){
                // Names containing the marker "%-1*!" are shown as sDefaultGroupName instead of
                // the raw name; an empty name clears the label.
                if(bean.getName().contains("%-1*!")){
                    userNameTv.setText(R.string.sDefaultGroupName);
                }else{
                    userNameTv.setText(bean.getName());
                }
            }else{
                userNameTv.setText("");
            }

            // The placeholder is set before the load starts, so a recycled row does not keep the
            // previous contact's picture while the new one loads or when there is no image.
            if (bean.ctype == 1) {
                if(DateUtils.isDayNight()){
                    avatarImg.setImageResource(R.drawable.login_nophoto);
                }else{
                    avatarImg.setImageResource(R.drawable.login_nophoto_night);
                }


                avatarImg.setVisibility(View.VISIBLE);
                groupImg.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(bean.image))
                    bitmapUtils.display(avatarImg,bean.image);
            } else if (bean.ctype == 2) {
                avatarImg.setImageResource(com.synoria.worldlist.R.drawable.em_groups_icon);
                avatarImg.setVisibility(View.VISIBLE);
                groupImg.setVisibility(View.GONE);
                // The callback puts the loaded bitmap into avatarImg itself, and on failure it
                // restores the group icon.
                if (!TextUtils.isEmpty(bean.image))
                bitmapUtils.display(avatarImg, bean.getImage(), new BitmapLoadCallBack<ImageView>() {
                            @Override
                            public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                                avatarImg.setImageBitmap(bitmap);
                            }

                            @Override
                            public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                                avatarImg.setImageResource(com.synoria.worldlist.R.drawable.em_groups_icon);
                            }
                        });

            }
            if (bSelectMode) {
                // The entry whose rid equals selfId gets an INVISIBLE checkbox, which keeps its
                // space so rows stay aligned. Outside select mode the checkbox is GONE.
                if (bean.getSelfId() != bean.getRid()) {
                    checkBox.setVisibility(View.VISIBLE);

                    // selectList is checked before selectedList, so a bean in both lists shows the
                    // highlighted style. Membership uses BaseContactBean's equals.
                    if (selectList != null && selectList.contains(bean)) {
                        // In select mode mContext is cast to Activity to read the theme's checkbox
                        // background, so the adapter must be built with an Activity. The
                        // TypedArray is recycled straight after the read.
                        TypedArray viewTyped = ThemeChangeLogic.getViewTyped((Activity) mContext);
                        checkBox.setBackgroundDrawable(viewTyped.getDrawable(com.synoria.worldlist.R.styleable.myView_contact_check_bg));
                        viewTyped.recycle();
                        checkBox.setChecked(true);
                    } else if (selectedList != null && selectedList.contains(bean)) {
                        // Context.getDrawable(int) needs API level 21, which is why fillView
                        // carries @TargetApi(21).
                        checkBox.setBackgroundDrawable(mContext.getDrawable(R.drawable.icon_selected_gray));
                        checkBox.setChecked(true);
                    } else{
                        TypedArray viewTyped = ThemeChangeLogic.getViewTyped((Activity) mContext);
                        checkBox.setBackgroundDrawable(viewTyped.getDrawable(com.synoria.worldlist.R.styleable.myView_contact_check_bg));
                        viewTyped.recycle();
                        checkBox.setChecked(false);
                    }
                } else {
                    checkBox.setVisibility(View.INVISIBLE);
                }
            } else {
                checkBox.setVisibility(View.GONE);
            }
        }
    }

}
