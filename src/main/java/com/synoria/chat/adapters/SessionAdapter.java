package com.synoria.chat.adapters;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.chat.bean.ChatDraftBean;
import com.synoria.chat.logic.GroupChatAvatarLogic;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.views.CircularImageView;
import com.synoria.chat.views.expression.NewExpressionUtil;
import com.synoria.db.ChatDraftOperDb;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.synoria.worldlist.R;

import java.util.List;

/**
 * The rows of the chat session list: the other side (a user's picture and name, or a group's
 * combined picture and name), the last message or the unsent draft, its time and the unread
 * count.
 */
public class SessionAdapter extends BaseAdapter {

	private static final String DEFAULT_GROUP_NAME = "%-1*!";
	private static final int DRAFT_COLOR = 0xFFE0483E;

	private Context mContext;
	private List<ChatSessionBean> datas;

	public SessionAdapter(Context context, List<ChatSessionBean> list) {
		this.mContext = context;
		this.datas = list;
	}

	/** Shows the given sessions (the list is kept, not copied). */
	public void setDatas(List<ChatSessionBean> list) {
		this.datas = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public ChatSessionBean getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.chat_session_list_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.fill(getItem(position));
		return convertView;
	}

	private class ViewHolder {
		CircleImageView avatarImg;
		CircularImageView groupImg;
		TextView nameTv;
		TextView groupNameTv;
		TextView unreadTv;
		TextView timeTv;
		TextView msgTv;
		ImageView msgStateImg;

		ViewHolder(View view) {
			avatarImg = (CircleImageView) view.findViewById(R.id.avatar);
			groupImg = (CircularImageView) view.findViewById(R.id.circularImgView);
			nameTv = (TextView) view.findViewById(R.id.name);
			groupNameTv = (TextView) view.findViewById(R.id.group_name);
			unreadTv = (TextView) view.findViewById(R.id.unread_msg_number);
			timeTv = (TextView) view.findViewById(R.id.time);
			msgTv = (TextView) view.findViewById(R.id.message);
			msgStateImg = (ImageView) view.findViewById(R.id.msg_state);
		}

		void fill(ChatSessionBean bean) {
			timeTv.setText(Tools.getShowTimeString(mContext, bean.getTime() / 1000));
			msgStateImg.setVisibility(View.GONE);
			long otherId;
			if ("chat".equals(bean.getChatType())) {
				otherId = bean.getFromUserId();
				avatarImg.setVisibility(View.VISIBLE);
				nameTv.setVisibility(View.VISIBLE);
				groupImg.setVisibility(View.GONE);
				groupNameTv.setVisibility(View.GONE);
				nameTv.setText(bean.getFromUserNickName());
				Tools.fillUserInfo(mContext, bean.getFromUserId(), nameTv, avatarImg, null);
			} else {
				otherId = bean.getRoomID();
				avatarImg.setVisibility(View.GONE);
				nameTv.setVisibility(View.GONE);
				groupImg.setVisibility(View.VISIBLE);
				groupNameTv.setVisibility(View.VISIBLE);
				String roomName = bean.getRoomName();
				if ("callcenterChat".equals(bean.getChatType()) && roomName != null) {
					// call center rooms are named after their picture and title resources
					int imgId = mContext.getResources().getIdentifier(roomName.toLowerCase(), "drawable", mContext.getPackageName());
					int nameId = mContext.getResources().getIdentifier(roomName, "string", mContext.getPackageName());
					groupImg.setImageResource(imgId != 0 ? imgId : R.drawable.em_groups_icon);
					groupNameTv.setText(nameId != 0 ? mContext.getString(nameId) : roomName);
				} else {
					groupImg.setImageResource(R.drawable.em_groups_icon);
					GroupChatAvatarLogic.getInstance().loadGroupImages(groupImg, bean.getRoomID(), bean.getRoomJid());
					if (roomName == null || roomName.contains(DEFAULT_GROUP_NAME)) {
						groupNameTv.setText(R.string.sDefaultGroupName);
					} else {
						groupNameTv.setText(roomName);
					}
				}
			}
			ChatDraftBean draft = ChatDraftOperDb.getInstance().getDraft(SettingUtil.getInstance().getUserId() + otherId);
			if (draft != null && !TextUtils.isEmpty(draft.getDraft())) {
				SpannableStringBuilder text = new SpannableStringBuilder();
				text.append(mContext.getString(R.string.sChatDraft));
				text.setSpan(new ForegroundColorSpan(DRAFT_COLOR), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				text.append(' ');
				text.append(NewExpressionUtil.getText(mContext, draft.getDraft(), 0.5f));
				msgTv.setText(text);
			} else if (!TextUtils.isEmpty(bean.getContent())) {
				msgTv.setText(NewExpressionUtil.getText(mContext, bean.getContent(), 0.5f));
			} else {
				msgTv.setText("");
			}
			int unread = bean.getNotReadCount();
			if (unread > 0) {
				unreadTv.setVisibility(View.VISIBLE);
				unreadTv.setText(unread > 99 ? "99+" : String.valueOf(unread));
			} else {
				unreadTv.setVisibility(View.GONE);
			}
		}
	}
}
