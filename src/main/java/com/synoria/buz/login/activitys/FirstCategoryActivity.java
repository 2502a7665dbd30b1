/*
 * Loads the top-level shop categories and shows them as groups in an expandable list, each with
 * its children. onCreate hides the list behind a progress bar and requests categories for parent
 * id 0 through the Retrofit account service. The callback fills groupList and childList in step
 * and reveals the list. Tapping a group stores its id and name in the static pid and pidName
 * fields, then opens SecondCategoryActivity and finishes this one. The intent carries no extras,
 * so those statics are the only way the choice is passed on.
 */
package com.synoria.buz.login.activitys;

import android.content.Intent;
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

public class FirstCategoryActivity extends BaseActivity {

    private ExpandableListView expandableListView;
    private List<CategoryRsp> groupList = new ArrayList<>();
    /**
     * childList.get(i) holds the children of groupList.get(i); the adapter relies on both lists
     * having the same order and length.
     */
    private List<List<CategoryRsp>> childList = new ArrayList<>();
    private ExpandableListAdapter1 adapter;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        initView();
        setListener();
        expandableListView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        getData(0);
    }

    private void initView() {
        TextView title = findViewById(com.login.R.id.top_bar_title);
        title.setText(getString(com.login.R.string.sCategories));
        expandableListView = findViewById(R.id.list);
        progressBar = findViewById(R.id.progressBar);
    }


    private void setListener() {
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // 这里处理点击事件
                pid = groupList.get(groupPosition).getId();
                pidName= groupList.get(groupPosition).getName();
                Intent intent=new Intent(FirstCategoryActivity.this,SecondCategoryActivity.class);
                startActivity(intent);
                finish();
                return false; // 返回false允许视图的展开和折叠
            }
        });
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                return false;
            }
        });
    }
    /**
     * Static, so the values outlive this activity and can be read from any class.
     */
    public static int pid;
    public static String pidName;
    /**
     * The parameter shadows the static pid field, so the pid == 0 test in the callback reads this
     * argument, not the last tapped group.
     */
    private void getData(int pid) {
        Call<BaseResultEntity<List<CategoryRsp>>> call = RetrofitManager.getInstance().getAccountService().shopCategoryData(pid);
        call.enqueue(new Callback<BaseResultEntity<List<CategoryRsp>>>() {
            @Override
            public void onResponse(Call<BaseResultEntity<List<CategoryRsp>>> call, Response<BaseResultEntity<List<CategoryRsp>>> response) {
                // Only HTTP 200 with a non-empty list shows data; any other response leaves the
                // list hidden and the progress bar visible.
                if (200 == (response.code())) {
                    List<CategoryRsp> obj = response.body().getObj();
                    if (obj != null && obj.size() > 0) {
                        // Only the top-level request fills the groups; a response for any other
                        // parent id changes nothing on screen.
                        if (pid == 0) {
                            groupList.clear();
                            groupList.addAll(obj);
                            for (int i = 0; i < groupList.size(); i++) {
                                // Appended in group order so each child list lines up with its
                                // group index.
                                childList.add(groupList.get(i).getChild());
                            }
                            adapter = new ExpandableListAdapter1(FirstCategoryActivity.this, groupList, childList);
                            expandableListView.setAdapter(adapter);
                            expandableListView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }

            }

            @Override
            public void onFailure(Call<BaseResultEntity<List<CategoryRsp>>> call, Throwable t) {
                // On failure the list stays hidden, the progress bar is hidden and the error is shown.
                String message = t.getMessage();
                progressBar.setVisibility(View.GONE);
                // String.valueOf turns a null message into the text "null" instead of passing null
                // to the Toast.
                Toast.makeText(FirstCategoryActivity.this, String.valueOf(message), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
