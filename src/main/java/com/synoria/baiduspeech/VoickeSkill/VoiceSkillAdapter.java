/*
 * Shows each string of a list as one row, by inflating lvtusport_item and putting the string into
 * its tvName view. The list can be swapped with setData, and a null list counts as empty.
 */
package com.synoria.baiduspeech.VoickeSkill;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.adapters.HeardAndFootWrapper;
import com.synoria.worldlist.R;

import java.io.Serializable;
import java.util.List;

public class VoiceSkillAdapter extends RecyclerView.Adapter{
    private Context mContext;
    private LayoutInflater mInflater;
    private List<String> datas;
    private Handler handler;
    private HeardAndFootWrapper heardAndFootWrapper;

    public VoiceSkillAdapter(Context context, List<String> datas){
        this.mContext = context;
        this.datas = datas;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Keeps the new list by reference and then calls notifyDataSetChanged on heardAndFootWrapper
     * if one is held, otherwise on this adapter.
     */
    public void setData(List<String> datas){
        this.datas = datas;
        if (heardAndFootWrapper != null) {
            heardAndFootWrapper.notifyDataSetChanged();
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.lvtusport_item, parent,false);
        return new DataViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // There is only one view type, so every holder created here is a DataViewHolder and the
        // cast holds.
        DataViewHolder dataViewHolder = (DataViewHolder) holder;
        dataViewHolder.fillView(position);
    }

    @Override
    public int getItemCount() {
        // A null list yields 0 rows, so no bind reads from it.
        return datas == null?0:datas.size();
    }


    private class DataViewHolder extends RecyclerView.ViewHolder implements Serializable {
        private View itemView;
        private TextView tvName;

        public DataViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.tvName = itemView.findViewById(R.id.tvName);
        }

        public void fillView(final int position) {
            // Reads the list at bind time, so rows bound after setData show the new strings.
            this.tvName.setText(datas.get(position));
        }
    }
}
