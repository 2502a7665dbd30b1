/*
 * Shows a list of strings, one checkbox per row, and keeps a single chosen position. getView
 * checks only the row whose position equals currCheckedPos. A click on a row moves currCheckedPos
 * to that row, redraws the list so the old check clears, and passes the position and text to the
 * optional callback. setData replaces the list and the chosen position in one step.
 */
package com.synoria.buz.login.adapters;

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

    private Context mContext;
    private List<String> list;
    private LayoutInflater mInflate;
    private SelectSingleCallBack mCallBack;
    /**
     * Index of the checked row. With the two-argument constructor it stays at Java's default 0, so
     * the first row starts checked. A value outside the list checks no row.
     */
    private int currCheckedPos;


    public SelectSingleAdapter(Context context, List<String> list){
        this.list = list;
        this.mContext = context;
        mInflate = LayoutInflater.from(mContext);
    }

    public SelectSingleAdapter(Context context, List<String> list, int currPos, SelectSingleCallBack callBack){
        this.mContext = context;
        this.list = list;
        this.mCallBack = callBack;
        this.currCheckedPos = currPos;
        mInflate = LayoutInflater.from(mContext);
    }

    public void setData(List<String> list, int pos){
        this.list = list;
        // The list and the position change together, so the redraw never checks an index from the
        // old list.
        this.currCheckedPos = pos;
        this.notifyDataSetChanged();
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
        if(convertView == null){
            // Recycled rows are reused as they are, and with no holder the view lookups below run
            // on every bind.
            convertView = mInflate.inflate(R.layout.language_list_view_item, null);
        }
        final View itemLayout = convertView.findViewById(R.id.item_layout);
        final TextView nameView = (TextView) convertView.findViewById(R.id.name);
        nameView.setText(list.get(position));
        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
        // The checkbox is set both ways because a recycled row keeps its previous checked state.
        if(currCheckedPos == position){
            checkBox.setChecked(true);
        }else{
            checkBox.setChecked(false);
        }
        // A new listener is attached on every bind, so the position it captures matches the item
        // the recycled row now shows.
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.setChecked(true);
                currCheckedPos = position;
                // Redraws every row so each one checks itself against the new position, which
                // unchecks the row that was checked before.
                notifyDataSetChanged();
                // The two-argument constructor leaves the callback null, and then a click only
                // moves the check.
                if(mCallBack != null){
                    mCallBack.onCallBack(position, nameView.getText().toString());
                }
            }
        });
        return convertView;
    }


    public interface SelectSingleCallBack{
        void onCallBack(int pos, String checkName);
    }
}
