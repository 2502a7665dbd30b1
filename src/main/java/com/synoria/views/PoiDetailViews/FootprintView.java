/*
 * Shows up to five entries of a footprint list as rows, each with a date, a grid of pictures and a
 * place name resolved in the background, and opens the full list screen when the title is tapped.
 * fillView stores the center point, title and list, and onClick later passes them to
 * FootprintListActivity as extras. fillFootprint builds each row and posts a
 * CTopWnd.GetAddressByPosition lookup to CommonApplication.zorroHandler; the result returns
 * through mHandler together with that row's TextView. changePicNumber reads the orientation again
 * and resets the column count of every row that already exists.
 */
package com.synoria.views.PoiDetailViews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.map.FootprintListActivity;
import com.synoria.map.adapters.FootprintPicAdapter;
import com.synoria.map.bean.FootprintBean;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.common.CommonApplication;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.io.Serializable;
import java.util.List;

public class FootprintView extends LinearLayout implements View.OnClickListener {
	private Context mContext;
	private LayoutInflater mInflater;
	private LinearLayout snapshotLayout;
	private float centerx,centery;
	private String title;
	private List<FootprintBean> footprintList;
	private final int ADDR_CODE = 201;
	/**
	 * Bound to the thread that creates the view. Each message carries its target TextView in obj
	 * and the text under "addr"; a null address leaves the text unchanged.
	 */
	private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == ADDR_CODE) {
            	TextView cityTv = (TextView) msg.obj;
            	Bundle bundle = msg.getData();
            	String addr = null;
            	if(bundle != null) {
            		addr = bundle.getString("addr");
            	}
            	if(addr != null && cityTv != null) {
            		cityTv.setText(addr);
            	}
            }
        }
    };

	public FootprintView(Context context) {
		super(context);
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		initView();
		
	}
	
	/**
	 * Neither XML constructor inflates the layout, so snapshotLayout stays null and fillView would
	 * fail; only the one-argument constructor prepares the view for fillView.
	 */
	public FootprintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}
	
	public FootprintView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}
	
	private void initView() {
	    View view = mInflater.inflate(R.layout.view_boobuz_footprint, null);
		addView(view);
		view.findViewById(R.id.layout_footprint_title).setOnClickListener(this);

		snapshotLayout = (LinearLayout) view.findViewById(R.id.layout_footprint_content);
	}
	

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.layout_footprint_title:
			Intent mIntent = new Intent(mContext,FootprintListActivity.class);
			mIntent.putExtra("title", title);
			// The cast requires the list's runtime class to be Serializable; before fillView, the
			// list is null.
			mIntent.putExtra("list", (Serializable)footprintList);
			mIntent.putExtra("centerX", centerx);
			mIntent.putExtra("centerY", centery);
			mContext.startActivity(mIntent);
			break;

		default:
			break;
		}
	}

	public void fillView(final float centerX,float centerY,final List<FootprintBean> footprintList,String title) {
		setVisibility(View.VISIBLE);
		this.centerx = centerX;
		this.centery = centerY;
		this.title = title;
		this.footprintList = footprintList;
		// A null list throws here. A list of 8 entries shows 5 rows, and a second fillView call
		// appends rows without removing the earlier ones.
		int size = footprintList.size();
		if(size > 5) {
			size = 5;
		}
		for(int i=0;i<size;i++){
			FootprintBean footpirBean = footprintList.get(i);
			fillFootprint(footprintList,footpirBean);
		}
		
	}

	private void fillFootprint(final List<FootprintBean> datas,final FootprintBean footpirBean) {
	    View fpView = mInflater.inflate(R.layout.item_user_footprint, null);
		TextView timeTv = (TextView) fpView.findViewById(R.id.textview_date);
	    GridView gridview = (GridView)fpView.findViewById(R.id.gridview);
        final TextView cityTv = (TextView) fpView.findViewById(R.id.textview_city);
        fpView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The whole list is passed along with the tapped entry.
                SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity)mContext, 
            			PoiLogic.getInstance().footList2InfoBarList(datas, true), 
            			PoiLogic.getInstance().footprint2InfoBar(footpirBean),
            			(byte)1, -1
            			);
                
            }
        });
		// The creation time is divided by 1000 before formatting; for example, 1500 becomes 1.
		timeTv.setText(Tools.getShowTimeString(mContext, footpirBean.getCreateTime()/1000));
		Configuration mConfiguration = mContext.getResources().getConfiguration();
		int ori = mConfiguration.orientation;
		// Any other orientation value keeps the layout's default column count.
		if(ori==Configuration.ORIENTATION_LANDSCAPE){
			gridview.setNumColumns(8);
		}else if(ori==Configuration.ORIENTATION_PORTRAIT){
			gridview.setNumColumns(6);
		}
		gridview.setAdapter(new FootprintPicAdapter(mContext,footpirBean.getPicts(),6));
		// Disabled and not clickable, so the grid does not respond to taps itself.
		gridview.setClickable(false);
        gridview.setPressed(false);
        gridview.setEnabled(false);
        // The lookup runs off this thread; because the row's TextView travels in the message, each
        // address lands on its own row whatever order the lookups finish in.
        CommonApplication.zorroHandler.post(new Runnable() {
            
            @Override
            public void run() {
                String address = CTopWnd.GetAddressByPosition(footpirBean.getPtX(), footpirBean.getptY());
                Message message = mHandler.obtainMessage();
                message.what = ADDR_CODE;
                message.obj = cityTv;
                Bundle bundle = new Bundle();
                bundle.putString("addr", address);
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        });
		// The row is added right away, and its place name is filled in later by mHandler.
		snapshotLayout.addView(fpView);
		
	}
	/**
	 * Each row's GridView gets 8 columns in landscape and 6 in portrait; rows without a grid are
	 * skipped.
	 */
	public void changePicNumber(){
		if(snapshotLayout!=null){
			for(int i = 0;i<snapshotLayout.getChildCount();i++){
				View view = snapshotLayout.getChildAt(i);
				if(view!=null){
					GridView gridView = (GridView)view.findViewById(R.id.gridview);
					if(gridView!=null){
						Configuration mConfiguration = mContext.getResources().getConfiguration();
						int ori = mConfiguration.orientation;
						if(ori==Configuration.ORIENTATION_LANDSCAPE){
							gridView.setNumColumns(8);
						}else if(ori==Configuration.ORIENTATION_PORTRAIT){
							gridView.setNumColumns(6);
						}
					}
				}
			}
		}
	}

}
