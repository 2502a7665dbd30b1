/*
 * Shows a goods item's reviews as a row of filter tags in a FlowLayout above a RecyclerView list.
 * onCreateView inflates the layout, wires the list to a GoodsReviewAdapter and calls loadData,
 * which rebuilds the tag row and requests one page of reviews for the selected tag. Tapping a tag
 * stores its index in position and calls loadData again, so the tag highlight and the server query
 * both come from that one field. The network reply is applied asynchronously, replacing the list
 * on a refresh and appending to it otherwise.
 */
package com.synoria.shopplatform.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.synoria.shopplatform.bean.ApraiseBean;
import com.synoria.shopplatform.httptool.RetrofitManager;
import com.synoria.shopplatform.httptool.retrofit.result.BaseResultEntity;
import com.synoria.shopplatform.ui.adapter.GoodsReviewAdapter;
import com.synoria.shopplatform.widget.FlowLayout;
import com.synoria.worldlist.R;
import com.youth.banner.loader.ImageLoader;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 商品评价
 */

public class GoodsReviewFragment extends BaseFragment {
    View view;
    FlowLayout flowlayout;
    RecyclerView goodsReviewRecycleview;
    private LayoutInflater mInflater;
    /**
     * Bundle keys that newInstance writes and onCreate reads back.
     */
    public static final String ARGUMENT = "goodsId";
    public static final String ARGUMENT1= "tagType";
    GoodsReviewAdapter mAdapter;
    public GoodsReviewFragment() {
    }
    int goodsId;
    int tagType;
    /**
     * Index of the selected tag chip. It starts at 0, so the first tag is highlighted and queried
     * on first load.
     */
    int position=0;


    /**
     * Packs both ids into the arguments Bundle, so they are available again when the fragment is
     * recreated from its arguments.
     */
    public static GoodsReviewFragment newInstance(int goodsId,int tagType) {
        GoodsReviewFragment fragment = new GoodsReviewFragment();
        final Bundle args = new Bundle();
        args.putInt(ARGUMENT, goodsId);
        args.putInt(ARGUMENT1, tagType);
        fragment.setArguments(args);
        return fragment;
    }

    private Context mContext;
    /**
     * Fields keep their default 0 when no arguments were set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            goodsId = getArguments().getInt(ARGUMENT);
            tagType=getArguments().getInt(ARGUMENT1);
        }
    }

    List<com.synoria.shopplatform.bean.ApraiseBean> appraiseList;
    /**
     * initView must run before loadData, because loadData writes into flowlayout and inflates
     * chips through mInflater. The adapter starts with no data; rows arrive only from the request
     * callback.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mInflater = inflater;
        view = inflater.inflate(R.layout.fragment_goods_review, container, false);
        initView();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        goodsReviewRecycleview.setLayoutManager(linearLayoutManager);
        mAdapter= new GoodsReviewAdapter(null);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });
        goodsReviewRecycleview.setAdapter(mAdapter);

        // Uses false, so the first page is appended to the empty adapter rather than replacing it.
        loadData(false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    private void initView() {
        flowlayout = view.findViewById(R.id.flowlayout);
        goodsReviewRecycleview = view.findViewById(R.id.goods_review_recycleview);
    }

    /**
     * Clears and re-inflates every chip on each call, so the highlight always matches the current
     * position. isRefresh only decides how the reply is merged into the list.
     */
    public void loadData(boolean isRefresh) {
        flowlayout.removeAllViews();
        // Labels are fixed text, not taken from the server, and their order defines the index sent
        // in the request.
        String[] tags = new String[]{"全部7212", "最新", "好评891", "中评6", "差评5", "有图122", "追加评价6", "视频晒单6"
                , "美味可口31", "软香可口4", "松软可口3", "漂亮好看1"};
        int i=0;
        for (String tag : tags) {
            // Effectively-final copy of the loop counter for the click listener, since i keeps
            // changing after the listener is created.
            int tagPosition=i;
            View view = mInflater.inflate(R.layout.item_flowlayout_view, flowlayout, false);
            TextView contentTag = (TextView) view.findViewById(R.id.tv_content);
            contentTag.setText(tag);
            contentTag.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
            flowlayout.addView(view);
            contentTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The chip set selected here is discarded, because loadData(true) rebuilds the
                    // row and highlights it again from position.
                    position=tagPosition;
                    contentTag.setSelected(true);
                    loadData(true);
                }
            });
            if (position!=i){
                contentTag.setSelected(false);

            }
            else {
                contentTag.setSelected(true);
            }
            i++;

        }
        // Requests with goodsId, the fixed values 0 and 20, and the one-based tag index. For
        // example, tapping the second chip sets position to 1 and sends 2.
        RetrofitManager.getInstance().getAccountService().appraiseIdTagData(goodsId,0,20,position+1).enqueue(new Callback<BaseResultEntity<List<ApraiseBean>>>() {
            @Override
            public void onResponse(Call<BaseResultEntity<List<ApraiseBean>>> call, Response<BaseResultEntity<List<ApraiseBean>>> response) {
                // Rows are applied only for HTTP 200 with a body code of 1 and a non-null list.
                // Every other outcome leaves the list unchanged.
                switch(response.code()){
                    case 200:
                        BaseResultEntity<List<ApraiseBean>> entity = response.body();
                        List<ApraiseBean> obj = entity.getObj();
                        entity.getAttributes();
                        switch (entity.getCode()) {
                            case 1:
                                if (obj != null) {
                                    // A refresh swaps in the new list; otherwise the rows are
                                    // added after whatever is already shown.
                                    if (isRefresh) {
                                        mAdapter.setNewData(obj);
                                    }else {
                                        mAdapter.addData(obj);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFailure(Call<BaseResultEntity<List<ApraiseBean>>> call, Throwable t) {
                t.getMessage();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Banner image loader that hands the given path straight to Glide for loading into the target
     * ImageView.
     */
    public class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            //Glide 加载图片简单用法
            Glide.with(context).load(path).into(imageView);
        }
    }

    /**
     * 实现当前接口的类，都实现了被点击时接收位置信息的功能
     */
    public interface DetailItemClickListener {
        void onClick(int position);
    }
    private ViewPager.OnPageChangeListener viewPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }
        @Override
        public void onPageSelected(int i) {
        }
        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };
}
