/*
 * Shows landmark cards for one city in a RecyclerView: setData supplies the displayed list, a full
 * list and the city id, and each bind fills a name and a rounded picture. The first row always
 * shows the built-in default drawable; other rows read a local landmark bitmap when offline data
 * exists for the city, or have Tools load it online. Tapping any picture opens the virtual city
 * with the full list, starting at index 0.
 */
package com.synoria.map.adapters.travelbook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.synoria.map.bean.HeliVisitBean;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.io.Serializable;
import java.util.List;

public class VirtualCityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<HeliVisitBean> mList;
    private List<HeliVisitBean> mAllList;


    /**
     * Integer part of the display density, so 2.75 becomes 2, passed to the local landmark loader.
     */
    private int mScreenDensity;
    private int mCityId;

    public VirtualCityAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mScreenDensity = (int) mContext.getResources().getDisplayMetrics().density;
    }

    /**
     * Both lists are kept by reference and every row is redrawn; mList sets the item count and
     * mAllList is only handed to the virtual city on tap.
     */
    public void setData(List<HeliVisitBean> list, List<HeliVisitBean> allList, int cityId) {
        mList = list;
        mAllList = allList;
        mCityId = cityId;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.travelbook_item_view, parent, false);
        return new AttractionHolderView(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        AttractionHolderView attractionHolderView = (AttractionHolderView) holder;
        attractionHolderView.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        attractionHolderView.fillView(mList.get(position), position);
    }

    @Override
    public int getItemCount() {
        // Before setData, or with a null list, the adapter reports no rows.
        return mList == null ? 0 : mList.size();
    }


    private void setVirtualCityImage(HeliVisitBean bean, RoundedImageView imageView) {
        if (imageView == null) {
            return;
        }
        // With offline data the landmark is read locally, and a null bitmap clears the view.
        if (Tools.hasOfflineHelicopterData(mCityId)) {
            Bitmap bitmap = Tools.getLandMarkBitmap(bean.getPicName(), mCityId, mScreenDensity);
            if(bitmap!=null){
                imageView.setImageBitmap(bitmap);
            }else{
                imageView.setImageDrawable(null);
            }
        } else {
            Tools.displayOnlineHelicopterPhoto(mContext, bean.getPicName(), mCityId, imageView);
        }
    }

    /**
     * 处理内嵌的ViewHolder
     */

    class AttractionHolderView extends RecyclerView.ViewHolder implements Serializable {
        RoundedImageView roundedImageView;
        TextView nameTv, popTopRankTv;

        public AttractionHolderView(View view) {
            super(view);
            roundedImageView = (RoundedImageView) view.findViewById(R.id.round_img_view);
            nameTv = (TextView) view.findViewById(R.id.name_tv);
            popTopRankTv = (TextView) view.findViewById(R.id.pop_top_rank_tv);
            // The rank label is hidden when the holder is created, and nothing in this adapter
            // shows it again.
            popTopRankTv.setVisibility(View.GONE);
        }

        public void fillView(HeliVisitBean bean, int position) {
            nameTv.setText(bean.getLandMarkName());
            if (position == 0) {
                // Position 0 decodes the default drawable again on every bind instead of loading a
                // landmark.
                Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.heli_default);
                roundedImageView.setImageBitmap(bitmap);
            } else {
                setVirtualCityImage(bean, roundedImageView);
            }
            roundedImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The start index is 0 whichever card was tapped.
                    Tools.jump2VirtualCity(mContext, mAllList, 0, false);
                }
            });
        }
    }
}
