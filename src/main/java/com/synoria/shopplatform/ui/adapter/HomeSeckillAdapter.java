/*
 * Lists HomeMs groups on the home page, one row per group with its title, an HH:mm time and a
 * horizontal strip of product tiles built by hand. Each bind clears the strip and inflates one
 * tile per SeckillinnerBean, sized so the tiles share the screen width; a group with no inner
 * items hides its row. Tapping a tile reports the group's time, the bean id, the group type and
 * the title to the listener set through setOnItemclickListener.
 */
package com.synoria.shopplatform.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.synoria.shopplatform.bean.ShoppingHomeBean;
import com.synoria.shopplatform.utils.Tools;
import com.synoria.worldlist.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class HomeSeckillAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    private OnItemClickTabListener onItemclickListener;

    public void setOnItemclickListener(OnItemClickTabListener onItemClickTabListener) {
        this.onItemclickListener = onItemClickTabListener;
    }

    private List<ShoppingHomeBean.HomeMs> mList;

    public HomeSeckillAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Keeps the caller's list by reference, so addDatas later appends into that same instance.
     */
    public void setDatas(List<ShoppingHomeBean.HomeMs> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    /**
     * A null argument makes addAll throw; when no list exists yet, a new one is created first.
     */
    public void addDatas(List<ShoppingHomeBean.HomeMs> list) {
        if (mList != null) {
            mList.addAll(list);
        } else {
            mList = new ArrayList<>();
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_home_seckill, parent, false);
        return new SeckillHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SeckillHolder seckillHolder = (SeckillHolder) holder;
        seckillHolder.fillView(mList.get(position));
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public class SeckillHolder extends RecyclerView.ViewHolder {
        private TextView tv_title;
        private TextView tv_end_time;
        private LinearLayout ll_inner;
        private View view;

        public SeckillHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_end_time = itemView.findViewById(R.id.tv_end_time);
            ll_inner = itemView.findViewById(R.id.ll_inner);
            this.view = itemView;
        }

        public void fillView(final ShoppingHomeBean.HomeMs item) {
            tv_title.setText(item.getTitle());
            tv_end_time.setText(getData(item.geTime()));
            List<ShoppingHomeBean.SeckillinnerBean> list = item.getHomeMsItem();
            // a recycled holder still holds the views of its previous item
            ll_inner.removeAllViews();
            // A null or empty inner list hides the whole row view, and a later bind with items
            // sets it back to VISIBLE.
            if (list != null && list.size() > 0) {
                view.setVisibility(View.VISIBLE);
                for (final ShoppingHomeBean.SeckillinnerBean bean : list) {
                    // Inflating without a parent drops the layout's root params, so width and
                    // height are set explicitly below.
                    View innerView = LayoutInflater.from(mContext).inflate(R.layout.item_inner_seckill, null);
                    // Tiles split the screen evenly less 10px each, e.g. a 1080px screen with 4
                    // items gives 1080 / 4 - 10 = 260px wide and 80dp high.
                    int width = Tools.getScreenWidth(mContext) / list.size() - 10;
                    int height = Tools.dp2Px(mContext, 80);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                    innerView.setLayoutParams(layoutParams);

                    ImageView product_img = (ImageView) innerView.findViewById(R.id.product_img);
                    TextView seckill_price = (TextView) innerView.findViewById(R.id.seckill_price);
                    TextView original_price = (TextView) innerView.findViewById(R.id.original_price);

                    Glide.with(mContext).load(bean.getImage()).into(product_img);
                    seckill_price.setText("￥9.9");
                    // The strike-through flag is OR-ed into the existing paint flags so any other
                    // flags stay set.
                    original_price.getPaint().setFlags(original_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    original_price.setText("￥199.99");

                    innerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Long type=item.geTime();
                            int id=bean.getId();
                            // The listener is read at click time, so it may be set after rows are
                            // bound; with none set, the click does nothing.
                            if(onItemclickListener!=null){
                                onItemclickListener.onItemClick(type,id,item.getType(),item.getTitle());
                            }
                        }
                    });
                    ll_inner.addView(innerView);

                }
            }else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Formats epoch milliseconds as HH:mm in the device's default time zone. A null value makes
     * format throw IllegalArgumentException, which is caught and yields an empty string.
     */
    private String getData(Long milliSeconds) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        try {
            return simpleDateFormat.format(milliSeconds);
        } catch (Exception e) {

        }
        return "";
    }

    public interface OnItemClickTabListener {
        /**
         * type receives the group's time value from the click handler, and secKillType receives
         * the group's getType value.
         */
        void onItemClick(Long type, int id, int secKillType,String title);
    }
}
