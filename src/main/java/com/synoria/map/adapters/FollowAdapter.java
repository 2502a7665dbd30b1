/*
 * Shows a list of users in a RecyclerView, one inflated item_follow row per entry, each filled by
 * HolderView.fillView with name, avatar, level hat, category name, content and time. The type
 * field is set by the constructor and replaced by every addDatas or addFlushDatas call, and it
 * decides per bind whether the time is written and which long-press dialog a row gets: a ban
 * dialog for 6 and a bring-back dialog for 8. Both network paths report success through
 * onItemClick, and bring-back also through mFlushListener, so those listeners must be registered
 * before a row can be long-pressed.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.map.bean.FollowBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.BanUserDialog;
import com.synoria.views.BringBackUserDialog;
import com.synoria.worldlist.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;
import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.util.List;

public class FollowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor stores the caller's list itself, so addDatas and addFlushDatas change that
     * same list object.
     */
    private List<FollowBean.UserInfors> datas;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Read at bind time, so a new value applies to every row drawn after the notifyDataSetChanged
     * that follows it.
     */
    private int type;
    FlushListener mFlushListener;
    OnItemClickListener onItemClick;

    public FollowAdapter(Context context, List<FollowBean.UserInfors> data, int type) {
        this.mContext = context;
        this.datas = data;
        this.type = type;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Appends to the end and redraws every row, since notifyDataSetChanged gives no range.
     */
    public void addDatas(List<FollowBean.UserInfors> addData, int type) {
        datas.addAll(addData);
        this.type = type;
        notifyDataSetChanged();
    }

    /**
     * Clears before adding, so flushData must be a different list object from datas; passing datas
     * itself would leave the list empty.
     */
    public void addFlushDatas(List<FollowBean.UserInfors> flushData, int type) {
        datas.clear();
        datas.addAll(flushData);
        this.type = type;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with false gives the row the parent's layout params without attaching it;
        // RecyclerView attaches it itself.
        View view = mInflater.inflate(R.layout.item_follow, parent, false);
        HolderView holderView = new HolderView(view);
        return holderView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((HolderView) holder).fillView(datas.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of failing.
        return datas == null ? 0 : datas.size();
    }


    /**
     * Each holder finds its views once at creation, so fillView only writes values into them.
     */
    class HolderView extends RecyclerView.ViewHolder implements Serializable {
        TextView textViewUserName;
        SimpleDraweeView userImageView;
        ImageView imageViewCity;
        TextView textviewCity;
        TextView textViewTime;
        TextView textviewContent;
        TextView textViewRegion;
        RelativeLayout itemview;

        public HolderView(View itemView) {
            super(itemView);
            textViewUserName = (TextView) itemView.findViewById(R.id.textview_username);
            userImageView = (SimpleDraweeView) itemView.findViewById(com.login.R.id.user_avatar_img);
            imageViewCity = (ImageView) itemView.findViewById(R.id.imageView);
            textviewCity = (TextView) itemView.findViewById(R.id.textview_city);
            textviewContent = (TextView) itemView.findViewById(com.login.R.id.textview_content);
            textViewTime = (TextView) itemView.findViewById(R.id.textView_time);
            itemview = (RelativeLayout) itemView.findViewById(R.id.item);
        }

        /**
         * Runs on every bind, including for a holder reused from another row.
         */
        public void fillView(final FollowBean.UserInfors userInfors, int position) {

            textViewUserName.setText(userInfors.getNickName());
            // An empty or null image URL shows the bundled no-photo drawable.
            if (!TextUtils.isEmpty(userInfors.getImage()))
                ImageLoader.loadImage(userImageView, userInfors.getImage());
            else
                ImageLoader.loadDrawable(userImageView, com.login.R.drawable.login_nophoto);

            // The hat picture name depends on whether gender is 1 and on the level that
            // Constant.GetBoobuzHatByMile derives from miles.
            String boobuzHatPicStr = Tools.getBoobuzHatPic(userInfors.getGender() == 1, Constant.GetBoobuzHatByMile(userInfors.getMiles()));
            try {
                // getIdentifier returns 0 when no drawable has that name, and getDrawable(0) then
                // throws; the catch leaves whatever image the view already held.
                imageViewCity.setImageDrawable(mContext.getResources().getDrawable(mContext.getResources().getIdentifier(boobuzHatPicStr, "drawable", mContext.getPackageName())));
            } catch (Exception e) {
            }

            // The category string is read as a decimal index into the names returned by
            // getCategory, e.g. "3" selects the fourth name.
            String id = userInfors.getCategory();
            textviewCity.setText(getCategory(Integer.parseInt(id)));
            // Empty content hides the view instead of leaving a blank line.
            if (TextUtils.isEmpty(userInfors.getContent())) {
                textviewContent.setVisibility(View.GONE);
            } else {
                textviewContent.setVisibility(View.VISIBLE);
                textviewContent.setText(userInfors.getContent());
            }
            // createTime is divided by 1000 before Tools.getShowTimeString formats it, e.g.
            // 1,700,000 is passed as 1,700.
            String time = Tools.getShowTimeString(mContext, userInfors.getCreateTime() / 1000);
            // Types 1 and 2 leave the time view as it is.
            if(type!=1&&type!=2)
                textViewTime.setText(time);
            // Type 6: a long press offers to ban the user shown in this row.
            if(type==6){
                itemview.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        final BanUserDialog banUserDialog = new BanUserDialog(mContext,1);
                        banUserDialog.showDelDialog(new BanUserDialog.NotificationDialogCallback() {
                            @Override
                            public void onClickBack(int id) {
                                // Ban shows a progress dialog, then sends a request with the
                                // signed-in user's id and this row's user id.
                                if(id==R.id.ban_user_view){
                                    DialogShowLogic.showDialog(mContext, mContext.getString(com.login.R.string.sProcessing), true);
                                    try {
                                        HttpServicesImp.getInstance().banUser(SettingUtil.getInstance().getUserId(), userInfors.getUserId(), new HttpServicesImp.HttpRequestCallBack() {
                                            @Override
                                            public void onSuccess(String strvalue, boolean b) {
                                                // On success the host is told via onItemClick with
                                                // the current type, and only then is the progress
                                                // dialog closed.
                                                Tools.showToast(com.login.R.string.sSetSuccess);
                                                onItemClick.onItemClick(type);
                                                DialogShowLogic.dimissDialog();
                                            }

                                            @Override
                                            public void onFailure(HttpException arg0, String info) {
                                                // A failure closes the progress dialog too, so it
                                                // never stays on screen after a reply.
                                                Tools.showToast(com.login.R.string.sFailed);
                                                DialogShowLogic.dimissDialog();
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        banUserDialog.dismiss();
                                    }
                                    // The ban dialog closes as soon as the request is sent; the
                                    // progress dialog stays until a callback arrives.
                                    banUserDialog.dismiss();
                                }else if(id==R.id.del_view){        //删除对话
                                    // The remaining options only close the dialog; no other action
                                    // is taken for them here.
                                    banUserDialog.dismiss();
                                }else if(id==R.id.delete_all_view){        //删除全部对话
                                    banUserDialog.dismiss();
                                }else if(id==com.login.R.id.cancel_view){        //取消
                                    banUserDialog.dismiss();
                                }else if(id==R.id.marked_as_read_view){        //标记为已读
                                    banUserDialog.dismiss();
                                }else if(id==R.id.mark_all_as_read_view){        //全部标为已读
                                    banUserDialog.dismiss();
                                }
                            }
                        });
                        // Returning true consumes the long press, so the item's click
                        // listener does not also fire when the finger lifts.
                        return true;
                    }
                });
            }
            // Type 8: a long press offers to bring back this previously banned user.
            if(type==8){
                itemview.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        final BringBackUserDialog bringBackDialog = new BringBackUserDialog(mContext);
                        bringBackDialog.showDelDialog(new BringBackUserDialog.NotificationDialogCallback() {
                            @Override
                            public void onClickBack(int id) {
                                if(id==R.id.bring_back_user_view){
                                    // Unlike the ban path, no progress dialog is shown while this
                                    // request runs.
                                    HttpServicesImp.getInstance().cancelBanUser(SettingUtil.getInstance().getUserId(), userInfors.getUserId(), new HttpServicesImp.HttpRequestCallBack() {
                                        @Override
                                        public void onSuccess(String strvalue, boolean b) {
                                                // A success callback still counts only when b is
                                                // true; then both the item listener and the flush
                                                // listener are told, so both must be set.
                                                if(b) {
                                                    onItemClick.onItemClick(type);
                                                    Tools.showToast(com.login.R.string.sSetSuccess);
                                                    mFlushListener.onFlushClick();
                                                }else {
                                                    Tools.showToast(com.login.R.string.sFailed);
                                                }
                                        }

                                        @Override
                                        public void onFailure(HttpException arg0, String info) {
                                            Tools.showToast(com.login.R.string.sFailed);
                                        }
                                    });
                                    // The dialog closes right after the request is sent, before
                                    // any reply.
                                    bringBackDialog.dismiss();
                                }else if(id==com.login.R.id.cancel_view){        //取消
                                    bringBackDialog.dismiss();
                                }
                            }
                        });
                        return true;
                    }
                });
            }
            // Every row, whatever the type, opens the user's page by user id on a normal tap.
            itemview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tools.jump2BoobuzPage(mContext, userInfors.getUserId());
                }
            });
        }
    }

    /**
     * Returns the name at index category, or "" when the names list is null or empty; an index out
     * of range throws and is caught, e.g. category 5 with three names gives "".
     */
    private String getCategory(int category) {
        try {
            String[] cats = Constant.getfiles(mContext);
            return cats == null || cats.length == 0 ? "" : cats[category];

        } catch (Exception e) {
            return "";
        }
    }

    /**
     * This listener is called only after a successful bring-back of a user.
     */
    public void setOnFlushClickListener(FlushListener listener) {
        this.mFlushListener=listener;
    }

    public interface FlushListener {
        void onFlushClick();
    }
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClick = listener;
    }

    /**
     * Receives the adapter's current type, so the host can tell which list the change came from.
     */
    public interface OnItemClickListener {
        void onItemClick(int type);
    }
}
