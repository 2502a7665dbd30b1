/*
 * Binds a list of trip entries (NewTripBean) to recycled list rows. Each row shows the title,
 * user, city, date, summary, review count, price, a picture read from a zip path, and the distance
 * from a map point captured once when the adapter is built. getView inflates a row only when none
 * is recycled, caches its child views in a ViewHolder tag, and then always calls
 * ViewHolder.fillView to rebind every field. Tapping the picture or the content area converts the
 * whole current list and the tapped bean into info-bar data and hands both to SearchLogic with the
 * row position.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.bean.NewTripBean;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.util.List;

public class FriendsAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context context;
    private List<NewTripBean> mList;
    /**
     * Reference point for every row's distance. It is set only in the constructor, so distances
     * stay relative to that position even after setData.
     */
    private float centerx, centery;

    public FriendsAdapter(Context context, List<NewTripBean> list) {
        this.mList = list;
        this.context = context;
        mInflater = LayoutInflater.from(context);

        // Snapshot of the map position at construction time; later moves of the map do not change
        // the distances shown.
        MPoint cent = CTopWnd.GetPosition();
        this.centerx = cent.x;
        this.centery = cent.y;
    }

    /**
     * Keeps the caller's list reference rather than a copy. The click handlers read mList when the
     * click happens, so they see this new list.
     */
    public void setData(List<NewTripBean> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.friends_list_item, null);
            viewHolder.imgView = (ImageView) convertView
                    .findViewById(R.id.img);
            viewHolder.titleNameView = (TextView) convertView
                    .findViewById(R.id.title_name);
            viewHolder.userNameView = (TextView) convertView
                    .findViewById(R.id.user_name);
            viewHolder.cityNameView = (TextView) convertView
                    .findViewById(com.login.R.id.city_name);
            viewHolder.timeView = (TextView) convertView
                    .findViewById(com.login.R.id.time);
            viewHolder.contentDescView = (TextView) convertView
                    .findViewById(com.login.R.id.content);
            viewHolder.distanceView = (TextView) convertView
                    .findViewById(com.login.R.id.distance);
            viewHolder.priceView = (TextView) convertView
                    .findViewById(R.id.friend_pirce);
            viewHolder.avisTextView = (TextView) convertView
                    .findViewById(R.id.avisNum);

            viewHolder.contentView = convertView.findViewById(R.id.content_view);
            // The holder travels with the recycled view, so later binds skip every findViewById
            // lookup.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Every field is rebound on each call, because a recycled view still shows the previous
        // row's data.
        viewHolder.fillView(mList.get(position), position);

        return convertView;
    }

    public class ViewHolder {
        ImageView imgView;
        TextView titleNameView;
        TextView userNameView;
        TextView cityNameView;
        TextView timeView;
        TextView contentDescView;
        View contentView;
        TextView distanceView;
        TextView priceView;
        TextView avisTextView;

        public void fillView(final NewTripBean bean, final int position) {
        	avisTextView.setVisibility(View.VISIBLE);
        	String revewNum = context.getString(com.login.R.string.sAvis);
			// The int is concatenated directly with the localized suffix. For 12 reviews the text
			// is "12" followed by the sAvis string, with no separator added.
			avisTextView.setText(bean.m_nReviewNumber+revewNum);
            titleNameView.setText(bean.m_strTitle);
            userNameView.setText(bean.m_strUser);
            // A row with an empty or null user name gives the summary three lines instead of two,
            // using the space the name would take.
            if (TextUtils.isEmpty(bean.m_strUser)) {
                contentDescView.setMaxLines(3);
			}else {
				contentDescView.setMaxLines(2);
			}
            cityNameView.setText(bean.m_strCity);
            timeView.setText(DateUtils.second2Str(bean.m_lDateTime, "dd.MM.yyyy"));
            contentDescView.setText(bean.m_strSummary);
            String str = null;
            distanceView.setVisibility(View.VISIBLE);
            // Distance from the bean's point to the constructor's centerx/centery; SearchLogic
            // formats it as the display string.
            str = SearchLogic.getInstance().getDis(bean.m_fPtX, bean.m_fPtY, centerx, centery);
            distanceView.setText(str);
            priceView.setVisibility(View.VISIBLE);
            Tools.setPrice(context, priceView, bean.m_nPrice, bean.m_nUnit, true, true, true);
            // picture display
            Bitmap bm = Tools.getZipPicByZipPath(bean.m_lPicId,bean.m_sZipFullPath, (int)context.getResources().getDisplayMetrics().density);
            if(bm != null)
            {
            		imgView.setImageBitmap(bm);
            
            }
            else
            {
            		// Clearing the image keeps a recycled row from showing the previous entry's
            		// picture when this entry has none.
            		imgView.setImageDrawable(null);
            }
            // Listeners are replaced on every bind, and bean and position are captured as finals,
            // so a recycled view always acts on the row it currently shows.
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The context is cast to Activity when clicked, so the adapter must be built
                    // with an Activity context. The picture path calls clickItemIntentLogic.
                    SearchLogic.getInstance().clickItemIntentLogic((Activity)context, PoiLogic.getInstance().newTrip2InfoBarList(mList), PoiLogic.getInstance().newTrip2InfoBar(bean), 1, position);
                }
            });
            contentView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The content area goes to clickItemShowFullPoiInfo instead, with the same
                    // converted list, bean, flag 1 and position.
                    SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity)context, PoiLogic.getInstance().newTrip2InfoBarList(mList), PoiLogic.getInstance().newTrip2InfoBar(bean), 1, position);
                }
            });
        }
    }

    @Override
    public int getCount() {
        // A null list yields zero rows; getItem and getView index mList directly and rely on
        // positions below this count.
        return null == mList ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids are not stable across setData or other list
        // changes.
        return position;
    }

}
