/*
 * Shows a phone-contact list in a RecyclerView where one flat list mixes three kinds of rows:
 * group headers, contacts who have an account (OnlineUser) and contacts who don't (OffUser).
 * getItemViewType picks the row kind from each element's runtime class, onCreateViewHolder
 * inflates the matching layout and holder, and onBindViewHolder casts the element and hands it to
 * that holder's fillView. Online rows show an avatar, sex icon, level hat and category name, and
 * offer an add-friend button that sends a friend request and records the contact as invited.
 * Offline rows offer an SMS invitation. setData replaces the whole list and redraws every row.
 */
package com.synoria.chat.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.beans.Group;
import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.im.dbutil.ImDb;
import com.synoria.im.tablebean.BaseContactBean;
import com.synoria.im.util.ChatHttpImp;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;
import com.lidroid.xutils.BitmapUtils;
import com.login.R;

import java.io.Serializable;
import java.util.List;

public class PhoneContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Elements must be Group, OnlineUser or OffUser. The list is kept by reference, so the
     * caller's later changes show up only after a notify call.
     */
    private List<Object> data;
    private LayoutInflater mInflater;
    private BitmapUtils bitmapUtils;
    private float centerx;
    private float centery;
    private Handler handler;

    /**
     * Row kinds returned by getItemViewType. Each value selects one layout in onCreateViewHolder
     * and one cast in onBindViewHolder.
     */
    private final int TYPE_GROUP = 0;
    private final int TYPE_ON_LVTU = 1;
    private final int TYPE_OFF_LVTU = 2;

    /**
     * A contact who has an account. Its relation drives the add-friend button: 3 shows it as
     * added, -2 lets a click send a friend request, and -1 is the value set after a request
     * succeeds.
     */
    public static class OnlineUser {
        private long userId;
        private String phone;
        private String image;
        private String nickName;
        private int gender;
        private int subType;
        private int askType;
        /**
         * Holds a numeric string. fillView parses it with Integer.parseInt and uses the number as
         * an index into the category names that getCategory reads.
         */
        private String categroy;
        private int miles;
        private int relation;
        private String phoneContactName;

        public String getPhoneContactName() {
            return phoneContactName;
        }

        public void setPhoneContactName(String phoneContactName) {
            this.phoneContactName = phoneContactName;
        }

        public int getRelation() {
            return relation;
        }

        public void setRelation(int relation) {
            this.relation = relation;
        }

        public int getMiles() {
            return miles;
        }

        public void setMiles(int miles) {
            this.miles = miles;
        }

        public String getCategory() {
            return categroy;
        }

        public void setCategroy(String categroy) {
            this.categroy = categroy;
        }

        public int getSubType() {
            return subType;
        }

        public void setSubType(int subType) {
            this.subType = subType;
        }

        public int getAskType() {
            return askType;
        }

        public void setAskType(int askType) {
            this.askType = askType;
        }

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public int getGender() {
            return gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }
    }

    /**
     * A phone contact without an account, shown with its name and number and an SMS invite.
     */
    public static class OffUser {
        private String phone;
        private String nickName;

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }
    }

    public PhoneContactAdapter(Context context, List<Object> data) {
        this.mContext = context;
        this.data = data;
        mInflater = LayoutInflater.from(this.mContext);
        bitmapUtils = new BitmapUtils(context, Tools.getPhotoPath(context));
        bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto_night);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto_night);
        MPoint Ppos = CTopWnd.GetPosition();
        centerx = Ppos.x;
        centery = Ppos.y;
    }

    @Override
    public int getItemViewType(int position) {
        // Checks the runtime class in the order Group, OnlineUser, OffUser. Any other element
        // gives -1, which matches none of the row kinds, so the list may hold only these three
        // types.
        Object ob = data.get(position);
        if (ob instanceof Group) {
            return TYPE_GROUP;
        }
        if (ob instanceof OnlineUser) {
            return TYPE_ON_LVTU;
        }
        if (ob instanceof OffUser) {
            return TYPE_OFF_LVTU;
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case TYPE_GROUP:
                view = mInflater.inflate(com.synoria.worldlist.R.layout.group_item_phone_contact, parent, false);
                holder = new GroupViewHolder(view);
                break;
            case TYPE_ON_LVTU:
                view = mInflater.inflate(com.synoria.worldlist.R.layout.item_on_lvtu, parent, false);
                holder = new OnlineHolder(view);
                break;
            case TYPE_OFF_LVTU:
                view = mInflater.inflate(com.synoria.worldlist.R.layout.item_off_lvtu, parent, false);
                holder = new OfflineHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The row kind is recomputed from the element so the cast below matches the holder class
        // that onCreateViewHolder built for that same kind.
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_GROUP:
                ((GroupViewHolder) holder).fillView((Group) data.get(position), position);
                break;
            case TYPE_ON_LVTU:
                ((OnlineHolder) holder).fillView((OnlineUser) data.get(position));
                break;
            case TYPE_OFF_LVTU:
                ((OfflineHolder) holder).fillView((OffUser) data.get(position));
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before any data arrives.
        return data == null ? 0 : data.size();
    }

    /**
     * Swaps in the new list and redraws all rows at once, without item-level change animations.
     */
    public void setData(List<Object> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Header row that shows only the group's name.
     */
    class GroupViewHolder extends RecyclerView.ViewHolder implements Serializable {
        public View itemView;
        private TextView groupName;

        public GroupViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            groupName = (TextView) itemView.findViewById(com.synoria.worldlist.R.id.groupName);
        }

        public void fillView(Group bean, int position) {
            groupName.setText(bean.getGroupName());
        }
    }

    public class OnlineHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private SimpleDraweeView simpleDraweeView;
        private TextView tvName;
        private ImageView ivLevel;
        private TextView tvLevel;
        private TextView tvPhone;
        private TextView tvAddFriend;
        private ImageView ivSex;
        private ColorStateList addFriendTextColors;

        public OnlineHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.simpleDraweeView = itemView.findViewById(com.synoria.worldlist.R.id.simpleDraweeView);
            this.tvName = itemView.findViewById(com.synoria.worldlist.R.id.tvName);
            this.ivLevel = itemView.findViewById(com.synoria.worldlist.R.id.ivLevel);
            this.tvLevel = itemView.findViewById(com.synoria.worldlist.R.id.tvLevel);
            this.tvPhone = itemView.findViewById(com.synoria.worldlist.R.id.tvPhone);
            this.tvAddFriend = itemView.findViewById(com.synoria.worldlist.R.id.tvAddFriend);
            this.ivSex = itemView.findViewById(com.synoria.worldlist.R.id.ivSex);
            // Keeps the layout's own text colors so that the -2 and -1 states can restore them
            // after a recycled view was greyed in the added state.
            this.addFriendTextColors = tvAddFriend.getTextColors();
        }

        public void fillView(final OnlineUser bean) {
            // A null or empty image URL falls back to the no-photo drawable.
            if (!TextUtils.isEmpty(bean.getImage())) {
                ImageLoader.loadImage(simpleDraweeView, bean.getImage());
            } else {
                ImageLoader.loadDrawable(simpleDraweeView, R.drawable.login_nophoto);
            }
            tvName.setText(bean.getNickName());
            // Gender 1 is shown as male, and every other value gets the female icon.
            if (bean.getGender() == 1) {
                ivSex.setBackgroundResource(R.drawable.icon_man);
            } else {
                ivSex.setBackgroundResource(R.drawable.icon_woman);
            }
            // The hat drawable depends on two inputs: the level that Constant.GetBoobuzHatByMile
            // derives from miles, and whether gender is 1.
            int hat = Tools.getBoobuzHatPicRes(mContext.getResources(), bean.getGender() == 1, Constant.GetBoobuzHatByMile(bean.getMiles()));
            ivLevel.setImageResource(hat);

            // Only a null category is skipped. A non-null value must be a numeric string, because
            // Integer.parseInt runs outside getCategory's try block. For example, "2" shows the
            // third name from Constant.getfiles.
            if (bean.getCategory() != null) {
                tvLevel.setText(getCategory(Integer.parseInt(bean.getCategory())));
            } else {
                tvLevel.setText("");
            }
            // Joins the contact name and the number with a colon, so "Work" and "12345" give
            // "Work:12345". A null part prints as "null".
            tvPhone.setText(bean.getPhoneContactName() + ":" + bean.getPhone());
            // Relation 3 greys the label and removes its background. Relations -2 and -1 both show
            // the add text with the original colors but use different backgrounds.
            if (bean.getRelation() == 3) {
                tvAddFriend.setText(mContext.getString(R.string.sAdded));
                tvAddFriend.setTextColor(Color.parseColor("#666666"));
                tvAddFriend.setBackground(null);
            } else if (bean.getRelation() == -2) {
                tvAddFriend.setText(R.string.sAdd);
                tvAddFriend.setTextColor(addFriendTextColors);
                tvAddFriend.setBackgroundResource(com.synoria.worldlist.R.drawable.bg_add_friend);
            } else if (bean.getRelation() == -1) {
                tvAddFriend.setText(R.string.sAdd);
                tvAddFriend.setTextColor(addFriendTextColors);
                tvAddFriend.setBackgroundResource(com.synoria.worldlist.R.drawable.bg_not_add_friend);
            }

            // A new listener is set on every bind so that it captures the bean now shown. The
            // relation is read at click time, so only a -2 contact sends a request, and clicks in
            // any other state do nothing.
            tvAddFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (bean.getRelation() == -2) {
                        // Shows a progress dialog. Both callback paths dismiss it.
                        DialogShowLogic.showDialog(mContext, mContext.getString(R.string.sProcessing), true);
                        // Sends the request with type 1 and the contact's user id. The callback
                        // reports the outcome through the success flag, or through onFailure when
                        // an exception occurs.
                        ChatHttpImp.becomeFriendRequest(1, bean.getUserId(), new ChatHttpImp.ChatCallback() {
                            @Override
                            public void onSuccess(Object o, boolean success) {
                                if (success) {
                                    // If this holder still shows the same user, the button is updated
                                    // directly to the relation -1 look set up in the branch above,
                                    // without rebinding the row.
                                    int pos = getAdapterPosition();
                                    if (pos != RecyclerView.NO_POSITION && data.get(pos) == bean) {
                                        tvAddFriend.setBackgroundResource(com.synoria.worldlist.R.drawable.bg_not_add_friend);
                                        tvAddFriend.setText(R.string.sAdd);
                                    }
                                    // Stores the contact locally as an invited friend with
                                    // relation -1 and ctype 1, using the row's image, name and
                                    // user id.
                                    BaseContactBean baseContactBean = new BaseContactBean();
                                    baseContactBean.image = bean.getImage();
                                    baseContactBean.name = bean.getNickName();
                                    baseContactBean.rid = bean.getUserId();
                                    baseContactBean.relation = -1;
                                    baseContactBean.ctype = 1;
                                    ImDb.insertInvitedFriendBean(baseContactBean);
                                    // Setting the bean's relation to -1 makes later binds of this
                                    // row show the -1 look and stops further clicks from sending
                                    // the request again. The private field is reachable here
                                    // because OnlineUser is nested in this adapter.
                                    bean.relation = -1;
                                } else {
                                    // A false success flag is handled like a failure: a toast is
                                    // shown, and the dialog is dismissed below.
                                    Tools.showToast(R.string.sAddFail);
                                }
                                DialogShowLogic.dimissDialog();
                            }

                            @Override
                            public void onFailure(Exception e, String msg) {
                                DialogShowLogic.dimissDialog();
                                Tools.showToast(R.string.sAddFail);
                            }
                        });
                    }
                }
            });

            // A tap anywhere else in the row opens that user's page by user id.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tools.jump2BoobuzPage(mContext, bean.getUserId());
                }
            });
        }
    }

    /**
     * Row for a contact without an account. Only the introduce view reacts to taps.
     */
    public class OfflineHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView tvName;
        private TextView tvPhone;
        private TextView tvIntroduce;

        public OfflineHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.tvName = itemView.findViewById(com.synoria.worldlist.R.id.tvName);
            this.tvPhone = itemView.findViewById(com.synoria.worldlist.R.id.tvPhone);
            this.tvIntroduce = itemView.findViewById(com.synoria.worldlist.R.id.tvIntroduce);
        }

        public void fillView(final OffUser offuser) {
            // Reads the fields directly, which the adapter can do because OffUser is nested in it.
            tvName.setText(offuser.nickName);
            tvPhone.setText(offuser.phone);
            tvIntroduce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A SENDTO intent with an smsto: URI opens a messaging app with a draft to
                    // this number. If no app handles it, startActivity throws
                    // ActivityNotFoundException.
                    Intent sms = new Intent();
                    sms.setAction(Intent.ACTION_SENDTO);
                    // The text for the message body is filled with the current
                    // SynoriaApplication.userName.
                    sms.setData(Uri.parse("smsto:" + offuser.getPhone()));//smsto: 后面要紧跟着冒号
                    sms.putExtra("sms_body", String.format(SynoriaApplication.getInstance().getApplicationContext().getString(R.string.sShareToSMSText), SynoriaApplication.userName));
                    mContext.startActivity(sms);
                }
            });
        }
    }

    /**
     * Maps a category index to its name from Constant.getfiles. A null or empty array gives "",
     * and so does any exception. For example, with a three-name array, index 1 returns the second
     * name, while index 5 throws ArrayIndexOutOfBoundsException, which is caught and yields "".
     */
    private String getCategory(int type) {
        String categoryName = "";
        try {
            String data[] = Constant.getfiles(mContext);
            if (data == null || data.length == 0) {
                return categoryName;
            } else {
                categoryName = data[type];
            }
        } catch (Exception e) {
            return categoryName;
        }
        return categoryName;
    }
}
