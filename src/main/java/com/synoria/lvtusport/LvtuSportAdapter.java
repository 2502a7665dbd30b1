/*
 * Binds a ranked list of step entries to RecyclerView rows. Each row shows an avatar, name, step
 * count, like count and a rank badge or number, and has a like button that toggles. A like tap
 * hides the count, shows a progress bar, disables the button and calls
 * LvtuSportLogic.clickZanButton. Its callback packs the tapped item, the holder and the outcome
 * into a DO_ZAN_COMPLETE message on the handler given to setHandler. When that message is handed
 * to handMessage, clickZanComplete updates the item and, if the holder still shows it, the row.
 * setParentAdapter must be called before setData, and setHandler before any like result arrives.
 */
package com.synoria.lvtusport;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.adapters.HeardAndFootWrapper;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.lidroid.xutils.BitmapUtils;
import com.login.R;

import java.io.Serializable;
import java.util.List;

public class LvtuSportAdapter extends RecyclerView.Adapter {
    /**
     * May be null, in which case row taps are ignored.
     */
    private OnItemClickListener onItemclickListener;
    private Context mContext;
    private List<StepItem> datas;
    private LayoutInflater mInflater;
    private BitmapUtils bitmapUtils;
    /**
     * Filled from the sStep string in the constructor and appended after the number, so 8000 steps
     * shows as "8000 " followed by the unit.
     */
    private String stepUnit = "";
    /**
     * Target of every like result message; it must be set through setHandler before a like request
     * completes, because sendHandler calls obtainMessage on it.
     */
    private Handler handler;
    /**
     * setData notifies through this wrapper rather than through this adapter itself; it stays null
     * until setParentAdapter is called.
     */
    private HeardAndFootWrapper heardAndFootWrapper;

    /**
     * handMessage acts only on this code and ignores any other what value.
     */
    private final int DO_ZAN_COMPLETE=4;

