/*
 * Shows contacts and groups in a letter-indexed list built on LetterBaseListAdapter. This class
 * gives the base class the contact list, the nickname as the sort key, and a factory for letter
 * header rows. Header rows get a letter view; other rows get a contact view whose ViewHolder fills
 * the name, a single or group avatar and a tip label. In select mode it also shows a check box
 * whose state comes from two caller-supplied lists. notify swaps in new data and redraws.
 */
package com.synoria.chat.adapters;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.chat.logic.GroupChatAvatarLogic;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.chat.views.CircularImageView;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.synoria.views.SortListView.LetterBaseListAdapter;
import com.synoria.views.StarCheckBox;
import com.lidroid.xutils.BitmapUtils;
import com.login.R;

import java.io.Serializable;
import java.util.List;

public class ContactAdapter extends LetterBaseListAdapter<ContactBean> {
	private List<ContactBean> datas;
	/**
	 * Contacts picked in this session; they show the themed check background and a checked state.
	 */
	private List<ContactBean> selectList;
	/**
	 * Contacts already chosen; those not also in selectList show a gray checked icon.
	 */
	private List<ContactBean> selectedList;
	private Context mContext;
	private LayoutInflater mInflater;
	
	private boolean bSelectMode;
	private BitmapUtils bitmapUtils;

