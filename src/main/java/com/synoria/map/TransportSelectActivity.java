/*
 * Lists four public transport types with checkboxes and stores each choice in the route-plan
 * settings, also passing it to CTopWnd.SetPathOption on CommonApplication.zorroHandler. The rows,
 * labels, codes and the Constant.PATHOPT_PUB_* arrays share one index, and the loops assume four
 * entries. initView takes a snapshot of the saved values as a string; each exit path rebuilds that
 * string and sends a change broadcast only if it differs. selectedMaps tracks the checked rows so
 * that the last one cannot be unchecked.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.common.CommonApplication;
import com.synoria.CTopWnd;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.login.R;

import java.util.HashMap;
import java.util.Map;

/***
 * Lets the user choose which public transport types route planning may use.
 ***/

public class TransportSelectActivity extends SwipeBackTopActivity  implements AdapterView.OnItemClickListener, View.OnClickListener{

    private ListView listView;
	private TransportAdapter mAdapter;
	/**
	 * strIds and realValues are parallel: position i shows strIds[i] and sends realValues[i] to
	 * SetPathOption.
	 */
	private int[] strIds = {
            R.string.sTransportTrain,
            R.string.sTransportMetro,
            R.string.sTransportTram,
            R.string.sTransportBus};
	
	private int[] realValues = {
			304,
			301,
			302,
			303}; 
	
