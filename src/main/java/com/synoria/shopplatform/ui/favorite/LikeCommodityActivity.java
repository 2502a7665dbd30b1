/*
 * Sets up a screen where a header row becomes visible once the user scrolls past a top view, and a
 * list of 51 number strings ("100" to "150") is shown below it. Vertical scrolling comes from the
 * outer NestedScrollView: the RecyclerView is set up to lay out inside it and not scroll on its
 * own.
 */
package com.synoria.shopplatform.ui.favorite;

import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.synoria.shopplatform.ui.favorite.adapter.LikeCommodityAdapter;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.List;

public class LikeCommodityActivity extends AppCompatActivity {
    TextView mTopView;
    TextView mStickView;
    NestedScrollView MyScrollView;
    RecyclerView recy;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like_commodity);
        mTopView = (TextView) findViewById(R.id.tv_top_view);
        mStickView = (TextView) findViewById(R.id.tv_stick_view);
        MyScrollView = (NestedScrollView) findViewById(com.login.R.id.scrollView);
        recy = (RecyclerView) findViewById(R.id.recy);
        MyScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The sticky row shows only when the scroll offset is strictly greater than the
                // top view's height. For example, with a 120 px top view, 120 hides it and 121
                // shows it.
                if (scrollY > mTopView.getHeight()){
                    mStickView.setVisibility(View.VISIBLE);
                } else {
                    mStickView.setVisibility(View.GONE);
                }
            }
        });
        List<String> list = new ArrayList<>();
        for (int i = 100; i<=150; i++){
            list.add(i+"");
        }
        // The manager refuses vertical scrolling and nested scrolling is off, so the
        // NestedScrollView alone handles drags. Without this, the list would scroll separately and
        // the sticky-row check would not see those moves.
        recy.setLayoutManager(new LinearLayoutManager(this){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        recy.setNestedScrollingEnabled(false);
        recy.setHasFixedSize(true);
        recy.setFocusable(false);
        LikeCommodityAdapter adapter = new LikeCommodityAdapter(list);
        recy.setAdapter(adapter);
    }
}
