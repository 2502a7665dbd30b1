/*
 * Backs a contact list with BaseContactBean rows, each showing a name and an avatar loaded through
 * BitmapUtils, plus a star check box in select mode. getView inflates item_contact only for a new
 * row and keeps its views in a ViewHolder tag. fillView then resets and refills those views from
 * the bean, so a reused row does not keep the previous contact's avatar or check state. The check
 * box depends on two lists set from outside: beans in selectList show a themed checked box, and
 * beans only in selectedList show a gray checked box.
 */
package com.synoria.im.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synoria.chat.views.CircularImageView;
import com.synoria.im.tablebean.BaseContactBean;
import com.synoria.map.adapters.SetUserInfoCallBack;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.synoria.views.StarCheckBox;
import com.lidroid.xutils.BitmapUtils;
import com.login.R;

import java.io.Serializable;
import java.util.List;

public class ImSearchContactAdapter extends BaseAdapter {
	private List<BaseContactBean> datas;
	private Context mContext;
	private LayoutInflater mInflater;
	private BitmapUtils bitmapUtils;
	/**
	 * When true, fillView shows a check box on every row except the user's own; setSelectMode only
	 * flips the flag, so rows change on their next getView.
	 */
	private boolean bSelectMode;
	/**
	 * Beans drawn checked with the themed background; membership is tested with contains, so the
	 * bean's equals decides it, and null means none.
	 */
	private List<BaseContactBean> selectList;
	/**
	 * Beans drawn checked with the gray icon_selected_gray background, consulted only for beans
	 * not found in selectList.
	 */
	private List<BaseContactBean> selectedList;

	public ImSearchContactAdapter(List<BaseContactBean> datas, Context context, boolean bSelect) {

		this.datas = datas;
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		bSelectMode = bSelect;
		bitmapUtils = new BitmapUtils(context, Tools.getPhotoPath(mContext));
		// The default loading and failure images follow the day or night look at construction
		// time; a theme change later does not reconfigure this instance.
		if (DateUtils.isDayNight()) {
			bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
		} else {
			bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto_night);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto_night);
		}
	}

	public void setSelectMode(boolean bSelect) {
		bSelectMode = bSelect;
	}

	public class ViewHolder implements Serializable {
		public CircleImageView avatarImg;
		public CircularImageView groupImg;
		public TextView userNameTv;
		public StarCheckBox checkBox;
		public View view;

		public void fillView(BaseContactBean bean, int position) {
			// An empty name leaves the old text here, but rows whose ctype is not 1 set the name
			// again below anyway.
			if (!TextUtils.isEmpty(bean.name))
				userNameTv.setText(bean.name);
			// The placeholder is set first so a recycled row does not keep the previous avatar
			// when the bean has no image or while the new one loads.
			if (DateUtils.isDayNight()) {
				avatarImg.setImageResource(R.drawable.login_nophoto);
			} else {
				avatarImg.setImageResource(R.drawable.login_nophoto_night);
			}
			if (!TextUtils.isEmpty(bean.image)) {
				bitmapUtils.display(avatarImg, bean.image);
			}
			// For ctype 1, the rid and both views are handed to Tools.fillUserInfo, and its
			// callback stores the returned name in bean.name; for other types bean.name is shown
			// as is, even if empty.
			int ctype = bean.getCtype();
			avatarImg.setVisibility(View.VISIBLE);
			groupImg.setVisibility(View.GONE);
			if (ctype == 1) {
				Tools.fillUserInfo(mContext, bean.rid, userNameTv, avatarImg, new SetUserInfoCallBack() {
					@Override
					public void setUserInfo(String name, String url, long chatterid) {
						bean.name = name;
					}
				});
			} else {
				userNameTv.setText(bean.name);
			}

			if (bSelectMode) {
				// The user's own entry (rid equal to selfId) is made INVISIBLE rather than GONE,
				// so the box still takes its layout space.
				if (bean.rid != bean.selfId) {
					checkBox.setVisibility(View.VISIBLE);
					if (selectList != null && selectList.contains(bean)) {
						// The themed drawable comes from a TypedArray that is recycled right after
						// use; the cast requires mContext to be an Activity.
						TypedArray recommendTypeArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
						checkBox.setBackgroundDrawable(recommendTypeArray.getDrawable(com.synoria.worldlist.R.styleable.myView_contact_check_bg));
						recommendTypeArray.recycle();
						checkBox.setChecked(true);
					} else {
						if (selectedList != null && selectedList.contains(bean)) {
							checkBox.setBackgroundDrawable(mContext.getDrawable(R.drawable.icon_selected_gray));
							checkBox.setChecked(true);
						} else {
							TypedArray recommendTypeArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
							checkBox.setBackgroundDrawable(recommendTypeArray.getDrawable(com.synoria.worldlist.R.styleable.myView_contact_check_bg));
							recommendTypeArray.recycle();
							checkBox.setChecked(false);
						}
					}
				} else {
					checkBox.setVisibility(View.INVISIBLE);
				}
			} else {
				checkBox.setVisibility(View.GONE);
			}
		}

	}

	public class LetterHolder {
		public TextView letterTv;

	}

	public void setSelectList(List<BaseContactBean> selectBeanList) {
		selectList = selectBeanList;
	}

	public void setSelectedList(List<BaseContactBean> selectBeanList) {
		selectedList = selectBeanList;
	}

	@Override
	public int getCount() {
		// A null list gives an empty view instead of an exception.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {

		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated with a null parent, so the layout_ attributes on the root of item_contact
			// are not applied from the list.
			convertView = mInflater.inflate(com.synoria.worldlist.R.layout.item_contact, null);
			holder = new ViewHolder();
			holder.avatarImg = (CircleImageView) convertView
					.findViewById(com.synoria.worldlist.R.id.imageview_avart);
			holder.checkBox = (StarCheckBox) convertView.findViewById(com.synoria.worldlist.R.id.checkbox_select);
			holder.userNameTv = (TextView) convertView
					.findViewById(com.synoria.worldlist.R.id.textview_username);
			holder.view = convertView.findViewById(com.synoria.worldlist.R.id.view);
			holder.groupImg = (CircularImageView) convertView.findViewById(com.synoria.worldlist.R.id.circularImgView);
			// The holder is stored as the tag so recycled rows skip findViewById; its fields are
			// assigned only here.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.fillView(datas.get(position), position);
		return convertView;
	}

}
