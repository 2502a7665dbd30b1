/*
 * Lists contact search results, capped at maxCount, with the search key highlighted in names and
 * in group member lists. Contacts show a single avatar loaded through BitmapUtils. Groups show a
 * default icon right away while a pool thread fetches member avatars and posts them to mHandler.
 * The handler applies them only if the view's tag still holds the token set when the request was
 * made. groupBindSeq, increased on every group bind, links getView to the handler.
 */
package com.synoria.chat.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synoria.bean.ContactSearchResultBean;
import com.synoria.chat.logic.GroupChatAvatarLogic;
import com.synoria.chat.views.CircularImageView;
import com.synoria.utils.DateUtils;
import com.synoria.utils.ImageLoadZipUtils;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.lidroid.xutils.BitmapUtils;
import com.login.R;

import java.util.ArrayList;
import java.util.List;

public class ContactSearchResultAdapter extends BaseAdapter {
	private Context mContext;
	private List<ContactSearchResultBean> datas;
	/**
	 * The message code the background task sends and mHandler checks.
	 */
	private final int GET_IMGE = 1;

	private BitmapUtils bitmapUtils;
	/**
	 * Null until setHighKey is called; passed to Tools.highLightStr for each highlighted string.
	 */
	private String highKey;
	private int highColor;
	/**
	 * Zero or a negative value means no cap.
	 */
	private int maxCount;
	/**
	 * Only increases, so a token from an older bind never equals the tag of a later one.
	 */
	private int groupBindSeq;
	
	
	public ContactSearchResultAdapter(Context context, List<ContactSearchResultBean> list, TypedArray a, int maxCount) {
		mContext = context;
		datas = list;
		// Only the highlight color is read from the TypedArray, defaulting to blue, and the array
		// is not recycled here.
		highColor = a.getColor(com.synoria.worldlist.R.styleable.myView_search_highlight_color, Color.BLUE);
		bitmapUtils= new BitmapUtils(mContext, Tools.getPhotoPath(mContext));
		if (DateUtils.isDayNight()) {
			bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
		} else {
			bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto_night);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto_night);
		}
		
		this.maxCount = maxCount;
	}


	public String getHighKey() {
		return highKey;
	}

	public void setHighKey(String highKey) {
		this.highKey = highKey;
	}


	@Override
	public int getCount() {
		if (datas == null) {
			return 0;
		}
		// With maxCount 3 and 10 results, 3 rows are shown; with maxCount 0, all 10.
		if (maxCount > 0 && datas.size() > maxCount) {
			return maxCount;
		}
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Indexes the full list, not only the capped part.
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHold;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					com.synoria.worldlist.R.layout.item_contact_search_result, null);
			viewHold = new ViewHolder();
			viewHold.contactImg = (CircleImageView) convertView
					.findViewById(com.synoria.worldlist.R.id.imageview_avart);
			viewHold.groupImg = (CircularImageView) convertView.findViewById(com.synoria.worldlist.R.id.imageview_group);
			viewHold.titleTv = (TextView) convertView
					.findViewById(R.id.textview_title);
			viewHold.contentTv = (TextView) convertView
					.findViewById(R.id.textview_content);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHolder) convertView.getTag();
		}

		final ContactSearchResultBean bean = datas.get(position);

//		filling the views
		
		if (DateUtils.isDayNight()) {
			viewHold.contactImg.setImageResource(R.drawable.login_nophoto);
		} else {
			viewHold.contactImg.setImageResource(R.drawable.login_nophoto_night);
		}
		if (!TextUtils.isEmpty(bean.getName())) {
			if (bean.getName().contains("%-1*!")) {
				viewHold.titleTv.setText(R.string.sDefaultGroupName);
			} else {
				viewHold.titleTv.setText(Tools.highLightStr(bean.getName(), highKey, highColor));
			}
		} else {
			viewHold.titleTv.setText("");
		}
		if (bean.getType() == 0) {
			if (!TextUtils.isEmpty(bean.getAvatarUrl())) {
				bitmapUtils.display(viewHold.contactImg, bean.getAvatarUrl());
			}
			viewHold.contentTv.setVisibility(View.GONE);
			viewHold.groupImg.setVisibility(View.GONE);
			viewHold.contactImg.setVisibility(View.VISIBLE);
		} else {
			viewHold.groupImg.setVisibility(View.VISIBLE);
			viewHold.contactImg.setVisibility(View.GONE);
			List<String> members = bean.getMemberNames();
			if (members == null || members.size() == 0) {
				viewHold.contentTv.setVisibility(View.GONE);
			} else {
				viewHold.contentTv.setVisibility(View.VISIBLE);
				// Each member name is highlighted and the names are joined with commas, so members
				// ["x", "y"] become "x, y".
				SpannableStringBuilder builder = new SpannableStringBuilder();
				for (int i = 0; i < members.size(); i++) {
					builder.append(Tools.highLightStr(members.get(i), highKey, highColor));
					if (i != members.size() - 1) {
						builder.append(", ");
					}
				}
				viewHold.contentTv.setText(builder);
			}

			final CircularImageView groupImg = viewHold.groupImg;
			// A per-bind sequence tag lets the handler detect that this view was reused for another
			// row before the avatars arrived.
			final int bindToken = ++groupBindSeq;
			groupImg.setTag(bindToken);
			List<Bitmap> bitmaps = new ArrayList<>();
			// The default group icon is decoded and shown at once, so the row is never blank while
			// member avatars load.
			bitmaps.add(BitmapFactory.decodeResource(mContext.getResources(),  com.synoria.worldlist.R.drawable.em_groups_icon));
			viewHold.groupImg.setImageBitmaps(bitmaps);
			ImageLoadZipUtils.getInstance().getThreadPool().execute(new Runnable() {

				@Override
				public void run() {
					// Runs on a pool thread; when the fetch gives null or an empty list, nothing
					// is posted and the default icon stays.
					List<Bitmap> list = GroupChatAvatarLogic.getGroupMemberAvatar(bean.getId());
					if (list != null && list.size() > 0) {
						Message msg = new Message();
						msg.obj = list;
						Bundle bundle = new Bundle();
						msg.what = GET_IMGE;
						// The bind token is sent under the key "position", and the handler
						// compares it with the view's current tag.
						bundle.putInt("position", bindToken);
						bundle.putSerializable("view", groupImg);
						msg.setData(bundle);
						mHandler.sendMessage(msg);
					}
				}
			});
		}

		return convertView;
	}

	/**
	 * Made with the no-argument constructor, so it runs on the looper of the thread that built the
	 * adapter.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == GET_IMGE) {
				List<Bitmap> list = (List<Bitmap>) msg.obj;
				Bundle bundle = msg.getData();

				CircularImageView view = (CircularImageView) bundle
						.getSerializable("view");
				int position = bundle.getInt("position");
				// Only apply the avatars if the view still shows the same row
				if (list != null && list.size() > 0 && view.getTag() != null) {
					if (view.getTag().equals(position)) {
						// The background is cleared before the member avatars replace the default
						// icon.
						view.setBackgroundDrawable(null);
						view.setImageBitmaps(list);
					}
				}
			}
		}
	};

	public class ViewHolder {
		public CircleImageView contactImg;
		public CircularImageView groupImg;
		public TextView titleTv;
		public TextView contentTv;

	}

}
