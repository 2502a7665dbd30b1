/*
 * Shows trip photos as list items. Each bind shows a day or night loading drawable and starts an
 * AsyncTask that decodes the photo from its zip archive. The task stores the position it was
 * started for and sets the bitmap only if the ImageView's tag still equals that position, so a
 * recycled view keeps its newer content.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.synoria.bean.TripPhotoBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.util.List;

public class TripImageAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;
    private List<TripPhotoBean> tripPhotoBeans;



    public TripImageAdapter(Context context,List<TripPhotoBean> tripPhotoBeans) {
        this.context = context;
        this.tripPhotoBeans = tripPhotoBeans;
        mInflater=LayoutInflater.from(context);

    }


    @Override
    public int getCount() {
        return tripPhotoBeans == null ? 0:tripPhotoBeans.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the photo bean.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder mHolder = null;
        if(null == convertView)
        {
            mHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.show_image_item, null);
            mHolder.pictureImg = (ImageView) convertView.findViewById(R.id.show_image);
            mHolder.playImg = (ImageView) convertView.findViewById(R.id.imageview_play_video);
            convertView.setTag(mHolder);
        }
        mHolder = (ViewHolder) convertView.getTag();
        mHolder.pictureImg.setTag(position);
        // Always true within getCount, so every bound row gets a placeholder and a decode task.
        if(position < (tripPhotoBeans == null ? 0:tripPhotoBeans.size()))
        {
            mHolder.pictureImg.setTag(position);
            // isDayNight being true selects the day placeholder; otherwise the night variant is
            // used.
            if (DateUtils.isDayNight()) {
                mHolder.pictureImg.setImageDrawable(context.getResources().getDrawable(com.login.R.drawable.poiphoto_loading_s));
            }else{
                mHolder.pictureImg.setImageDrawable(context.getResources().getDrawable(com.login.R.drawable.poiphoto_loading_s_night));
            }
            // Each bind starts a new task, even for a recycled view; the position passed to
            // execute is what onPostExecute checks against the tag.
            new ImageDownloadTask(mHolder.pictureImg,tripPhotoBeans.get(position)).execute(position);
        }

        return convertView;
    }


    class ViewHolder
    {
        ImageView pictureImg;
        ImageView playImg;
    }

    class ImageDownloadTask extends AsyncTask<Integer,Integer,Bitmap>
    {
        private ImageView pitureImg;
        private TripPhotoBean photoBean;
        private Integer position;

        public ImageDownloadTask(ImageView imageView,TripPhotoBean photoBean) {
            this.pitureImg = imageView;
            this.photoBean = photoBean;
        }

        @Override
        protected Bitmap doInBackground(Integer... integers) {
            try {
                position = integers[0];
                // The density is truncated to an int, matching what the zip decoder receives
                // elsewhere.
                int screenDensity = (int) context.getResources().getDisplayMetrics().density;
                return Tools.getZipPicByZipPath(photoBean.getId(),photoBean.getM_sZipFullPath(), screenDensity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if(null == bitmap)
                return;
            // Skip if the view has been recycled for another position
            if(pitureImg.getTag() != null && pitureImg.getTag().equals(position))
            {
                pitureImg.setImageBitmap(bitmap);

            }
        }
    }
}
