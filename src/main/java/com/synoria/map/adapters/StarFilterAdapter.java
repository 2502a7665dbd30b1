/*
 * Draws a list of star filter rows from StarBean items, each with a check box and a star image. On
 * every bind it reads the item's checked flag and star count, sets the check box and the image's
 * selected state from the flag, and picks the image drawable by the count from the current theme's
 * typed array. The typed array is fetched per row and recycled before the row is returned.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.synoria.map.bean.StarBean;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.views.StarCheckBox;
import com.synoria.worldlist.R;

import java.util.List;

public class StarFilterAdapter extends BaseAdapter {

    private List<StarBean> stars;
    private Context context;

    public StarFilterAdapter(List<StarBean> stars, Context content) {
        this.stars = stars;
        this.context = content;
    }

    @Override
    public int getCount() {
        // The list must not be null; the row count follows it directly.
        return stars.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_star_filter,null);
            holder.starCheck = (StarCheckBox) convertView.findViewById(R.id.star_check);
            holder.starImage = (ImageView) convertView.findViewById(R.id.star_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        StarBean bean = stars.get(position);
        boolean isCheck = bean.isChecked();
        int num = bean.getStarNum();
        // The context passed in must be an Activity, or this cast fails.
        TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) context);

        // indices into the theme's view typed array
        if (isCheck){
            holder.starCheck.setChecked(true);
            holder.starImage.setSelected(true);
            // For example a bean with 3 stars gets the drawable at myView_star_filter_3; a count
            // outside 1 to 5 sets nothing, so a recycled row keeps its earlier image.
            switch (num){
                case 1:
                    holder.starImage.setImageDrawable(typedArray.getDrawable(R.styleable.myView_star_filter_1));
                    break;
                case 2:
                    holder.starImage.setImageDrawable(typedArray.getDrawable(R.styleable.myView_star_filter_2));
                    break;
                case 3:
                    holder.starImage.setImageDrawable(typedArray.getDrawable(R.styleable.myView_star_filter_3));
                    break;
                case 4:
                    holder.starImage.setImageDrawable(typedArray.getDrawable(R.styleable.myView_star_filter_4));
                    break;
                case 5:
                    holder.starImage.setImageDrawable(typedArray.getDrawable(R.styleable.myView_star_filter_5));
                    break;
            }
        } else {
            holder.starCheck.setChecked(false);
            holder.starImage.setSelected(false);
            switch (num){
                case 1:
                    holder.starImage.setImageDrawable(typedArray.getDrawable(R.styleable.myView_star_filter_1));
                    break;
                case 2:
                    holder.starImage.setImageDrawable(typedArray.getDrawable(R.styleable.myView_star_filter_2));
                    break;
                case 3:
                    holder.starImage.setImageDrawable(typedArray.getDrawable(R.styleable.myView_star_filter_3));
                    break;
                case 4:
                    holder.starImage.setImageDrawable(typedArray.getDrawable(R.styleable.myView_star_filter_4));
                    break;
                case 5:
                    holder.starImage.setImageDrawable(typedArray.getDrawable(R.styleable.myView_star_filter_5));
                    break;
            }
        }
        // Hands the array back to the system; it must not be read after this call.
        typedArray.recycle();
        return convertView;
    }


    public class ViewHolder{
        public StarCheckBox starCheck;
        public ImageView starImage;
    }
}
