/*
 * ViewPager adapter for the product detail pager that builds one ProductItemInfoView per goods
 * item. newView decides from the page position which neighbour arrows the page shows, tags the
 * view with that position and records it in a SparseArray keyed by position. onDestroyItem drops
 * the entry when the pager removes the page, so the map holds only live pages. recycleView empties
 * and releases the map.
 */
package com.synoria.shopplatform.ui.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;

import com.synoria.shopplatform.bean.MenubarGoodsRsp;
import com.synoria.shopplatform.ui.views.ProductItemInfoView;
import com.synoria.shopplatform.ui.views.ProductItemView;

import java.util.List;

//商品详情页ViewpagerAdapter  使用ProductItemInfoView
public class DetailPagerAdapter extends BasePagerAdapter<MenubarGoodsRsp> {
    /**
     * This is the same list passed to setItems; newView takes the page count from it.
     */
    private List<MenubarGoodsRsp> mList;
    ProductItemInfoView.GoodsDetailCallback mGoodsDetailCallback;
    private int currPos;
    int mGoodsId;
    private DetailViewCallBack detailCallback;
    private ProductItemView.DetailItemClickListener clickListener;
    private int transToolType;
    private ViewPager viewPager;
    SparseArray<View> sparseArray;

    public DetailPagerAdapter(Context context, List<MenubarGoodsRsp> list, int curPos, ProductItemInfoView.GoodsDetailCallback goodsDetailCallback) {
        currPos = curPos;
        mList = list;
        this.mGoodsDetailCallback = goodsDetailCallback;
        sparseArray = new SparseArray<>();
        setItems(list);
    }

    @Override
    public View newView(Context context, int pos, MenubarGoodsRsp item) {
        boolean showLeft;
        boolean showRight;
        int totalNum = mList.size();
        // Arrows follow position: with 3 items, page 0 gets only the right arrow, page 2 only the
        // left and page 1 both; a single item or an empty list shows neither.
        if (totalNum <= 1) {
            showLeft = false;
            showRight = false;

        } else {
            if (pos == 0) {
                showLeft = false;
                showRight = true;
            } else if (pos == totalNum - 1) {
                showLeft = true;
                showRight = false;
            } else {
                showLeft = true;
                showRight = true;
            }
        }
        ProductItemInfoView productItemInfoView = new ProductItemInfoView(context, item, showLeft, showRight, currPos, mGoodsDetailCallback);
        productItemInfoView.setTag(pos);
        if (sparseArray != null) {
            sparseArray.put(pos,productItemInfoView);
        }
        return productItemInfoView;
    }


    public SparseArray<View> getViewList() {
        return sparseArray;
    }

    /**
     * Returns null for a page that is not currently instantiated; call it only before recycleView
     * has set the map to null.
     */
    public View getView(int position) {
        return sparseArray.get(position);
    }


    @Override
    public void onDestroyItem(int pos, MenubarGoodsRsp item, View view) {
        if (sparseArray != null && sparseArray.size() > 0) {
            sparseArray.remove(pos);
        }
    }

    public void recycleView() {
        // Only a non-empty map is cleared and set to null; an empty map stays in place.
        if (sparseArray.size() > 0) {
            for (int i = 0; i < sparseArray.size(); i++) {
                int key = sparseArray.keyAt(i);
                View view = sparseArray.get(key);
            }
            sparseArray.clear();
            sparseArray = null;
        }
    }
}
