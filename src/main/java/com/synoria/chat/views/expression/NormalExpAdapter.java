package com.synoria.chat.views.expression;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * One page of the classic expressions: their pictures, then a delete key. getItem is the
 * picture's drawable id, getExp the expression's encoding (the character sent in the text), or
 * "delete" for the key.
 */
public class NormalExpAdapter extends BaseAdapter {

	private Context context;
	private List<Integer> imgs;
	private List<String> names;

	public NormalExpAdapter(Context context, List<Integer> imgs, List<String> names) {
		this.context = context;
		this.imgs = imgs;
		this.names = names;
	}

	@Override
	public int getCount() {
		return (imgs == null ? 0 : imgs.size()) + 1;
	}

	@Override
	public Integer getItem(int position) {
		if (imgs == null || position >= imgs.size()) {
			return android.R.drawable.ic_input_delete;
		}
		return imgs.get(position);
	}

	public String getExp(int position) {
		if (names == null || position >= names.size()) {
			return EmojiExpAdapter.DELETE;
		}
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView cell = (ImageView) convertView;
		if (cell == null) {
			float density = context.getResources().getDisplayMetrics().density;
			cell = new ImageView(context);
			cell.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			int pad = (int) (4 * density);
			cell.setPadding(pad, pad, pad, pad);
			cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (34 * density)));
		}
		cell.setImageResource(getItem(position));
		return cell;
	}
}
