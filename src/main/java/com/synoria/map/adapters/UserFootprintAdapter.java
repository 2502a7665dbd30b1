/*
 * Binds a list of FootprintBean entries to rows that each show a date, a grid of pictures and a
 * place name. getView inflates a row or reuses one, and ViewHolder.fillView fills it. A tap on a
 * row opens the full info view for the whole list at that position. When an entry has no address,
 * the lookup is posted to CommonApplication.zorroHandler and the result is stored on the bean. The
 * result then comes back through mHandler, which writes it only if the row's city view still
 * carries the same position tag.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.map.bean.FootprintBean;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.common.CommonApplication;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.util.List;

public class UserFootprintAdapter extends BaseAdapter{
    private List<FootprintBean> datas;
    private Context mContext;
    private LayoutInflater mInflater;
    private float centerx;
    private float centery;

    private final int ADDR_CODE = 1;

    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
     * the adapter. A lookup result arrives here as an ADDR_CODE message with the TextView in obj
     * and the row position in arg1.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ADDR_CODE){
                TextView cityTv = (TextView)msg.obj;
                Bundle bundle = msg.getData();
                int position = msg.arg1;
                String addr = null;
                if (bundle != null){
                     addr = bundle.getString("addr");
                }
                // Rows are recycled, so when an address arrives the same TextView may already show
                // another entry. Comparing arg1 with the tag set in fillView drops stale results:
                // a lookup for position 3 is ignored once the view is tagged 11.
                if (addr != null && cityTv != null && position == ((Integer)cityTv.getTag()).intValue()){
                    cityTv.setText(addr);
                }
            }
        }
    };

    public UserFootprintAdapter(Context context,List<FootprintBean> list,float x,float y){
        datas = list;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        centerx = x;
        centery = y;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested.
        return datas == null ? 0 :datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_user_footprint,null);
            holder.gridView = (GridView)convertView.findViewById(R.id.gridview);
            holder.cityTv = (TextView)convertView.findViewById(R.id.textview_city);
            holder.dateTv = (TextView)convertView.findViewById(R.id.textview_date);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }
        holder.fillView(datas.get(position),position);

        // The listener is replaced on every bind so that the captured position matches the entry
        // now shown in this recycled row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity)mContext,PoiLogic.getInstance().footList2InfoBarList(datas,true),
                        PoiLogic.getInstance().footprint2InfoBar(datas.get(position)),1,position);
            }
        });
        return convertView;
    }

    public class ViewHolder{
        public GridView gridView;
        public TextView cityTv;
        public TextView dateTv;

        public void fillView(final FootprintBean footpirBean,final int position){
            Configuration mConfiguration = mContext.getResources().getConfiguration(); //获取设置的配置信息
            int ori = mConfiguration.orientation; //获取屏幕方向
            // Eight columns in landscape and six in portrait; any other orientation value leaves
            // the grid's earlier column count in place.
            if(ori == Configuration.ORIENTATION_LANDSCAPE){
                gridView.setNumColumns(8);
            }else if (ori == Configuration.ORIENTATION_PORTRAIT){
                gridView.setNumColumns(6);
            }

            dateTv.setText(Tools.getShowTimeString(mContext,footpirBean.getCreateTime()/1000));
            gridView.setAdapter(new FootprintPicAdapter(mContext, footpirBean.getPicts(), 6));
            gridView.setClickable(false);
            gridView.setPressed(false);
            gridView.setEnabled(false);
            // The tag must be set before the lookup is posted, because mHandler compares the
            // returned position against it.
            cityTv.setTag(position);
            if (TextUtils.isEmpty(footpirBean.getAddr())) {
                CommonApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String address = CTopWnd.GetAddressByPosition(footpirBean.getPtX(),footpirBean.getptY());
                        // Storing the address on the bean means the next bind of this entry takes
                        // the else branch and skips the lookup.
                        footpirBean.setAddr(address);
                        Message message = mHandler.obtainMessage();
                        message.what = ADDR_CODE;
                        message.obj = cityTv;
                        message.arg1 = position;
                        Bundle bundle = new Bundle();
                        bundle.putString("addr",address);
                        message.setData(bundle);
                        mHandler.sendMessage(message);
                    }
                });
            } else {
                cityTv.setText(footpirBean.getAddr());
            }
        }
    }
}