    public LvtuSportAdapter(Context context, OnItemClickListener onItemClickListener, List<StepItem> data) {
        this.onItemclickListener = onItemClickListener;
        this.mContext = context;
        this.datas = data;
        mInflater = LayoutInflater.from(mContext);
        // The same no-photo drawable is used while loading and after a failed load, so rows look
        // alike in both cases.
        bitmapUtils = new BitmapUtils(context, Tools.getPhotoPath(context));
        bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto_night);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto_night);
        stepUnit = mContext.getString(R.string.sStep);
    }

    /**
     * Stores the caller's list reference, so later changes to that list show on the next bind;
     * heardAndFootWrapper must already be set.
     */
    public void setData(List<StepItem> data){
        this.datas = data;
        heardAndFootWrapper.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(com.synoria.worldlist.R.layout.lvtusport_item,parent,false);
        return new DataViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final DataViewHolder viewHolder = (DataViewHolder) holder;

        // The listener is rebuilt on every bind so it carries that bind's position; the item is
        // looked up in datas only when the tap happens.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != onItemclickListener) {
                    onItemclickListener.onItemClick(viewHolder.itemView, position, datas.get(position));
                }
            }
        });

        viewHolder.fillView(datas.get(position),position);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of failing.
        return  datas == null ? 0 : datas.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, Object obj);
    }

    /**
     * Serializable so sendHandler can put the holder into the result Bundle with putSerializable.
     */
    private class DataViewHolder extends RecyclerView.ViewHolder implements Serializable {
        private View itemView;
        private TextView tvLeft;
        private CircleImageView ivIcon;
        private TextView tvName;
        private TextView tvSteps;
        private TextView tvZan;
        private ImageView ivZan;
        private ProgressBar progressBar;
        /**
         * The item this holder currently shows; clickZanComplete compares it with the tapped item
         * to tell whether the holder was rebound to another row while the request was pending.
         */
        private StepItem boundItem;

         public DataViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            tvLeft = (TextView) itemView.findViewById(com.synoria.worldlist.R.id.tvLeft);
            ivIcon = (CircleImageView) itemView.findViewById(com.synoria.worldlist.R.id.ivIcon);
            tvName = (TextView) itemView.findViewById(com.synoria.worldlist.R.id.tvName);
            tvSteps = (TextView) itemView.findViewById(com.synoria.worldlist.R.id.tvSteps);
            tvZan = (TextView) itemView.findViewById(com.synoria.worldlist.R.id.tvZan);
            ivZan = (ImageView) itemView.findViewById(com.synoria.worldlist.R.id.ivZan);
            progressBar = (ProgressBar) itemView.findViewById(com.synoria.worldlist.R.id.progressBar);
        }

        /**
         * Besides filling the fields, this resets the pending-like state, so a recycled holder
         * taken from a row with an open request shows its count and a clickable button again.
         */
        public void fillView(final StepItem stepItem, final int position) {
            if(!TextUtils.isEmpty(stepItem.image)){
                bitmapUtils.display(ivIcon,stepItem.image);
            }else{
                ivIcon.setImageResource(R.drawable.login_nophoto_night);
            }
            tvName.setText(stepItem.nickName);
            tvSteps.setText(stepItem.stepNum + " " + stepUnit);
            tvZan.setText("" + stepItem.countLike);//点赞数
            boundItem = stepItem;
            tvZan.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            ivZan.setClickable(true);

                // The default colour is set first because position 0 overrides it and the holder
                // may be recycled; without the reset, a later row could keep the first row's
                // colour.
                tvSteps.setTextColor(mContext.getResources().getColor(R.color.category_visit));

                // Ranks come from the adapter position: positions 0 to 2 get badge backgrounds and
                // empty text. Position 5, for example, shows "6", and clearing the background
                // removes any badge left by a recycled holder.
                if (position == 0) {
                    tvLeft.setText("");
                    tvLeft.setBackgroundResource(R.drawable.icon_exercise_rank_1);
                    tvSteps.setTextColor(mContext.getResources().getColor(R.color.category_play));
                } else if (position == 1) {
                    tvLeft.setText("");
                    tvLeft.setBackgroundResource(R.drawable.icon_exercise_rank_2);
                } else if (position == 2) {
                    tvLeft.setText("");
                    tvLeft.setBackgroundResource(R.drawable.icon_exercise_rank_3);
                } else {
                    tvLeft.setText("" + (position + 1));
                    tvLeft.setBackground(null);
                }

            if (stepItem.isLike){
                ivZan.setBackgroundResource(R.drawable.icon_like_selected);
            }else{
                ivZan.setBackgroundResource(R.drawable.icon_like);
            }

            // The listener closes over the stepItem and position of this bind, so the message
            // describes the row that was tapped.
            ivZan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //设置点赞
                    tvZan.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    // Disabling the button stops a second request while the first is pending;
                    // clickZanComplete or the next fillView enables it again.
                    ivZan.setClickable(false);
                    // The current isLike value is passed along with createDate and userid, so the
                    // call knows whether this is a like or a cancel for that entry.
                    LvtuSportLogic.clickZanButton(stepItem.isLike, stepItem.createDate, stepItem.userid, new LvtuSportLogic.RecallCallBack() {
                        @Override
                        public void onSuccess() {
                            sendHandler(true);
                        }

                        @Override
                        public void onFailed() {
                            sendHandler(false);
                        }

                        private void sendHandler(boolean isSucc){
                            Bundle bundle = new Bundle();
                            // Records the like state at tap time; clickZanComplete flips from this
                            // value, so true with success ends as false.
                            bundle.putBoolean("isCancel",stepItem.isLike);
                            bundle.putInt("position",position);
                            bundle.putSerializable("stepItem", stepItem);
                            // The holder travels with the message so the completion can check
                            // boundItem before touching its views.
                            bundle.putSerializable("viewHolder", DataViewHolder.this);
                            bundle.putBoolean("isSuccess",isSucc);

                            Message message = handler.obtainMessage();
                            message.what = DO_ZAN_COMPLETE;
                            message.setData(bundle);
                            // Posting through the handler makes the view changes run on the
                            // handler's looper instead of on the thread that ran the callback.
                            handler.sendMessage(message);
                        }

                    });

                }
            });
        }
    }

    /**
     * If the holder now shows another item, only the model changes, and only on success; for
     * example, liked with 5 likes becomes not liked with 4. The holder's views are left alone
     * because they belong to a different row. If the holder still shows the item, success flips
     * the icon, the state and the count, while failure keeps them.
     */
    private void clickZanComplete(StepItem stepItem,DataViewHolder dataViewHolder,boolean isLike,boolean isSuccess){
        if(dataViewHolder.boundItem != stepItem){
            if(isSuccess){
                stepItem.isLike = !isLike;
                stepItem.countLike += isLike ? -1 : 1;
            }
            return;
        }
        // isLike here is the tap-time state: true means the request was a cancel, so success
        // lowers the count. Otherwise success raises it, for example from 3 to 4, and selects the
        // icon.
        if(isLike){
            if(isSuccess){
                dataViewHolder.ivZan.setBackgroundResource(R.drawable.icon_like);
                stepItem.isLike = false;
                stepItem.countLike--;
                dataViewHolder.tvZan.setText("" + stepItem.countLike);//点赞数
            }
        }else{
            if(isSuccess){
                stepItem.isLike = true;
                stepItem.countLike++;
                dataViewHolder.tvZan.setText("" + stepItem.countLike);//点赞数
                dataViewHolder.ivZan.setBackgroundResource(R.drawable.icon_like_selected);
            }
        }

        // While the holder still shows this item, this runs after both success and failure, so the
        // button is always usable again.
        dataViewHolder.tvZan.setVisibility(View.VISIBLE);
        dataViewHolder.progressBar.setVisibility(View.INVISIBLE);
        dataViewHolder.ivZan.setClickable(true);
    }

    /**
     * The handler's owner must pass its messages here; nothing in this adapter reads the handler's
     * queue.
     */
    public void handMessage(Message msg) {
        int what = msg.what;
        switch (what){
            case DO_ZAN_COMPLETE://点赞完成
                Bundle data = msg.getData();
                DataViewHolder dataViewHolder = (DataViewHolder) data.getSerializable("viewHolder");
                int position = data.getInt("position");
                boolean isCancel = data.getBoolean("isCancel");
                boolean isSuccess = data.getBoolean("isSuccess");
                // The item tapped travels in the message, so a list replaced in the meantime
                // does not matter.
                StepItem stepItem = (StepItem) data.getSerializable("stepItem");
                clickZanComplete(stepItem, dataViewHolder, isCancel, isSuccess);
                break;
        }

    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setParentAdapter(HeardAndFootWrapper heardAndFootWrapper) {
        this.heardAndFootWrapper = heardAndFootWrapper;
    }

    /**
     * Serializable so it can ride in the result Bundle; clickZanComplete changes isLike and
     * countLike in place, so a row bound later shows the new values.
     */
    public static class StepItem implements Serializable{
        public String nickName;
        public String image;
        public int countLike;
        public int stepNum;
        public boolean isLike;//是否点赞
        public long createDate;
        public long userid;//后台记录的userid

    }
}
