package com.synoria.chat.views.expression;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.synoria.chat.views.MyGifView;

import java.util.List;

/**
 * One page of a GIF sticker set: each sticker plays in its cell (the items are raw GIF
 * resources).
 */
public class GifExpAdapter extends BaseAdapter {

	private Context context;
	private List<Integer> gifs;

	public GifExpAdapter(Context context, List<Integer> gifs) {
		this.context = context;
		this.gifs = gifs;
	}

	@Override
	public int getCount() {
		return gifs == null ? 0 : gifs.size();
	}

	@Override
	public Integer getItem(int position) {
		return gifs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyGifView cell = (MyGifView) convertView;
		if (cell == null) {
			float density = context.getResources().getDisplayMetrics().density;
			cell = new MyGifView(context);
			int pad = (int) (6 * density);
			cell.setPadding(pad, pad, pad, pad);
			cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (64 * density)));
		}
		cell.setMovieResource(getItem(position));
		return cell;
	}
}