	public ContactAdapter(List<ContactBean> list, Context context, boolean bSelectMode, int topCount, int bottomCount) {
		datas = list;
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.bSelectMode = bSelectMode;
		setTopCount(topCount);
		setHasHeaderView(true);
		setHideLetterNoMatch(true);
		setBottomCount(bottomCount);
		// The container list is only handed to the base class when there is at least one contact.
		if (datas != null && datas.size() != 0) {
			setContainerList(datas);
		}

		bitmapUtils = new BitmapUtils(mContext, Tools.getPhotoPath(mContext));
		if (DateUtils.isDayNight()) {
			bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
		} else {
			bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto_night);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto_night);
		}
	}

	/**
	 * The bottom count is updated only for a non-empty list, but the container list is always
	 * replaced and the view refreshed, even for null or empty input.
	 */
	public void notify(List<ContactBean> list, int bottomCount) {
		datas = list;
		if (datas != null && datas.size() != 0) {
			setBottomCount(bottomCount);
		}
		setContainerList(list);
		notifyDataSetChanged();
	}
	
	/**
	 * Takes effect on the next render; no refresh is triggered here.
	 */
	public void setSelectMode(boolean bSelectMode) {
		this.bSelectMode = bSelectMode;
	}

	public void setSelectList(List<ContactBean> selectList) {
		this.selectList = selectList;
	}
	
	public void setSelectedList(List<ContactBean> list) {
		this.selectedList = list;
	}

	@Override
	public Object getItem(int position) {
		// A negative position returns the string "*" instead of a contact.
		if (position >= 0) {
			return list.get(position);
		} else {
			return "*";
		}
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public String getItemString(ContactBean t) {
		if (t != null) {
			return t.getNickName();
		} else {
			return "";
		}
	}

	@Override
	public ContactBean create(char c) {
		ContactBean temp = new ContactBean();
		temp.setNickName(c + "");
        temp.setbLetter(true);
		return temp;
	}

	@Override
	public boolean isLetter(ContactBean t) {
        return t.isbLetter();
	}


	@Override
	public View getLetterView(int position, View convertview, ViewGroup parent) {
		LetterHolder letterHolder = null;
		if (convertview == null) {
			convertview = mInflater.inflate(com.synoria.worldlist.R.layout.item_iddcode_letter, null);
			letterHolder = new LetterHolder();
			letterHolder.letterTv = (TextView) convertview
					.findViewById(com.synoria.worldlist.R.id.countryNameTv);
			convertview.setTag(letterHolder);
		} else {
			letterHolder = (LetterHolder) convertview.getTag();
		}
		letterHolder.letterTv.setText(list.get(position).getNickName());
		return convertview;
	}

	@Override
	public View getContainerView(int position, View convertview, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertview == null) {
			convertview = mInflater.inflate(com.synoria.worldlist.R.layout.item_contact, null);
			viewHolder = new ViewHolder();
			viewHolder.avatarImg = (CircleImageView) convertview.findViewById(com.synoria.worldlist.R.id.imageview_avart);
			viewHolder.checkBox = (StarCheckBox) convertview.findViewById(com.synoria.worldlist.R.id.checkbox_select);
			viewHolder.userNameTv = (TextView) convertview.findViewById(com.synoria.worldlist.R.id.textview_username);
			viewHolder.view = convertview.findViewById(com.synoria.worldlist.R.id.view);
            viewHolder.tipTv = (TextView) convertview.findViewById(com.synoria.worldlist.R.id.textview_tip);
			viewHolder.groupImg = (CircularImageView) convertview.findViewById(com.synoria.worldlist.R.id.circularImgView);

			convertview.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertview.getTag();
		}

		// list is the base class's combined list of headers and contacts, indexed by the same
		// position.
		viewHolder.fillView(list.get(position), position);

		return convertview;
	}

	public class ViewHolder implements Serializable {
		public CircleImageView avatarImg;
		public CircularImageView groupImg;
		public StarCheckBox checkBox;
		public TextView userNameTv;
		public TextView tipTv;
		public View view;
		
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		public void fillView(ContactBean bean, int position) {
			// Names containing the marker show the default group name; an empty name clears the
			// text so a recycled row does not keep an old name.
			if (!TextUtils.isEmpty(bean.getNickName())) {
				if (bean.getNickName().contains("%-1*!")) {
					userNameTv.setText(R.string.sDefaultGroupName);
				} else {
					userNameTv.setText(bean.getNickName());
				}
			} else {
				userNameTv.setText("");
			}
			// The placeholder is set before any load, so a type-0 contact with no avatar URL does
			// not keep a recycled row's picture.
			if (bean.getType() == 0) {
				if (DateUtils.isDayNight()) {
					avatarImg.setImageResource(R.drawable.login_nophoto);
				} else {
					avatarImg.setImageResource(R.drawable.login_nophoto_night);
				}
				avatarImg.setVisibility(View.VISIBLE);
				groupImg.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(bean.getAvatarUrl())) {
					bitmapUtils.display(avatarImg, bean.getAvatarUrl());
				}
			} else {
				avatarImg.setVisibility(View.GONE);
				groupImg.setVisibility(View.VISIBLE);
				// Any non-zero type shows the composite group avatar, loaded from the bean's user
				// id and city fields.
				GroupChatAvatarLogic.getInstance().loadGroupImages(groupImg, bean.getUserId(), bean.getCity());
			}
			if (bSelectMode) {
				// Rows whose owner id equals their user id get an INVISIBLE box, which keeps its
				// space but cannot be seen.
				if (bean.getOwnerId() != bean.getUserId()) {
					this.checkBox.setVisibility(View.VISIBLE);
					// Membership uses contains, so ContactBean equality decides the match;
					// selectList is checked first and wins when a contact is in both lists.
					if (selectList != null && selectList.contains(bean)) {
						TypedArray a = ThemeChangeLogic.getViewTyped((Activity)mContext);
						this.checkBox.setBackgroundDrawable(a.getDrawable(com.synoria.worldlist.R.styleable.myView_contact_check_bg));
						// The TypedArray is recycled right after reading the drawable.
						a.recycle();
						this.checkBox.setChecked(true);
					} else if (selectedList != null && selectedList.contains(bean)){
						// Context.getDrawable needs API 21, which is what the TargetApi annotation
						// on fillView declares.
						this.checkBox.setBackgroundDrawable(mContext.getDrawable(R.drawable.icon_selected_gray));
						this.checkBox.setChecked(true);
					}else {
						TypedArray a = ThemeChangeLogic.getViewTyped((Activity)mContext);
						this.checkBox.setBackgroundDrawable(a.getDrawable(com.synoria.worldlist.R.styleable.myView_contact_check_bg));
						a.recycle();
						this.checkBox.setChecked(false);
					}
				} else {
					this.checkBox.setVisibility(View.INVISIBLE);
				}
			} else {
				this.checkBox.setVisibility(View.GONE);
			}

            // Only type 1 shows the tip label.
            if (bean.getType() == 1) {
                tipTv.setVisibility(View.VISIBLE);
            } else {
                tipTv.setVisibility(View.GONE);
            }
		}
	}

	public class LetterHolder {
		public TextView letterTv;
	}

}
