/*
 * Edits one offline point of interest, identified by a name and integer coordinates. It loads the
 * place's online data, either passed in the intent or fetched over HTTP, plus its product list
 * when products are shown, and lets the user change the profile text, phone, web address, email,
 * opening hours, two photo sets and the products through child activities. Submitting starts up to
 * eight independent requests at once; each reply is posted to mHandler on the main thread, sets
 * that request's done flag, and isSendSuccess finishes the activity only when all eight flags are
 * true. Loading works the same way, with two flags checked by isGetSuccess. The static Bimp
 * selection list and count limit are shared with the photo picker, so every entry point resets
 * them first, and onResume copies the selection into the photo set named by bPoiPhoto or
 * bInfoPhoto unless a non-photo result cleared flag2.
 */
package com.synoria.taxi.activitys;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.CTopWnd;
import com.synoria.buz.login.activitys.ChangeSingleInfoActivity;
import com.synoria.map.BaseActivity;
import com.synoria.map.HorairesActivity;
import com.synoria.map.adapters.PhotoGridViewAdapter;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.bean.OfflinePoiParamInfo;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.bean.PoiFlushBean;
import com.synoria.map.bean.PoiGenInfoBean;
import com.synoria.map.bean.PoiOnlineInfoBean;
import com.synoria.map.bean.ProfileBean;
import com.synoria.map.image.LocalImageListActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.POIOnlineDataLogic;
import com.synoria.taxi.adapters.PoiInfoPhotoAdapter;
import com.synoria.taxi.adapters.ProductAdapter;
import com.synoria.taxi.bean.ProductInfoBean;
import com.synoria.utils.Bimp;
import com.synoria.utils.DialogUtil;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SendPhotoUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SocketServiceImp;
import com.synoria.utils.ToJsonUtils;
import com.synoria.utils.Tools;
import com.synoria.views.CustomListView;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements RvOnItemClickListener only with an empty onItemClick. Taps on the two photo grids are
 * handled by the AdapterView listeners set in initData instead.
 */
