/*
 * Backs a list view of strings in which at most one row shows a checked box, tracked by one stored
 * position. getView sets each row's box from that position; a tap on a row stores its position and
 * redraws every row; then the optional callback gets the tapped position and text. setData
 * replaces the list and the selection together.
 */
package com.synoria.taxi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.synoria.worldlist.R;

import java.util.List;

public class SelectSingleAdapter extends BaseAdapter {
    private List<String> list;

    private Context mContext;
    private LayoutInflater mInflate;
    private int currCheckedPos;

    private SelectSingleCallBack mCallBack;

    public SelectSingleAdapter(Context mContext, List<String> data, int currChecked, SelectSingleCallBack mCallBack) {
        this.mContext = mContext;
        this.list = data;
        this.mCallBack = mCallBack;
        // Any value outside 0..size-1, such as -1, leaves every row unchecked.
        this.currCheckedPos = currChecked;
        this.mInflate = LayoutInflater.from(mContext);
    }

    /**
     * This form leaves currCheckedPos at 0, so the first row starts checked, and leaves mCallBack
     * null, so taps move the check without reporting it.
     */
    public SelectSingleAdapter(Context mContext, List<String> data) {
        this.list = data;
        this.mContext = mContext;
        mInflate = LayoutInflater.from(mContext);
    }


    public void setData(List<String> list, int currChecked){
        this.list = list;
        this.currCheckedPos = currChecked;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflate.inflate(R.layout.language_list_view_item, null);
        }

        final View itemLayout = convertView.findViewById(R.id.item_layout);

        final TextView nameView = (TextView) convertView.findViewById(R.id.name);
        nameView.setText(list.get(position));

        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
        // The box is set both ways on every call because a recycled convertView keeps the check
        // state of the row it last showed.
        if (currCheckedPos == position) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.setChecked(true);
                currCheckedPos = position;
                // Redrawing all rows is what unchecks the previously checked row. The listener is
                // set again on each bind with that bind's position, so a recycled view never
                // reports its old row.
                notifyDataSetChanged();

                if (mCallBack != null) {
                    mCallBack.onCallBack(position, nameView.getText().toString());
                }
            }
        });

        return convertView;
    }

    public interface SelectSingleCallBack{
        void onCallBack(int pos, String item);
    }
}
