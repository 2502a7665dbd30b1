/*
 * Backs a ListView of experience posts. setData merges the caller's list with locally stored
 * unsent posts (only outside personal mode), drops posts by hidden users and refreshes the list.
 * getView inflates or reuses a row whose ViewHolder.fillView binds one ExperienceInfo. Clicks,
 * retries, deletes and user-info callbacks all index or scan the same experienceBeans list, so
 * they see its state at the moment they run. City text is resolved on
 * CommonApplication.zorroHandler and written back through mHandler, and the near-end callback
 * fires only after both setListView and setScrollListener have been given non-null values.
 */
package com.synoria.chat.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.chat.bean.ExperienceInfo;
import com.synoria.chat.bean.ExperienceSaveBean;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.chat.bean.SendExperienceBean;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.logic.ExperienceUtils;
import com.synoria.chat.utils.TextAutoLinkUtils;
import com.synoria.db.OperDb;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.adapters.SetUserInfoCallBack;
import com.synoria.map.bean.ImageItem;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.taxi.adapters.PoiInfoPhotoAdapter;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.synoria.views.CustomLayoutManager;
import com.synoria.views.CustomUrlTextView;
import com.synoria.views.DelDialog;
import com.synoria.views.SlideBackRecyclerView;
import com.synoria.worldlist.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ExperienceListAdapter extends BaseAdapter {
    private List<ExperienceInfo> experienceBeans;
    private LayoutInflater mInflater;
    private Context mContext;
    private ExperienceRecyclerAdapter adapter;
    private ListView listView;
    private ScrollToLastCallback scrollBack;
    /**
     * Reference point read once from CTopWnd.GetPosition in the constructor; every row's distance
     * is measured from it, so later position changes are not reflected.
     */
    private float centerx, centery;
    /**
     * Assigned only in the constructor; true hides avatar and nickname in favour of personalTime
     * and makes setData skip merging unsent posts.
     */
    private boolean isPersonal;
    /**
     * Pending posts as loaded from OperDb, and unSendBean holds the same posts converted to
     * ExperienceInfo; both are rebuilt on each getUnSendData call.
     */
    private List<ExperienceSaveBean> allUnSendExperience;
    private List<ExperienceInfo> unSendBean;
    public String userString;
    /**
     * Posts whose user id is in this list are removed by setData; the list is replaced wholesale
     * by setNotSeeExperienceUser and only takes effect on the next setData.
     */
    private List<Long> notSeeExpUserId = new LinkedList<Long>();
    private String typeName;
    boolean upReturn = true;
    /**
     * Message code mHandler uses to recognise a resolved city address.
     */
    private final int GET_ADDRESS = 1;

    /**
     * The list is kept by reference and later changed in place by setData. The context is cast to
     * Activity in getView, so it must be an Activity.
     */
    public ExperienceListAdapter(List<ExperienceInfo> experienceBeans, Context mContext, boolean isPersonalExp, String typeName) {
        this.typeName = typeName;
        this.experienceBeans = experienceBeans;
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        MPoint pos =  CTopWnd.GetPosition();
        centerx = pos.x;
        centery = pos.y;
        this.isPersonal = isPersonalExp;
    }

    /**
     * Used only to read the last visible position when deciding whether to fire the near-end
     * callback.
     */
    public void setListView(ListView listView) {
        this.listView = listView;
    }


    public void setScrollListener(ScrollToLastCallback scrollBack) {
        this.scrollBack = scrollBack;
    }
    public void setUserString(String userString) {
        this.userString = userString;
    }

    @Override
    public int getCount() {
        return experienceBeans != null ? experienceBeans.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    /**
     * Copies the ids into the adapter's own list, so later changes to the caller's list have no
     * effect.
     */
    public void setNotSeeExperienceUser(List<Long> userId) {
        notSeeExpUserId.clear();
        notSeeExpUserId.addAll(userId);
    }
    /**
     * Adopts infos as the backing list and mutates it in place. Outside personal mode, pending
     * posts are first removed from it by flagTime and then prepended. For example, [A(flag 5),
     * B(flag 7)] with a pending post of flag 7 becomes [pending 7, A], so that post shows once,
     * with its pending state. Hidden users are filtered afterwards, so their pending posts are
     * dropped as well.
     */
    public void setData(List<ExperienceInfo> infos) {
        this.experienceBeans = infos;
        if (!isPersonal) {
            getUnSendData();
            // A null list becomes an empty one here so that pending posts can still be shown.
            if (this.experienceBeans == null)
                this.experienceBeans = new LinkedList<ExperienceInfo>();
            if (unSendBean != null && unSendBean.size() > 0)
                this.experienceBeans.addAll(0, unSendBean);
        }
        if (notSeeExpUserId.size() > 0) {
            for (int i = 0; i < notSeeExpUserId.size(); ++i) {
                long id = notSeeExpUserId.get(i);
                for (int j = 0; j < experienceBeans.size(); j++) {
                    if (experienceBeans.get(j).getUserId() == id) {
                        //remove not see experience
                        experienceBeans.remove(j);
                        // Stepping back after a removal keeps the index on the element that moved
                        // into the freed slot, so consecutive posts by the same hidden user are
                        // all removed.
                        j--;
                    }

                }
            }
        }
        notifyDataSetChanged();
    }
    /**
     * unSendBean is reset to empty first, so when OperDb returns nothing, setData prepends nothing
     * stale. Matching entries are removed from the current experienceBeans before the pending rows
     * are converted into unSendBean.
     */
    public void getUnSendData() {
        unSendBean = new LinkedList<ExperienceInfo>();
        allUnSendExperience = OperDb.getInstance().getAllUnSendExperience();
        if (allUnSendExperience != null && allUnSendExperience.size() > 0) {
            for (int i = 0; i < allUnSendExperience.size(); ++i) {
                ExperienceSaveBean experienceSaveBean = allUnSendExperience.get(i);
                if (experienceBeans != null && experienceBeans.size() > 0) {
                    for (int j = 0; j < experienceBeans.size(); j++) {
                        if (experienceBeans.get(j).getFlagTime() == experienceSaveBean.getFlagTime())
                            experienceBeans.remove(j);
                    }
                }
            }
            unSendBean = ExperienceUtils.saveExpBean2ExpInfo(allUnSendExperience, 0, false);
        }
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The lookups and the personal/public visibility split run only when a view is inflated;
        // this is enough because isPersonal never changes after construction.
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.experience_item_list, null);
            holder.expTitle = (TextView) convertView.findViewById(R.id.experience_title);
            holder.expContent = (CustomUrlTextView) convertView.findViewById(R.id.experience_content);
            holder.expCity = (TextView) convertView.findViewById(R.id.experience_city);
            holder.expTime = (TextView) convertView.findViewById(R.id.experience_time);
            holder.expNickName = (TextView) convertView.findViewById(R.id.experience_name);
            holder.expUserPhoto = (CircleImageView) convertView.findViewById(R.id.experience_photo);
            holder.expCorrectNum = (TextView) convertView.findViewById(R.id.experience_correct_text);
            holder.expReplyNum = (TextView) convertView.findViewById(R.id.experience_reply_text);
            holder.expLikeView = convertView.findViewById(R.id.experience_like);
            holder.expReplyView = convertView.findViewById(R.id.experience_reply);
            holder.expRecycler = (SlideBackRecyclerView) convertView.findViewById(com.login.R.id.recyclerview);
            holder.likeImg = (ImageView) convertView.findViewById(R.id.like_iamge);
            holder.distance = (TextView) convertView.findViewById(com.login.R.id.textview_distance);
            holder.nameTimeView = convertView.findViewById(R.id.time_name_view);
            holder.personalTime = (TextView) convertView.findViewById(R.id.personal_time);
            holder.sendState = (TextView) convertView.findViewById(R.id.send_state);
            holder.stateLayout = convertView.findViewById(R.id.state_layout);
            holder.correctLayout = convertView.findViewById(R.id.correct_layout);
            // Content is clamped to two lines with a trailing ellipsis.
            holder.expContent.setMaxLines(2);
            holder.expContent.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            holder.rootView = convertView.findViewById(R.id.poi_info_single);
            holder.viewLayout = convertView.findViewById(R.id.view_layout);
            holder.rank = (RatingBar)convertView.findViewById(R.id.experience_rating);
            if (isPersonal) {
                holder.expUserPhoto.setVisibility(View.GONE);
                holder.expNickName.setVisibility(View.GONE);
                holder.personalTime.setVisibility(View.VISIBLE);
                holder.nameTimeView.setVisibility(View.GONE);
            } else {
                holder.expUserPhoto.setVisibility(View.VISIBLE);
                holder.expNickName.setVisibility(View.VISIBLE);
                holder.personalTime.setVisibility(View.GONE);
                holder.nameTimeView.setVisibility(View.VISIBLE);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // fillView compares these user-id tags with the bean's user id before writing the nickname
        // and avatar.
        holder.expNickName.setTag("" +experienceBeans.get(position).getUserId());
        holder.expUserPhoto.setTag("" +experienceBeans.get(position).getUserId());
        TypedArray viewTyped = ThemeChangeLogic.getViewTyped((Activity) mContext);
        // Avatar is reset to the theme default and the nickname cleared, so a recycled row does
        // not show the previous user while new info loads.
        holder.expUserPhoto.setImageBitmap(null);
        holder.expUserPhoto.setImageDrawable(viewTyped.getDrawable(R.styleable.myView_user_default_avatar));
        holder.expNickName.setText("");
        holder.fillView(experienceBeans.get(position), position);
        // Fires onScrollToLast when the last visible row is within 20 of the end. With 50 items
        // and last visible 35, 30 <= 35 <= 50 holds, so it fires. It fires on every getView call
        // while that holds, not just once.
        if (listView != null && scrollBack != null) {
            int lastVisiblePosition = listView.getLastVisiblePosition();
            if (getCount() - 20  <= lastVisiblePosition && lastVisiblePosition <= getCount()) {
                scrollBack.onScrollToLast(position);
            }
        }
        return convertView;
    }
    /**
     * Bound to the looper of the thread that constructs the adapter; it receives addresses
     * resolved by the background lookup in fillView.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == GET_ADDRESS) {
                TextView viewTag = (TextView)msg.obj;
                int position = msg.arg1;
                // The address travels in the message Bundle under the key "city", and the target
                // TextView travels in msg.obj.
                String address = (String) msg.getData().getSerializable("city");
                // For example, a lookup started for position 3 can finish after the view has been
                // rebound to position 12; the tag is then 12, not 3, so nothing is written.
                if(viewTag == null || position != (Integer)viewTag.getTag()) {
                    /**inconsistent status of the current View of the position of the tag to perform the initialization, then returns */
                    return;
                }
                if(viewTag!=null) {
                    viewTag.setVisibility(View.VISIBLE);
                    viewTag.setText(address);
                }
            }
        }
    };
    /**
     * Inner rather than static, so that its listeners can reach the adapter's experienceBeans,
     * mContext, mHandler and setData.
     */
    class ViewHolder {
        private TextView expTitle;
        private CustomUrlTextView expContent;
        private TextView expCity;
        private TextView expTime;
        private TextView expNickName;
        private TextView personalTime;
        private TextView expCorrectNum;
        private TextView expReplyNum;
        private TextView sendState;
        private CircleImageView expUserPhoto;
        private SlideBackRecyclerView expRecycler;
        private View expReplyView;
        private View expLikeView;
        private ImageView likeImg;
        private TextView distance;
        private View nameTimeView;
        private View stateLayout;
        private View correctLayout;
        private View rootView;
        private RatingBar rank;
        private View viewLayout;


        /**
         * Every listener and visibility is set again on each call because the holder moves between
         * positions. pos is captured in the closures, so handlers call experienceBeans.get(pos) at
         * click time and see the list as it is then.
         */
        public void fillView(final ExperienceInfo bean, final int pos) {
            expContent.setListLongClick(experienceBeans, pos);

            rank.setRating(bean.getRank());
            // A deleted post keeps its row, but its content layout is hidden.
            if (bean.isDelete()) {
                viewLayout.setVisibility(View.GONE);
            } else {
                viewLayout.setVisibility(View.VISIBLE);
            }
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickEvent(pos);

                }
            });
            rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return longClickEvent(pos);
                }
            });
            // Taps on the content text are forwarded to the row so they behave like row taps.
            expContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rootView.performClick();
                }
            });
            // A positive sendState hides the like counters and shows a state line: 1 shows
            // sending, 2 shows failed with a retry on tap, and 3 shows the sSend tip string. Zero
            // or below shows the counters instead.
            if(bean.getSendState() > 0) {
                correctLayout.setVisibility(View.GONE);
                stateLayout.setVisibility(View.VISIBLE);
                if (bean.getSendState() == 1) {
                    sendState.setText(mContext.getString(com.login.R.string.sSending));
                    // The listener is cleared because the holder may have had the retry listener
                    // from another row.
                    sendState.setOnClickListener(null);
                } else if (bean.getSendState() == 2) {
                    sendState.setText(mContext.getString(com.login.R.string.sSendFailClickAgain));
                    sendState.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SendExperienceBean sendBean = ExperienceUtils.expBean2SendExpBean(bean);
                            // The entry is marked as sending before the resend. A rebind then
                            // shows the sending text, and longClickEvent returns false for it.
                            experienceBeans.get(pos).setSendState(1);
                            sendState.setText(mContext.getString(com.login.R.string.sSending));
                            sendBean.setAutoSend(true);
                            ExperienceUtils.sendExperience(sendBean);
                        }
                    });
                } else if (bean.getSendState() == 3) {
                    sendState.setText(mContext.getString(com.login.R.string.s3G4GSendTip));
                    sendState.setOnClickListener(null);
                }

            } else {
                correctLayout.setVisibility(View.VISIBLE);
                stateLayout.setVisibility(View.GONE);
            }
            expTitle.setText(bean.getTitle());
            if (TextUtils.isEmpty(bean.getContent())) {
                expContent.setVisibility(View.GONE);
            }
            else {
                expContent.setText(bean.getContent());
                TextAutoLinkUtils.addLinks(expContent);
                expContent.setVisibility(View.VISIBLE);
            }
            // The row position is stored on the city view; mHandler compares it with the position
            // of the finished lookup.
            expCity.setTag(pos);

            // A post counts as located only when both coordinates are non-zero; otherwise the
            // distance and city views are hidden.
            if(bean.getX() != 0.0 && bean.getY() != 0.0) {
                String distanceStr = SearchLogic.getInstance().getDis((float)bean.getX(), (float)bean.getY(), centerx, centery);
                distance.setText(distanceStr);
                expCity.setVisibility(View.VISIBLE);
                distance.setVisibility(View.VISIBLE);
                String city = bean.getCity();
                if (!TextUtils.isEmpty(city)) {
                    // The address lookup runs on zorroHandler's thread and posts back through
                    // mHandler, because the row may have been rebound by the time the result
                    // arrives.
                    CommonApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            final String address = CTopWnd.GetAddressFromDBstrWithPos(bean.getCity(), (float) bean.getX(), (float) bean.getY());
                            Message msg = mHandler.obtainMessage();
                            msg.arg1 = pos;
                            msg.what = GET_ADDRESS;
                            msg.obj = expCity;
                            Bundle b = new Bundle();
                            b.putSerializable("city",address);
                            msg.setData(b);
                            mHandler.sendMessage(msg);
                        }
                    });
                } else {
                    // The text is cleared so a recycled row does not keep another post's city.
                    expCity.setText("");
                }
            } else {
                distance.setVisibility(View.GONE);
                expCity.setVisibility(View.GONE);
                if((Integer)expCity.getTag() == pos)
                    expCity.setText("");
            }
            if(!isPersonal) {
                // Tools.getChatShowTimeStr receives createTime divided by 1000; for example,
                // 1500000 is passed as 1500.
                expTime.setText(Tools.getChatShowTimeStr(mContext, bean.getCreateTime() / 1000));
                // A missing nickname or photo triggers a lookup. The callback writes the result
                // into every bean with that user id, so later binds of that user's rows take the
                // else branch and skip the lookup.
                if(TextUtils.isEmpty(bean.getNickName()) || TextUtils.isEmpty(bean.getUserPhoto())) {
                    Tools.fillUserInfo(mContext, bean.getUserId(), expNickName, expUserPhoto, new SetUserInfoCallBack() {
                        @Override
                        public void setUserInfo(String nickName, String userPhoto, long useId) {
                            for (int i = 0; i < experienceBeans.size(); ++i) {
                                if (experienceBeans.get(i).getUserId() == useId) {
                                    experienceBeans.get(i).setNickName(nickName);
                                    experienceBeans.get(i).setUserPhoto(userPhoto);
                                }
                            }
                        }
                    });
                } else {
                    if (Long.parseLong(expNickName.getTag().toString()) == bean.getUserId()) {
                        expNickName.setText(bean.getNickName());
                    }
                    if (Long.parseLong(expUserPhoto.getTag().toString()) == bean.getUserId()) {
                        // The shared bitmap loader is configured lazily on first use.
                        if (SynoriaApplication.userBitMapUtils == null)
                            Tools.configUserBitmap(mContext);
                        SynoriaApplication.userBitMapUtils.display(expUserPhoto, bean.getUserPhoto());
                    }
                }
                expUserPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every post's user id is collected in list order, so duplicates are kept,
                        // and passed along with the tapped post's user to the contact page.
                        List<Long> userList = new ArrayList<Long>();
                        for (int i = 0; i < experienceBeans.size(); ++i) {
                            userList.add(experienceBeans.get(i).getUserId());
                        }
                        ContactLogic.getInstance().jump2ContactInfopage(mContext, userList, bean.getUserId(), null);

                    }
                });
            } else {
                personalTime.setText(Tools.getChatShowTimeStr(mContext, bean.getCreateTime() / 1000));
            }
            expCorrectNum.setText("" + bean.getLikeNumber());
            // The comment count is followed directly by the sAvis string.
            expReplyNum.setText(bean.getCommentNum() + mContext.getString(com.login.R.string.sAvis));
            final CustomLayoutManager manager = new CustomLayoutManager(mContext);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            // Published posts (state 0) show PhotoInfo thumbnails through
            // ExperienceRecyclerAdapter and open a preview on tap. Other posts show their stored
            // photo and video strings through PoiInfoPhotoAdapter. Every empty case falls back to
            // setNoAdapter.
            if(bean.getSendState() == 0) {
                if (bean.getAttachmentBeans() != null) {
                    final List<PhotoInfo> photos = bean.getPhotoList();
                    if (photos == null || photos.size() == 0) {
                        setNoAdapter();
                    } else {
                        // The adapter field is overwritten on each bind, so it only ever holds the
                        // most recently bound row's adapter.
                        adapter = new ExperienceRecyclerAdapter(photos, mContext);
                        expRecycler.setLayoutManager(manager);
                        adapter.setOnItemClickListener(new ExperienceRecyclerAdapter.ExpOnItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                // The preview receives the tapped index as clickPos, the post's
                                // full photo list as linePictures and a title string.
                                Intent intent = new Intent(mContext, ImgPreviewActivity.class);
                                intent.putExtra("clickPos", position);
                                intent.putExtra("linePictures", (Serializable)photos);
                                intent.putExtra("title", mContext.getString(com.login.R.string.sExperienceDetail));
                                mContext.startActivity(intent);
                            }
                        });
                        expRecycler.setAdapter(adapter);
                        expRecycler.setHasFixedSize(true);
                        expRecycler.setVisibility(View.VISIBLE);
                    }
                } else {
                    setNoAdapter();
                }
            } else {
                if(TextUtils.isEmpty(bean.getPhotoString())) {
                    setNoAdapter();
                } else{
                    List<ImageItem> list = ExperienceUtils.photoString2ImageItem(bean.getPhotoString(), bean.getVideoString());
                    if (list.size() > 0) {
                        expRecycler.setVisibility(View.VISIBLE);
                        PoiInfoPhotoAdapter adapter = new PoiInfoPhotoAdapter(mContext,list, null);
                        // The max count equals the list size, so every converted item is shown.
                        adapter.setMaxCount(list.size());
                        expRecycler.setLayoutManager(manager);
                        expRecycler.setAdapter(adapter);
                    } else {
                        setNoAdapter();
                    }
                }
            }

        }
        /**
         * Installs an ExperienceRecyclerAdapter with a null list, which reports zero items, and
         * hides the recycler, so a recycled row drops the previous post's images.
         */
        public void setNoAdapter() {
            LinearLayoutManager manager = new LinearLayoutManager(mContext);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            adapter = new ExperienceRecyclerAdapter(null, mContext);
            expRecycler.setLayoutManager(manager);
            expRecycler.setAdapter(adapter);
            expRecycler.setHasFixedSize(true);
            expRecycler.setVisibility(View.GONE);
        }
        public void clickEvent(int pos) {
            ExperienceInfo experienceInfo = experienceBeans.get(pos);
            int sendState = experienceInfo.getSendState();
        }
        /**
         * Returns false while the post is sending, leaving the press unconsumed. Otherwise it
         * marks the bean as personal and as mine when its user id equals the logged-in id, then
         * shows DelDialog with isMine passed through.
         */
        public boolean longClickEvent(final int pos) {
            final ExperienceInfo experienceInfo = experienceBeans.get(pos);
            int sendState = experienceInfo.getSendState();
            if (sendState == 1)//sending
                return false;
            final boolean isMine;
            if(experienceInfo.getUserId() == SettingUtil.getInstance().getUserId()) {
                isMine = true;
            } else {
                isMine = false;
            }
            experienceInfo.setPersonalExp(isPersonal);
            experienceInfo.setMineExp(isMine);
            final DelDialog delDialog = new DelDialog(mContext);
            delDialog.showDelExpDialog(new DelDialog.DelDialogCallback() {
                @Override
                public void onClickBack(int witch) {
                    if (witch == R.id.del_view) {
                        ExperienceUtils.deleteExperience(experienceInfo, new ClickCallBack() {
                            @Override
                            public void onCallBack(int result) {
                                // On result 1, the comma-split photo and video strings go to
                                // ExperienceUtils.deletePic. The entry is then flagged deleted and
                                // setData is run on the same list, which reruns the pending merge
                                // and hidden-user filtering before the refresh.
                                if(result == 1) {
                                    SendExperienceBean sendExperienceBean = new SendExperienceBean();
                                    if(experienceInfo != null) {
                                        if (!TextUtils.isEmpty(experienceInfo.getPhotoString()))
                                            sendExperienceBean.setPhotoArray(experienceInfo.getPhotoString().split(","));
                                        if (!TextUtils.isEmpty(experienceInfo.getVideoString()))
                                            sendExperienceBean.setVideoArray(experienceInfo.getVideoString().split(","));
                                        ExperienceUtils.deletePic(sendExperienceBean);
                                    }
                                    experienceBeans.get(pos).setDelete(true);
                                    setData(experienceBeans);
                                }

                            }
                        });
                        // The dialog is closed straight away, before deleteExperience reports
                        // back.
                        delDialog.dismiss();
                    } else if (witch == com.login.R.id.cancel_view) {
                        delDialog.dismiss();
                    }
                }
            }, isMine);
            return true;
        }
    }
}
