/*
 * Shows recommended users in a RecyclerView. Each row has an avatar, name, sex icon, level hat,
 * category name and the distance from a point read once at construction, and a tap opens the
 * user's page. Rows come from a list of BoobuzInfoBean held by reference. The adapter is paired
 * with a HeardAndFootWrapper: setData notifies that wrapper instead of this adapter, so
 * setParentAdapter must be called before setData.
 */
package com.synoria.chat.adapters;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.adapters.HeardAndFootWrapper;
import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.Tools;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;
import com.lidroid.xutils.BitmapUtils;
import com.login.R;

import java.util.List;

public class RecommendFriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<BoobuzInfoBean> data;
    private LayoutInflater mInflater;
    private BitmapUtils bitmapUtils;
    private float centerx;
    private float centery;
    private Handler handler;
    private HeardAndFootWrapper heardAndFootWrapper;
    private OnItemClickListener onItemclickListener;

    public RecommendFriendAdapter(Context context, OnItemClickListener onItemclickListener, List<BoobuzInfoBean> data) {
        this.onItemclickListener = onItemclickListener;
        this.mContext = context;
        this.data = data;
        mInflater = LayoutInflater.from(this.mContext);
        bitmapUtils = new BitmapUtils(context, Tools.getPhotoPath(context));
        bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto_night);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto_night);
        // The center is captured only once. Distances shown later stay relative to this point
        // until a new adapter is built.
        MPoint Ppos = CTopWnd.GetPosition();
        centerx = Ppos.x;
        centery = Ppos.y;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType plays no part.
        View view = mInflater.inflate(com.synoria.worldlist.R.layout.item_recommend_friend, parent, false);
        return new DataViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DataViewHolder dataHolder = (DataViewHolder) holder;
        // fillView below replaces this listener with its own on the same view.
        dataHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        dataHolder.fillView(data.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return data == null ? 0 : data.size();
    }

    public void setData(List<BoobuzInfoBean> data) {
        this.data = data;
        // Notifies the wrapper, not this adapter. heardAndFootWrapper must already be set through
        // setParentAdapter, otherwise this call throws NullPointerException.
        heardAndFootWrapper.notifyDataSetChanged();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setParentAdapter(HeardAndFootWrapper heardAndFootWrapper) {
        this.heardAndFootWrapper = heardAndFootWrapper;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int postion, Object obj);
    }

    /**
     * Looks up a category name by index in Constant.getfiles. It returns "" for a null or empty
     * array and for any exception, such as an index past the end of the array.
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

    public class DataViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private SimpleDraweeView simpleDraweeView;
        private TextView tvName;
        private ImageView ivLevel;
        private TextView tvLevel;
        private TextView tvDistance;
        private ImageView ivSex;

        public DataViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.simpleDraweeView = itemView.findViewById(com.synoria.worldlist.R.id.simpleDraweeView);
            this.tvName = itemView.findViewById(com.synoria.worldlist.R.id.tvName);
            this.ivLevel = itemView.findViewById(com.synoria.worldlist.R.id.ivLevel);
            this.tvLevel = itemView.findViewById(com.synoria.worldlist.R.id.tvLevel);
            this.tvDistance = itemView.findViewById(com.synoria.worldlist.R.id.tvDistance);
            this.ivSex = itemView.findViewById(com.synoria.worldlist.R.id.ivSex);
        }

        public void fillView(final BoobuzInfoBean bean) {
            // A null or empty image URL falls back to the no-photo drawable.
            if (!TextUtils.isEmpty(bean.getImage())) {
                ImageLoader.loadImage(simpleDraweeView, bean.getImage());
            } else {
                ImageLoader.loadDrawable(simpleDraweeView, R.drawable.login_nophoto);
            }
            // Gender 1 gets the male icon, and every other value gets the female icon.
            if (bean.getGender() == 1) {
                ivSex.setBackgroundResource(R.drawable.icon_man);
            } else {
                ivSex.setBackgroundResource(R.drawable.icon_woman);
            }
            tvName.setText(bean.getNickname());
            // The hat comes from the level that Constant.GetBoobuzHatByMile derives from miles,
            // together with whether gender is 1.
            int hat = Tools.getBoobuzHatPicRes(mContext.getResources(), bean.getGender() == 1, Constant.GetBoobuzHatByMile(bean.getMiles()));
            ivLevel.setImageResource(hat);
            // Null and empty categories both clear the label. Any other value must parse as an
            // integer, because parseInt runs outside getCategory's try block.
            if(!TextUtils.isEmpty(bean.getCategory())){
                tvLevel.setText(getCategory(Integer.parseInt(bean.getCategory())));
            } else {
                tvLevel.setText("");
            }

            // Passes the bean's longitude and latitude, cast to float, followed by the stored
            // center. The center's x is paired with longitude and its y with latitude.
            String desc = SearchLogic.getInstance().getDis((float)bean.getLng(), (float)bean.getLat(), centerx, centery);
            tvDistance.setText(desc);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the user's page by the bean's id.
                    Tools.jump2BoobuzPage(mContext,bean.getId());
                }
            });
        }
    }
}
