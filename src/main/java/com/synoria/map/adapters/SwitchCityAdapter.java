package com.synoria.map.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.synoria.map.bean.SwitchCityBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * All cities of the city switch list, in the given order, each under its index letter (the
 * Chinese index letter with Chinese names, else the first letter of the name); the letter is shown
 * above the first city of each letter. As a SectionIndexer it tells the letter index where each
 * letter starts. getItem(position) is the city at that position.
 */
public class SwitchCityAdapter extends BaseAdapter implements SectionIndexer {

	private Context mContext;
	private List<SwitchCityBean> mList;
	private boolean bChineseLan;
	private final List<String> sections = new ArrayList<String>();
	private final List<Integer> sectionPositions = new ArrayList<Integer>();

	public SwitchCityAdapter(Context context, List<SwitchCityBean> list, boolean bChineseLan) {
		this.mContext = context;
		this.mList = list != null ? list : new ArrayList<SwitchCityBean>();
		this.bChineseLan = bChineseLan;
		for (int i = 0; i < mList.size(); i++) {
			String letter = letterOf(mList.get(i));
			if (!sections.contains(letter)) {
				sections.add(letter);
				sectionPositions.add(i);
			}
		}
	}

	private String displayName(SwitchCityBean city) {
		return !TextUtils.isEmpty(city.getCityWithCountryStr()) ? city.getCityWithCountryStr() : city.getHistoryNameStr();
	}

	private String letterOf(SwitchCityBean city) {
		if (bChineseLan && !TextUtils.isEmpty(city.getLetterCN())) {
			return city.getLetterCN();
		}
		String name = displayName(city);
		if (TextUtils.isEmpty(name)) {
			return "#";
		}
		char c = Character.toUpperCase(name.charAt(0));
		return Character.isLetter(c) ? String.valueOf(c).toUpperCase(Locale.US) : "#";
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object[] getSections() {
		return sections.toArray();
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		if (sectionIndex < 0 || sections.isEmpty()) {
			return 0;
		}
		return sectionPositions.get(Math.min(sectionIndex, sectionPositions.size() - 1));
	}

	@Override
	public int getSectionForPosition(int position) {
		return sections.indexOf(letterOf(mList.get(position)));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			int padding = dp(12);
			LinearLayout row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.VERTICAL);
			row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			holder = new ViewHolder();
			holder.letterView = new TextView(mContext);
			holder.letterView.setPadding(padding, dp(4), padding, dp(4));
			holder.letterView.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
			holder.letterView.setTextColor(Color.GRAY);
			row.addView(holder.letterView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			holder.nameView = new TextView(mContext);
			holder.nameView.setPadding(padding, padding, padding, padding);
			holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			row.addView(holder.nameView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			row.setTag(holder);
			convertView = row;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SwitchCityBean city = mList.get(position);
		String letter = letterOf(city);
		boolean firstOfLetter = position == 0 || !letter.equals(letterOf(mList.get(position - 1)));
		holder.letterView.setVisibility(firstOfLetter ? View.VISIBLE : View.GONE);
		holder.letterView.setText(letter);
		holder.nameView.setText(displayName(city));
		return convertView;
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, mContext.getResources().getDisplayMetrics());
	}

	private static class ViewHolder {
		TextView letterView;
		TextView nameView;
	}
}
