package com.synoria.shopplatform.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.synoria.shopplatform.bean.GoodsAndNumBean;
import com.synoria.shopplatform.bean.GoodsAttrbean;
import com.synoria.shopplatform.bean.GoodsRsp;
import com.synoria.shopplatform.bean.GoodsSkuRsp;
import com.synoria.shopplatform.widget.FlowLayout;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Chooses the SKU and count of a goods item (at the bottom of the screen): one value of each
 * attribute group of the goods (attrList), the count, and confirm. The SKU is the one whose
 * attribute values are the chosen ones. On confirm the choice (a GoodsAndNumBean) goes to the
 * callback and the dialog closes; the goods screens use confirm with the chosen SKU id, the item
 * screens addCart with "add".
 */
public class CustomAddCartDialog extends Dialog {

    /** The confirmed choice. A screen implements the method it handles. */
    public interface CustomAddCartDialogCBInterface {
        default void confirm(GoodsAndNumBean goodsAndNumBean, String goodsSkuId) {
        }

        default void addCart(GoodsAndNumBean goodsAndNumBean, String handler) {
        }
    }

    private final GoodsRsp goodsRsp;
    private CustomAddCartDialogCBInterface callBack;
    /** The chosen value (attribute id) of each attribute group, null while none is chosen. */
    private Integer[] currSelectAttr;
    private int num = 1;

    private ImageView goodsImg;
    private TextView priceTv;
    private TextView selectedTv;
    private TextView numTv;

    public CustomAddCartDialog(Context context, int themeResId, GoodsRsp goodsRsp) {
        super(context, themeResId);
        this.goodsRsp = goodsRsp;
        int groups = goodsRsp != null && goodsRsp.getAttrList() != null ? goodsRsp.getAttrList().size() : 0;
        currSelectAttr = new Integer[groups];
    }

    public void setCustomAddCartDialogCB(CustomAddCartDialogCBInterface callBack) {
        this.callBack = callBack;
    }

