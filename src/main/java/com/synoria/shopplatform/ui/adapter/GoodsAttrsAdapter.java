/*
 * Adapter for the goods attribute picker on the product detail page, with one row per map of
 * attribute name to its values. Each bind rebuilds the row's FlowLayout with one tag view per
 * value. mCurrTag stores, per row, the index of the selected tag, starting at 0 so the first tag
 * of each row is selected. A tap records the index, reports the tag's name and id to the listener
 * and rebinds everything so only the recorded tag stays selected.
 */
package com.synoria.shopplatform.ui.adapter;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.synoria.shopplatform.bean.GoodsAttrbean;
import com.synoria.shopplatform.widget.FlowLayout;
import com.synoria.worldlist.R;

import java.util.List;
import java.util.Map;
import java.util.Set;

// 商品详情页分类 GoodsAttrsAdapter
public class GoodsAttrsAdapter extends BaseQuickAdapter<Map<String, Set<GoodsAttrbean>>, BaseViewHolder> {
    int[] mCurrTag;
    FlowLayout flowlayout;
    private OnAttrTagClickListener onAttrTagClickListener;

    public GoodsAttrsAdapter(List<Map<String, Set<GoodsAttrbean>>> data) {
        super(R.layout.item_goods_attrs, data);
        mCurrTag = new int[data.size()];
    }

    @Override
    protected void convert(BaseViewHolder helper, Map<String, Set<GoodsAttrbean>> item) {
        final int position = helper.getLayoutPosition();    // 当前item的位置
        // Rows whose layout position falls outside mCurrTag are left unbound; this covers rows
        // added after construction unless setCurrSelectPos supplies a longer array.
        if (position >= mCurrTag.length) {
            return;
        }
        flowlayout = helper.getView(R.id.flowlayout);
        // Old tags are removed first because a recycled holder still contains the tags of the row
        // it showed before.
        flowlayout.removeAllViews();
        Set<String> keySet = item.keySet();
        for (String attr_name : keySet) {
            helper.setText(R.id.attr, attr_name);
            Set<GoodsAttrbean> attrs = item.get(attr_name);
            // Tag indices follow the set's iteration order and restart at 0 for each attribute
            // name.
            int tagNum = 0;  // 标签的序号
            for (GoodsAttrbean attr : attrs) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_flowlayout_view, flowlayout, false);
                final TextView contentTag = (TextView) view.findViewById(R.id.tv_content);
                final GoodsAttrbean att = attr;
                contentTag.setText(att.getName());  // 数据
                contentTag.setTag(att.getId());
                contentTag.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
                flowlayout.addView(view);   // 动态添加子View
                final int m = tagNum;
                contentTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // For example, tapping the second tag of row 1 sets mCurrTag[1] to 1, and
                        // the full rebind that follows selects that tag and clears the others.
                        mCurrTag[position] = m;   // 标志选中的位置
                        contentTag.setSelected(true);   // 选中事件
                        if (onAttrTagClickListener != null) {
                            onAttrTagClickListener.attrTagClick(contentTag.getText().toString(), (Integer) contentTag.getTag());
                        }
                        notifyDataSetChanged();
                    }
                });
                if (mCurrTag[position] != tagNum) {
                    contentTag.setSelected(false);   // 未选中的标签
                } else {
                    contentTag.setSelected(true);   // 选中的标签
                }
                tagNum++;

            }
        }


    }

    public void setCurrSelectPos(int[] currPos) {
        mCurrTag = currPos;
        notifyDataSetChanged();
    }

    public void setOnAttrTagClickListener(OnAttrTagClickListener listener) {
        this.onAttrTagClickListener = listener;
    }

    //商品规格属性 选择
    public interface OnAttrTagClickListener {
        void attrTagClick(String attrName, int attrId);
    }
}
