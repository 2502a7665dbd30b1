/*
 * Lets the user pick a second-level category under the parent id stored in
 * FirstCategoryActivity.pid. onCreate shows a spinner and requests that parent's categories
 * through Retrofit. The response is flattened: the children of every returned item become the
 * groups, and each group's own children become its rows. A click on a group or a row stores the id
 * and name in static fields and finishes the screen, so the caller reads the choice from those
 * fields after this screen closes.
 */
package com.synoria.buz.login.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.map.BaseActivity;
import com.synoria.shopplatform.bean.CategoryRsp;
import com.synoria.shopplatform.httptool.RetrofitManager;
import com.synoria.shopplatform.httptool.retrofit.result.BaseResultEntity;
import com.synoria.taxi.adapters.ExpandableListAdapter1;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SecondCategoryActivity extends BaseActivity {
    private ExpandableListView expandableListView;
    private ProgressBar progressBar;
    /**
     * groupList and childList run in parallel: childList.get(i) holds the rows of
     * groupList.get(i).
     */
    private List<CategoryRsp> groupList = new ArrayList<>();
    private List<List<CategoryRsp>> childList = new ArrayList<>();
    private ExpandableListAdapter1 adapter;
    /**
     * Static, so a choice outlives this activity, and later instances overwrite it.
     */
    public static String groupName;
    public static String childName;
    public static int groupPid;
    public static int childPid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        initView();
        setListener();
        // The list stays hidden behind the spinner until a usable response arrives.
        expandableListView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        getData(FirstCategoryActivity.pid);
    }

    private void initView() {
        ((TextView)findViewById(com.login.R.id.top_bar_title)).setText(getString(com.login.R.string.sCategories));
        expandableListView = (ExpandableListView) findViewById(R.id.list);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    private void getData() {
        childPid = getIntent().getIntExtra("childPid",0);
    }

    private void setListener() {
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int position, long l) {
                // Records the group choice and closes. Returning false leaves the click unhandled,
                // so the list still performs its default expand handling.
                groupPid = groupList.get(position).getId();
                groupName = groupList.get(position).getName();
                finish();
                return false;
            }
        });
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
                // Marks the row as selected in the adapter, then records the child choice and
                // closes.
                adapter.setSelectedItem(groupPosition, childPosition);
                adapter.notifyDataSetChanged();
                childPid = childList.get(groupPosition).get(childPosition).getId();
                childName = childList.get(groupPosition).get(childPosition).getName();
                finish();
                return false;
            }
        });
    }

    private void getData(int pid) {
        RetrofitManager.getInstance().getAccountService().shopCategoryData(pid).enqueue(new Callback<BaseResultEntity<List<CategoryRsp>>>() {
            @Override
            public void onResponse(Call<BaseResultEntity<List<CategoryRsp>>> call, Response<BaseResultEntity<List<CategoryRsp>>> response) {
                // Only HTTP 200 with a non-empty object list fills the view; in any other case the
                // spinner stays up. For example, two returned items with 3 and 2 children give 5
                // groups, and each group's children become its rows.
                if (200 == response.code()) {
                    List<CategoryRsp> body = response.body().getObj();
                    if (body != null && body.size()>0) {
                        groupList.clear();
                        for (int i = 0; i <body.size() ; i++) {
                            groupList.addAll(body.get(i).getChild());
                        }
                        for (int i = 0; i < groupList.size() ; i++) {
                            childList.add(groupList.get(i).getChild());
                        }
                        adapter = new ExpandableListAdapter1(SecondCategoryActivity.this,groupList,childList);
                        expandableListView.setAdapter(adapter);
                        expandableListView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }

                }
            }

            @Override
            public void onFailure(Call<BaseResultEntity<List<CategoryRsp>>> call, Throwable t) {
                // On failure the progress bar is hidden and the error message is shown.
                progressBar.setVisibility(View.GONE);
                // String.valueOf turns a null message into the text "null" instead of failing; the
                // list stays hidden.
                Toast.makeText(SecondCategoryActivity.this, String.valueOf(t.getMessage()), Toast.LENGTH_SHORT).show();
            }
        });
    }

}
