/*
 * Edits the guests of one hotel room with an adult counter (1 to 8), a child counter (0 to 3) and
 * up to three child-age rows. Counter changes go through setAdultAndChild, which shows one age row
 * per child. Age choices come from one shared ChildAgeSelectDialog and are stored in the ages
 * array. Both paths build a HotelPeopleSetBean with createBean and pass it to the optional
 * OnDataChangedListener. notifyData loads an existing bean into the counters and rows, and the
 * delete icon forwards its click to the listener given to setOnClickListener.
 */
package com.synoria.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.map.bean.HotelPeopleSetBean;
import com.synoria.worldlist.R;

public class HotelPeopleSetView extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    private View view;
    private View child1Layout, child2Layout, child3Layout, deleteIcon;
    private TextView child1Tv, child2Tv, child3Tv, titleTv;
    /**
     * Filled only by the overriding setOnClickListener below, which does not call the superclass.
     * Clicks on this view as a whole therefore get no handler; the stored listener serves the
     * delete icon.
     */
    private OnClickListener onClickListener;
    private ChildAgeSelectDialog selectDialog;
    private AddCountView adultView, childView;
    /**
     * adultCount starts at the adult counter's minimum of 1, and childCount starts at 0.
     */
    private int adultCount = 1, childCount;
    private String[] ages = {"", "", ""}; // ages chosen by the user for up to three children
    private OnDataChangedListener onDataChangedListener;
    private HotelPeopleSetBean bean;

    public HotelPeopleSetView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public HotelPeopleSetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public HotelPeopleSetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView(){
        view = LayoutInflater.from(mContext).inflate(R.layout.view_hotel_people_set, null);
        addView(view);
        child1Layout = view.findViewById(R.id.layout_child_1);
        child2Layout = view.findViewById(R.id.layout_child_2);
        child3Layout = view.findViewById(R.id.layout_child_3);
        titleTv = (TextView)view.findViewById(com.login.R.id.textview_title);
        child1Layout.setOnClickListener(this);
        child2Layout.setOnClickListener(this);
        child3Layout.setOnClickListener(this);
        child1Tv = (TextView) view.findViewById(R.id.textview_child_1);
        child2Tv = (TextView) view.findViewById(R.id.textview_child_2);
        child3Tv = (TextView) view.findViewById(R.id.textview_child_3);
        view.findViewById(R.id.layout_choose_people).setOnClickListener(this);
        deleteIcon = view.findViewById(R.id.image_delete);
        deleteIcon.setOnClickListener(this);

        selectDialog = new ChildAgeSelectDialog(mContext);

        adultView = (AddCountView)view.findViewById(R.id.addcoutview_adult);
        childView = (AddCountView)view.findViewById(R.id.addcoutview_child);
        // The child maximum of 3 matches the three age rows and the three slots in ages that the
        // rest of the class indexes.
        adultView.setMinCount(1);
        adultView.setMaxCount(8);
        childView.setMinCount(0);
        childView.setMaxCount(3);

        adultView.setOnCountSelectedListener(new AddCountView.OnCountSelectedListener() {
            @Override
            public void countSelect(int count,boolean bIncrease) {
                adultCount = count;
                // setAdultAndChild takes the child count first, then the adult count.
                setAdultAndChild(childCount,adultCount);
            }
        });

        childView.setOnCountSelectedListener(new AddCountView.OnCountSelectedListener() {
            @Override
            public void countSelect(int count, boolean bIncrease) {
                childCount = count;
                setAdultAndChild(childCount,adultCount);
            }
        });

        TextView textView1 = (TextView)view.findViewById(R.id.textview_child_1_tip);
        TextView textView2 = (TextView)view.findViewById(R.id.textview_child_2_tip);
        TextView textView3 = (TextView)view.findViewById(R.id.textview_child_3_tip);
        textView1.setText(mContext.getString(com.login.R.string.sAgeOfChild)+" 1");
        textView2.setText(mContext.getString(com.login.R.string.sAgeOfChild)+" 2");
        textView3.setText(mContext.getString(com.login.R.string.sAgeOfChild)+" 3");
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.layout_child_1) {
            // Opens the dialog preset to this row's stored age. Cancel only closes it. OK stores
            // the picked age, shows it in the row, notifies with a fresh bean, then closes.
            selectDialog.show(new ChildAgeSelectDialog.SelectDialogCallback() {
                @Override
                public void onClickCallback(int id) {
                    if(id == R.id.btn_cancel){
                        selectDialog.dismiss();
                    } else if(id == R.id.btn_ok){
                        ages[0] = selectDialog.getAge();
                        child1Tv.setText(ages[0]);
                        if(onDataChangedListener != null)
                            onDataChangedListener.dataChanged(createBean());
                        selectDialog.dismiss();
                    }
                }
            },ages[0]);
        } else if (viewId == R.id.layout_child_2) {
            // Same flow as the first row, using slot 1 of ages.
            selectDialog.show(new ChildAgeSelectDialog.SelectDialogCallback() {
                @Override
                public void onClickCallback(int id) {
                    if(id == R.id.btn_cancel){
                        selectDialog.dismiss();
                    } else if(id == R.id.btn_ok){
                        ages[1] = selectDialog.getAge();
                        child2Tv.setText(ages[1]);
                        if(onDataChangedListener != null)
                            onDataChangedListener.dataChanged(createBean());
                        selectDialog.dismiss();

                    }
                }
            },ages[1]);
        } else if (viewId == R.id.layout_child_3) {
            // Same flow again, using slot 2 of ages.
            selectDialog.show(new ChildAgeSelectDialog.SelectDialogCallback() {
                @Override
                public void onClickCallback(int id) {
                    if(id == R.id.btn_cancel){
                        selectDialog.dismiss();
                    } else if(id == R.id.btn_ok){
                        ages[2] = selectDialog.getAge();
                        child3Tv.setText(ages[2]);
                        if(onDataChangedListener != null)
                            onDataChangedListener.dataChanged(createBean());
                        selectDialog.dismiss();

                    }
                }
            },ages[2]);
        } else if (viewId == R.id.image_delete) {
            // Passes the inflated content view, not the icon or this wrapper. A listener must be
            // set before the icon can be tapped.
            onClickListener.onClick(this.view);
        }
    }

    /**
     * A null bean is stored but loads nothing, so the current counts and ages stay in place.
     */
    public void notifyData(HotelPeopleSetBean bean){
        this.bean = bean;
        if(bean == null){
            return;
        }
        childCount = bean.getChildCount();
        adultCount = bean.getAdultCount();

        adultView.setCount(adultCount);
        childView.setCount(childCount);
        // All three slots are cleared first, so ages from a previous bean cannot survive into this
        // one.
        String childAge = bean.getChildAge();
        ages[0] = "";
        ages[1] = "";
        ages[2] = "";

        // String.split drops trailing empty fields. "5,," therefore yields one entry, fills only
        // ages[0], and the other slots stay empty from the reset above.
        if(!TextUtils.isEmpty(childAge)){
            String[] ages = childAge.split(",");
            for(int i = 0; i < ages.length; i ++){
                this.ages[i] = ages[i];
            }
        }

        // Shows one age row per child; counts outside 0 to 3 leave row visibility as it was.
        if(childCount == 0){
            child1Layout.setVisibility(View.GONE);
            child2Layout.setVisibility(View.GONE);
            child3Layout.setVisibility(View.GONE);
        }else if(childCount == 1){
            child1Layout.setVisibility(View.VISIBLE);
            child2Layout.setVisibility(View.GONE);
            child3Layout.setVisibility(View.GONE);
        }else if(childCount == 2){
            child1Layout.setVisibility(View.VISIBLE);
            child2Layout.setVisibility(View.VISIBLE);
            child3Layout.setVisibility(View.GONE);
        }else if(childCount == 3){
            child1Layout.setVisibility(View.VISIBLE);
            child2Layout.setVisibility(View.VISIBLE);
            child3Layout.setVisibility(View.VISIBLE);
        }

        // An empty age leaves that row's existing text unchanged rather than blanking it.
        if(!TextUtils.isEmpty(ages[0])){
            child1Tv.setText(ages[0]);
        }

        if(!TextUtils.isEmpty(ages[1])){
            child2Tv.setText(ages[1]);
        }

        if(!TextUtils.isEmpty(ages[2])){
            child3Tv.setText(ages[2]);
        }
    }

    /**
     * num counts from zero, and no space is added. For num 0 the title is the room word directly
     * followed by 1.
     */
    public void resetTitle(int num){
        titleTv.setText(mContext.getString(com.login.R.string.sRoom) + (num + 1));
    }
    public void setOnClickListener(OnClickListener onClickListener){
        this.onClickListener = onClickListener;
    }

    /**
     * Stores both counts and updates row visibility the same way notifyData does. It then always
     * notifies the data listener, even when the counts did not change.
     */
    public void setAdultAndChild(int child,int adult){
        this.childCount = child;
        this.adultCount = adult;
        if(childCount == 0){
            child1Layout.setVisibility(View.GONE);
            child2Layout.setVisibility(View.GONE);
            child3Layout.setVisibility(View.GONE);
        }else if(childCount == 1){
            child1Layout.setVisibility(View.VISIBLE);
            child2Layout.setVisibility(View.GONE);
            child3Layout.setVisibility(View.GONE);
        }else if(childCount == 2){
            child1Layout.setVisibility(View.VISIBLE);
            child2Layout.setVisibility(View.VISIBLE);
            child3Layout.setVisibility(View.GONE);
        }else if(childCount == 3){
            child1Layout.setVisibility(View.VISIBLE);
            child2Layout.setVisibility(View.VISIBLE);
            child3Layout.setVisibility(View.VISIBLE);
        }

        if(onDataChangedListener != null)
            onDataChangedListener.dataChanged(createBean());
    }

    public int getAdultCount(){
        return adultCount;
    }

    public int getChildNumCount(){
        return childCount;
    }

    public void showDeleteIcon(boolean bShow){
        if(bShow)
            deleteIcon.setVisibility(VISIBLE);
        else
            deleteIcon.setVisibility(GONE);
    }

    public void setOnDataChangedListener(OnDataChangedListener onDataChangedListener) {
        this.onDataChangedListener = onDataChangedListener;
    }

    /**
     * Empties the age slots beyond the child count so ages of removed children are dropped. Going
     * from 3 children to 1 empties ages[1] and ages[2]. The bean always gets three comma-joined
     * fields, so one child aged 4 gives "4,,", the format notifyData splits.
     */
    private HotelPeopleSetBean createBean(){
        HotelPeopleSetBean bean = new HotelPeopleSetBean();
        bean.setAdultCount(adultCount);
        bean.setChildCount(childCount);

        if(childCount == 0){
            ages[0] = "";
            ages[1] = "";
            ages[2] = "";
        }
        if(childCount == 1) {
            ages[1] = "";
            ages[2] = "";
        }
        if(childCount == 2){
            ages[2] = "";
        }
        // Blanks the text of hidden rows, so a row shown again later starts empty instead of
        // showing a stale age.
        if(childCount < 3) child3Tv.setText(ages[2]);
        if(childCount < 2) child2Tv.setText(ages[1]);
        if(childCount < 1) child1Tv.setText(ages[0]);
        bean.setChildAge(ages[0]+","+ages[1]+","+ages[2]);
        return bean;
    }

    public interface OnDataChangedListener{
        void dataChanged(HotelPeopleSetBean bean);
    }
}
