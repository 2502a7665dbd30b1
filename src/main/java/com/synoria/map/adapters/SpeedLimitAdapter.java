/*
 * Shows an int array of speed values as text rows. One flag fixed at construction picks which of
 * the two item layouts every row uses, and a tagged ViewHolder caches the text view for reuse.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synoria.worldlist.R;

public class SpeedLimitAdapter extends BaseAdapter {
    private Context context;
    private int[] datas;
    /**
     * Set once in the constructor, so all rows share one layout.
     */
    private boolean bNormalSLType;

    public SpeedLimitAdapter(Context context, int[] datas, boolean bNormalSLType) {
        this.context = context;
        this.datas = datas;
        this.bNormalSLType = bNormalSLType;
    }

    @Override
    public int getCount() {
        return datas.length;
    }

    @Override
    public Object getItem(int position) {
        return datas[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        if(convertView == null){
            mViewHolder = new ViewHolder();
            if(bNormalSLType)
                convertView = LayoutInflater.from(context).inflate(R.layout.item_speedlimit_normal,null);
            else
                convertView = LayoutInflater.from(context).inflate(R.layout.item_speedlimit_unnormal,null);

            mViewHolder.speedTv = (TextView) convertView.findViewById(R.id.speedTv);

            // The tag keeps the holder with the view so a recycled row skips findViewById.
            convertView.setTag(mViewHolder);
        }else{
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // Joining with "" makes setText get a String, so 60 is shown as "60" and is not looked up
        // as a resource id.
        mViewHolder.speedTv.setText(datas[position]+"");
        return convertView;
    }

    public class ViewHolder{
        TextView speedTv;
    }
}
