package com.synoria.utils.pinyin;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Contacts sorted by initial, with a letter header above the first contact of each letter. In
 * selection mode (setVis(true)) every row shows a check box.
 */
public class SortAdapter extends RecyclerView.Adapter<SortAdapter.Holder> {

    public interface onItemViewClick {
        void onClick(int position);
    }

    private final List<User> list;
    private final Context context;
    private final SparseBooleanArray checked = new SparseBooleanArray();
    private boolean vis = false;
    private onItemViewClick itemViewClick;

    public SortAdapter(List<User> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public void setOnItemViewClickListener(onItemViewClick listener) {
        this.itemViewClick = listener;
    }

    /** Turns selection mode on or off. */
    public void setVis(boolean vis) {
        this.vis = vis;
    }

    public boolean isVis() {
        return vis;
    }

    public boolean isItemChecked(int position) {
        return checked.get(position, false);
    }

    public void setItemChecked(int position, boolean isChecked) {
        checked.put(position, isChecked);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView letter = new TextView(context);
        letter.setBackgroundColor(0xFFF2F2F2);
        letter.setTextColor(Color.GRAY);
        letter.setPadding(pad, pad / 3, pad, pad / 3);
        root.addView(letter, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad, pad, pad);
        CheckBox checkBox = new CheckBox(context);
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        row.addView(checkBox);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView name = new TextView(context);
        name.setTextColor(Color.BLACK);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        TextView phone = new TextView(context);
        phone.setTextColor(Color.GRAY);
        texts.addView(name);
        texts.addView(phone);
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(root, row, letter, checkBox, name, phone);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        User user = list.get(position);
        String letter = user.getFirstLetter();
        boolean firstOfLetter = position == 0 || !letter.equals(list.get(position - 1).getFirstLetter());
        holder.letter.setVisibility(firstOfLetter ? View.VISIBLE : View.GONE);
        holder.letter.setText(letter);
        holder.name.setText(user.getName());
        String[] phones = user.getPhone();
        holder.phone.setText(phones != null && phones.length > 0 ? phones[0] : "");
        holder.checkBox.setVisibility(vis ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(isItemChecked(position));
        final int pos = position;
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemViewClick != null) {
                    itemViewClick.onClick(pos);
                }
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final View row;
        final TextView letter;
        final CheckBox checkBox;
        final TextView name;
        final TextView phone;

        Holder(View itemView, View row, TextView letter, CheckBox checkBox, TextView name, TextView phone) {
            super(itemView);
            this.row = row;
            this.letter = letter;
            this.checkBox = checkBox;
            this.name = name;
            this.phone = phone;
        }
    }
}
