/*
 * Lists addresses to choose from in a vertical RecyclerView through ChooseAddressAdapter. onCreate
 * sets the layout, then initView binds the list, sets the title and makes the back image finish
 * the activity. initData then fills nine fixed entries and attaches the adapter and layout
 * manager. initView must run first because initData uses recyclerView.
 */
package com.synoria.shopplatform.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.shopplatform.ui.adapter.ChooseAddressAdapter;
import com.synoria.worldlist.R;

import java.util.LinkedList;
import java.util.List;

/**
 * description：选择地址页面
 */
public class ChooseAddressActivity extends SmartBaseFragmentActivity{

    private RecyclerView recyclerView;
    private ChooseAddressAdapter adapter;
    /**
     * This list is handed to the adapter. All entries are added before the adapter is built, so no
     * change notification is needed.
     */
    private List<ChooseAddressAdapter.Address> data = new LinkedList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        initView();
        initData();

    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        TextView title_tv = (TextView) findViewById(com.login.R.id.top_bar_title);
        // The title comes from the string resource sBottomBarMy, not from the Intent.
        title_tv.setText(com.login.R.string.sBottomBarMy);
        ImageView cancel = (ImageView) findViewById(com.login.R.id.btnBack);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        // Each entry takes three fixed strings, in the order the Address constructor expects.
        data.add(new ChooseAddressAdapter.Address("测试用户一","10000000001","示例路1号"));
        data.add(new ChooseAddressAdapter.Address("测试用户二","10000000002","示例路2号"));
        data.add(new ChooseAddressAdapter.Address("测试用户三","10000000003","示例路3号"));
        data.add(new ChooseAddressAdapter.Address("测试用户四","10000000004","示例路4号"));
        data.add(new ChooseAddressAdapter.Address("测试用户五","10000000005","示例路5号"));
        data.add(new ChooseAddressAdapter.Address("测试用户六","10000000006","示例路6号"));
        data.add(new ChooseAddressAdapter.Address("测试用户七","10000000007","示例路7号"));
        data.add(new ChooseAddressAdapter.Address("测试用户八","10000000008","示例路8号"));
        data.add(new ChooseAddressAdapter.Address("测试用户九","10000000009","示例路9号"));
        adapter = new ChooseAddressAdapter(this , data );
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Vertical is already LinearLayoutManager's default; it is set here explicitly.
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Without a layout manager, RecyclerView lays out no items, so it is set along with the
        // adapter.
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }
}