    /** Preselects attribute values, one per group in the order of attrList. */
    public void setCurrSelectAttr(Integer[] selectAttr) {
        if (selectAttr == null) {
            return;
        }
        for (int i = 0; i < currSelectAttr.length && i < selectAttr.length; i++) {
            currSelectAttr[i] = selectAttr[i];
        }
        if (priceTv != null) {
            showSelected();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_add_cart);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        goodsImg = (ImageView) findViewById(R.id.iv_add_cart_goods);
        priceTv = (TextView) findViewById(R.id.tv_add_cart_price);
        selectedTv = (TextView) findViewById(R.id.tv_add_cart_selected);
        numTv = (TextView) findViewById(R.id.tv_add_cart_num);
        numTv.setText(String.valueOf(num));
        findViewById(R.id.tv_add_cart_minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (num > 1) {
                    num--;
                    numTv.setText(String.valueOf(num));
                }
            }
        });
        findViewById(R.id.tv_add_cart_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                num++;
                numTv.setText(String.valueOf(num));
            }
        });
        findViewById(R.id.btn_add_cart_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        fillAttrs((LinearLayout) findViewById(R.id.ll_add_cart_attrs));
        showSelected();
    }

    /** One row per attribute group: its name and its values, the chosen one marked. */
    private void fillAttrs(LinearLayout container) {
        if (goodsRsp == null || goodsRsp.getAttrList() == null) {
            return;
        }
        List<Map<String, Set<GoodsAttrbean>>> attrList = goodsRsp.getAttrList();
        for (int group = 0; group < attrList.size(); group++) {
            for (Map.Entry<String, Set<GoodsAttrbean>> entry : attrList.get(group).entrySet()) {
                TextView nameTv = new TextView(getContext());
                nameTv.setText(entry.getKey());
                container.addView(nameTv);
                final FlowLayout values = new FlowLayout(getContext());
                final int groupIndex = group;
                for (final GoodsAttrbean attr : entry.getValue()) {
                    TextView valueTv = new TextView(getContext());
                    valueTv.setText(attr.getName());
                    valueTv.setTag(attr.getId());
                    int pad = (int) (8 * getContext().getResources().getDisplayMetrics().density);
                    valueTv.setPadding(pad, pad / 2, pad, pad / 2);
                    values.addView(valueTv);
                }
                values.setViewOnListener(new FlowLayout.ViewOnListener() {
                    @Override
                    public void onClick(View view) {
                        currSelectAttr[groupIndex] = (Integer) view.getTag();
                        markChosen(values, groupIndex);
                        showSelected();
                    }
                });
                markChosen(values, groupIndex);
                container.addView(values);
            }
        }
    }

    private void markChosen(FlowLayout values, int groupIndex) {
        for (int i = 0; i < values.getChildCount(); i++) {
            View child = values.getChildAt(i);
            child.setSelected(child.getTag() != null && child.getTag().equals(currSelectAttr[groupIndex]));
            child.setBackgroundResource(child.isSelected() ? R.drawable.boobuz_selected_bg : 0);
        }
    }

    /** The SKU whose attribute values are exactly the chosen ones, or null. */
    private GoodsSkuRsp findSku() {
        if (goodsRsp == null || goodsRsp.getGoodsSkuList() == null) {
            return null;
        }
        Set<Integer> chosen = new HashSet<Integer>();
        for (Integer id : currSelectAttr) {
            if (id == null) {
                return null;
            }
            chosen.add(id);
        }
        for (GoodsSkuRsp sku : goodsRsp.getGoodsSkuList()) {
            List<Integer> ids = sku.getGoodsAttrId();
            if (ids != null && new HashSet<Integer>(ids).equals(chosen)) {
                return sku;
            }
        }
        return null;
    }

    private void showSelected() {
        GoodsSkuRsp sku = findSku();
        if (sku == null && goodsRsp != null && goodsRsp.getGoodsSkuList() != null
                && goodsRsp.getGoodsSkuList().size() > 0) {
            priceTv.setText("¥" + goodsRsp.getGoodsSkuList().get(0).getPrice());
        } else if (sku != null) {
            priceTv.setText("¥" + sku.getPrice());
        }
        GoodsSkuRsp shown = sku != null ? sku
                : goodsRsp != null && goodsRsp.getGoodsSkuList() != null && goodsRsp.getGoodsSkuList().size() > 0
                ? goodsRsp.getGoodsSkuList().get(0) : null;
        if (shown != null && shown.getGoodsSkuAlbum() != null && shown.getGoodsSkuAlbum().size() > 0) {
            Glide.with(getContext()).load(shown.getGoodsSkuAlbum().get(0).getUrl()).into(goodsImg);
        }
        selectedTv.setText(chosenNames());
    }

    /** The names of the chosen values, separated by spaces. */
    private String chosenNames() {
        List<String> names = new ArrayList<String>();
        if (goodsRsp != null && goodsRsp.getAttrList() != null) {
            List<Integer> chosen = Arrays.asList(currSelectAttr);
            for (Map<String, Set<GoodsAttrbean>> group : goodsRsp.getAttrList()) {
                for (Set<GoodsAttrbean> values : group.values()) {
                    for (GoodsAttrbean attr : values) {
                        if (chosen.contains(attr.getId())) {
                            names.add(attr.getName());
                        }
                    }
                }
            }
        }
        return TextUtils.join(" ", names);
    }

    private void confirm() {
        GoodsSkuRsp sku = findSku();
        GoodsAndNumBean bean = new GoodsAndNumBean();
        if (goodsRsp != null) {
            bean.setId(goodsRsp.getId());
            bean.setName(goodsRsp.getName());
        }
        bean.setNum(num);
        bean.setType(chosenNames());
        if (sku != null) {
            bean.setGoodsSkuRsp(sku);
            bean.setGoodsSkuId(sku.getId());
            bean.setPrice((float) sku.getPrice());
            if (sku.getGoodsSkuAlbum() != null && sku.getGoodsSkuAlbum().size() > 0) {
                bean.setImgUrl(sku.getGoodsSkuAlbum().get(0).getUrl());
            }
        }
        if (callBack != null) {
            callBack.confirm(bean, sku != null ? sku.getId() : null);
            if (sku != null) {
                callBack.addCart(bean, "add");
            }
        }
        dismiss();
    }
}