public class OwnPlaceEditActivity extends BaseActivity implements View.OnClickListener, PoiInfoPhotoAdapter.RvOnItemClickListener{
    /**
     * Targets for the next picker result. onResume checks bInfoPhoto before bPoiPhoto, so each
     * entry point sets one and clears the other before opening a picker or editor.
     */
    private boolean bInfoPhoto,bPoiPhoto;
    private GridView poiGridView,infoGridView;
    /**
     * Local photos are files picked on the device but not yet uploaded. Online photos are already
     * on the server. Each PhotoGridViewAdapter is built over one local list and one online list,
     * so these lists are changed in place and the adapter is then notified.
     */
    private ArrayList<ImageItem> poiLocalPhotos;
    private ArrayList<ImageItem> infoLocalPhotos;
    private List<PhotoInfo> poiOnlinePhotos;
    private List<PhotoInfo> infoOnlinePhotos;
    private PhotoGridViewAdapter photoAdapter;
    private PhotoGridViewAdapter infoPhotoAdapter;
    private TextView infoTv,telTv,emailTv,webTv,submitTv,titleTv,horaireTv;
    /**
     * bEditPhoto makes getIntentData open the picker for POI photos as soon as the screen is
     * created.
     */
    private boolean bEditInfo,bEditPhoto;
    /**
     * Both start as the loaded profile summary. isSendSuccess puts a "summary" extra in the result
     * only when the two no longer match.
     */
    private String summary,modifySummary;
    private String poiName;
    private List<ProductInfoBean> products;
    private ProductAdapter productAdapter;
    private CustomListView productListView;
    private String staticPoiName;
    /**
     * poiId comes from the intent and is used for the POI photo preview and the flush bean.
     * inforId is the profile's id, and the info photo preview receives it under the "poiId" key.
     */
    private long poiId;
    private long inforId;
    /**
     * With staticPoiName, these integer coordinates identify the place in every load and submit
     * request; both default to 0 when the intent lacks them.
     */
    private int staticLng,staticLat;
    /**
     * Done flags for the submit requests. A flag becomes true when its request has nothing to send
     * or its reply is a success, and isSendSuccess needs all eight.
     */
    private boolean bAddPOIPhotos = false,bUpdatePOIInfor=false,bUpdatePOIGenInfor=false;
    private boolean bDeletePOIInforPhotos=false,bDeletePOIPhotos=false;
    private boolean bAddProducts=false,bUpdateProducts=false,bDeleteProduct=false;
    /**
     * Product changes waiting for the next submit. The long-press delete and the edit result move
     * beans between these lists so that one product is not queued both for adding and for
     * updating.
     */
    private List<ProductInfoBean> updateProducts,addProducts,delProducts;
    /**
     * delList1 collects online POI photos the user removed in the preview, and delList2 collects
     * removed online info photos. Each list is sent whole by its delete request on submit.
     */
    private List<PhotoInfo> delList1 =new ArrayList<>(),delList2=new ArrayList<>();
    /**
     * Message codes read by mHandler. The 3xx values below serve both as startActivityForResult
     * request codes and as handler message codes for the delete, product and product-list replies.
     */
    public final int ADDPOIPHOTOS_CODE = 201;
    public final int UPDATEPOIINFO_CODE = 202;
    public final int UPDATEPOIGENINFOR_CODE = 203;
    public final int GETPOIINFO_CODE = 205;
    private int TEL_CODE = 301,WEB_CODE = 302,EMAIL_CODE = 303,INFO_CODE = 304,POIPHOTO_CODE = 305,POIINFOPHOTO_CODE = 306;
    private final int DELPOIINFOPHOTOS_CODE = 307,DELPOIPHOTOS_CODE = 308,ADDPRO_CODE = 309,GETDIFMINFO_CODE = 310;
    private final int UPDATEPRO_CODE = 311,DELPRO_CODE = 312,LIST_CODE = 313,HORAIRE_CODE = 315,CATEGORY_CODE = 316;
    private final int SELECTPHOTO_CODE = 314;
    private DialogUtil delDialog;
    private PhotoInfo firstPhotos;
    /**
     * Zero at the start of each send(). The first failing reply shows the failure toast and sets
     * it to 1, so replies that fail later in the same round stay silent.
     */
    private int failFlag = 0;
    /**
     * Makes sure the "no authority" tip is shown only once.
     */
    private boolean isShowNoRightTip = false;
    /**
     * openTimeJson keeps the opening hours as loaded, and json holds the current value returned by
     * HorairesActivity. A mismatch between the two counts as a change of hours. The handler's
     * local json variable shadows this field inside handleMessage.
     */
    private String json,openTimeJson;
    /**
     * Baselines from the loaded data. The isXxxModify checks and updatePoiGeneInfo compare the
     * screen's current values against them, and null means nothing was loaded for that part.
     */
    private ProfileBean poiInfoBean;
    private PoiGenInfoBean poiGenInforBean;
    /**
     * Defaults to true. When false, the product row is hidden, the product load is skipped and
     * marked done, and a successful submit also posts a PoiFlushBean to POIOnlineDataLogic.
     */
    private boolean bShowProduct;
    /**
     * The profile detail text. It is shown in infoTv, passed to the info editor and sent by
     * updatePoiInfo.
     */
    private String content;
    private PoiOnlineInfoBean poiOnlineInfoBean;
    /**
     * Passed to the product editor as "ownplace_category" when a new product is created.
     */
    private List<String> categorys;
    /**
     * Built with the no-argument constructor while the activity is constructed on the main thread,
     * so it is bound to the main looper. Network callbacks and the loader thread only post
     * messages here, and all list and view updates therefore run on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // For submit and product replies, obj is the server's reply string, or null when the
            // request failed. GETPOIINFO_CODE is sent as an empty message, so obj is null for it.
            String json = (String) msg.obj;
            switch (msg.what) {
                case GETPOIINFO_CODE:
                    // poiOnlineInfoBean has already been assigned by the loader thread before it
                    // posted this message.
                    loadInfo();
                    break;
                // Each submit reply follows the same pattern: a null reply is a failure, code 1
                // marks the request done and finishes the screen if every request is done, code 22
                // shows the no-authority toast, and any other code is a failure.
                case ADDPOIPHOTOS_CODE:
                    if (json == null) {
                        if (firstPhotos != null) {
                            firstPhotos = null;
                        }

                        // Dismisses the dialog and shows the toast only for the first failure of
                        // this round.
                        if (failFlag == 0) {
                            DialogShowLogic.dimissDialog();
                            Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sSendFail), Toast.LENGTH_SHORT).show();
                        }
                        failFlag = 1;
                    } else {
                        JSONObject jsonO = null;
                        int result=0;
                        try {
                            jsonO = new JSONObject(json);
                            result = jsonO.getInt("code");
                            // Code 22 leaves bAddPOIPhotos false, so this round cannot finish.
                            // failFlag is not set, so a later failing reply can still show its own
                            // toast.
                            if (result == 22) {
                                DialogShowLogic.dimissDialog();
                                if (firstPhotos != null) {
                                    firstPhotos = null;
                                }
                                if (!isShowNoRightTip) {
                                    Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sNoAuthorityToModifyInfo), Toast.LENGTH_SHORT).show();
                                    isShowNoRightTip = true;
                                }

                            } else if (result == 1) {
                                // Marks this request done first, so the isSendSuccess check below
                                // includes it.
                                bAddPOIPhotos = true;
                                if (isSendSuccess()) {
                                    Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sSendSuccess), Toast.LENGTH_SHORT).show();
                                    DialogShowLogic.dimissDialog();
                                    finish();
                                }
                            } else {
                                if (firstPhotos != null) {
                                    firstPhotos = null;
                                }
                                if (failFlag == 0) {
                                    DialogShowLogic.dimissDialog();
                                    Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sSendFail), Toast.LENGTH_SHORT).show();
                                }
                                failFlag = 1;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (failFlag == 0) {
                                DialogShowLogic.dimissDialog();
                                Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sSendFail), Toast.LENGTH_SHORT).show();
                            }
                            failFlag = 1;
                        }
                    }
                    break;
                case UPDATEPOIINFO_CODE:

                    if (json == null) {
                        if (failFlag == 0) {
                            Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sSendFail), Toast.LENGTH_SHORT).show();
                            DialogShowLogic.dimissDialog();
                        }
                        failFlag = 1;
                    } else {
                        JSONObject jsonO = null;
                        int result=0;
                        try {
                            jsonO = new JSONObject(json);
                            // A parse failure here only prints the trace and leaves result at 0,
                            // which falls to the generic failure branch below.
                            result = jsonO.getInt("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (result == 22) {
                            DialogShowLogic.dimissDialog();
                            if (firstPhotos != null) {
                                firstPhotos = null;
                            }
                            if (!isShowNoRightTip) {
                                Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sNoAuthorityToModifyInfo), Toast.LENGTH_SHORT).show();
                                isShowNoRightTip = true;
                            }

                        } else if (result == 1) {
                            // Once this flag is true, updatePoiInfo skips the request on a later
                            // submit, so a retry after a partial failure does not send the info
                            // again.
                            bUpdatePOIInfor = true;
                            if (isSendSuccess()) {
                                Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sSendSuccess), Toast.LENGTH_SHORT).show();
                                DialogShowLogic.dimissDialog();
                                finish();
                            }
                        } else {
                            if (failFlag == 0) {
                                Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sSendFail), Toast.LENGTH_SHORT).show();
                                DialogShowLogic.dimissDialog();
                            }
                            failFlag = 1;
                        }

                    }
                    break;
                case UPDATEPOIGENINFOR_CODE:
                    if (json == null) {
                        if (failFlag == 0) {
                            Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sSendFail), Toast.LENGTH_SHORT).show();
                            DialogShowLogic.dimissDialog();
                        }
                        failFlag = 1;
                    } else {
                        JSONObject jsonO = null;
                        int result=0;
                        try {
                            jsonO = new JSONObject(json);

                            // As in the previous case, malformed JSON leaves result at 0 and is
                            // treated as a failure.
                            result = jsonO.getInt("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (result == 22) {
                            DialogShowLogic.dimissDialog();
                            if (firstPhotos != null) {
                                firstPhotos = null;
                            }
                            if (!isShowNoRightTip) {
                                Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sNoAuthorityToModifyInfo), Toast.LENGTH_SHORT).show();
                                isShowNoRightTip = true;
                            }

                        } else if (result == 1) {
                            // Once true, updatePoiGeneInfo sends nothing on a retry.
                            bUpdatePOIGenInfor = true;
                            if (isSendSuccess()) {
                                Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sSendSuccess), Toast.LENGTH_SHORT).show();
                                DialogShowLogic.dimissDialog();
                                finish();
                            }
                        } else {
                            if (failFlag == 0) {
                                Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sSendFail), Toast.LENGTH_SHORT).show();
                                DialogShowLogic.dimissDialog();
                            }
                            failFlag = 1;
                        }
                    }
                    break;
                case DELPOIPHOTOS_CODE:
                    if (json == null) {
                        if (failFlag == 0) {
                            DialogShowLogic.dimissDialog();
                            Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sSendFail), Toast.LENGTH_SHORT).show();
                        }
                        failFlag = 1;
                    } else {
                        JSONObject jsonO = null;
                        int result=0;
                        try {
                            jsonO = new JSONObject(json);
                            result = jsonO.getInt("code");
                            if (result == 1) {
                                // deletePOIPhotos checks only whether delList1 is empty, not this
                                // flag, so a later submit sends the same deletions again.
                                bDeletePOIPhotos = true;
                                if (isSendSuccess()) {
                                    Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sSendSuccess), Toast.LENGTH_SHORT).show();
                                    DialogShowLogic.dimissDialog();
                                    finish();
                                }
                            } else if (result == 22) {
                                DialogShowLogic.dimissDialog();
                                if (!isShowNoRightTip) {
                                    Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sNoAuthorityToModifyInfo), Toast.LENGTH_SHORT).show();
                                    isShowNoRightTip = true;
                                }

                            } else {
                                // failFlag is set inside the guard here. The outcome is the same
                                // as in the other cases: one toast per round.
                                if (failFlag == 0) {
                                    DialogShowLogic.dimissDialog();
                                    Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sSendFail), Toast.LENGTH_SHORT).show();
                                    failFlag = 1;
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (failFlag == 0) {
                                DialogShowLogic.dimissDialog();
                                Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sSendFail), Toast.LENGTH_SHORT).show();
                            }
                            failFlag = 1;
                        }
                    }
                    break;
                case DELPOIINFOPHOTOS_CODE:
                    if (json == null) {
                        if (failFlag == 0) {
                            DialogShowLogic.dimissDialog();
                            Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sSendFail), Toast.LENGTH_SHORT).show();
                        }
                        failFlag = 1;
                    } else {
                        JSONObject jsonO = null;
                        int result = 0;
                        try {
                            jsonO = new JSONObject(json);
                            result = jsonO.getInt("code");
                            if (result == 1) {
                                // Marks the info-photo deletion done. The flag is checked together
                                // with the other seven in isSendSuccess.
                                bDeletePOIInforPhotos = true;
                                if (isSendSuccess()) {
                                    Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sSendSuccess), Toast.LENGTH_SHORT).show();
                                    DialogShowLogic.dimissDialog();
                                    finish();
                                }

                            } else if (result == 22) {
                                DialogShowLogic.dimissDialog();
                                if (!isShowNoRightTip) {
                                    Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sNoAuthorityToModifyInfo), Toast.LENGTH_SHORT).show();
                                    isShowNoRightTip = true;
                                }

                            } else {
                                if (failFlag == 0) {
                                    DialogShowLogic.dimissDialog();
                                    Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sSendFail), Toast.LENGTH_SHORT).show();
                                    failFlag = 1;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (failFlag == 0) {
                                DialogShowLogic.dimissDialog();
                                Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sSendFail), Toast.LENGTH_SHORT).show();
                            }
                            failFlag = 1;
                        }
                    }
                    break;
                // Product load reply. Products are appended to the list the adapter already shows,
                // and the screen stays behind the loading dialog until the POI info has also
                // arrived.
                case GETDIFMINFO_CODE:
                    if (json != null) {
                        // The parsed list is kept in the productList field, which is declared
                        // further down.
                        productList = ToJsonUtils.parseProductInfo(json);
                        if (productList != null) {
                            // Drops null entries so the adapter and the comparator never see a
                            // null product.
                            productList.removeAll(Collections.singleton(null));
                            products.addAll(productList);
                            // A new ProductInfoBean serves only as the Comparator for the sort, so
                            // ProductInfoBean itself defines the product order.
                            ProductInfoBean productInfoBean =
                                    new ProductInfoBean();
                            Collections.sort(products, productInfoBean);
                            productAdapter.notifyDataSetChanged();
                        }
                        // Set whenever a reply arrived, even if parsing returned null, so an empty
                        // or unparsable reply still counts as loaded.
                        bGetDIFMInfor = true;
                        if (isGetSuccess()) {
                            DialogShowLogic.dimissDialog();
                        }
                    } else {
                        // A failed product load only removes the dialog. bGetDIFMInfor stays
                        // false, which is harmless here because nothing else waits on it.
                        DialogShowLogic.dimissDialog();
                    }
                    break;
                case ADDPRO_CODE: {
                    // SocketServiceImp.addOfflinePoiProducts answers "  " when every product was
                    // added and null when any failed, so the reply carries no code to read.
                    if (json != null) {
                        // Any non-null reply counts as success. The add flag is then combined with
                        // the other seven.
                        bAddProducts = true;
                        if (isSendSuccess()) {
                            Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sSendSuccess), Toast.LENGTH_SHORT).show();
                            DialogShowLogic.dimissDialog();
                            finish();
                        }
                    } else {
                        // A null reply leaves bAddProducts false, so the round cannot finish and
                        // the toast appears once.
                        if (failFlag == 0) {
                            DialogShowLogic.dimissDialog();
                            Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sSendFail), Toast.LENGTH_SHORT).show();
                            failFlag = 1;
                        }
                    }

                }
                break;
                case UPDATEPRO_CODE:
                    if (json == null) {
                        if (failFlag == 0) {
                            DialogShowLogic.dimissDialog();
                            Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sSendFail), Toast.LENGTH_SHORT).show();
                            failFlag = 1;
                        }
                    } else {
                        // SocketServiceImp.updateOfflinePoiProducts answers "  " when every
                        // product was updated and null when any failed.
                        bUpdateProducts = true;
                        if (isSendSuccess()) {
                            Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sSendSuccess), Toast.LENGTH_SHORT).show();
                            DialogShowLogic.dimissDialog();
                            finish();
                        }
                    }
                    break;
                case DELPRO_CODE:
                    // SocketServiceImp.delOfflinePoiProducts answers "  " when every product was
                    // deleted and null when any failed.
                    if (json != null) {
                        // As with adding, any non-null reply marks the deletion done.
                        bDeleteProduct = true;
                        if (isSendSuccess()) {
                            Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sSendSuccess), Toast.LENGTH_SHORT).show();
                            DialogShowLogic.dimissDialog();
                            finish();
                        }
                    } else {
                        if (failFlag == 0) {
                            DialogShowLogic.dimissDialog();
                            Toast.makeText(OwnPlaceEditActivity.this, getString(R.string.sSendFail), Toast.LENGTH_SHORT).show();
                            failFlag = 1;
                        }
                    }
                    break;

                default:
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getIntentData must run first because initView reads bShowProduct and poiName. initView
        // must run before initData, which attaches adapters and listeners to the views it finds.
        super.onCreate(savedInstanceState);
        setContentView(com.synoria.worldlist.R.layout.activity_ownplace_edit);
        getIntentData();
        initView();
        initData();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // Missing extras fall back to 0, false or null. bShowProduct is the exception and defaults
        // to true.
        poiId = intent.getLongExtra("poiId", 0);
        bEditInfo = intent.getBooleanExtra("bEditInfo", false);
        bEditPhoto = intent.getBooleanExtra("bEditPhoto", false);
        staticPoiName = intent.getStringExtra("staticPoiName");
        staticLng = intent.getIntExtra("staticLng", 0);
        staticLat = intent.getIntExtra("staticLat", 0);
        poiName = intent.getStringExtra("poiName");
        bShowProduct=intent.getBooleanExtra("bShowProduct", true);
        // When this extra is present, the online data is used as given and no fetch is made.
        poiOnlineInfoBean = (PoiOnlineInfoBean) intent.getSerializableExtra("poiOnlineInfo");
        // The loading dialog is shown before any data is requested. It is dismissed once both
        // loads are done, when POI data is missing, or on failure.
        DialogShowLogic.showDialog(this, getString(R.string.sLoading), false);
        // Back on the loading dialog dismisses it and leaves the screen. Returning false lets the
        // dialog's own key handling continue.
        DialogShowLogic.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    finish();
                }
                return false;
            }
        });
        // Opens the picker straight away for POI photos, with 10 slots and an empty selection.
        // bPoiPhoto makes onResume copy the picks into poiLocalPhotos when the user returns.
        if (bEditPhoto) {
            bPoiPhoto = true;
            Bimp.CAN_ADD_MAX_COUNT = 10;
            Bimp.tempSelectBitmap.clear();
            startActivityForResult(new Intent(this, LocalImageListActivity.class), SELECTPHOTO_CODE);
            overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
        }
    }


    private void initData() {
        // Resets a static Bimp flag before the picker can be opened from this screen.
        Bimp.isNewImageTextView = false;
        poiLocalPhotos = new ArrayList<>();
        infoLocalPhotos = new ArrayList<>();
        poiOnlinePhotos = new ArrayList<PhotoInfo>();
        infoOnlinePhotos = new ArrayList<PhotoInfo>();

        // Both adapters start with a limit of 10. loadInfo and onResume lower each limit by the
        // number of online photos.
        photoAdapter = new PhotoGridViewAdapter(this, poiLocalPhotos , poiOnlinePhotos ) ;
        photoAdapter.setMaxCount(10);
        infoPhotoAdapter = new PhotoGridViewAdapter(this, infoLocalPhotos , infoOnlinePhotos ) ;
        infoPhotoAdapter.setMaxCount(10);

        poiGridView.setAdapter(photoAdapter);
        infoGridView.setAdapter(infoPhotoAdapter);

        poiGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bPoiPhoto=true;
                bInfoPhoto=false;
                // Free slots are 10 minus the online photos, floored at 0. For example, 7 online
                // photos leave 3 slots, and 12 online photos give 0.
                Bimp.CAN_ADD_MAX_COUNT = 10 - poiOnlinePhotos.size()>=0?10 - poiOnlinePhotos.size():0;
                Bimp.tempSelectBitmap.clear();
                // Seeds the shared selection with the photos already picked, so the picker starts
                // from them rather than from an empty list.
                Bimp.tempSelectBitmap.addAll(poiLocalPhotos);
                // When the picks already fill every free slot, each cell is a photo and any tap
                // opens the preview. Otherwise the last cell opens the picker and the other cells
                // open the preview.
                if (Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT) {
                    Intent intentPreview = new Intent(OwnPlaceEditActivity.this,PoiPhotoImpreActivity.class);
                    intentPreview.putExtra("poiId", poiId);
                    intentPreview.putExtra("position", position);
                    // The preview gets the online photos. Those the user deletes come back under
                    // "data" and are handled for POIPHOTO_CODE in onActivityResult.
                    intentPreview.putExtra("onlinePhotos", (Serializable) poiOnlinePhotos);
                    intentPreview.putExtra("title", poiName);
                    startActivityForResult(intentPreview, POIPHOTO_CODE);
                }else if(position==photoAdapter.getCount()-1)
                {
                    Intent intent = new Intent(OwnPlaceEditActivity.this,LocalImageListActivity.class);
                    startActivityForResult(intent, SELECTPHOTO_CODE);
                    overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
                }else {
                    Intent intentPreview = new Intent(OwnPlaceEditActivity.this,PoiPhotoImpreActivity.class);
                    intentPreview.putExtra("poiId", poiId);
                    intentPreview.putExtra("position", position);
                    intentPreview.putExtra("onlinePhotos", (Serializable) poiOnlinePhotos);
                    intentPreview.putExtra("title", poiName);
                    startActivityForResult(intentPreview, POIPHOTO_CODE);
                }
            }
        });
        infoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same limit as for the POI grid, but computed from the online info photos. For
                // example, 4 online info photos leave 6 slots.
                int maxCount=10 - infoOnlinePhotos.size()<0?0:10 - infoOnlinePhotos.size();
                bPoiPhoto=false;
                bInfoPhoto=true;
                Bimp.CAN_ADD_MAX_COUNT =maxCount;
                Bimp.tempSelectBitmap.clear();
                Bimp.tempSelectBitmap.addAll(infoLocalPhotos);
                if (Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT) {
                    Intent intentPreview = new Intent(OwnPlaceEditActivity.this,PoiPhotoImpreActivity.class);
                    // The info preview receives inforId under the "poiId" key, unlike the POI
                    // grid, which sends poiId.
                    intentPreview.putExtra("poiId", inforId);
                    intentPreview.putExtra("position", position);
                    intentPreview.putExtra("onlinePhotos", (Serializable) infoOnlinePhotos);
                    intentPreview.putExtra("title", poiName);
                    startActivityForResult(intentPreview, POIINFOPHOTO_CODE);
                }else if(position==infoPhotoAdapter.getCount()-1)
                {
                    Intent intent = new Intent(OwnPlaceEditActivity.this,LocalImageListActivity.class);
                    startActivityForResult(intent, SELECTPHOTO_CODE);
                    overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
                }else {
                    Intent intentPreview = new Intent(OwnPlaceEditActivity.this,PoiPhotoImpreActivity.class);
                    intentPreview.putExtra("poiId", inforId);
                    intentPreview.putExtra("position", position);
                    intentPreview.putExtra("onlinePhotos", (Serializable) infoOnlinePhotos);
                    intentPreview.putExtra("title", poiName);
                    startActivityForResult(intentPreview, POIINFOPHOTO_CODE);
                }
            }
        });

        // The product lists and the adapter are created here, so no product result can be handled
        // before initData has run.
        updateProducts = new ArrayList<ProductInfoBean>();
        addProducts = new ArrayList<ProductInfoBean>();
        products = new ArrayList<ProductInfoBean>();
        delProducts = new ArrayList<ProductInfoBean>();
        categorys = new ArrayList<String>();
        productAdapter = new ProductAdapter(OwnPlaceEditActivity.this, products);
        productListView.setAdapter(productAdapter);
        // Loading starts only after the adapters exist, because the replies fill lists that are
        // bound to them.
        getInformation();
    }

    private void initView() {
        infoTv = (TextView) findViewById(com.synoria.worldlist.R.id.textview_info_content);
        telTv = (TextView) findViewById(com.synoria.worldlist.R.id.textview_tel_info);
        emailTv = (TextView) findViewById(com.synoria.worldlist.R.id.textview_email_info);
        webTv = (TextView) findViewById(com.synoria.worldlist.R.id.textview_web_info);
        productListView = (CustomListView) findViewById(com.synoria.worldlist.R.id.pro_lv);

        findViewById(com.synoria.worldlist.R.id.layout_info).setOnClickListener(this);
        findViewById(com.synoria.worldlist.R.id.layout_tel).setOnClickListener(this);
        findViewById(com.synoria.worldlist.R.id.layout_web).setOnClickListener(this);
        findViewById(com.synoria.worldlist.R.id.layout_email).setOnClickListener(this);

        View layoutProduct=findViewById(com.synoria.worldlist.R.id.layout_product);
        // When products are hidden, the row gets no click listener, so the product editor cannot
        // be opened from it.
        if(!bShowProduct)
        {
            layoutProduct.setVisibility(View.GONE);
        }else
        {
            layoutProduct.setOnClickListener(this);
        }

        findViewById(R.id.btnBack).setOnClickListener(this);
        titleTv=  (TextView) findViewById(R.id.top_bar_title);

        poiGridView = (GridView) findViewById(com.synoria.worldlist.R.id.recyclerview_top);
        infoGridView = (GridView) findViewById(com.synoria.worldlist.R.id.recyclerview_bottom);
        // 7 columns in landscape and 4 in portrait. onConfigurationChanged applies the same rule
        // again after rotation.
        if(Tools.isLandscape(OwnPlaceEditActivity.this))
        {
            poiGridView.setNumColumns(7);
            infoGridView.setNumColumns(7);
        }else
        {
            poiGridView.setNumColumns(4);
            infoGridView.setNumColumns(4);
        }
        // The opening hours row is made visible and clickable whatever the layout's default is.
        View view=findViewById(com.synoria.worldlist.R.id.layout_horaire);
        view.setOnClickListener(this);
        view.setVisibility(View.VISIBLE);

        horaireTv=(TextView) findViewById(com.synoria.worldlist.R.id.textview_horaire_info);
        // The title stays at the layout's text when no name was passed.
        if(poiName!=null)
        {
            titleTv.setText(poiName);
        }

        submitTv = (TextView) findViewById(R.id.send_btn);
        submitTv.setVisibility(View.VISIBLE);
        submitTv.setText(R.string.sSubmit);
        submitTv.setOnClickListener(this);
        /*
         * Tap on a product opens it for editing
         */
        productListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(OwnPlaceEditActivity.this,ProductEditActivity2.class);
                intent.putExtra("productinfobean", (Serializable) products.get(position));
                intent.putExtra("position", position);
                startActivityForResult(intent, LIST_CODE);
            }
        });
        /**
         * Long press on a product offers to delete it
         */
        productListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The first id is the delete button and the second is cancel. onClickBack receives
                // one of them.
                int[] widgetId =
                        { com.synoria.worldlist.R.id.del_view, R.id.cancel_view };
                delDialog = new DialogUtil(OwnPlaceEditActivity.this,
                        com.synoria.worldlist.R.layout.perpage_delprodialog, widgetId, Gravity.BOTTOM, 0, 0, 0,0);
                delDialog.setTitle(getString(R.string.sDelete));
                delDialog.showDialog(new DialogUtil.DialogCallback() {

                    @Override
                    public void onClickBack(int viewId) {
                        if (viewId == com.synoria.worldlist.R.id.del_view) {
                            // Removes the row and queues the product for deletion. It also drops
                            // the product from the pending add and update lists, matched with
                            // equals, so it is not sent in two directions.
                            ProductInfoBean productInfo=products.remove(position);
                            delProducts.add(productInfo);
                            if(addProducts.contains(productInfo))
                            {
                                addProducts.remove(productInfo);
                            }
                            if(updateProducts.contains(productInfo))
                            {
                                updateProducts.remove(productInfo);
                            }
                            productAdapter.notifyDataSetChanged();
                            delDialog.dismiss();
                        } else if (viewId == R.id.cancel_view) {
                            delDialog.dismiss();
                        }
                    }
                });

                // Returning true consumes the long press, so a normal click does not follow the
                // delete dialog.
                return true;
            }
        });



    }
    // 1: onResume takes the selected local photos from Bimp; 0: skip once
    private int flag2 = 1;
    @Override
    protected void onResume() {
        super.onResume();
        if(flag2 == 1)
        {
            // bInfoPhoto wins when both flags are set. With neither set, for example after opening
            // the product editor, no photo set is touched.
            if(bInfoPhoto)
            {
                infoLocalPhotos.clear();
                infoLocalPhotos.addAll(Bimp.tempSelectBitmap);
                int maxCount=10 - infoOnlinePhotos.size()>=0?10 - infoOnlinePhotos.size():0;
                infoPhotoAdapter.setMaxCount(maxCount);
                infoPhotoAdapter.notifyDataSetChanged();
            }else if(bPoiPhoto)
            {
                poiLocalPhotos.clear();
                poiLocalPhotos.addAll(Bimp.tempSelectBitmap);
                int maxCount= 10 - poiOnlinePhotos.size()>=0?10 - poiOnlinePhotos.size():0;
                photoAdapter.setMaxCount(maxCount);
                photoAdapter.notifyDataSetChanged();
            }
        }
        // Restores the default, so a 0 set by a result skips only the resume that immediately
        // follows it.
        flag2 = 1;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        int id = v.getId();
        if (id == com.synoria.worldlist.R.id.layout_info) {
            // Sets the picker state for info photos before opening the info editor. On RESULT_OK,
            // flag2 is 1, so onResume copies the selection into infoLocalPhotos.
            Bimp.CAN_ADD_MAX_COUNT = 10 - infoOnlinePhotos.size()<0?0:10 - infoOnlinePhotos.size();
            bInfoPhoto = true;
            bPoiPhoto=false;
            Bimp.tempSelectBitmap.clear();
            Bimp.tempSelectBitmap.addAll(infoLocalPhotos);
            intent = new Intent(OwnPlaceEditActivity.this, BoobuzInfoActivity.class);
            intent.putExtra("poiName", poiName);
            // infoTv shows content, so the "brief" extra carries the same text that "detail"
            // carries when content is non-empty.
            intent.putExtra("brief", infoTv.getText());
            // No "detail" extra is sent when content is null or empty.
            if(!TextUtils.isEmpty(content))
            {
                intent.putExtra("detail", content);
            }
            intent.putExtra("onlinePhotos", (Serializable) infoOnlinePhotos);

            startActivityForResult(intent, INFO_CODE);
        } else if (id == com.synoria.worldlist.R.id.layout_tel) {

            // Phone field: phone keyboard and at most 30 characters. The edited text comes back as
            // "content" under TEL_CODE.
            intent = new Intent(OwnPlaceEditActivity.this, ChangeSingleInfoActivity.class);
            intent.putExtra("hint", getString(R.string.sTel));
            intent.putExtra("title", getString(R.string.sTel));
            intent.putExtra("content", telTv.getText().toString());
            intent.putExtra("inputType", InputType.TYPE_CLASS_PHONE);
            intent.putExtra("maxSize", 30);
            startActivityForResult(intent, TEL_CODE);
        } else if (id == com.synoria.worldlist.R.id.layout_web) {
            intent = new Intent(OwnPlaceEditActivity.this, ChangeSingleInfoActivity.class);
            intent.putExtra("hint", getString(R.string.sWeb));
            intent.putExtra("title", getString(R.string.sWeb));
            intent.putExtra("content", webTv.getText().toString());
            // Web field: multi-line input with up to 500 characters.
            intent.putExtra("inputType", InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);

            intent.putExtra("bSingleLine", false);
            intent.putExtra("maxSize", 500);

            startActivityForResult(intent, WEB_CODE);
        } else if (id == com.synoria.worldlist.R.id.layout_email) {
            intent = new Intent(OwnPlaceEditActivity.this, ChangeSingleInfoActivity.class);
            intent.putExtra("hint", getString(R.string.sEmail));
            intent.putExtra("title", getString(R.string.sEmail));
            intent.putExtra("content", emailTv.getText().toString());
            intent.putExtra("inputType", InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
            // Email field: up to 100 characters.
            intent.putExtra("maxSize", 100);
            startActivityForResult(intent, EMAIL_CODE);
        } else if (id == com.synoria.worldlist.R.id.layout_product) {
            // Clears both photo targets so the product editor's picks never replace a photo set in
            // onResume. The product editor gets 5 picker slots and request code 19.
            bPoiPhoto = false;
            bInfoPhoto = false;
            Bimp.CAN_ADD_MAX_COUNT = 5;
            Bimp.tempSelectBitmap.clear();
            intent = new Intent(this,ProductEditActivity2.class);
            intent.putExtra("ownplace_category", (Serializable) categorys);
            startActivityForResult(intent, 19);
        } else if (id == R.id.send_btn) {
            // send() runs only when Tools.sendRule reports in its callback that sending is
            // allowed.
            Tools.sendRule(this, true, true,false, new SendPhotoUtils.RuleCallBack() {
                @Override
                public void callback(boolean isAllowed) {
                    if (isAllowed) {
                        send();
                    }
                }
            });
        } else if (id == R.id.btnBack) {
            // The top-bar back button takes the same path as the hardware back key.
            showAlert();
        } else if (id == com.synoria.worldlist.R.id.layout_horaire) {
            intent = new Intent(OwnPlaceEditActivity.this, HorairesActivity.class);
            // The editor receives openTimeJson, the hours as loaded. Its result replaces json in
            // onActivityResult.
            intent.putExtra("json", openTimeJson);
            startActivityForResult(intent, HORAIRE_CODE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Gives the shared picker state its default limit of 4 and an empty selection again. Then
        // it deletes the picked local files of both sets.
        Bimp.CAN_ADD_MAX_COUNT = 4;
        Bimp.tempSelectBitmap.clear();
        Bimp.delSelectFile(poiLocalPhotos);
        Bimp.delSelectFile(infoLocalPhotos);
    }

    /**
     * Submits all changes
     */
    public void send() {
        // Without a network connection nothing is sent and no flag changes.
        if (!Tools.isNetworkConnected()) {
            Toast.makeText(this, getString(R.string.sGPRSNetException), Toast.LENGTH_SHORT).show();
            return;
        }
        DialogShowLogic.showDialog(OwnPlaceEditActivity.this, getString(R.string.sLoading), true);
        // A new round starts with no failure shown yet. Done flags from an earlier round stay as
        // they were, so requests that already succeeded are not repeated where their methods check
        // the flag.
        failFlag = 0;
        // Every request starts here without waiting for the others. A method with nothing to send
        // sets its flag at once, and replies come back later through mHandler in any order.
        addPoiPhotos();
        updatePoiInfo();
        updatePoiGeneInfo();
        deletePOIPhotos();
        delPoiInfoPhotos();
        deleteProList(delProducts);
        addProList(addProducts);
        updateProList(updateProducts);
        // When every part had nothing to send, or was already done, no reply will arrive, so the
        // screen must finish here. isSendSuccess then sets RESULT_OK.
        if (isSendSuccess()) {
            DialogShowLogic.dimissDialog();
            finish();
        }

    }


    /**
     * Fills the screen from poiOnlineInfoBean. It is called directly when the bean came with the
     * intent, and through GETPOIINFO_CODE after a fetch.
     */
    private void loadInfo() {
        if(poiOnlineInfoBean==null)
        {
            // No data was found. The dialog goes away, and bGetPOIFullInfor stays false.
            DialogShowLogic.dimissDialog();
        }else
        {
            // Marked loaded before the views are filled, so the dialog can close together with the
            // product load.
            bGetPOIFullInfor = true;
            if (isGetSuccess()) {
                DialogShowLogic.dimissDialog();
            }
            List<PhotoInfo> photosList = poiOnlineInfoBean.getPhotos();
            if(photosList !=null)
            {
                // Removes null entries in place from the list the bean holds.
                photosList.removeAll(Collections.singleton(null));
            }
            if(photosList == null || photosList.size() == 0)
            {

            }else
            {
                poiOnlinePhotos.addAll(photosList);
                // For example, 4 online photos lower the POI grid limit to 6.
                int maxCount=10 - poiOnlinePhotos.size()<0?0:10 - poiOnlinePhotos.size();
                photoAdapter.setMaxCount(maxCount);
                photoAdapter.notifyDataSetChanged();
            }

            // Phone, email and web fill their fields. The property's "openTime" object is copied
            // into both json and openTimeJson so they start equal. If parsing fails, both stay
            // null.
            poiGenInforBean = poiOnlineInfoBean.getGenInfo();

            if (poiGenInforBean != null) {
                emailTv.setText(poiGenInforBean.getEmail());
                telTv.setText(poiGenInforBean.getTelephone());
                webTv.setText(poiGenInforBean.getWebSite());
                try {
                    if(poiGenInforBean.getProperty() !=null)
                    {
                        String open=poiGenInforBean.getProperty().toString();
                        JSONObject jsonObj;
                        jsonObj = new JSONObject(open.toString());
                        json=jsonObj.getJSONObject("openTime").toString();
                        openTimeJson=json;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The hours label changes to "edited" only when opening hours were loaded.
                // Otherwise it keeps the layout's text.
                if(!TextUtils.isEmpty(openTimeJson))
                {
                    horaireTv.setText(R.string.sEdited);
                }


            }
            poiInfoBean = poiOnlineInfoBean.getProfile();
            if (poiInfoBean != null) {

                // Both summary copies start equal, and content becomes the info row's text.
                inforId = poiInfoBean.getInforId();
                content = poiInfoBean.getContent();
                summary = poiInfoBean.getSummary();
                modifySummary = poiInfoBean.getSummary();
                infoTv.setText(content);

                // Null photo entries are removed in place before the non-empty rest is added to
                // the info grid.
                if (poiInfoBean.getPhotos() != null) {
                    poiInfoBean.getPhotos().removeAll(Collections.singleton(null));
                    if(poiInfoBean!=null && poiInfoBean.getPhotos().size() == 0){

                    }else
                    {
                        infoOnlinePhotos.addAll(poiInfoBean.getPhotos());
                        // For example, 3 online info photos lower the info grid limit to 7.
                        int maxCount=10 - infoOnlinePhotos.size()>=0?10 - infoOnlinePhotos.size():0;
                        infoPhotoAdapter.setMaxCount(maxCount);
                        infoPhotoAdapter.notifyDataSetChanged();
                    }

                }
            }
        }

    }

    /**
     * True once every submit request has succeeded; then sets the result
     */

    public boolean isSendSuccess() {
        // Returns true only when all eight submit flags are set, and builds the result just before
        // the screen finishes.
        if (bAddPOIPhotos && bUpdatePOIGenInfor && bUpdatePOIInfor && bDeletePOIInforPhotos && bDeletePOIPhotos && bDeleteProduct && bAddProducts && bUpdateProducts) {
            Intent intent = new Intent();
            // The summary travels back only when it differs from the loaded one, compared with
            // null-safe TextUtils.equals.
            if(!TextUtils.equals(modifySummary, summary))
            {
                intent.putExtra("summary", summary);
            }
            // The first remaining online POI photo goes back as "photo". Photos removed in the
            // preview are no longer in the list, and new uploads are not added to it.
            if(poiOnlinePhotos.size()!=0)
            {
                intent.putExtra("photo", poiOnlinePhotos.get(0));
            }
            setResult(RESULT_OK, intent);
            // When products are hidden, a PoiFlushBean tells POIOnlineDataLogic which parts of
            // this place changed. Deleted info photos also count as an info change.
            if(!bShowProduct)
            {
                PoiFlushBean bean = new PoiFlushBean();
                bean.setPoiId(poiId);
                bean.setbPoiGeneInfoModify(isGeneInfoModify());
                bean.setbPoiInfoModify(isInfoModify() || delList2.size() != 0);
                bean.setbPoiPhotoModify(isPoiPhotoModify());
                POIOnlineDataLogic.getInstance().flushRecList(bean);
            }
            return true;
        }
        return false;
    }

    /**
     * Loading is done when both the poi information and the products have arrived.
     */
    private boolean bGetPOIFullInfor = false, bGetDIFMInfor = false;

    /**
     * Both flags must be set, one for the POI info and one for the products, before the loading
     * dialog may close.
     */
    private boolean isGetSuccess() {
        return bGetPOIFullInfor && bGetDIFMInfor;
    }

    /**
     * Each load may finish at once: the POI info when the bean came with the intent, and the
     * products when they are hidden. In that case no message will dismiss the dialog, so it is
     * checked here.
     */
    private void getInformation() {
        getPOIFullInfor();
        getDIFM();
        if (isGetSuccess()) {
            DialogShowLogic.dimissDialog();
        }
    }

    /**
     * get poi all informations
     *
     */

    public void getPOIFullInfor() {
        // Data passed in the intent is used directly and no request is made.
        if(poiOnlineInfoBean != null)
        {
            bGetPOIFullInfor = true;
            loadInfo();
        }else
        {
            // The request body is a one-element JSON array holding the place's name and
            // coordinates, sent with the current user id.
            OfflinePoiParamInfo paramInfo=new OfflinePoiParamInfo();
            List<OfflinePoiParamInfo> poiList=new ArrayList<OfflinePoiParamInfo>();
            paramInfo.setPoiLat(staticLat);
            paramInfo.setPoiLng(staticLng);
            paramInfo.setPoiName(staticPoiName);
            poiList.add(paramInfo);
            HttpServicesImp.getInstance().getOfflinePoiInfoList2(SettingUtil.getInstance().getUserId(),new Gson().toJson(poiList), new HttpServicesImp.HttpRequestCallBack2() {
                @Override
                public void onSuccess(final String s, boolean bSuccess) {
                    if(s !=null)
                    {
                        // The reply is converted and parsed off the main thread. Only the first
                        // element of "infor" is used. The bean is assigned there, and loadInfo
                        // then runs on the handler.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Both load paths pass the raw reply through
                                // CTopWnd.RevertJSONPhotoSequence before parsing it.
                                String json2 = CTopWnd.RevertJSONPhotoSequence(s);
                                try {
                                    JSONArray infor = new JSONObject(json2).optJSONArray("infor");
                                    if(infor!=null && infor.length()!=0)
                                    {
                                        JSONObject jsonObject = infor.getJSONObject(0);
                                        poiOnlineInfoBean = new Gson().fromJson(jsonObject.toString(), PoiOnlineInfoBean.class);
                                        mHandler.sendEmptyMessage(GETPOIINFO_CODE);
                                    }else
                                    {
                                        // An empty or missing "infor" array leaves
                                        // poiOnlineInfoBean null, so loadInfo only dismisses the
                                        // dialog.
                                        mHandler.sendEmptyMessage(GETPOIINFO_CODE);
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                    mHandler.sendEmptyMessage(GETPOIINFO_CODE);
                                }
                            }
                        }).start();

                    }else {
                        // A null reply or an HTTP failure closes the screen after a "get failed"
                        // toast, because there is nothing to edit.
                        DialogShowLogic.dimissDialog();
                        Tools.showToast(R.string.sGetFailed);
                        finish();
                    }
                }

                @Override
                public void onFailure(HttpException e, String msg) {
                    DialogShowLogic.dimissDialog();
                    Tools.showToast(R.string.sGetFailed);
                    finish();
                }
            });
        }

    }

    /**
     * add other offline poi photos
     */
    private void addPoiPhotos() {
        // Skipped entirely once an earlier round uploaded the photos. An empty local set counts as
        // done without a request.
        if (!bAddPOIPhotos) {
            if (poiLocalPhotos.size() == 0) {
                bAddPOIPhotos = true;
            } else {
                // All picked POI photos are uploaded in one call, keyed by name and coordinates.
                HttpServicesImp.getInstance().addOfflinePoiPhotos(staticPoiName, staticLat, staticLng, poiLocalPhotos, new SocketServiceImp.SendServiceCallBack() {

                    @Override
                    public void callback(String json) {
                        // The picked files are deleted only when the upload succeeds. Otherwise
                        // they are kept for another attempt.
                        if (ToJsonUtils.getResultCode(json) == 1) {
                            Bimp.delSelectFile(poiLocalPhotos);
                        }
                        // The reply is passed to the handler whatever its code. The code check
                        // above only decides whether the picked files are deleted.
                        mHandler.sendMessage(mHandler.obtainMessage(ADDPOIPHOTOS_CODE, json));
                    }
                });
            }
        }
    }

    /**
     * update offline poi information
     */
    private void updatePoiInfo() {

        // An unchanged profile counts as done. The check runs before content and summary are set
        // to empty strings below.
        if(!isInfoModify())
        {
            bUpdatePOIInfor = true;
        }
        if (!bUpdatePOIInfor) {
            // Empty or null text is sent as an empty string, never as null.
            if(TextUtils.isEmpty(content))
            {
                content="";
            }
            if(TextUtils.isEmpty(summary))
            {
                summary="";
            }
            if(TextUtils.equals(content, poiInfoBean==null?null:poiInfoBean.getContent()))
            {
            }
            if(TextUtils.equals(summary, poiInfoBean==null?null:poiInfoBean.getSummary()))
            {
            }
            // Sends the text together with the picked info photos in one request. The reply code
            // is judged in the UPDATEPOIINFO_CODE case.
            HttpServicesImp.getInstance().updateOfflinePoiInfor(staticPoiName, staticLat, staticLng, infoLocalPhotos,content, summary, new SocketServiceImp.SendServiceCallBack() {

                @Override
                public void callback(String json) {
                    mHandler.sendMessage(mHandler.obtainMessage(UPDATEPOIINFO_CODE, json));

                }
            });
        }
    }

    /**
     * update the general info (tel, web, email, opening times); unchanged values are sent as null
     */
    private void updatePoiGeneInfo() {

        // Unchanged general info counts as done and sends nothing.
        if(!isGeneInfoModify())
        {
            bUpdatePOIGenInfor = true;
        }
        if (!bUpdatePOIGenInfor) {
            // TextUtils.equals compares the field's text with the loaded string by content. For
            // example, an email field showing the loaded address yields null. If no general info
            // was loaded, each field's text is sent as it is.
            String email = poiGenInforBean != null && TextUtils.equals(emailTv.getText().toString(), poiGenInforBean.getEmail()) ? null : emailTv.getText().toString();
            String telephone = poiGenInforBean != null && TextUtils.equals(telTv.getText().toString(), poiGenInforBean.getTelephone()) ? null : telTv.getText().toString();
            String webaddress = poiGenInforBean != null && TextUtils.equals(webTv.getText().toString(), poiGenInforBean.getWebSite()) ? null : webTv.getText().toString();
            JSONObject openTime=null;
            // Hours are sent only when json differs from the loaded openTimeJson. A null json, or
            // text that does not parse, is sent as a null object.
            if(!TextUtils.equals(openTimeJson, json))
            {
                try {
                    openTime=json==null?null:new JSONObject(json);
                } catch (Exception e) {
                    openTime=null;
                }
            }
            try {
                // Both onSuccess branches post the reply, and its code is judged in the handler.
                // An HTTP failure posts null, which counts as a failure.
                HttpServicesImp.getInstance().updateOfflinePoiGenInfor(staticPoiName, staticLat, staticLng, telephone, webaddress, email,openTime, new HttpServicesImp.HttpRequestCallBack2() {
                    @Override
                    public void onSuccess(String json, boolean b) {
                        if (b) {
                            mHandler.sendMessage(mHandler.obtainMessage(UPDATEPOIGENINFOR_CODE, json));
                        } else {
                            mHandler.sendMessage(mHandler.obtainMessage(UPDATEPOIGENINFOR_CODE, json));
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        mHandler.sendMessage(mHandler.obtainMessage(UPDATEPOIGENINFOR_CODE, null));
                    }
                });
            }catch (Exception e)
            {}

        }
    }

    /**
     * delete poi photos
     */
    private void deletePOIPhotos() {
        // The removed online POI photos are deleted in one request. With none removed, the part
        // counts as done.
        if(delList1.size()!=0)
        {
            HttpServicesImp.getInstance().deleteOfflinePoiPhotos(staticPoiName, staticLat, staticLng, delList1, new HttpServicesImp.HttpRequestCallBack2() {
                @Override
                public void onSuccess(String json, boolean b) {
                    if (b) {
                        // The reply is posted whether or not b is set. Its "code" decides the
                        // outcome in the DELPOIPHOTOS_CODE case.
                        mHandler.sendMessage(mHandler.obtainMessage(DELPOIPHOTOS_CODE, json));
                    } else {
                        mHandler.sendMessage(mHandler.obtainMessage(DELPOIPHOTOS_CODE, json));
                    }
                }
                @Override
                public void onFailure(HttpException e, String msg) {
                    mHandler.sendMessage(mHandler.obtainMessage(DELPOIPHOTOS_CODE, null));
                }
            });
        }else
        {
            bDeletePOIPhotos = true;
        }
    }

    /**
     * delete  info photos
     */
    private void delPoiInfoPhotos() {

        // Info photos removed in either the info editor or the info preview are deleted together
        // in one request.
        if(delList2.size()!=0)
        {
            HttpServicesImp.getInstance().deleteOfflinePoiInfoPhotos(staticPoiName, staticLat, staticLng, delList2, new HttpServicesImp.HttpRequestCallBack2() {

                @Override
                public void onSuccess(String json, boolean b) {
                    mHandler.sendMessage(mHandler.obtainMessage(DELPOIINFOPHOTOS_CODE, json));
                }
                @Override
                public void onFailure(HttpException e, String msg) {
                    mHandler.sendMessage(mHandler.obtainMessage(DELPOIINFOPHOTOS_CODE, null));
                }
            });
        }else
        {
            bDeletePOIInforPhotos = true;
        }

    }

    /**
     * load the products of the poi
     */
    public void getDIFM() {
        // Products are fetched only when the product section is shown. Otherwise they are marked
        // loaded so that isGetSuccess depends on the POI info alone.
        if(bShowProduct)
        {
            HttpServicesImp.getInstance().getOfflinePoiProducts(staticPoiName, staticLat, staticLng, new HttpServicesImp.HttpRequestCallBack2() {

                @Override
                public void onSuccess(String json2, boolean b) {

                    if (json2 != null) {
                        // The reply is converted the same way as the POI info reply before it is
                        // posted. Null stays null and counts as a failed load.
                        json2 = CTopWnd.RevertJSONPhotoSequence(json2);
                    }
                    mHandler.sendMessage(mHandler.obtainMessage(GETDIFMINFO_CODE, json2));
                }

                @Override
                public void onFailure(HttpException e, String msg) {
                    mHandler.sendMessage(mHandler.obtainMessage(GETDIFMINFO_CODE, null));
                }
            });
        }else
        {
            bGetDIFMInfor = true;
        }

    }

    /**
     * add product
     *
     * @param list
     */
    public void addProList(List<ProductInfoBean> list) {
        // An empty list counts as done. Products are cleared from the list once the server
        // accepts them, so any left here are still to be sent.
        bAddProducts = list.isEmpty();
        // send() passes addProducts. All pending new products go out in one call, whose reply is
        // read in the ADDPRO_CODE case.
        if (!bAddProducts) {
            SocketServiceImp.addOfflinePoiProducts(staticPoiName, staticLat, staticLng, list, new SocketServiceImp.SendServiceCallBack() {

                @Override
                public void callback(String json) {
                    mHandler.sendMessage(mHandler.obtainMessage(ADDPRO_CODE, json));

                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result from a non-photo editor sets flag2 to 0, so the next onResume does not
        // overwrite a photo set. Photo-related results set it to 1.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TEL_CODE && resultCode == RESULT_OK) {
            // These three branches handle only RESULT_OK, and each reads the edited text from
            // "content".
            telTv.setText(data.getStringExtra("content"));
            flag2 = 0;
        } else if (requestCode == WEB_CODE && resultCode == RESULT_OK) {
            webTv.setText(data.getStringExtra("content"));
            flag2 = 0;
        } else if (requestCode == EMAIL_CODE && resultCode == RESULT_OK) {
            emailTv.setText(data.getStringExtra("content"));
            flag2 = 0;
        } else if (requestCode == INFO_CODE) {
            if(resultCode== RESULT_OK)
            {
                // The editor's detail text replaces content. The online info photos it removed
                // leave the grid and are queued in delList2.
                content = data.getStringExtra("detail");
                infoTv.setText(content);
                @SuppressWarnings("unchecked")
                List<PhotoInfo> delList=(List<PhotoInfo>) data.getSerializableExtra("data");
                if(delList!=null && delList.size()>0)
                {
                    infoOnlinePhotos.removeAll(delList);
                    delList2.addAll(delList);
                }
                // With bInfoPhoto set by the click, onResume copies the picker selection into
                // infoLocalPhotos.
                flag2 = 1;
            }else if (resultCode == RESULT_CANCELED) {
                // Cancel keeps the picked info photos as they were. Other result codes leave flag2
                // unchanged.
                flag2 = 0;
            }


        }else if (requestCode == POIPHOTO_CODE&&resultCode== RESULT_OK) {
            if(data!=null)
            {
                @SuppressWarnings("unchecked")
                List<PhotoInfo> delList=(List<PhotoInfo>) data.getSerializableExtra("data");
                if(delList!=null && delList.size()>0)
                {
                    // Removed online POI photos leave the grid's list and wait in delList1 for
                    // deletePOIPhotos.
                    poiOnlinePhotos.removeAll(delList);
                    delList1.addAll(delList);
                }
            }
            flag2 = 1;
        }else if(requestCode == POIINFOPHOTO_CODE&&resultCode== RESULT_OK)
        {
            if(data!=null)
            {
                @SuppressWarnings("unchecked")
                List<PhotoInfo> delList=(List<PhotoInfo>) data.getSerializableExtra("data");
                if(delList!=null && delList.size()>0)
                {
                    // Same as for POI photos, but for info photos, which are queued in delList2.
                    delList2.addAll(delList);
                    infoOnlinePhotos.removeAll(delList);
                }
            }
            flag2 = 1;
        }else if (requestCode == 19 && resultCode != RESULT_CANCELED) {
            if (data != null) {
                ProductInfoBean productInfoBean = (ProductInfoBean) data.getSerializableExtra("productInfoBean");
                products.add(productInfoBean);
                addProducts.add(productInfoBean);
                productAdapter.notifyDataSetChanged();
            }
            flag2 = 0;
        } else if (requestCode == LIST_CODE && resultCode != RESULT_CANCELED) {
            if (data != null) {
                // The returned position chooses the row to replace. The edited bean replaces its
                // entry in addProducts when that product is still to be added, else it is queued
                // for update.
                int position = data.getIntExtra("position", 0);
                ProductInfoBean productInfoBean = (ProductInfoBean) data.getSerializableExtra("productInfoBean");
                // set returns the bean that was replaced. Its presence in addProducts, checked
                // with equals, tells a product added in this session apart from a loaded one.
                ProductInfoBean oldBean = products.set(position, productInfoBean);
                int addIndex = addProducts.indexOf(oldBean);
                if (addIndex >= 0) {
                    addProducts.set(addIndex, productInfoBean);
                } else {
                    updateProducts.add(productInfoBean);
                }
                productAdapter.notifyDataSetChanged();
            }
            flag2 = 0;
        }else if(requestCode==SELECTPHOTO_CODE)
        {
            flag2 = 1;
        }else if (requestCode == HORAIRE_CODE&&resultCode== RESULT_OK) {
                // The label follows the editor's "bEdit" flag. The returned text becomes the
                // current json, which isGeneInfoModify and updatePoiGeneInfo compare with
                // openTimeJson.
                if(data.getBooleanExtra("bEdit", false))
                {
                    horaireTv.setText(R.string.sEdited);
                }else
                {
                    horaireTv.setText(R.string.sUnedited);
                }
                json=data.getStringExtra("json");
        }else if(requestCode==CATEGORY_CODE&& resultCode==RESULT_OK)
        {
            // Replaces the category list that the new-product editor will receive.
            categorys = (List<String>) data.getSerializableExtra("ownplace_category");
            categorys.size();
        }
    }

    /**
     * update products
     */
    public void updateProList(List<ProductInfoBean> list) {
        // An empty update queue counts as done. Otherwise all updated beans go in one call,
        // answered in the UPDATEPRO_CODE case.
        bUpdateProducts = list.isEmpty();
        if (!bUpdateProducts) {
            SocketServiceImp.updateOfflinePoiProducts(staticPoiName, staticLat, staticLng, list, new SocketServiceImp.SendServiceCallBack() {

                @Override
                public void callback(String json) {
                    mHandler.sendMessage(mHandler.obtainMessage(UPDATEPRO_CODE, json));
                }
            });
        }
    }

    /**
     * delete products
     */
    public void deleteProList(List<ProductInfoBean> list) {
        // An empty delete queue counts as done. Otherwise all queued products are deleted in one
        // call, answered in the DELPRO_CODE case.
        bDeleteProduct = list.isEmpty();
        if (!bDeleteProduct) {
            SocketServiceImp.delOfflinePoiProducts(staticPoiName, staticLat, staticLng, list, new SocketServiceImp.SendServiceCallBack() {

                @Override
                public void callback(String json) {

                    mHandler.sendMessage(mHandler.obtainMessage(DELPRO_CODE, json));

                }
            });
        }
    }
    /**
     * The product list from the latest load reply. Its non-null items are also appended to
     * products.
     */
    private List<ProductInfoBean> productList;

    /**
     * whether the info text or info photos changed
     * @return
     */
    private boolean isInfoModify() {
        // Without a loaded profile, any non-empty text or picked info photo counts as a change.
        // Deleted online info photos are not checked here; isSendSuccess adds delList2 on its own.
        if(poiInfoBean == null)
        {
            return (!TextUtils.isEmpty(summary))||(!TextUtils.isEmpty(content))||(infoLocalPhotos.size()!=0);
        }else
        {
            // For example, with content and summary unchanged and no picked info photos, the
            // result is false and updatePoiInfo skips the request.
            return (!TextUtils.equals(content,poiInfoBean.getContent()) || (!TextUtils.equals(summary, poiInfoBean.getSummary()))|| (infoLocalPhotos.size()!=0)) ;
        }
    }

    /**
     * whether poi photos were added or deleted
     * @return
     */
    private boolean isPoiPhotoModify()
    {
        // True when online POI photos were removed or local ones were picked.
        return (delList1.size()!=0)||(poiLocalPhotos.size()!=0);
    }

    /**
     * whether the general info changed
     * @return
     */
    private boolean isGeneInfoModify() {
        // Without loaded general info, any non-empty field or a change in the hours counts as a
        // change.
        if(poiGenInforBean == null)
        {
            return !TextUtils.isEmpty(emailTv.getText()) || !TextUtils.isEmpty(telTv.getText()) || !TextUtils.isEmpty(webTv.getText()) || (!TextUtils.equals(openTimeJson,json));

        }else
        {
            // TextUtils.equals compares each field's CharSequence with the loaded String by
            // content. Changing any one of the four values makes the result true.
            return  ((!TextUtils.equals(emailTv.getText(),poiGenInforBean.getEmail())) || (!TextUtils.equals(telTv.getText(), poiGenInforBean.getTelephone()))
                    || (!TextUtils.equals(webTv.getText(), poiGenInforBean.getWebSite()))||(!TextUtils.equals(openTimeJson,json)));
        }
    }

    /**
     * whether products were added, deleted or updated
     */
    private boolean isProductModify() {
        // Any pending add, delete or update of a product counts.
        return  (addProducts.size()!=0) || (delProducts.size()!=0) || (updateProducts.size()!=0);
    }

    /**
     * whether anything changed
     * @return
     */
    private boolean isModify()
    {
        // Combines all four checks. showAlert uses the result to decide whether leaving needs a
        // confirmation.
        return isInfoModify()||isPoiPhotoModify()||isGeneInfoModify()||isProductModify();
    }

    /**
     * asks before leaving with unsaved changes
     */
    private void showAlert()
    {
        // With nothing changed, the screen closes at once and no dialog is shown.
        if(!isModify())
        {
            finish();
        }else
        {
            new AlertDialog.Builder(OwnPlaceEditActivity.this)
                    .setMessage(getString(R.string.sExitNoSaveTip))
                    .setPositiveButton(getString(R.string.sYes), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Confirming the exit deletes the picked local files of both sets,
                            // since they will not be uploaded, and then closes the screen.
                            if(poiLocalPhotos!=null && poiLocalPhotos.size()!=0)
                            {
                                Bimp.delSelectFile(poiLocalPhotos);
                            }
                            if(infoLocalPhotos!=null && infoLocalPhotos.size()!=0)
                            {
                                Bimp.delSelectFile(infoLocalPhotos);
                            }
                            finish();
                        }
                    }).setNegativeButton(getString(R.string.sNo), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // "No" only closes the dialog and keeps the edits.
                    dialog.dismiss();
                }
            }).create().show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so leaving always goes through the unsaved-changes check.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showAlert();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(int index) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The grid columns follow the new orientation, with the same 7 and 4 as initView.
        if(Tools.isLandscape(this))
        {
            poiGridView.setNumColumns(7);
            infoGridView.setNumColumns(7);
        }else
        {
            poiGridView.setNumColumns(4);
            infoGridView.setNumColumns(4);
        }
        // An open delete dialog is laid out again at the bottom for the new configuration.
        if(delDialog!=null)
        {
            delDialog.initdialog(OwnPlaceEditActivity.this,Gravity.BOTTOM, 0, 0, 0,0);
        }
    }

}
