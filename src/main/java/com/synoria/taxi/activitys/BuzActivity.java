/*
 * Builds a fixed sample trip of nine legs and shows it in an expandable list. Each leg is a
 * StationBook, and legs two to eight carry three StationInfo stops that appear as child rows. The
 * list is handed to BuzAdapter together with the current time. The adapter adds each leg's and
 * stop's time offset to that time to show clock times.
 */
package com.synoria.taxi.activitys;

import android.os.Bundle;
import android.widget.ExpandableListView;

import com.synoria.map.BaseActivity;
import com.synoria.taxi.adapters.BuzAdapter;
import com.synoria.taxi.bean.StationBook;
import com.synoria.taxi.bean.StationInfo;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.List;

public class BuzActivity extends BaseActivity {

	
	private ExpandableListView lv;
	private List<StationBook> list;
	/**
	 * Each of these seven lists is the child list of one leg; datas8 and datas9 are created but no
	 * leg uses them.
	 */
	private List<StationInfo> datas1 ;
	private List<StationInfo> datas2 ;
	private List<StationInfo> datas3 ;
	private List<StationInfo> datas4 ;
	private List<StationInfo> datas5 ;
	private List<StationInfo> datas6 ;
	private List<StationInfo> datas7 ;
	private List<StationInfo> datas8 ;
	private List<StationInfo> datas9 ;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buzlistview);
		
		// The layout must contain an ExpandableListView with this id, or the cast and the later
		// calls fail.
		lv = (ExpandableListView) this.findViewById(R.id.lv);
		list = new ArrayList<StationBook>();
		datas1 = new ArrayList<StationInfo>();
		datas2 = new ArrayList<StationInfo>();
		datas3 = new ArrayList<StationInfo>();
		datas4 = new ArrayList<StationInfo>();
		datas5 = new ArrayList<StationInfo>();
		datas6 = new ArrayList<StationInfo>();
		datas7 = new ArrayList<StationInfo>();
		datas8 = new ArrayList<StationInfo>();
		datas9 = new ArrayList<StationInfo>();
		//起点
		StationBook one = new StationBook(0, 0, 1, "", "6,Rue Duroc - Paris",0,null);
		//开始
		StationInfo  info1 = new StationInfo("6, Rue Duroc - Paris",0,0);
		StationInfo  info2 = new StationInfo("8, Rue Avenue - Paris",60000,200);
		StationInfo  info3 = new StationInfo("24, Boulevard Haussmann - Paris",120000,400);
		// Stops are added in display order; the adapter labels a leg with the name of its first
		// and last stop.
		datas1.add(info1);
		datas1.add(info2);
		datas1.add(info3);
		// Every leg whose rows show station names needs a non-empty stop list, because the adapter
		// reads its first and last entries without checking.
		StationBook two = new StationBook(0, 320000, 3, "", "6,Rue Duroc - Paris",0,datas1);
		//轨道交通
		StationInfo  info4 = new StationInfo("6, Rue Duroc - Paris",120000,0);
		StationInfo  info5 = new StationInfo("8, Rue Avenue - Paris",180000,200);
		StationInfo  info6 = new StationInfo("24, Boulevard Haussmann - Paris",360000,400);
		datas2.add(info4);
		datas2.add(info5);
		datas2.add(info6);
		// Colour and line text are set here, while the adapter draws the line badge in its own
		// colours.
		StationBook three = new StationBook(120000, 5000000, 4, "1", "La Defense",0xffcc33,datas2);
		StationInfo  info7 = new StationInfo("6, Rue Duroc - Paris",360000,360000);
		StationInfo  info8 = new StationInfo("8, Rue Avenue - Paris",420000,420000);
		StationInfo  info9 = new StationInfo("24, Boulevard Haussmann - Paris",480000,400);
		datas3.add(info7);
		datas3.add(info8);
		datas3.add(info9);
		StationBook four = new StationBook(360000, 400000000, 4, "2", "Bobigny Pabloede",0x66CC,datas3);
		StationInfo  info10 = new StationInfo("6, Rue Duroc - Paris",480000,480000);
		StationInfo  info11 = new StationInfo("8, Rue Avenue - Paris",540000,420000);
		StationInfo  info12 = new StationInfo("24, Boulevard Haussmann - Paris",600000,400);
		datas4.add(info10);
		datas4.add(info11);
		datas4.add(info12);
		StationBook five = new StationBook(480000, 4000000, 7, "TGV 205546", "Bussy Saint Georege",0,datas4);
		StationInfo  info13 = new StationInfo("6, Rue Duroc - Paris",600000,600000);
		StationInfo  info14 = new StationInfo("8, Rue Avenue - Paris",660000,660000);
		StationInfo  info15 = new StationInfo("24, Boulevard Haussmann - Paris",720000,400);
		datas5.add(info13);
		datas5.add(info14);
		datas5.add(info15);
		StationBook six = new StationBook(600000, 40000, 5, "125", "Boulainvillier",0,datas5);
		StationInfo  info16 = new StationInfo("6, Rue Duroc - Paris",720000,720000);
		StationInfo  info17 = new StationInfo("8, Rue Avenue - Paris",780000,790000);
		StationInfo  info18 = new StationInfo("24, Boulevard Haussmann - Paris",840000,400);
		datas6.add(info16);
		datas6.add(info17);
		datas6.add(info18);
		StationBook seven = new StationBook(720000, 40000, 5, "127", "Rue Poussin",0,datas6);
		StationInfo  info19 = new StationInfo("6, Rue Duroc - Paris",840000,720000);
		StationInfo  info20 = new StationInfo("8, Rue Avenue - Paris",900000,790000);
		StationInfo  info21 = new StationInfo("24, Boulevard Haussmann - Paris",960000,400);
		datas7.add(info19);
		datas7.add(info20);
		datas7.add(info21);
		StationBook eight = new StationBook(840000, 13000, 3, "127", "Rue Poussin",0,datas7);
		
		// The closing leg takes no stop list, like the first leg.
		StationBook nine = new StationBook(960000, 0, 2, "", "Square Jean Mermoz - Neuilly - Plaisa",0,null);
		
		// Order matters: the adapter treats group positions 0 and size-1 as start and end, keeping
		// their time and start/end rows visible when expanded.
		list.add(one);
		list.add(two);
		list.add(three);
		list.add(four);
		list.add(five);
		list.add(six);
		list.add(seven);
		list.add(eight);
		list.add(nine);
		lv.setGroupIndicator(null);//取消控件自带的图标
		// The base time is read once here, so every displayed time is fixed at screen creation: a
		// getTime() of 120000 ms reads two minutes after the screen opened.
		lv.setAdapter(new BuzAdapter(this, list, System.currentTimeMillis()));
	}

}
