/*
 * Shows goods in a two-column staggered grid and opens a detail page when an item is tapped. The
 * data arrives in steps: onCreateView builds the grid with an empty adapter and then registers
 * with EventBus. A sticky list of menubar entries is then delivered to onEventMainThread. The id
 * of the first entry drives a Retrofit request, and its result fills the adapter. Registration is
 * tied to the view's lifetime, and onDestroyView undoes it.
 */
package com.synoria.shopplatform.ui.favorite;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synoria.shopplatform.bean.HomeMenubarRsp;
import com.synoria.shopplatform.bean.MenubarGoodsRsp;
import com.synoria.shopplatform.httptool.RetrofitManager;
import com.synoria.shopplatform.httptool.retrofit.result.BaseResultEntity;
import com.synoria.shopplatform.ui.activity.ProductDetailActivity;
import com.synoria.shopplatform.ui.adapter.RecommendAdapter;
import com.synoria.shopplatform.ui.favorite.adapter.WonderfulRecommendAdapter;
import com.synoria.shopplatform.widget.StaggeredDividerItemDecoration;
import com.synoria.worldlist.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link WonderfulRecommendFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WonderfulRecommendFragment extends Fragment {
    /**
     * Assigned in onCreateView, so initRvRecommend and initData may only run after the layout is
     * inflated.
     */
    RecyclerView recyRecommendedContent;
    /**
     * Assigned only by initData, together with a plain grid layout manager.
     */
    private WonderfulRecommendAdapter wonderfulRecommendAdapter;
    /**
     * Created empty in initRvRecommend, filled by loadData's response and read by the item click
     * listener to build the detail page list.
     */
    private RecommendAdapter mRecommendAdapter;
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * These keys link newInstance to onCreate: a value stored under one must be read back under
     * the same key.
     */
    private static final String ARG_PARAM2 = "param2";

    /**
     * Both stay null when the fragment was created without an arguments bundle.
     */
    private String mParam1;
    private String mParam2;

    /**
     * The framework recreates fragments through this no-argument constructor, so values must
     * travel in the arguments bundle and not through constructor parameters.
     */
    public WonderfulRecommendFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment WonderfulRecommendFragment.
     */
    public static WonderfulRecommendFragment newInstance(String param1, String param2) {
        WonderfulRecommendFragment fragment = new WonderfulRecommendFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // The arguments bundle is kept and restored when the fragment is recreated, unlike fields
        // set directly on the instance.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment was built with the constructor and not with
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_wonderful_recommend, container, false);
        // The lookup goes through the inflated view because the fragment's view is not attached
        // yet while onCreateView runs.
        recyRecommendedContent = (RecyclerView) view.findViewById(R.id.recy_recommended_content);
        // The adapter must exist before registering: a sticky event is delivered during register,
        // and its handler leads to mRecommendAdapter.setDatas.
        initRvRecommend();
        // The check avoids registering the same object twice. EventBus rejects a duplicate
        // registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    private void initRvRecommend() {
        // Two columns, stacked vertically. Item heights may differ within a row.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // With no gap handling, items are not moved between columns to fill gaps, so they stay in
        // place when scrolling back up.
        manager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyRecommendedContent.setLayoutManager(manager);
        mRecommendAdapter = new RecommendAdapter(getActivity(), new ArrayList<>());
        mRecommendAdapter.setOnItemClickListener(new RecommendAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MenubarGoodsRsp rsp, int position) {
                // The list is read at click time, so it reflects the latest response given to the
                // adapter.
                List<MenubarGoodsRsp> datas = mRecommendAdapter.getDatas();
                // copies with only id and image are passed to the detail page
                List<MenubarGoodsRsp> products = new ArrayList<>();
                // The copies keep the adapter's order, so position still points to the tapped
                // item. For example, tapping the third of 20 goods sends 20 entries and position
                // 2.
                for (int i = 0; i < datas.size(); i++) {
                    MenubarGoodsRsp menubarGoodsRsp = new MenubarGoodsRsp();
                    menubarGoodsRsp.setId(datas.get(i).getId());
                    menubarGoodsRsp.setImage(datas.get(i).getImage());
                    products.add(menubarGoodsRsp);
                }
                Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                Bundle bundle = new Bundle();
                // The cast works because the list is an ArrayList. Writing the bundle also needs
                // MenubarGoodsRsp itself to be Serializable.
                bundle.putSerializable("product", (Serializable) products);
                // The detail activity must read the same "product" and "position" keys.
                bundle.putInt("position", position);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        recyRecommendedContent.setAdapter(mRecommendAdapter);
        ((SimpleItemAnimator) recyRecommendedContent.getItemAnimator()).setSupportsChangeAnimations(false);
        recyRecommendedContent.addItemDecoration(new StaggeredDividerItemDecoration(getActivity(), 5));
    }

    private void initRecommend(List<HomeMenubarRsp> homeMenubarRspList) {
        // A null or empty list loads nothing. When several entries arrive, only the first one's id
        // is used.
        if (homeMenubarRspList != null && homeMenubarRspList.size() > 0) {
            HomeMenubarRsp homeMenubarRsp = homeMenubarRspList.get(0);
            int id = homeMenubarRsp.getId();
            loadData(id);
        }
    }

    private void loadData(int menubarId) {
        // enqueue runs the call in the background. Retrofit on Android delivers the callbacks on
        // the main thread, so the adapter can be updated directly in them.
        RetrofitManager.getInstance().getAccountService().menubarData(menubarId, 0, 20)
                .enqueue(new Callback<BaseResultEntity<List<MenubarGoodsRsp>>>() {

                    @Override
                    public void onResponse(Call<BaseResultEntity<List<MenubarGoodsRsp>>> call, Response<BaseResultEntity<List<MenubarGoodsRsp>>> response) {
                        int responseCode = response.code();
                        // Only an exact HTTP 200 is handled. Any other status, including other 2xx
                        // codes, leaves the grid unchanged.
                        if (200 == responseCode) {
                            BaseResultEntity<List<MenubarGoodsRsp>> body = response.body();
                            List<MenubarGoodsRsp> obj = body.getObj();
                            mRecommendAdapter.setDatas(obj);
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResultEntity<List<MenubarGoodsRsp>>> call, Throwable t) {
                        // A failed request leaves the adapter's current data as it is.
                        t.getMessage();
                    }
                });
    }

    /**
     * Because the subscription is sticky, the most recent posted list is delivered as soon as the
     * fragment registers, even if it was posted before this view existed. MainThread delivery
     * keeps the adapter update on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MainThread, sticky = true)
    public void onEventMainThread(List<HomeMenubarRsp> homeMenubarRsp) {
        // A null list is ignored. An empty one reaches initRecommend, which also ignores it.
        if (null != homeMenubarRsp) {
            initRecommend(homeMenubarRsp);
        }
    }


    /**
     * Replaces the staggered grid with a regular two-column GridLayoutManager and a fixed local
     * list of 24 rows. Each row is a string array of title, two price strings and image URL.
     */
    private void initData() {
        recyRecommendedContent.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        List<String[]> list = new ArrayList<>();
        list.add(new String[]{"Vans范斯官方正品 黑色侧边条纹低帮女士魔术贴运动帆布鞋", "$123", "$100", "https://img.alicdn.com/bao/uploaded/i2/746866993/TB1HDE4XwmTBuNjy1XbXXaMrVXa_!!0-item_pic.jpg_200x200q90.jpg_.webp"});
        list.add(new String[]{"索尼HXR-MC1500C", "$213", "$200", "https://img.alicdn.com/bao/uploaded/i3/T1gdh1FtlcXXXXXXXX_!!0-item_pic.jpg_200x200q90.jpg_.webp"});
        list.add(new String[]{"CONVERSE匡威男鞋低帮帆布鞋经典款女鞋学生情侣款休闲鞋", "$99", "$89", "https://img.alicdn.com/bao/uploaded/i3/1689925874/TB1sORSXbZnBKNjSZFGXXbt3FXa_!!0-item_pic.jpg_200x200q90.jpg_.webp"});
        list.add(new String[]{"RCMOY G15-S 32位手持三轴云台航拍单反稳定", "$1000", "$910", "https://img.alicdn.com/bao/uploaded/i4/12403465/TB2w355XA1M.eBjSZFOXXc0rFXa_!!12403465.jpg_200x200q90.jpg_.webp"});
        list.add(new String[]{"Desigual 2019女装欧美复古风V领优雅连衣裙", "$200", "$180", "https://img.alicdn.com/bao/uploaded/i3/76459969/O1CN01Gd9UoK2NVqubHowBr_!!0-saturn_solar.jpg_200x200q90.jpg_.webp"});
        list.add(new String[]{"迷你手机超小袖珍直板微个性卡通蓝牙拨号器蓝牙耳机金柏利", "$777", "$699", "https://img.alicdn.com/bao/uploaded/i4/28189187/TB2wQnOAr4npuFjSZFmXXXl4FXa_!!28189187.jpg_200x200q90.jpg_.webp"});
        list.add(new String[]{"feiyue飞跃小白鞋韩风开口笑帆布鞋男鞋女鞋低帮休", "$999", "$888", "https://img.alicdn.com/bao/uploaded/i1/828204410/TB2rMqorYSYBuNjSspfXXcZCpXa_!!828204410.jpg_200x200q90.jpg_.webp"});
        list.add(new String[]{"新款正品回力女鞋韩版墨尔本拼色套脚轻便圣克鲁兹懒人帆布", "$49", "$39", "https://img.alicdn.com/bao/uploaded/i3/T14B5pFOdXXXXXXXXX_!!0-item_pic.jpg_200x200q90.jpg_.webp"});
        list.add(new String[]{"Vans范斯官方正品 黑色侧边条纹低帮女士魔术贴运动帆布鞋", "$123", "$100", "https://img.alicdn.com/bao/uploaded/i2/746866993/TB1HDE4XwmTBuNjy1XbXXaMrVXa_!!0-item_pic.jpg_200x200q90.jpg_.webp"});
        list.add(new String[]{"索尼HXR-MC1500C", "$213", "$200", "https://img.alicdn.com/bao/uploaded/i3/T1gdh1FtlcXXXXXXXX_!!0-item_pic.jpg_200x200q90.jpg_.webp"});
        list.add(new String[]{"CONVERSE匡威男鞋低帮帆布鞋经典款女鞋学生情侣款休闲鞋", "$99", "$89", "https://img.alicdn.com/bao/uploaded/i3/1689925874/TB1sORSXbZnBKNjSZFGXXbt3FXa_!!0-item_pic.jpg_200x200q90.jpg_.webp"});
        list.add(new String[]{"RCMOY G15-S 32位手持三轴云台航拍单反稳定", "$1000", "$910", "https://img.alicdn.com/bao/uploaded/i4/12403465/TB2w355XA1M.eBjSZFOXXc0rFXa_!!12403465.jpg_200x200q90.jpg_.webp"});
        list.add(new String[]{"Desigual 2019女装欧美复古风V领优雅连衣裙", "$200", "$180", "https://img.alicdn.com/bao/uploaded/i3/76459969/O1CN01Gd9UoK2NVqubHowBr_!!0-saturn_solar.jpg_200x200q90.jpg_.webp"});
        list.add(new String[]{"迷你手机超小袖珍直板微个性卡通蓝牙拨号器蓝牙耳机金柏利", "$777", "$699", "https://img.alicdn.com/bao/uploaded/i4/28189187/TB2wQnOAr4npuFjSZFmXXXl4FXa_!!28189187.jpg_200x200q90.jpg_.webp"});
        list.add(new String[]{"feiyue飞跃小白鞋韩风开口笑帆布鞋男鞋女鞋低帮休", "$999", "$888", "https://img.alicdn.com/bao/uploaded/i1/828204410/TB2rMqorYSYBuNjSspfXXcZCpXa_!!828204410.jpg_200x200q90.jpg_.webp"});
        list.add(new String[]{"新款正品回力女鞋韩版墨尔本拼色套脚轻便圣克鲁兹懒人帆布", "$49", "$39", "https://img.alicdn.com/bao/uploaded/i3/T14B5pFOdXXXXXXXXX_!!0-item_pic.jpg_200x200q90.jpg_.webp"});
        list.add(new String[]{"Vans范斯官方正品 黑色侧边条纹低帮女士魔术贴运动帆布鞋", "$123", "$100", "https://img.alicdn.com/bao/uploaded/i2/746866993/TB1HDE4XwmTBuNjy1XbXXaMrVXa_!!0-item_pic.jpg_200x200q90.jpg_.webp"});
        list.add(new String[]{"索尼HXR-MC1500C", "$213", "$200", "https://img.alicdn.com/bao/uploaded/i3/T1gdh1FtlcXXXXXXXX_!!0-item_pic.jpg_200x200q90.jpg_.webp"});
        list.add(new String[]{"CONVERSE匡威男鞋低帮帆布鞋经典款女鞋学生情侣款休闲鞋", "$99", "$89", "https://img.alicdn.com/bao/uploaded/i3/1689925874/TB1sORSXbZnBKNjSZFGXXbt3FXa_!!0-item_pic.jpg_200x200q90.jpg_.webp"});
        list.add(new String[]{"RCMOY G15-S 32位手持三轴云台航拍单反稳定", "$1000", "$910", "https://img.alicdn.com/bao/uploaded/i4/12403465/TB2w355XA1M.eBjSZFOXXc0rFXa_!!12403465.jpg_200x200q90.jpg_.webp"});
        list.add(new String[]{"Desigual 2019女装欧美复古风V领优雅连衣裙", "$200", "$180", "https://img.alicdn.com/bao/uploaded/i3/76459969/O1CN01Gd9UoK2NVqubHowBr_!!0-saturn_solar.jpg_200x200q90.jpg_.webp"});
        list.add(new String[]{"迷你手机超小袖珍直板微个性卡通蓝牙拨号器蓝牙耳机金柏利", "$777", "$699", "https://img.alicdn.com/bao/uploaded/i4/28189187/TB2wQnOAr4npuFjSZFmXXXl4FXa_!!28189187.jpg_200x200q90.jpg_.webp"});
        list.add(new String[]{"feiyue飞跃小白鞋韩风开口笑帆布鞋男鞋女鞋低帮休", "$999", "$888", "https://img.alicdn.com/bao/uploaded/i1/828204410/TB2rMqorYSYBuNjSspfXXcZCpXa_!!828204410.jpg_200x200q90.jpg_.webp"});
        list.add(new String[]{"新款正品回力女鞋韩版墨尔本拼色套脚轻便圣克鲁兹懒人帆布", "$49", "$39", "https://img.alicdn.com/bao/uploaded/i3/T14B5pFOdXXXXXXXXX_!!0-item_pic.jpg_200x200q90.jpg_.webp"});
        // Setting this adapter detaches mRecommendAdapter and its click listener from the view.
        wonderfulRecommendAdapter = new WonderfulRecommendAdapter(list);
        recyRecommendedContent.setAdapter(wonderfulRecommendAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This pairs with the registration in onCreateView, so a recreated view can register
        // again. The sticky event stays posted, so a new view reloads its data on registration.
        EventBus.getDefault().unregister(this);
    }
}
