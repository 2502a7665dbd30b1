/*
 * Edits one product's name, keywords, description, URL, category, price options and photos, then
 * returns the edited bean to the caller or, when type is "personal", publishes it. Intent extras
 * seed bean, editBean gets a field-by-field copy and then records each edit that comes back
 * through onActivityResult, and leaving compares the two to decide whether to warn. Local photo
 * selections live in the static Bimp.tempSelectBitmap, which onResume reloads into selectImgList,
 * while photos already online stay in onlineImgList. Publishing runs in a fixed order: addPro
 * shows a dialog, getDIFM fetches existing products, the handler sets orderNum, uploads photos,
 * posts the product, and finally finishes or reports failure.
 */
package com.synoria.taxi.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.buz.login.activitys.CategoryActivity;
import com.synoria.buz.login.activitys.ChangeSingleInfoActivity;
import com.synoria.map.SwipeBackTopActivity;
import com.synoria.map.adapters.PhotoGridViewAdapter;
import com.synoria.map.bean.ImageItem;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.image.LocalImageListActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.bean.MultiplePriceEvent;
import com.synoria.taxi.bean.ProductDetail;
import com.synoria.taxi.bean.ProductInfoBean;
import com.synoria.utils.Bimp;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.ReadAssetUtils;
import com.synoria.utils.SendPhotoUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ToJsonUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductEditActivity extends SwipeBackTopActivity implements View.OnClickListener {
    /**
     * Refers to this activity and is used for intents, dialogs, toasts and the keyboard helper,
     * including from anonymous callbacks.
     */
    private Context context = this;
    private TextView name_content, key_content, des_content, url_content, category_content, price_option_content;
    private LinearLayout ll_category, ll_keyword, ll_price_option;
    private PhotoGridViewAdapter photoAdapter;
    /**
     * One map per price option, with the price as a string under "price" and the size_desc under
     * "option"; filled only in initData when an existing product is opened.
     */
    private List<Map<String, Object>> contents;
    private GridView mGridView;
    private Intent intent;
    /**
     * Current price options; replaced by the opened bean's details, by a price screen result or by
     * a MultiplePriceEvent, and written into bean when Done is pressed.
     */
    private List<ProductDetail> productlist;
    /**
     * Category group names and their child lists, filled by getProductCategory before initView
     * runs; a category is resolved as childs.get(group).get(child).
     */
    private List<String> groups = new ArrayList<>();
    private List<List<String>> childs = new ArrayList<>();
    /**
     * Category string as stored on the bean or returned by CategoryActivity; initData turns "q"
     * into "-" and reads the first two parts as group and child indexes, so "2q5" and "2-5" both
     * pick childs.get(2).get(5).
     */
    private String categoryPosition;
    /**
     * bean holds the values the screen started with and receives the final values on Done;
     * editBean collects edits as they happen so isNomodifyDialog can compare the two.
     */
    private ProductInfoBean bean, editBean;
    private TextView topTitle;
    /**
     * Only the value "personal" makes Done upload the product; any other value, including null,
     * returns it to the caller.
     */
    private String type;
    /**
     * Passed back unchanged in the result so the caller knows which list entry was edited.
     */
    private int position;
    /**
     * Photos already online; the viewer screen can remove entries from it, which frees slots for
     * local photos.
     */
    private List<PhotoInfo> onlineImgList;
    /**
     * Staging list: holds the bean's local images until onResume moves them into
     * Bimp.tempSelectBitmap, and is reused on Done as the bean's image list.
     */
    private List<ImageItem> localImgList;
    /**
     * Mirror of Bimp.tempSelectBitmap rebuilt on each onResume; the grid adapter reads this same
     * list.
     */
    private List<ImageItem> selectImgList;
    /**
     * Photos the viewer reported as deleted, kept only long enough to remove them from
     * onlineImgList.
     */
    private List<PhotoInfo> delImgList;
    /**
     * Read once when the activity object is constructed and used for both server calls.
     */
    private long userId = SettingUtil.getInstance().getUserId();
    private List<ProductInfoBean> list;
    /**
     * productNum comes from the launch intent (default 0) and seeds the order number on Done;
     * orderNum is recomputed from the server list before publishing.
     */
    private int productNum;
    private int orderNum;
    /**
     * Limit on online plus local photos; local slots are maxProductPhotos minus the online count,
     * floored at 0, so 12 online photos leave 0 slots rather than -2.
     */
    private int maxProductPhotos = 10;

    /**
     * Request codes for the screens started with startActivityForResult, matched in
     * onActivityResult.
     */
    final private int NAME_REQUEST_CODE = 301;
    final private int KEY_REQUEST_CODE = 302;
    final private int DES_REQUEST_CODE = 303;
    final private int URL_REQUEST_CODE = 304;
    final private int POIINFOPHOTO_CODE = 305;
    final private int PRICEOPTION_REQUEST_CODE = 306;
    final private int CATEGORY_REQUEST_CODE = 307;
    final private int OWNER_CATEGORY_REQUEST_CODE = 308;

    /**
     * Message.what values for the handler; they are compared only against Message.what, so sharing
     * 307 and 308 with request codes does not mix the two channels.
     */
    public final int ADDPRO_CODE = 307;
    public final int GETDIFMINFO_CODE = 308;
    /**
     * Created on the thread that builds the activity, so network and upload callbacks post here to
     * do their UI work on that thread; a null msg.obj means failure in both cases.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final String result = (String) msg.obj;
            switch (msg.what) {
                // Final step of publishing: a non-null result clears the shared selection and
                // closes the screen, while null keeps the screen open so the user can retry.
                case ADDPRO_CODE:
                    if (result != null) {
                        Tools.showToast(R.string.sSendSuccess);
                        DialogShowLogic.dimissDialog();
                        // Clears the static selection so the next screen using Bimp does not
                        // inherit these photos.
                        selectBitmapClear();
                        Tools.hideKeyBoard(context);
                        ProductEditActivity.this.finish();
                    } else {
                        DialogShowLogic.dimissDialog();
                        selectBitmapClear();
                        Tools.showToast(R.string.sSendFail);
                    }
                    break;
                // Second step of publishing: the existing product list has arrived and the photos
                // can be uploaded.
                case GETDIFMINFO_CODE:
                    if (result != null) {
                        // The new product goes last: with 4 existing products orderNum becomes 5,
                        // and an unparseable list gives 1; this overrides the productNum + 1 set
                        // in onClick.
                        list = ToJsonUtils.parseProductInfo(result);
                        if (list == null) {
                            orderNum = 1;
                        } else {
                            orderNum = list.size() + 1;
                        }
                        bean.setOrderNum(orderNum);
                        // bean.getImages() is localImgList, filled with the current selection on
                        // Done.
                        SendPhotoUtils.uploadPhotos(bean.getImages(), "product", new SendPhotoUtils.SendPhotoCallback() {

                            @Override
                            public void success(List<PhotoInfo> sendPhotoList) {
                                // Removes null entries so the size check below counts only
                                // uploaded photos.
                                sendPhotoList.removeAll(Collections.singleton(null));

                                // Any missing photo aborts the post: 3 images with 2 uploaded
                                // sends a null result and the product is never added.
                                if (sendPhotoList.size() != bean.getImages().size()) {
                                    mHandler.sendMessage(mHandler.obtainMessage(ADDPRO_CODE, null));
                                    return;
                                } else {
                                    // The literal 3 here matches the one used by
                                    // getOnlinePoiProducts, so the fetched list and the new
                                    // product belong to the same kind; price options are sent as a
                                    // JSON string.
                                    HttpServicesImp.getInstance().addOnlinePoiProduct(userId, 3, bean.getOrderNum(), bean.getProductName(), bean.getKeyWords(), bean.getDescription(), sendPhotoList,
                                            bean.getUrl(), bean.getCategory(), ToJsonUtils.getProductDetailsJson(bean.getProductDetails()).toString(), null, null, new HttpServicesImp.HttpRequestCallBack2() {

                                                @Override
                                                public void onSuccess(String result, boolean isSuccess) {
                                                    if (isSuccess) {
                                                        // Local image files are removed on a background
                                                        // thread only after the server accepted the product.
                                                        new Thread(new Runnable() {

                                                            @Override
                                                            public void run() {
                                                                // The cast holds because Done set the images to
                                                                // localImgList, an ArrayList.
                                                                ArrayList<ImageItem> images = (ArrayList<ImageItem>) bean.getImages();
                                                                Bimp.delSelectFile(images);
                                                            }
                                                        }).start();
                                                    } else {
                                                        // Turns a rejected request into the null result the
                                                        // handler treats as failure.
                                                        result = null;
                                                    }
                                                    mHandler.sendMessage(mHandler.obtainMessage(ADDPRO_CODE, result));

                                                }

                                                @Override
                                                public void onFailure(HttpException error, String msg) {
                                                    // Network failure follows the same path as a
                                                    // rejected request.
                                                    mHandler.sendMessage(mHandler.obtainMessage(ADDPRO_CODE, null));
                                                }
                                            });

                                }
                            }
                        });
                    } else {
                        // The product list could not be fetched; the dialog closes but the
                        // selection is kept, so the user can try again.
                        DialogShowLogic.dimissDialog();
                        Tools.showToast(R.string.sSendFail);
                    }

                    break;

                default:
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.synoria.worldlist.R.layout.activity_product_edit);
        Tools.setStatusBarStyle(this, 0, true);
        // Registered before any MultiplePriceEvent can arrive and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        // Must run before initView, because initData resolves the category label through childs.
        getProductCategory();
        initView();

    }

    private void initView() {
        // Created first because initData copies the opened product into it.
        editBean = new ProductInfoBean();
        name_content = (TextView) findViewById(com.synoria.worldlist.R.id.name_content);
        key_content = (TextView) findViewById(com.synoria.worldlist.R.id.key_content);
        des_content = (TextView) findViewById(com.synoria.worldlist.R.id.des_content);
        url_content = (TextView) findViewById(com.synoria.worldlist.R.id.url_content);
        category_content = (TextView) findViewById(com.synoria.worldlist.R.id.category_content);
        price_option_content = (TextView) findViewById(com.synoria.worldlist.R.id.price_option_content);
        TextView send_btn = (TextView) findViewById(R.id.send_btn);
        send_btn.setText(R.string.sDone);
        send_btn.setVisibility(View.VISIBLE);
        mGridView = (GridView) findViewById(com.synoria.worldlist.R.id.grid_view);
        // Seven photo columns in landscape and four in portrait; onConfigurationChanged applies
        // the same rule on rotation.
        if (Tools.isLandscape(this)) {
            mGridView.setNumColumns(7);
        } else {
            mGridView.setNumColumns(4);
        }


        ll_category = (LinearLayout) findViewById(com.synoria.worldlist.R.id.ll_category);
        ll_keyword = (LinearLayout) findViewById(com.synoria.worldlist.R.id.ll_keyword);
        ll_price_option = (LinearLayout) findViewById(com.synoria.worldlist.R.id.ll_price_option);
        // Category, keyword and price rows are shown only when product price payment is enabled in
        // VersionDef.
        if (!VersionDef.ENABLE_PRODUCT_PRICE_PAYMENT) {
            ll_category.setVisibility(View.GONE);
            ll_keyword.setVisibility(View.GONE);
            ll_price_option.setVisibility(View.GONE);
        } else {
            ll_category.setVisibility(View.VISIBLE);
            ll_keyword.setVisibility(View.VISIBLE);
            ll_price_option.setVisibility(View.VISIBLE);
        }
        topTitle = (TextView) findViewById(R.id.top_bar_title);
        // Default title for a new product; initData replaces it with the product name when one was
        // passed in.
        topTitle.setText(R.string.sNewProduct);
        initData();
        clickListener();
    }

    /**
     * Reads the launch extras, copies an opened product into editBean and the views, and builds
     * the photo adapter and the price range label.
     */
    private void initData() {
        contents = new ArrayList<>();
        productlist = new ArrayList<>();
        onlineImgList = new ArrayList<>();
        localImgList = new ArrayList<>();
        selectImgList = new ArrayList<>();
        delImgList = new ArrayList<>();
        intent = getIntent();
        // Number of products the caller already has; Done uses productNum + 1 as the order number.
        productNum = intent.getIntExtra("productNum", 0);
        bean = (ProductInfoBean) intent.getSerializableExtra("productinfobean");
        type = intent.getStringExtra("type");
        position = intent.getIntExtra("position", 0);
        // An existing product was passed in, so this is an edit rather than a new product.
        if (bean != null) {
            // Copies each field through getters and setters so editBean starts with the same
            // values as bean.
            editBean.setPoiId(bean.getPoiId());
            editBean.setPoiResourceType(bean.getPoiResourceType());
            editBean.setRank(bean.getRank());
            editBean.setProductName(bean.getProductName());
            editBean.setKeyWords(bean.getKeyWords());
            editBean.setOrderNum(bean.getOrderNum());
            editBean.setDescription(bean.getDescription());
            editBean.setPhotos(bean.getPhotos());
            editBean.setImages(bean.getImages());
            editBean.setUrl(bean.getUrl());
            editBean.setCategory(bean.getCategory());
            editBean.setProductDetails(bean.getProductDetails());
            editBean.setCurrency(bean.getCurrency());
            editBean.setSailed(bean.getSailed());
            editBean.setLikeNum(bean.getLikeNum());
            editBean.setId(bean.getId());
            editBean.setProductType(bean.getProductType());
            editBean.setBrand(bean.getBrand());
            editBean.setAdd(bean.isAdd());
            topTitle.setText(bean.getProductName());
            name_content.setText(bean.getProductName());
            key_content.setText(bean.getKeyWords());
            des_content.setText(bean.getDescription());
            url_content.setText(bean.getUrl());
            productlist = bean.getProductDetails();
            // Builds one price/option row per product detail.
            for (int i = 0; i < productlist.size(); i++) {
                Map<String, Object> item = new HashMap<>();
                item.put("price", productlist.get(i).getPrice() + "");
                item.put("option", productlist.get(i).getSize_desc());
                contents.add(item);
            }
            // Splits the product's photos into already-online PhotoInfo entries and local
            // ImageItem entries.
            onlineImgList.clear();
            if (bean.getPhotos() != null) {
                onlineImgList.addAll(bean.getPhotos());
            }
            localImgList.clear();
            if (bean.getImages() != null) {
                localImgList.addAll(bean.getImages());
            }

            categoryPosition = bean.getCategory();
            if (categoryPosition != null) {
                String[] pos = categoryPosition.replace("q", "-").split("-");
                String name = "";
                // Any parse or index error leaves the label empty instead of stopping the screen,
                // for example when the string has only one part.
                try {
                    name = childs.get(Integer.parseInt(pos[0])).get(Integer.parseInt(pos[1]));
                } catch (Exception e) {
                }
                category_content.setText(name);
            }
        } else {
            // New product: a fresh bean, which editBean (also fresh) is compared against when
            // leaving.
            bean = new ProductInfoBean();

        }

        // The adapter holds selectImgList and onlineImgList themselves, so later changes show
        // after notifyDataSetChanged.
        photoAdapter = new PhotoGridViewAdapter(context, selectImgList, onlineImgList);
        int canAddCount = maxProductPhotos - onlineImgList.size();
        if (canAddCount < 0) {
            canAddCount = 0;
        }
        photoAdapter.setMaxCount(canAddCount);
        mGridView.setAdapter(photoAdapter);

        // Shows a price range only when at least one option exists; prices 8, 12.5 and 20 give a
        // minimum of 8 and a maximum of 20.
        if (productlist.size() != 0) {
            //有价格选项时才显示价格区间
            float[] numbers = new float[productlist.size()];
            for (int i = 0; i < productlist.size(); i++) {
                numbers[i] = productlist.get(i).getPrice();
            }
            float maxPrice = numbers[0];
            float minPrice = numbers[0];
            for (float number : numbers) {
                if (maxPrice < number) {
                    maxPrice = number;
                }
                if (minPrice > number) {
                    minPrice = number;
                }
            }

            // Both ends are converted with the product's currency through Tools.getPriceByUnit
            // before formatting with Tools.operFloat.
            minPrice = Tools.getPriceByUnit(minPrice, bean.getCurrency());
            maxPrice = Tools.getPriceByUnit(maxPrice, bean.getCurrency());
            String minPriceStr = minPrice + "";
            String maxPriceStr = maxPrice + "";
            minPriceStr = Tools.operFloat(minPriceStr, "0", 1);
            maxPriceStr = Tools.operFloat(maxPriceStr, "0", 1);

            // One option shows a single price, more than one shows "min - max" followed by the
            // unit.
            if (productlist.size() == 1) {
                price_option_content.setText(minPriceStr + " " + Tools.getShowUnit());
            }
            if (productlist.size() > 1) {
                price_option_content.setText(minPriceStr + " - " + maxPriceStr + " " + Tools.getShowUnit());
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        selectImgList.clear();
        // Opened-product images enter Bimp only once; localImgList is emptied right after, so
        // later resumes do not add them again.
        if (localImgList.size() != 0) {
            Bimp.tempSelectBitmap.addAll(localImgList);
            localImgList.clear();
        }
        selectImgList.addAll(Bimp.tempSelectBitmap);
        // editBean's images change only when something is selected, so an empty selection leaves
        // the copied images in place.
        if (selectImgList.size() > 0) {
            editBean.setImages(selectImgList);
        }
        // Recomputed because the viewer may have removed online photos since the last resume.
        int canAddCount = maxProductPhotos - onlineImgList.size();
        if (canAddCount < 0) {
            canAddCount = 0;
        }
        photoAdapter.setMaxCount(canAddCount);
        photoAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the finished activity stops receiving
        // events.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(MultiplePriceEvent event) {
        productlist = event.getMutiplePrice();
        if (productlist.size() != 0) {
            //有价格选项时才显示价格区间
            float[] numbers = new float[productlist.size()];
            for (int i = 0; i < productlist.size(); i++) {
                numbers[i] = productlist.get(i).getPrice();
            }
            float maxPrice = numbers[0];
            float minPrice = numbers[0];
            for (float number : numbers) {
                if (maxPrice < number) {
                    maxPrice = number;
                }
                if (minPrice > number) {
                    minPrice = number;
                }
            }
            // For prices 8 and 20 this gives "8.00" and "20.00", shown as "8.00-20.00" plus the
            // unit.
            String minPriceStr = String.format("%.2f", minPrice);
            String maxPriceStr = String.format("%.2f", maxPrice);
            if (productlist.size() == 1) {
                price_option_content.setText(minPriceStr + " " + Tools.getShowUnit());
            }
            if (productlist.size() > 1) {
                price_option_content.setText(minPriceStr + "-" + maxPriceStr + " " + Tools.getShowUnit());
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isNomodifyDialog();
        }
        return false;
    }


    /**
     * Wires every editable row, the Back and Done buttons, and the photo grid to this activity.
     */
    private void clickListener() {
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(com.synoria.worldlist.R.id.rl_des).setOnClickListener(this);
        findViewById(com.synoria.worldlist.R.id.rl_price_option).setOnClickListener(this);
        findViewById(R.id.send_btn).setOnClickListener(this);
        findViewById(com.synoria.worldlist.R.id.rl_category).setOnClickListener(this);
        findViewById(com.synoria.worldlist.R.id.rl_name).setOnClickListener(this);
        findViewById(com.synoria.worldlist.R.id.rl_keyword).setOnClickListener(this);
        findViewById(com.synoria.worldlist.R.id.rl_url).setOnClickListener(this);
        // Writes the free slot count into the static Bimp.CAN_ADD_MAX_COUNT, which the picker
        // reads, then decides which screen the tapped cell opens.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Guards against a null online list, treating it as zero photos.
                int onLineCount = (onlineImgList == null ? 0 : onlineImgList.size());
                int canAbleCount = maxProductPhotos - onLineCount;
                if (canAbleCount < 0) {
                    canAbleCount = 0;
                }
                Bimp.CAN_ADD_MAX_COUNT = canAbleCount;
                // With every slot filled, any tapped cell opens the viewer at that position.
                if (Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT) {
                    Intent intent = new Intent(context,
                            PoiPhotoImpreActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("onlinePhotos", (Serializable) onlineImgList);
                    startActivityForResult(intent, POIINFOPHOTO_CODE);
                } else if (position == photoAdapter.getCount() - 1) {
                    Intent intent = new Intent(context,
                            LocalImageListActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
                } else {
                    // Any other cell opens the viewer, which returns deleted online photos under
                    // POIINFOPHOTO_CODE.
                    Intent intent = new Intent(context,
                            PoiPhotoImpreActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("onlinePhotos", (Serializable) onlineImgList);
                    startActivityForResult(intent, POIINFOPHOTO_CODE);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.synoria.worldlist.R.id.rl_name) {
            intent = new Intent(context, ChangeSingleInfoActivity.class);
            intent.putExtra("title", getString(R.string.sEditProductName));
            String nameContent = name_content.getText().toString();
            intent.putExtra("content", nameContent);
            intent.putExtra("hint", getString(R.string.sEditProductName));
            intent.putExtra("minLines", 1);
            // Name and keywords allow 100 characters, URL and description 300.
            intent.putExtra("maxSize", 100);
            intent.putExtra("bSingleLine", false);
            startActivityForResult(intent, NAME_REQUEST_CODE);

        } else if (id == com.synoria.worldlist.R.id.rl_keyword) {
            intent = new Intent(context, ChangeSingleInfoActivity.class);
            intent.putExtra("title", getString(R.string.sKeyWords));
            String keyContent = key_content.getText().toString();
            intent.putExtra("content", keyContent);
            intent.putExtra("hint", getString(R.string.sKeyWordsTip));
            intent.putExtra("minLines", 1);
            intent.putExtra("maxSize", 100);
            intent.putExtra("bSingleLine", false);
            startActivityForResult(intent, KEY_REQUEST_CODE);

        } else if (id == com.synoria.worldlist.R.id.rl_url) {
            intent = new Intent(context, ChangeSingleInfoActivity.class);
            intent.putExtra("title", getString(R.string.sURL));
            String urlContent = url_content.getText().toString();
            intent.putExtra("content", urlContent);
            intent.putExtra("hint", getString(R.string.sURL));
            intent.putExtra("minLines", 1);
            intent.putExtra("maxSize", 300);
            intent.putExtra("bSingleLine", false);
            startActivityForResult(intent, URL_REQUEST_CODE);

        } else if (id == com.synoria.worldlist.R.id.rl_des) {
            intent = new Intent(context, ChangeSingleInfoActivity.class);
            intent.putExtra("title", getString(R.string.sDescription));
            String desContent = des_content.getText().toString();
            intent.putExtra("content", desContent);
            intent.putExtra("hint", getString(R.string.sDescription));
            intent.putExtra("minLines", 1);
            intent.putExtra("maxSize", 300);
            intent.putExtra("bSingleLine", false);
            startActivityForResult(intent, DES_REQUEST_CODE);

        } else if (id == com.synoria.worldlist.R.id.rl_price_option) {
            // More than one option opens the multi-price screen, otherwise the single price
            // screen; both get the current options and the bean's currency.
            if (productlist.size() > 1) {
                intent = new Intent(context, MultiplePriceActivity.class);
                intent.putExtra("productDetails", (Serializable) productlist);
                intent.putExtra("currency", bean.getCurrency());
            } else {
                intent = new Intent(context, PriceOptionActivity.class);
                intent.putExtra("productDetails", (Serializable) productlist);
                intent.putExtra("currency", bean.getCurrency());
            }
            startActivityForResult(intent, PRICEOPTION_REQUEST_CODE);

        } else if (id == com.synoria.worldlist.R.id.rl_category) {
            // The category screen gets the parsed groups and children and the current selection
            // string.
            intent = new Intent(context, CategoryActivity.class);
            intent.putExtra("group", (Serializable) groups);
            intent.putExtra("child", (Serializable) childs);
            intent.putExtra("position", categoryPosition);
            startActivityForResult(intent, CATEGORY_REQUEST_CODE);

        } else if (id == R.id.send_btn) {
            // Checks run in order photos, name, description, and only the first failure is shown;
            // keywords and URL may be empty.
            String name = name_content.getText().toString();
            String des = des_content.getText().toString();
            String key = key_content.getText().toString();
            String url = url_content.getText().toString();

            // Counts local selections and online photos together, so a product with only online
            // photos passes.
            int imgSize = selectImgList.size() + onlineImgList.size();


            if (imgSize == 0) {
                Tools.showToast(getString(R.string.sPleaseEnter, getString(R.string.sProductPhoto)));

            } else if (name.equals("")) {
                Tools.showToast(getString(R.string.sPleaseEnter, getString(R.string.sName)));
            } else if (des.equals("")) {
                Tools.showToast(getString(R.string.sPleaseEnter, getString(R.string.sDescription)));
            } else {
                if (bean == null) {
                    bean = new ProductInfoBean();
                }
                bean.setProductName(name);
                bean.setKeyWords(key);
                bean.setDescription(des);
                bean.setUrl(url);
                bean.setProductDetails(productlist);

                bean.setPhotos(onlineImgList);
                bean.setCategory(categoryPosition);
                // Provisional order number; the personal path replaces it with the count fetched
                // from the server.
                bean.setOrderNum(productNum + 1);

                // localImgList is emptied first, so after this line it holds exactly the
                // current selection.
                localImgList.clear();
                localImgList.addAll(selectImgList);
                bean.setImages(localImgList);
                // Personal products are published here; for any other type the bean is returned to
                // the caller, which stores it.
                if (type != null && type.equals("personal")) {
                    addPro(bean);
                } else {
                    // The extras go onto the intent field, which holds the launch intent or the
                    // Intent last built for an edit screen.
                    intent.putExtra("productInfoBean", bean);
                    intent.putExtra("position", position);
                    setResult(RESULT_OK, intent);
                    // The shared selection is cleared before finishing so it does not leak into
                    // the next screen.
                    selectBitmapClear();
                    Tools.hideKeyBoard(context);
                    ProductEditActivity.this.finish();
                }
            }
        } else if (id == R.id.btnBack) {
            isNomodifyDialog();
        }
    }

    /**
     * Edits are recorded only on editBean, so bean still holds the starting values here; when
     * equals reports them equal the screen closes at once, otherwise the user is asked first.
     */
    private void isNomodifyDialog() {
        if (bean.equals(editBean)) {
            selectBitmapClear();
            Tools.hideKeyBoard(context);
            finish();
        } else {
            new AlertDialog.Builder(context)
                    .setMessage(getString(R.string.sExitNoSaveTip))
                    .setPositiveButton(context.getString(R.string.sYes), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Yes discards the edits: clears the shared selection, hides the
                            // keyboard and finishes.
                            dialog.dismiss();
                            selectBitmapClear();
                            Tools.hideKeyBoard(context);
                            finish();
                        }
                    })
                    .setNegativeButton(context.getString(R.string.sNo), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // No only closes the dialog and keeps the screen open.
                            dialog.dismiss();
                        }
                    }).create().show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_CANCELED) {
            String content = "";
            switch (requestCode) {
                case NAME_REQUEST_CODE:
                    content = data.getStringExtra("content");
                    // The label changes only for non-empty text, but editBean is always set, so
                    // clearing the name keeps the old label while editBean holds "" and leaving
                    // will warn.
                    if (!TextUtils.isEmpty(content)) {
                        name_content.setText(content);
                    }
                    editBean.setProductName(content);
                    break;

                case KEY_REQUEST_CODE:
                    content = data.getStringExtra("content");
                    if (!TextUtils.isEmpty(content)) {
                        key_content.setText(content);
                    }
                    editBean.setKeyWords(content);
                    break;

                case DES_REQUEST_CODE:
                    content = data.getStringExtra("content");
                    if (!TextUtils.isEmpty(content)) {
                        des_content.setText(content);
                    }
                    editBean.setDescription(content);
                    break;
                case URL_REQUEST_CODE:
                    content = data.getStringExtra("content");
                    if (!TextUtils.isEmpty(content)) {
                        url_content.setText(content);
                    }
                    editBean.setUrl(content);
                    break;
                // The viewer returns the photos to delete under "data"; they are removed from
                // onlineImgList, and editBean's photos are reset whenever any data came back.
                case POIINFOPHOTO_CODE:
                    if (data != null) {
                        List<PhotoInfo> list = (List<PhotoInfo>) data.getSerializableExtra("data");
                        if (list != null && list.size() > 0) {
                            delImgList.clear();
                            delImgList.addAll(list);
                            onlineImgList.removeAll(delImgList);
                            photoAdapter.notifyDataSetChanged();
                        }
                        editBean.setPhotos(onlineImgList);
                    }

                    break;
                case PRICEOPTION_REQUEST_CODE:
                    // Replaces the options with the returned list; an empty list leaves the label
                    // and editBean untouched.
                    productlist = (List<ProductDetail>) data.getSerializableExtra("productDetails");
                    if (productlist.size() != 0) {
                        //有价格选项时才显示价格区间
                        float[] numbers = new float[productlist.size()];
                        for (int i = 0; i < productlist.size(); i++) {
                            numbers[i] = productlist.get(i).getPrice();
                        }
                        float maxPrice = numbers[0];
                        float minPrice = numbers[0];
                        for (float number : numbers) {
                            if (maxPrice < number) {
                                maxPrice = number;
                            }
                            if (minPrice > number) {
                                minPrice = number;
                            }
                        }

                        // Formatted with %.2f and then passed through Tools.operFloat; the
                        // single-price label has no space before the unit.
                        String minPriceStr = String.format("%.2f", minPrice);
                        String maxPriceStr = String.format("%.2f", maxPrice);

                        if (productlist.size() == 1) {
                            minPriceStr = minPriceStr + "";
                            minPriceStr = Tools.operFloat(minPriceStr, "0", 1);
                            price_option_content.setText(minPriceStr + Tools.getShowUnit());
                        }
                        if (productlist.size() > 1) {
                            maxPriceStr = maxPriceStr + "";
                            minPriceStr = minPriceStr + "";
                            maxPriceStr = Tools.operFloat(maxPriceStr, "0", 1);
                            minPriceStr = Tools.operFloat(minPriceStr, "0", 1);
                            price_option_content.setText(minPriceStr + "-" + maxPriceStr + " " + Tools.getShowUnit());
                        }
                        editBean.setProductDetails(productlist);

                    }
                    break;

                // The category screen returns the child name to display and the position string to
                // store.
                case CATEGORY_REQUEST_CODE:
                    content = data.getStringExtra("child");
                    category_content.setText(content);
                    categoryPosition = data.getStringExtra("position");
                    editBean.setCategory(categoryPosition);
                    break;
                case OWNER_CATEGORY_REQUEST_CODE:
                    // The content is read but no view or bean field is updated for this code.
                    content = data.getStringExtra("content");
                    break;
            }

        }
    }


    /**
     * Bimp's fields are static and shared with other screens, so every exit path resets the slot
     * limit to 4 and empties the selection.
     */
    public void selectBitmapClear() {
        // 清空已选中的图片
        Bimp.CAN_ADD_MAX_COUNT = 4;
        Bimp.tempSelectBitmap.clear();

    }

    // 获取商品品类
    private void getProductCategory() {
        // Groups in the asset text are separated by blank lines, with the group name on each
        // group's first line and its children on the following lines, with "•" removed;
        // "Food\n•Fruit\n•Bread\n\nDrinks\n•Tea" gives groups [Food, Drinks] and childs [[Fruit,
        // Bread], [Tea]].
        String content = ReadAssetUtils.readAssetFile(context);
        String[] group = content.split("\n\n");
        String[][] child = new String[group.length][];
        for (int i = 0; i < group.length; i++) {
            String[] str = group[i].split("\n");
            child[i] = new String[str.length];
            List<String> list = new ArrayList<>();
            for (int j = 0; j < str.length; j++) {
                child[i][j] = str[j].toString().replace("•", "");
                list.add(child[i][j].toString());
            }
            // Removes the group name so each child list holds only children and indexes from 0.
            list.remove(0);
            childs.add(list);
            groups.add(child[i][0].toString());
        }
    }

    // 获取用户已发布的商品列表
    public void getDIFM() {
        // Fetches the user's existing products; a rejected or failed request becomes a null
        // result, and a successful one is passed through CTopWnd.RevertJSONPhotoSequence before
        // the handler parses it.
        HttpServicesImp.getInstance().getOnlinePoiProducts(userId, 3,
                new HttpServicesImp.HttpRequestCallBack2() {

                    @Override
                    public void onSuccess(String result, boolean isSuccess) {
                        if (!isSuccess) {
                            result = null;
                        }
                        if (result != null) {
                            result = CTopWnd.RevertJSONPhotoSequence(result);
                        }
                        mHandler.sendMessage(mHandler.obtainMessage(GETDIFMINFO_CODE, result));
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        mHandler.sendMessage(mHandler.obtainMessage(GETDIFMINFO_CODE, null));
                    }
                });
    }

    // 发布商品：先获取已有商品确定序号，再上传图片和商品信息
    public void addPro(ProductInfoBean bean) {
        // Works on the field bean that onClick has just filled; the dialog stays up until the
        // handler dismisses it after the fetch, upload and post.
        DialogShowLogic.showDialog(context, getString(R.string.sLoading), true);
        getDIFM();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only the grid column count is adjusted here, using the same landscape and portrait rule
        // as initView.
        super.onConfigurationChanged(newConfig);
        if (Tools.isLandscape(this)) {
            mGridView.setNumColumns(7);
        } else {
            mGridView.setNumColumns(4);
        }
    }
}