	/**
	 * Positions of the checked rows, used as both key and value; getView fills it from the saved
	 * settings and onItemClick updates it.
	 */
	private Map<Integer, Integer> selectedMaps = new HashMap<Integer, Integer>();
	/**
	 * Saved values at the moment the screen opens, joined as "v0,v1,v2,v3,", and compared with a
	 * fresh build on exit.
	 */
	private StringBuffer initValues;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.synoria.worldlist.R.layout.activity_transport_select);
        Tools.setStatusBarStyle(this,0,true);
		initView();
	}

    @Override
    public void onClickBack(View v) {
        if(v.getId()==R.id.btnBack){
            // Rebuilds the snapshot the same way initView does; for example, "0,0,1,0," at open
            // against "0,0,0,0," now differs and sends the broadcast, while toggling a row twice
            // restores the string and sends nothing.
            StringBuffer valueBuffer = new StringBuffer();
            for (int i = 0; i < 4; i++) {
                int value = SettingUtil.getInstance().getRoutePlanOption(Constant.PATHOPT_PUB_SAVE_NAME[i], Constant.PATHOPT_PUB_DEFAULT[i]);
                valueBuffer.append(value + ",");
            }
            if (!valueBuffer.toString().equals(initValues.toString())) {
                Intent intent = new Intent();
                intent.setAction("com.action.public.transport.type.cahnge");
                SynoriaApplication.getInstance().sendBroadcast(intent);
            }
            finish();
            overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_top);
        }
    }

    private void initView(){
		listView = (ListView) findViewById(com.synoria.worldlist.R.id.transport_listview);
		listView.setOnItemClickListener(this);
		mAdapter = new TransportAdapter();
		listView.setAdapter(mAdapter);
		findViewById(com.synoria.worldlist.R.id.view_transpaternt).setOnClickListener(this);
		SetTitleText(R.string.sTransportSelect);
		initValues = new StringBuffer();
		for(int i = 0; i < 4; i++){
			int value = SettingUtil.getInstance().getRoutePlanOption(Constant.PATHOPT_PUB_SAVE_NAME[i], Constant.PATHOPT_PUB_DEFAULT[i]);
			initValues.append(value + ",");
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Sends the same change broadcast as the other exit paths but leaves the back handling to
        // super.onKeyDown, whose result is returned.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            StringBuffer valueBuffer=new StringBuffer();
            for (int i = 0; i < 4; i++) {
                int value=SettingUtil.getInstance().getRoutePlanOption(Constant.PATHOPT_PUB_SAVE_NAME[i],Constant.PATHOPT_PUB_DEFAULT[i]);
                valueBuffer.append(value+",");
            }
            if(!valueBuffer.toString().equals(initValues.toString())) {
                Intent intent = new Intent();
                intent.setAction("com.action.public.transport.type.cahnge");
                SynoriaApplication.getInstance().sendBroadcast(intent);
            }
            overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_top);
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Caches a row's views in its tag so that recycled rows skip findViewById.
     */
    public class HolderView{
    	TextView nameTv=null;
    	CheckBox checkBox=null;
    }
    
	class TransportAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return strIds.length;
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the label's string resource id, not the text.
			return strIds[position];
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			HolderView holderView;
        	// A recycled view without a tag is inflated again, because the cast below needs a
        	// HolderView.
        	if(null==convertView||null==convertView.getTag()){
        		holderView=new HolderView();
        		convertView=getLayoutInflater().inflate(com.synoria.worldlist.R.layout.dialog_list_view_item, null);
        		holderView.nameTv=(TextView)convertView.findViewById(com.synoria.worldlist.R.id.name);
        		holderView.checkBox=(CheckBox)convertView.findViewById(com.synoria.worldlist.R.id.check_box);
        		convertView.setTag(holderView);
        	}else{
        		holderView = (HolderView) convertView.getTag();
        	}
        	holderView.nameTv.setText(strIds[position]);
        	
        	// The saved value indexes PATHOPT_PUB_ARRNAME[position], and a nonzero entry there
        	// means checked; checked rows are added to selectedMaps again on every redraw.
        	int value = SettingUtil.getInstance().getRoutePlanOption(Constant.PATHOPT_PUB_SAVE_NAME[position], Constant.PATHOPT_PUB_DEFAULT[position]);
			if(Constant.PATHOPT_PUB_ARRNAME[position][value] == 0){
				holderView.checkBox.setChecked(false);
			}else{
				holderView.checkBox.setChecked(true);
				selectedMaps.put(position, position);
			}
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
	{
		// The tag is the HolderView that getView attached.
		final HolderView holderView = (HolderView) view.getTag();
		// Tapping a checked row unchecks it and saves 1, unless it is the only one checked;
		// tapping an unchecked row checks it and saves 0.
		if(selectedMaps.containsKey(position)){
			// at least one transport type must stay selected
			if(selectedMaps.size() <= 1){
				Tools.showToast(R.string.sTransportSelectTip);
				return;
			}else{
				holderView.checkBox.setChecked(false);
				SettingUtil.getInstance().saveRoutePlanOption(Constant.PATHOPT_PUB_SAVE_NAME[position],1);
				selectedMaps.remove(position);
			}
		}else{
			holderView.checkBox.setChecked(true);
			SettingUtil.getInstance().saveRoutePlanOption(Constant.PATHOPT_PUB_SAVE_NAME[position],0);
			selectedMaps.put(position, position);
		}
		// The checkbox is set before posting, so the task reads the new state: checked sends
		// status 1 and unchecked sends 0, with option 5 and the row's realValues code.
		CommonApplication.zorroHandler.post(new Runnable() {
			
			@Override
			public void run() {
				int status =holderView.checkBox.isChecked()?1:0;
				CTopWnd.SetPathOption(5,realValues[position],status);
			}
		});
		
		// Redraws the rows from the saved settings so the checkboxes match what was stored.
		mAdapter.notifyDataSetChanged();
	}


	@Override
	public void onClick(View v)
	{
		int viewId= v.getId();
		// Tapping this view closes the screen the same way the back button does, broadcasting
		// first if the values changed.
		if(viewId==com.synoria.worldlist.R.id.view_transpaternt){
	        	StringBuffer valueBuffer=new StringBuffer();
	         	for(int i = 0; i < 4; i++){
	   			int value=SettingUtil.getInstance().getRoutePlanOption(Constant.PATHOPT_PUB_SAVE_NAME[i],Constant.PATHOPT_PUB_DEFAULT[i]);
	   			valueBuffer.append(value+",");
		   	}
		      	if(!valueBuffer.toString().equals(initValues.toString())) {
		      		Intent intent = new Intent();
		            intent.setAction("com.action.public.transport.type.cahnge");
		            SynoriaApplication.getInstance().sendBroadcast(intent);
		      	}
		      	finish();
		      	overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_top);
		     }
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the same top slide animation that the other exit paths use.
        overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_top);
    }
}
