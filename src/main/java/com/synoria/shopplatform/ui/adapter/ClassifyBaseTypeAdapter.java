/*
 * Adapter for a single-selection list of category names, where one row at a time is drawn as
 * selected. The select field holds that row's index and starts at 0, so the first row is
 * highlighted until a tap changes it. Binding styles each row from select, and a tap on an
 * unselected row calls the listener with the old and new index, updates select and restyles the
 * tapped row only. cancelSelect and changeSelect restyle the rows the caller passes in, falling
 * back to a full rebind when no view is given.
 */
package com.synoria.shopplatform.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.shopplatform.bean.CategoryRsp;
import com.synoria.worldlist.R;

import java.util.List;

public class ClassifyBaseTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<CategoryRsp> data;
    private onClickListener listener;
    private int select = 0;

    public ClassifyBaseTypeAdapter(Context context) {
        mContext = context;
    }

    public ClassifyBaseTypeAdapter(Context context, List<CategoryRsp> data) {
        mContext = context;
        this.data = data;
    }

    public void setData(List<CategoryRsp> data) {
        if (this.data != null) {
            // The previous list object is emptied in place before the new one is held, so anyone
            // still holding the old list sees it cleared.
            this.data.clear();
        }
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.item_base_type_view, parent, false);
        return new ViewHold(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHold hold = (ViewHold) holder;
        Resources resources = mContext.getResources();
        hold.name.setText(data.get(position).getName());
        // A new click handler is created on every bind and captures this bind's position.
        hold.rlAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that is already selected does nothing, so the listener only
                // hears real changes.
                if (select == position) {
                    return;
                }
                if (listener != null) {
                    // The listener runs before select changes and receives the old index first;
                    // for example, moving from row 0 to row 3 calls onClickListener(0, 3).
                    listener.onClickListener(select, position);
                }
                select = position;
                // Only the tapped row is restyled here; the previously selected row keeps its
                // selected look until it is rebound or reset through cancelSelect or changeSelect.
                hold.line.setVisibility(View.VISIBLE);
                hold.rlAll.setBackgroundColor(resources.getColor(R.color.colorWhite));
                hold.name.setTextColor(resources.getColor(com.login.R.color.black));
                hold.name.getPaint().setFakeBoldText(true);
                hold.name.setTextSize(15);
            }
        });
        // Selected style is a visible line, a white background and black bold text at size 15;
        // every other row gets a hidden line, a gray7 background and regular text_level1 text at
        // size 12.
        if (position == select) {
            hold.line.setVisibility(View.VISIBLE);
            hold.rlAll.setBackgroundColor(resources.getColor(R.color.colorWhite));
            hold.name.setTextColor(resources.getColor(com.login.R.color.black));
            hold.name.getPaint().setFakeBoldText(true);
            hold.name.setTextSize(15);
        } else {
            hold.line.setVisibility(View.GONE);
            hold.rlAll.setBackgroundColor(resources.getColor(com.login.R.color.gray7));
            hold.name.setTextColor(resources.getColor(com.login.R.color.text_level1));
            hold.name.getPaint().setFakeBoldText(false);
            hold.name.setTextSize(12);
        }
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    class ViewHold extends RecyclerView.ViewHolder {

        private RelativeLayout rlAll;
        private View line;
        private TextView name;

        public ViewHold(View itemView) {
            super(itemView);
            rlAll = itemView.findViewById(R.id.rl_all);
            line = itemView.findViewById(R.id.line);
            name = itemView.findViewById(R.id.tv_type_name);
        }
    }

    public interface onClickListener{
        void onClickListener(int oldPos,int position);
    }

    /**
     * 取消后恢复站主位置
     * @param view
     */
    public void cancelSelect(View view){
        // With a view, that row is restyled as unselected without touching select; with null, the
        // whole list rebinds from the current select instead.
        if(view!=null){
            RelativeLayout rl_all=view.findViewById(R.id.rl_all);
            View line=view.findViewById(R.id.line);
            TextView nameTv=view.findViewById(R.id.tv_type_name);
            line.setVisibility(View.GONE);
            rl_all.setBackgroundColor(mContext.getResources().getColor(com.login.R.color.gray7));
            nameTv.setTextColor(mContext.getResources().getColor(com.login.R.color.text_level1));
            nameTv.getPaint().setFakeBoldText(false);
            nameTv.setTextSize(12);
        }else {
            notifyDataSetChanged();
        }

    }

    public void changeSelect(View cancelView,View setView,int setPotion){
        // select is updated first, so the rebind fallback also draws the new choice.
        select=setPotion;
        if(cancelView!=null){
            RelativeLayout rl_all=cancelView.findViewById(R.id.rl_all);
            View line=cancelView.findViewById(R.id.line);
            TextView nameTv=cancelView.findViewById(R.id.tv_type_name);
            line.setVisibility(View.GONE);
            rl_all.setBackgroundColor(mContext.getResources().getColor(com.login.R.color.gray7));
            nameTv.setTextColor(mContext.getResources().getColor(com.login.R.color.text_level1));
            nameTv.getPaint().setFakeBoldText(false);
            nameTv.setTextSize(12);
            // setView is restyled only when cancelView is present; with a null cancelView, both
            // views are left to the full rebind.
            if(setView!=null){
                RelativeLayout rl_allTwo=setView.findViewById(R.id.rl_all);
                RelativeLayout rl_allTwo_=setView.findViewById(R.id.rl_all);
                View lineTwo=setView.findViewById(R.id.line);
                TextView nameTvTwo=setView.findViewById(R.id.tv_type_name);
                lineTwo.setVisibility(View.VISIBLE);
                rl_allTwo.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
                nameTvTwo.setTextColor(mContext.getResources().getColor(com.login.R.color.black));
                nameTvTwo.getPaint().setFakeBoldText(true);
                nameTvTwo.setTextSize(15);
            }
        }else {
            notifyDataSetChanged();
        }
    }
    public void setOnClickListener(onClickListener listener) {
        this.listener = listener;
    }

    public int getSelect() {
        return select;
    }
}
