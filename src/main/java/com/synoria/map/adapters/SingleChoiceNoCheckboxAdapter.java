/*
 * Lists string resource ids as plain text rows with no selection mark. A tap on a row only
 * forwards its position to ClickCallBack. Because rows show no state, a tap needs no rebind.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synoria.worldlist.R;

public class SingleChoiceNoCheckboxAdapter extends BaseAdapter {
    private LayoutInflater mInflate;
    private Context mContext;
    private int[] nameArrs;
    private int currCheckedPos;
    private ClickCallBack mCallBack;
    public SingleChoiceNoCheckboxAdapter(Context context,int[] data,ClickCallBack callBack){
        super();
        mContext = context;
        nameArrs = data;
        mCallBack = callBack;
        this.currCheckedPos = currCheckedPos;
        mInflate = LayoutInflater.from(mContext);
    }

    public SingleChoiceNoCheckboxAdapter(Context context,int[] data){
        super();
        nameArrs = data;
        mContext = context;
        mInflate = LayoutInflater.from(mContext);
    }

    public void setData(int[] data ) {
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
        // Returns the boxed resource id at that position.
        return nameArrs[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            // A recycled row is reused as is; only its text and click listener are reset below.
            convertView = mInflate.inflate(R.layout.dialog_list_view_item_withoutcheckbox, null);
        }
        View item = convertView.findViewById(R.id.item_layout);
        TextView tvMenuName = (TextView) convertView.findViewById(R.id.name);
        tvMenuName.setText(nameArrs[position]);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currCheckedPos = position;
                // Without a callback the tap has no visible effect.
                if(mCallBack != null){
                    mCallBack.onCallBack(position);
                }
            }
        });
        return convertView;
    }
}
