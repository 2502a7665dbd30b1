/*
 * A bottom dialog for choosing a contiguous range of star ratings from a five-row list ordered 5
 * down to 1, plus an "unlimited" box that checks or clears every row. clickPos holds the chosen
 * range as list indexes, with the start first and at most two entries. changeState updates it on
 * each row tap, and selectRange turns it into checked flags on the StarBean rows and syncs the box
 * and the isSelectAll/isUnSelectAll pair. The done button maps the indexes back to star numbers
 * and reports each star in the range through the callback.
 */
package com.synoria.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.synoria.map.ChooseStarCallback;
import com.synoria.map.adapters.StarFilterAdapter;
import com.synoria.map.bean.StarBean;
import com.login.R;

import java.util.LinkedList;
import java.util.List;

public class NewChooseStarDialog extends Dialog implements View.OnClickListener, View.OnTouchListener,AdapterView.OnItemClickListener{
    private View buxianView;
    private StarCheckBox buxianCheckBox;
    private ListView starListView;
    private View doneView;
    private View cancelView;
    private Context context;
    private int style;
    /**
     * Index 0 holds 5 stars and index 4 holds 1 star, so a smaller index means a higher rating.
     */
    private List<StarBean> starList;
    private StarFilterAdapter adapter;
    private ChooseStarCallback callback;

    private int lowStar;
    private int highStar;
    private boolean isSelectAll=false;//状态判断：不限-->已选+半选
    private boolean isUnSelectAll=true;//状态判断：已选+半选-->不限
    /**
     * changeState sets this on the second tap: true when the second row lies above the first. It
     * decides which end moves when a tap lands inside a two-point range.
     */
    public boolean isUp=false;// 方向判断：true=向上 false=向下
    //选中范围的起止位置（最多两个值）
    List<Integer> clickPos=new LinkedList<>();



    /**
     * context must be an Activity, since initView casts it to read the display width.
     */
    public NewChooseStarDialog(Context context,int themeResId,int lowStar,int highStar,boolean selectAll,boolean isUp,ChooseStarCallback callback) {
        super(context,themeResId);
        this.style=themeResId;
        this.context=context;
        this.lowStar=lowStar;
        this.highStar=highStar;
        this.isUp=isUp;
        if(selectAll){
            this.isSelectAll=true;
        }else{
            this.isUnSelectAll=true;
        }
        this.callback=callback;
        // initView must run first, because initData reads starList and the check box that initView
        // creates.
        initView(context);
        initData();
    }

    /**
     * 初始化星级筛选数据
     * 通过传递的数据进行默认选择逻辑
     */
    private void initData() {
        if(isSelectAll){
            buxianCheckBox.setChecked(true);
        }else{
            buxianCheckBox.setChecked(false);
        }
        int pos0=-1;
        int pos1=-1;
        // highStar maps to the smaller index, so pos0 goes first and clickPos ends up ordered; for
        // example, lowStar 2 and highStar 4 give pos1 3, pos0 1 and clickPos [1, 3].
        for(int i=0;i<starList.size();i++){
            if(starList.get(i).getStarNum()==lowStar){
                pos1=i;
            }
            if(starList.get(i).getStarNum()==highStar){
                pos0=i;
            }
        }
        // A star value with no matching row, such as 0, adds nothing, and with both unmatched
        // every row stays unchecked; when lowStar equals highStar both adds use the same index,
        // and selectRange reduces [p, p] to [p].
        if(pos0!=-1) clickPos.add(0,pos0);
        if(pos1!=-1) clickPos.add(pos1);
        selectRange();
    }

