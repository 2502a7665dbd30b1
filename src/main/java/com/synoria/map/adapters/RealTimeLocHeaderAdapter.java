/*
 * Shows one round avatar per user id in a RecyclerView. When no navigation is running, tapping an
 * avatar opens the map activity if needed and moves the map to that user's position. The lookup
 * and map refresh happen in a task posted to CommonApplication.zorroHandler from the click, not
 * during binding.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.CommonApplication;
import com.common.jnibean.SearchResultItem;
import com.synoria.CTopWnd;
import com.synoria.map.MapActivity;
import com.synoria.map.logics.MapLogic;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.ToastUtils;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.login.R;

import java.util.List;

public class RealTimeLocHeaderAdapter extends RecyclerView.Adapter<RealTimeLocHeaderAdapter.HolderView> {

    private Context mContext;
    private List<Long> mDatas;
    private LayoutInflater inflater;

    public RealTimeLocHeaderAdapter(Context mContext,List<Long> mDatas) {
        this.mContext = mContext;
        this.mDatas = mDatas;
        inflater = LayoutInflater.from(this.mContext);

    }

    @Override
    public int getItemCount() {
        // mDatas must be non-null, because the count is read straight from it.
        return mDatas.size();
    }

    @Override
    public void onBindViewHolder(HolderView holder, final int position) {
        // Only the user id and the avatar view are passed to Tools.fillUserInfo; the other three
        // arguments are null.
        Tools.fillUserInfo(mContext,mDatas.get(position),null,holder.circleImageView,null);

        holder.circleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While navigation is running, a tap only shows a toast and the map is not moved.
                if (!SynoriaApplication.isNavigating()) {
                    // Outside MapActivity, the map screen is started first.
                    // FLAG_ACTIVITY_CLEAR_TOP brings back an existing MapActivity in the task and
                    // clears the activities above it. The "realtimeloc" extra marks the launch.
                    // The position update below is posted either way.
                    if (!(mContext instanceof MapActivity)) {
                        Intent intent = new Intent(mContext, MapActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setAction(Intent.ACTION_MAIN);
                        intent.putExtra("realtimeloc", true);
                        mContext.startActivity(intent);
                    }
                    // position is the index captured when the row was bound, kept final for the
                    // listener.
                    getBoobuzUserPoint(mDatas, position);
                } else {
                    ToastUtils.showToast(mContext, mContext.getString(R.string.sNavigationShareLocationTip));
                }
            }
        });
    }

    @Override
    public HolderView onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(com.synoria.worldlist.R.layout.circle_image_item, null);
        HolderView holderView = new HolderView(view);
        return holderView;
    }

    class HolderView extends RecyclerView.ViewHolder {

        CircleImageView circleImageView;

        public HolderView(View itemView) {
            super(itemView);

            circleImageView = (CircleImageView) itemView.findViewById(com.synoria.worldlist.R.id.circleImageView);
        }
    }

    /**
     * Returns at once for a null or empty list. Otherwise it posts a task that finds the user's
     * search item by id, sets the map position to its m_fx and m_fy, and refreshes the map. The
     * list is read when the task runs, not when it is posted.
     */
    private void getBoobuzUserPoint(final List<Long> mDatas, final int position) {
        if (mDatas == null || mDatas.size() == 0) {
            return;
        }
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                SearchResultItem item = CTopWnd.GetBoobuzInfoByUserId(mDatas.get(position));
                CTopWnd.SetPosition(item.m_fx, item.m_fy);
                MapLogic.refreshMap();
            }
        });
    }
}
