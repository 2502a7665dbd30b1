/*
 * Lists string resource ids as rows with a check box and keeps one checked position. A tap on a
 * row records its position, rebinds the list so only that row's box is checked, and then reports
 * the position through ClickCallBack. setData swaps the labels and the checked position together.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.synoria.worldlist.R;

public class SingleChoiceAdapter extends BaseAdapter {
    private LayoutInflater mInflate;
    private Context mContext;
    private int[] nameArrs;
    /**
     * In the two-argument constructor this stays at the int default 0, so the first row shows
     * checked.
     */
    private int currCheckedPos;
    private ClickCallBack mCallBack;
    public SingleChoiceAdapter(Context context,int[] data,int currCheckedPos,ClickCallBack callBack){
        super();
        mContext = context;
        nameArrs = data;
        mCallBack = callBack;
        this.currCheckedPos = currCheckedPos;
        mInflate = LayoutInflater.from(mContext);
    }

    public SingleChoiceAdapter(Context context,int[] data){
        super();
        nameArrs = data;
        mContext = context;
        mInflate = LayoutInflater.from(mContext);
    }

    public void setData(int[] data ,int currCheckedPos) {
        nameArrs = data;
        this.currCheckedPos = currCheckedPos;
        this.notifyDataSetChanged();
    }
    @Override
    public int getCount() {

        return nameArrs == null ? 0 : nameArrs.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed resource id, not the resolved text.
        return nameArrs[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            // Inflating with a null parent means the layout params declared on the root of the
            // item layout are not applied.
            convertView = mInflate.inflate(R.layout.dialog_list_view_item, null);
        }
        View item = convertView.findViewById(R.id.item_layout);
        TextView tvMenuName = (TextView) convertView.findViewById(R.id.name);
        tvMenuName.setText(nameArrs[position]);
        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
        // Set on every bind because a recycled row may still carry the previous row's check state.
        if(currCheckedPos == position){
            checkBox.setChecked(true);
        }else {
            checkBox.setChecked(false);
        }

        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the tapped box at once; the rebind that follows unchecks all the others.
                checkBox.setChecked(true);
                currCheckedPos = position;
                notifyDataSetChanged();
                if(mCallBack != null){
                    mCallBack.onCallBack(position);
                }
            }
        });
        return convertView;
    }
}
