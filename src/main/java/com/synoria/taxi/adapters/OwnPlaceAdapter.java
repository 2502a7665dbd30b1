/*
 * Shows saved places as rows with a name, a summary and a thumbnail. A thumbnail that has a URL is
 * loaded through an xUtils BitmapUtils configured once in the constructor with the app's photo
 * path. Otherwise a placeholder matching the day or night theme is shown. Recycled rows are reset
 * field by field so that no earlier place's text or image remains.
 */
package com.synoria.taxi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.map.Utils;
import com.synoria.taxi.bean.MyPoisBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class OwnPlaceAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private List<MyPoisBean> datas;
    private Context mContext;
    private BitmapUtils bUtils;

    public OwnPlaceAdapter(Context context, List<MyPoisBean> list) {
        mContext = context;
        datas = list;
        mInflater = LayoutInflater.from(mContext);
        // bUtils is still null at this point, so the configured instance is taken from the return
        // value.
        bUtils = Utils.configBitmapUtil(mContext, bUtils, true, Tools.getPhotoPath(mContext));
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are simply positions.
        return i;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        final ViewHolder viewHolder;
        View oldView = view;
        if (oldView == null) {
            viewHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.item_own_place, null);
            viewHolder.titleTv = (TextView) view.findViewById(com.login.R.id.textview_title);
            viewHolder.infoTv = (TextView) view.findViewById(com.login.R.id.textview_content);
            viewHolder.mImageView = (ImageView) view.findViewById(R.id.imageView);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) oldView.getTag();
            view = oldView;
        }
        MyPoisBean myPoisBean = datas.get(position);
        // A null bean leaves the row untouched, so a recycled view keeps the previous place's
        // content.
        if (myPoisBean != null) {
            // A null name and a null summary are both explicitly cleared to
            // "".
            if (myPoisBean.getPoiName() != null) {
                viewHolder.titleTv.setText(myPoisBean.getPoiName());
            } else {
                viewHolder.titleTv.setText("");
            }
            if (myPoisBean.getSummary() != null) {
                viewHolder.infoTv.setText(myPoisBean.getSummary());
            } else {
                viewHolder.infoTv.setText("");
            }
            // The image is loaded only when both the photo and its thumbnail URL exist. The
            // else-if is the exact opposite condition, so one of the two branches always sets the
            // image.
            if (myPoisBean.getPhoto() != null && myPoisBean.getPhoto().getThumUrl() != null) {
                bUtils.display(viewHolder.mImageView, myPoisBean.getPhoto().getThumUrl());
            } else if (myPoisBean.getPhoto() == null || myPoisBean.getPhoto().getThumUrl() == null) {
                // When isDayNight is true, poiphoto_loading_s is used; when it is false, the
                // _night variant is used.
                if (DateUtils.isDayNight())
                    viewHolder.mImageView.setImageDrawable(mContext.getResources().getDrawable(com.login.R.drawable.poiphoto_loading_s));
                else
                    viewHolder.mImageView.setImageDrawable(mContext.getResources().getDrawable(com.login.R.drawable.poiphoto_loading_s_night));
            }
        }

        return view;
    }

    public class ViewHolder {
        private TextView titleTv;
        private TextView infoTv;
        private ImageView mImageView;
    }
}
