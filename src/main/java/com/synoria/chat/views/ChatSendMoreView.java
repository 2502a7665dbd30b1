package com.synoria.chat.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.chat.utils.Const;
import com.synoria.utils.DateUtils;

/**
 * The "more" panel under the chat input: a grid of the things a message can carry (pictures,
 * camera, calls, location, contact, place, app, file). Which ones depends on the chat
 * (initData); a tap tells the listener the item's label, a string resource id such as
 * com.login.R.string.sFromGallery.
 */
public class ChatSendMoreView extends GridView {

	/** Chat kinds of initData. */
	private static final int TYPE_SINGLE = 0;
	private static final int TYPE_GROUP = 1;
	private static final int TYPE_CALLCENTER = 2;
	private static final int TYPE_CUSTOMER_SERVICE = 3;

	public interface OnClickMoreFuctionItemListener {
		void onClickMoreFuctionItemListener(int id);
	}

	private OnClickMoreFuctionItemListener listener;
	private int[] icons = new int[0];
	private int[] names = new int[0];
	private final ItemAdapter adapter = new ItemAdapter();

	public ChatSendMoreView(Context context) {
		super(context);
		init();
	}

	public ChatSendMoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ChatSendMoreView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		setNumColumns(4);
		setGravity(Gravity.CENTER);
		setAdapter(adapter);
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null && position < names.length) {
					listener.onClickMoreFuctionItemListener(names[position]);
				}
			}
		});
		initData(TYPE_SINGLE);
	}

	public void setOnClickMoreFuctionItemListener(OnClickMoreFuctionItemListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows the items of a chat kind: 0 single chat, 1 group chat, 2 call center, 3 customer
	 * service; night mode takes the night icons.
	 */
	public void initData(int type) {
		boolean day = DateUtils.isDayNight();
		switch (type) {
			case TYPE_GROUP:
				icons = day ? Const.multichatMoreIcons : Const.multichatMoreIconsNight;
				names = Const.multichatMoreNames;
				break;
			case TYPE_CALLCENTER:
				icons = day ? Const.callcenterchatMoreIcons : Const.callcenterchatMoreIconsNight;
				names = Const.callcenterchatMoreNames;
				break;
			case TYPE_CUSTOMER_SERVICE:
				icons = Const.qachatMoreIcons;
				names = Const.qachatMoreNames;
				break;
			default:
				icons = day ? Const.singlechatMoreIcons : Const.singlechatMoreIconsNight;
				names = Const.singlechatMoreNames;
				break;
		}
		adapter.notifyDataSetChanged();
	}

	private class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return Math.min(icons.length, names.length);
		}

		@Override
		public Object getItem(int position) {
			return names[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout item = (LinearLayout) convertView;
			if (item == null) {
				Context context = parent.getContext();
				float density = context.getResources().getDisplayMetrics().density;
				item = new LinearLayout(context);
				item.setOrientation(LinearLayout.VERTICAL);
				item.setGravity(Gravity.CENTER_HORIZONTAL);
				int pad = (int) (8 * density);
				item.setPadding(0, pad, 0, pad);
				ImageView icon = new ImageView(context);
				int size = (int) (48 * density);
				item.addView(icon, new LinearLayout.LayoutParams(size, size));
				TextView label = new TextView(context);
				label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				label.setGravity(Gravity.CENTER);
				label.setSingleLine(true);
				LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				labelParams.topMargin = (int) (4 * density);
				item.addView(label, labelParams);
			}
			((ImageView) item.getChildAt(0)).setImageResource(icons[position]);
			((TextView) item.getChildAt(1)).setText(names[position]);
			return item;
		}
	}
}
