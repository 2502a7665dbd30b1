package com.synoria.chat.views.expression;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One page of an emoji grid: the emoji of the page, then a "delete" key (item "delete") that
 * erases the character before the cursor.
 */
public class EmojiExpAdapter extends BaseAdapter {

	static final String DELETE = "delete";
	/** The erase-to-the-left sign shown on the delete key. */
	private static final String DELETE_SIGN = "\u232B";

	private Context context;
	private List<String> emojis;

	public EmojiExpAdapter(Context context, List<String> emojis) {
		this.context = context;
		this.emojis = emojis;
	}

	@Override
	public int getCount() {
		return (emojis == null ? 0 : emojis.size()) + 1;
	}

	@Override
	public String getItem(int position) {
		if (emojis == null || position >= emojis.size()) {
			return DELETE;
		}
		return emojis.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = (TextView) convertView;
		if (cell == null) {
			cell = new TextView(context);
			cell.setGravity(Gravity.CENTER);
			cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			int height = (int) (34 * context.getResources().getDisplayMetrics().density);
			cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		}
		String item = getItem(position);
		cell.setText(DELETE.equals(item) ? DELETE_SIGN : item);
		return cell;
	}
}