    /**
     * 初始化点击时的布局显示
     * @param context
     */
    private void initView(Context context) {
        Window window=getWindow();
        window.getDecorView().setPadding(0,0,0,0);
        window.setWindowAnimations(R.style.dialogAnim);
        Display display2 = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params =getWindow().getAttributes();
        // The window width is forced to the display width, so the dialog spans the screen.
        params.width=display2.getWidth();
        getWindow().setAttributes(params);
        LayoutInflater inflater=LayoutInflater.from(context);

        View view=inflater.inflate(com.synoria.worldlist.R.layout.activity_hotel_filter_choose_star,null);
        view.setOnTouchListener(this);


        setContentView(view);

        buxianView=view.findViewById(com.synoria.worldlist.R.id.buxain_layout);
        buxianView.setOnClickListener(this);
        buxianCheckBox=(StarCheckBox)view.findViewById(com.synoria.worldlist.R.id.buxian_check);

        doneView=view.findViewById(com.synoria.worldlist.R.id.star_done);
        cancelView=view.findViewById(com.synoria.worldlist.R.id.star_cancel);
        doneView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        starList=new LinkedList<>();
        // Builds rows for 5 down to 1 with list positions 0, -1, -2, -3 and -4.
        for(int i=5;i>0;i--){
            StarBean bean=new StarBean();
            bean.setStarNum(i);
            bean.setListViewPos(i-5);
            starList.add(bean);
        }

        starListView=(ListView)view.findViewById(com.synoria.worldlist.R.id.star_listView);
        if(starListView!=null){
            adapter=new StarFilterAdapter(starList,context);
            starListView.setAdapter(adapter);
            starListView.setOnItemClickListener(this);
        }


    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id==com.synoria.worldlist.R.id.buxain_layout){
            // In the full state a tap clears every row; in any other state, including a partial
            // range, it checks all five rows and stores the whole range [0, 4].
            if(isSelectAll){
                // 不限-->未选择只判断选中处理

                for(int i=0;i<starList.size();i++){
                    starList.get(i).setIsChecked(false);
                }
                isSelectAll=false;
                isUnSelectAll=true;
                buxianCheckBox.setChecked(false);
                clickPos.clear();
            }else if (isUnSelectAll){
                // 不限--》选中
                clickPos.clear();
                for(int i=0;i<starList.size();i++){
                    starList.get(i).setIsChecked(true);
                }
                isUnSelectAll=false;
                isSelectAll=true;
                buxianCheckBox.setChecked(true);
                clickPos.add(0);
                clickPos.add(4);

            }

            adapter.notifyDataSetChanged();

        }else if(id==com.synoria.worldlist.R.id.star_cancel){
            dismiss();

        }else if(id==com.synoria.worldlist.R.id.star_done){
            int from=0,to=0;
            // clickPos.get(0) is the smaller index, so from is the higher star and to the lower
            // one; for example, [1, 3] gives from 4 and to 2, and the loop below collects 2, 3 and
            // 4.
            if(clickPos.size()==2){
                from=starList.get(clickPos.get(0)).getStarNum();
                to=starList.get(clickPos.get(1)).getStarNum();
            }else if(clickPos.size()==1){
                from=starList.get(clickPos.get(0)).getStarNum();
                to=starList.get(clickPos.get(0)).getStarNum();
            }else{
                from=clickPos.size();
                to=clickPos.size();
            }

            // Reports the stars from to up to from, none when no row is chosen.
            if(callback!=null){
                List<Integer> selectStar=new LinkedList<>();
                for(int i=to;i>0&&i<=from;i++){
                    selectStar.add(i);
                }
                callback.chooseStarCallback(selectStar);
                dismiss();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A release above the top of the poplll panel dismisses the dialog; every touch on the
        // content view is consumed, whatever its position.
        int top=v.findViewById(com.synoria.worldlist.R.id.poplll).getTop();
        int y=(int)event.getY();
        if(event.getAction()==MotionEvent.ACTION_UP){
            if(y<top){
                dismiss();
                return true;
            }
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        changeState(position);
    }

    /**
     * 根据点击事件改变数据集合状态
     * 通过点击次数进行相应的实体删改 clickPos.size()
     * @param position 传入参数，listview点击的角标，从上至下5-1
     */
    public void changeState(int position) {
        //判断点击事件
        int size=clickPos.size();
        switch (size){
            case 0:
                clickPos.add(position);

                break;
            case 1:
                // A second tap below the first appends it as the end, a tap above inserts it as
                // the start, and a tap on the same row empties the range; for example, [3]
                // followed by a tap on 1 gives [1, 3] with isUp true.
                if(position>clickPos.get(0)){
                    isUp=false;
                }else{
                    isUp=true;
                }

                if(position>clickPos.get(0)){
                    clickPos.add(position);
                }else if(position<clickPos.get(0)){
                    clickPos.add(0,position);
                }else if(position==clickPos.get(0)){
                    clickPos.remove(0);
                    isUnSelectAll=true;
                    isSelectAll=false;
                }

                // Indexes 0 and 4 cover all five rows, so the full-state flags are set here
                // directly.
                if(clickPos.size()>=2 &&clickPos.get(0)==0&&clickPos.get(1)==4){
                    isSelectAll=true;
                    isUnSelectAll=false;
                }

                break;
            case 2:
                //括号内点击
                if(position>clickPos.get(0)&&position<clickPos.get(1)){
                    // Inside the range, the end that moves depends on the direction of the earlier
                    // second tap; for example, [0, 4] with isUp false and a tap on 2 gives [0, 2].
                    if(isUp){
                        clickPos.set(0,position);
                    }else{
                        clickPos.set(1,position);
                    }
                }else if(position>clickPos.get(1)){
                    // A tap outside the range extends the nearer end to the tapped row.
                    clickPos.set(1,position);
                }else if(position<clickPos.get(0)){
                    clickPos.set(0,position);
                }else if(position==clickPos.get(0)){
                    //点击区域是 点选时，set一个position
                    if(clickPos.get(0)==clickPos.get(1)){

                    }else{
                        // Tapping the start row shrinks the range by one from the top, so [1, 3]
                        // becomes [2, 3].
                        clickPos.set(0,position+1);
                    }

                }
                else if(position==clickPos.get(1)){
                    //点击区域是 点选时，set一个position
                    if(clickPos.get(0)==clickPos.get(1)){

                    }else {
                        // Tapping the end row shrinks the range by one from the bottom, so [1, 3]
                        // becomes [1, 2].
                        clickPos.set(1,position-1);
                    }
                }
                break;
        }

        // selectRange runs after every tap, so the row flags and the unlimited box follow
        // clickPos.
        selectRange();
        adapter.notifyDataSetChanged();
    }

    /**
     * 选择范围星级抽象通用方法
     */
    public void selectRange(){
        // A single index only checks its own row; the other rows keep their earlier flags.
        if(clickPos.size()==1){
            starList.get(clickPos.get(0)).setIsChecked(true);
        }else if(clickPos.size()==2){
            int from=clickPos.get(0);
            int to=clickPos.get(1);
            // Equal ends come from shrinking a two-row range or from initData; for example, [1, 2]
            // with a tap on 1 becomes [2, 2], the checked row is cleared and clickPos becomes [2],
            // and the loops below then check row 2 again and clear the rest.
            if(from==to){
                if(starList.get(from).isChecked()){
                    starList.get(from).setIsChecked(false);
                    clickPos.remove(0);
                }else{
                    starList.get(from).setIsChecked(true);
                    clickPos.clear();
                    clickPos.add(from);
                }
            }
            for(int i=0;i<from;i++){
                starList.get(i).setIsChecked(false);
            }
            for(int i=from;i<=to;i++){
                starList.get(i).setIsChecked(true);
            }
            for(int i=to+1;i<starList.size();i++){
                starList.get(i).setIsChecked(false);
            }
        }else if(clickPos.size()==0){
            for(int i=0;i<starList.size();i++){
                starList.get(i).setIsChecked(false);
            }
        }

        int num=0;
        for(int i=0;i<starList.size();i++){
            if(starList.get(i).isChecked()){
                num++;
            }

        }
        // Any partial selection counts as the unselect-all state, so a later tap on the unlimited
        // box checks all five rows.
        if(num==0){
            //不限、未选状态
            buxianCheckBox.setChecked(false);
            isSelectAll=false;
            isUnSelectAll=true;
        }else if(num>0&&num<5){
            //选择数量不足5个 半选状态
            buxianCheckBox.setChecked(false);
            isSelectAll=false;
            isUnSelectAll=true;
        }else if(num==5){
            //全部选择时 已选状态
            buxianCheckBox.setChecked(true);
            isSelectAll=true;
            isUnSelectAll=false;
        }
        adapter.notifyDataSetChanged();

    }


    // width params
    public void setWindow(){
        // Repeats the window setup from initView, and it also needs context to be an Activity.
        Window window=getWindow();
        window.getDecorView().setPadding(0,0,0,0);
        window.setWindowAnimations(R.style.dialogAnim);
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params3 =getWindow().getAttributes();
        params3.width=display.getWidth();
        getWindow().setAttributes(params3);
    }
}
