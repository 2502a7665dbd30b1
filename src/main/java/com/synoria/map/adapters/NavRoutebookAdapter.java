/*
 * Lists route-book steps in a RecyclerView, each showing a turn image, a distance and a road name,
 * and draws the row at lightPos in the pressed state. Tapping a row opens RoadViewActivity with
 * the chosen bean, every bean whose bIsTrafficBook flag matches it (via getTrimList), and the
 * traffic type given at construction. Long-pressing a row that has segment ids to delete opens a
 * DelDialog. Confirming reports the row position to delRouteItemCallback, and the adapter's own
 * list is not changed here.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.bean.RoadbookInfoBean;
import com.synoria.map.RoadViewActivity;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.DelDialog;
import com.synoria.worldlist.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NavRoutebookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<RoadbookInfoBean> mRoadbookList;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Index drawn as pressed; it starts at 0, so the first row is highlighted until
     * setHightLightPos is called.
     */
    private int lightPos;
    private int trafficType;
    /**
     * Keeps the caller's list reference; null gives zero rows.
     */
    public void setDatas(List<RoadbookInfoBean> roadbookList) {
        this.mRoadbookList = roadbookList;
        notifyDataSetChanged();
    }

    public NavRoutebookAdapter(Context context, int trafficType) {
        this.mContext = context;
        this.trafficType = trafficType;
        mInflater = LayoutInflater.from(context);
    }

    public void setHightLightPos(int position){
        this.lightPos = position;
        notifyDataSetChanged();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so the XML layout params apply
        // while RecyclerView does the attaching.
        View view = mInflater.inflate(R.layout.item_nav_routebook_view, parent, false);
        return new RoutebookHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((RoutebookHolder)holder).fillView(mRoadbookList.get(position), position);
    }


    @Override
    public int getItemCount() {
        return mRoadbookList == null ? 0 : mRoadbookList.size();
    }

    /**
     * Returns a new list of the beans whose bIsTrafficBook equals the flag, in their original
     * order; flags [true, false, true] filtered with true give items 0 and 2.
     */
    private List<RoadbookInfoBean> getTrimList(
            List<RoadbookInfoBean> originalList, boolean isTrafficBook) {
        List<RoadbookInfoBean> trimList = new ArrayList<>();
        final int size = originalList.size();
        for (int i = 0; i < size; i++) {
            RoadbookInfoBean routeBookInfoBean = originalList.get(i);
            if (routeBookInfoBean.bIsTrafficBook == isTrafficBook) {
                trimList.add(routeBookInfoBean);
            }
        }
        return trimList;
    }

    public class RoutebookHolder extends RecyclerView.ViewHolder{
        private View itemView;
        private ImageView imageView;
        private TextView routeNameTv;
        private TextView distanceTv;
        public RoutebookHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            imageView = itemView.findViewById(R.id.img_view);
            routeNameTv = itemView.findViewById(R.id.route_name_tv);
            distanceTv = itemView.findViewById(R.id.distance_tv);
        }


        public void fillView(RoadbookInfoBean roadbookInfoBean,final int position) {
            // The pressed state is set both ways because holders are recycled; a reused row would
            // otherwise keep an old highlight.
            if (position == lightPos){
                itemView.setPressed(true);
            }else{
                itemView.setPressed(false);
            }
            // The drawable is looked up by the name Tools.cutPicName derives from sTurnPic;
            // getIdentifier returns 0 when no drawable of that name exists.
            imageView.setImageResource(mContext.getResources().getIdentifier(Tools.cutPicName(roadbookInfoBean.sTurnPic),"drawable", mContext.getPackageName()));

            // A distance of -1 means none is given; the text is then cleared so no value is left
            // from a recycled row.
            if(roadbookInfoBean.nDistance!=-1)
                distanceTv.setText(UnitConvert.ChangeUnit(roadbookInfoBean.nDistance));
            else
                distanceTv.setText("");
            routeNameTv.setText(roadbookInfoBean.getDisplayRoadName());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent mIntent = new Intent(mContext, RoadViewActivity.class);
                    mIntent.putExtra ("roadBook", roadbookInfoBean);
                    // The filtered list is an ArrayList, so the cast to Serializable lets it
                    // travel in the Intent extras.
                    mIntent.putExtra ("ResultList", (Serializable) getTrimList(mRoadbookList, roadbookInfoBean.bIsTrafficBook));
                    mIntent.putExtra ("transport", trafficType);

                    mContext.startActivity(mIntent);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Rows with no deletable segment ids return false, leaving the long press
                    // unconsumed.
                    if(roadbookInfoBean.nDelSegIDs.length==0)
                        return false;

                    DelDialog delDialog = new DelDialog(mContext);
                    delDialog.showDelDialog(roadbookInfoBean.sNextRoadName, new DelDialog.DelDialogCallback() {
                        @Override
                        public void onClickBack(int id) {
                            // Confirming reports the position captured at bind time, and both
                            // buttons close the dialog; any other id leaves it open.
                            if(id == R.id.del_view){
                                if(delRouteItemCallback!=null)
                                    delRouteItemCallback.onCallback(position);
                                delDialog.dismiss();
                            }else if(id == com.login.R.id.cancel_view){
                                delDialog.dismiss();
                            }
                        }
                    });
                    return true;
                }
            });
        }
    }

    /**
     * Stored through setOnLongClickCallback; the long-press handler above reports through
     * delRouteItemCallback instead.
     */
    private OnItemLongClickListener longClickCallback;
    public void setOnLongClickCallback(OnItemLongClickListener callback){
        this.longClickCallback = callback;
    }
    public interface OnItemLongClickListener{
        void onLongClick(int position, RoadbookInfoBean bean,RoutebookHolder holder);
    }

    private DelRouteItemCallback delRouteItemCallback;
    public void setDelRouteItemCallback(DelRouteItemCallback callback){
        this.delRouteItemCallback = callback;
    }
    public interface DelRouteItemCallback{
        void onCallback(int position);
    }
}
