/*
 * Adapts a list of contact search results for a ListView and shows at most maxCount rows when
 * maxCount is positive. Each row shows a name with the current search key highlighted in a theme
 * color, and an avatar loaded through xUtils BitmapUtils. Rows with type 1 show only the name.
 * Rows of any other type also show their member names, each highlighted and joined by commas.
 * setHighKey does not redraw rows, so the caller must refresh the list after setting a new key.
 */
package com.synoria.im.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synoria.bean.ContactSearchResultBean;
import com.synoria.chat.views.CircularImageView;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.lidroid.xutils.BitmapUtils;
import com.login.R;

import java.util.List;

public class ImContactSearchResultAdapter extends BaseAdapter {

    private List<ContactSearchResultBean> datas;

    private Context mContext;

    /**
     * Highlight color read from the search_highlight_color attribute of the supplied TypedArray;
     * it falls back to Color.BLUE when the attribute is absent.
     */
    private int highColor;

    private String highKey;

    private BitmapUtils bitmapUtils;

    /**
     * Row cap; zero or a negative value means no cap.
     */
    private int maxCount;


    public ImContactSearchResultAdapter(Context context, List<ContactSearchResultBean> list, TypedArray typedArray, int count){
        mContext = context;
        datas = list;
        highColor = typedArray.getColor(com.synoria.worldlist.R.styleable.myView_search_highlight_color, Color.BLUE);
        bitmapUtils = new BitmapUtils(mContext, Tools.getPhotoPath(mContext));
        // The loading and failure images follow the day/night mode at construction time:
        // login_nophoto when isDayNight() is true, the night variant otherwise.
        if (DateUtils.isDayNight()) {
            bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
        } else {
            bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto_night);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto_night);
        }
        maxCount = count;
    }

    public String getHighKey() {
        return highKey;
    }

    public void setHighKey(String highKey) {
        this.highKey = highKey;
    }

    @Override
    public int getCount() {
        if (datas == null) return 0;
        // Example: with maxCount 3 and ten results the list shows three rows; with maxCount 0 it
        // shows all ten.
        if (maxCount > 0 && datas.size() > maxCount){
            return maxCount;
        }
        return datas.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(com.synoria.worldlist.R.layout.item_contact_search_result, null);
            viewHolder = new ViewHolder();
            viewHolder.contactImg = convertView.findViewById(com.synoria.worldlist.R.id.imageview_avart);
            viewHolder.groupImg = convertView.findViewById(com.synoria.worldlist.R.id.imageview_group);
            viewHolder.titleTv = convertView.findViewById(R.id.textview_title);
            viewHolder.contentTv = convertView.findViewById(R.id.textview_content);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        ContactSearchResultBean bean = datas.get(position);

        // The avatar is reset to the placeholder first, so a recycled row does not keep the
        // previous result's picture when this bean has no avatar URL.
        if (DateUtils.isDayNight()) {
            viewHolder.contactImg.setImageResource(R.drawable.login_nophoto);
        } else {
            viewHolder.contactImg.setImageResource(R.drawable.login_nophoto_night);
        }
        // An empty name clears the title, so a recycled row does not keep the old text.
        if (!TextUtils.isEmpty(bean.getName())) {
            viewHolder.titleTv.setText(Tools.highLightStr(bean.getName(), highKey, highColor));
        } else {
            viewHolder.titleTv.setText("");
        }
        // Type 1 is a single contact, so the content line and the group image are both hidden.
        if (bean.getType() == 1){
            if (!TextUtils.isEmpty(bean.getAvatarUrl())) {
                bitmapUtils.display(viewHolder.contactImg, bean.getAvatarUrl());
            }
            viewHolder.contentTv.setVisibility(View.GONE);
            viewHolder.groupImg.setVisibility(View.GONE);
            viewHolder.contactImg.setVisibility(View.VISIBLE);
        } else {
            viewHolder.groupImg.setVisibility(View.GONE);
            viewHolder.contactImg.setVisibility(View.VISIBLE);
            List<String> names = bean.getMemberNames();
            if (names != null && names.size() != 0){
                viewHolder.contentTv.setVisibility(View.VISIBLE);
                SpannableStringBuilder contentSb = new SpannableStringBuilder();
                // Each name is highlighted on its own, and the separator goes only between names,
                // so ["Ann", "Bob"] yields "Ann, Bob" with no trailing comma.
                for (int i=0;i<names.size();i++) {
                    contentSb.append(Tools.highLightStr(names.get(i), highKey, highColor));
                    if (i != names.size() - 1) {
                        contentSb.append(", ");
                    }
                }
                viewHolder.contentTv.setText(contentSb);
            }else {
                // The line is hidden when there are no member names, so a recycled row does not
                // show another result's members.
                viewHolder.contentTv.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(bean.getAvatarUrl())) {
                bitmapUtils.display(viewHolder.contactImg, bean.getAvatarUrl());
            }
        }

        return convertView;
    }

    public class ViewHolder {
        public CircleImageView contactImg;

        public CircularImageView groupImg;

        public TextView titleTv;

        public TextView contentTv;

    }
}
