/*
 * Shows recommended POIs in a horizontal RecyclerView, with left and right arrows that page the
 * strip one item width at a time. onScrolled keeps the scroll offset in countNumber, and the
 * arrows' visibility follows from that offset and the list size; with three or fewer items both
 * arrows stay hidden. The adapter holds this view's list instance, and setData refills that list
 * and resets the offset. When the adapter reports a selection, the strip scrolls so that the item
 * before it sits at the left edge.
 */
package com.synoria.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.common.jnibean.RecommendPOIBean;
import com.synoria.map.adapters.travelbook.SwitchRecommendPoiAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.List;

public class TripPositionView extends LinearLayout implements View.OnClickListener {


    private ImageView left;
    private ImageView right;
    private Context mContext;
    private RecyclerView recyclerView;

    private SwitchRecommendPoiAdapter adapter;
    /**
     * Width of one item in px, read once from the adapter; all paging arithmetic uses it.
     */
    private int width;


    /**
     * Sum of all horizontal scroll deltas in px, i.e. the current offset. onScrolled updates it,
     * including the scrolls started by scrollBy in this class; setData resets it to the start.
     */
    private int countNumber = 0;
    /**
     * False until the first onScrolled after construction or setData; that call keeps the right
     * arrow visible.
     */
    private boolean init = false;

    /**
     * The same instance is handed to the adapter, so it is refilled in place and never reassigned.
     */
    private List<RecommendPOIBean> list = new ArrayList<>();
    private SelectedListener listener;

    public interface SelectedListener{
        public void select(int position, InfoBarItem item);
    }
    private SwitchRecommendPoiAdapter.ClickCallback clickCallback;

    /**
     * initView always creates the adapter, so after construction the listener reaches the adapter
     * at once.
     */
    public void setSelectedListener(SelectedListener selectedListener) {
        this.listener = selectedListener;
        if(adapter != null){
            adapter.setSelectedListener(selectedListener);
        }
    }

    public void setClickCallback(SwitchRecommendPoiAdapter.ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
        if(adapter != null){
            adapter.setClickCallback(clickCallback);
        }
    }



    public TripPositionView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public TripPositionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public TripPositionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.trip_position, null);
        addView(view);
        left = (ImageView) view.findViewById(com.login.R.id.left);
        right = (ImageView) view.findViewById(com.login.R.id.right);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle);

        //init recycleView scroll listener
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                countNumber += dx;

                if (list.size() <= 3) {
                    left.setVisibility(INVISIBLE);
                    right.setVisibility(INVISIBLE);
                } else {
                    if (countNumber <= 0){
                        left.setVisibility(INVISIBLE);
                    }else if (countNumber >= width * (list.size()-3)){
                        right.setVisibility(INVISIBLE);
                    }else {
                        left.setVisibility(VISIBLE);
                        right.setVisibility(VISIBLE);
                    }

                    //第一次滚动时保持right可见
                    if (!init && list.size() > 3) {
                        right.setVisibility(VISIBLE);
                    }
                }
                init = true;
            }
        });

        left.setOnClickListener(this);
        right.setOnClickListener(this);

        //初始化adapter
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SwitchRecommendPoiAdapter(mContext, list, recyclerView);
        this.width = adapter.getItemWidth();
        adapter.setSelectedListener(listener);
        adapter.setSelectedScrollListener(new SelectedScrollListener() {
            @Override
            public void selectScroll(int index) {
                //定位到可见的最左边
                int data = (index - 1) * width - countNumber;
                recyclerView.scrollBy(data , 0);
            }
        });
        recyclerView.setAdapter(adapter);

        //初始化
        if (list.size() <= 3) {
            left.setVisibility(INVISIBLE);
            right.setVisibility(INVISIBLE);
        } else {
            right.setVisibility(VISIBLE);
        }
        left.setVisibility(INVISIBLE);
    }

    public interface SelectedScrollListener {
        public void selectScroll(int index);
    }

    public void setData(List<RecommendPOIBean> list, int selectedPosition) {
        // Clearing and refilling keeps the same list instance the adapter holds. The strip goes
        // back to the start, so countNumber and init are reset.
        recyclerView.stopScroll();
        recyclerView.scrollToPosition(0);
        countNumber = 0;
        init = false;
        this.list.clear();
        this.list.addAll(list);
        adapter.setData(this.list, selectedPosition);

        //初始化
        if (this.list.size() <= 3) {
            left.setVisibility(INVISIBLE);
            right.setVisibility(INVISIBLE);
        } else {
            right.setVisibility(VISIBLE);
        }

        left.setVisibility(INVISIBLE);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.login.R.id.left:
                        // Scrolls back to the previous item boundary, or a full width when already
                        // on one. Example: width 200 at offset 450 gives 50, landing on 400; at
                        // 400 it scrolls back 200.
                        int left = (countNumber % width == 0 ? width : countNumber % width);
                        recyclerView.scrollBy( -left , 0);
                break;
            case com.login.R.id.right:
                //与间距的取余
                int right = width - (countNumber % width);
                recyclerView.scrollBy(right , 0);
                break;
        }
    }




}
