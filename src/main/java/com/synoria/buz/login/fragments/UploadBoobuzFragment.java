/*
 * Edits a user's own page inside a ViewPager. The page covers profile fields (avatar, profile
 * type, country, city, language), two photo grids that each mix uploaded and locally picked items,
 * a description and a product list. When a user id is stored, getInformation starts three
 * independent fetches whose callbacks post to getBoobuzInfoHandler, which fills the views and
 * hides the loading view once all three have succeeded. Edits come back from child activities
 * through onActivityResult, or for the photo picker through the shared Bimp selection read in
 * onResume, and each edit raises a per-section modified flag. Submitting starts one request per
 * modified section; their outcomes reach sendBoobuzInfoHandler, which sets per-section done flags,
 * and sendBoobuzInfoSuccess completes the submit only when all seven are set.
 */
package com.synoria.buz.login.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.buz.login.activitys.AvatarSelectActivity;
import com.synoria.buz.login.activitys.ChangeSingleInfoActivity;
import com.synoria.buz.login.activitys.CountrySelectActivity;
import com.synoria.buz.login.activitys.SelectSingleActivty;
import com.synoria.map.Utils;
import com.synoria.map.adapters.PhotoGridViewAdapter;
import com.synoria.map.bean.BoobuzParamInfo;
import com.synoria.map.bean.ImageItem;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.bean.PoiOnlineInfoBean;
import com.synoria.map.bean.ProfileBean;
import com.synoria.map.image.LocalImageListActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.activitys.BoobuzInfoActivity;
import com.synoria.taxi.activitys.PoiPhotoImpreActivity;
import com.synoria.taxi.activitys.ProductEditActivity;
import com.synoria.taxi.adapters.ProductAdapter;
import com.synoria.taxi.bean.CountryBean;
import com.synoria.taxi.bean.ProductInfoBean;
import com.synoria.taxi.logic.IDDCodeUtils;
import com.synoria.utils.Bimp;
import com.synoria.utils.Constant;
import com.synoria.utils.Debuglog;
import com.synoria.utils.DialogUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.HttpServicesImp.HttpRequestCallBack;
import com.synoria.utils.HttpServicesImp.HttpRequestCallBack2;
import com.synoria.utils.RecordTools;
import com.synoria.utils.SendPhotoUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SocketServiceImp;
import com.synoria.utils.ToJsonUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.synoria.views.CustomListView;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadBoobuzFragment extends Fragment implements View.OnClickListener {

    /**
     * Per-section done flags for one submit. Each is set either by submit, when its section had no
     * change, or by sendBoobuzInfoHandler, when its request succeeded. sendBoobuzInfoSuccess
     * returns early until these five and the two below are all true, and then resetFlag clears
     * them.
     */
    private boolean bAddBoobuzPhotos;
    private boolean bAddBoobuzInfoPhotos;
    private boolean bEditBoobuzInfor;
    private boolean bDeleteProduct;
    private boolean bUpdateProducts;

    private boolean bDeleteBoobuzPhotos;//del online photos
    private boolean bDeleteBoobuzInfoPhotos;//del info photos
    private ImageView avatar;
    /**
     * Drawable ids for the avatar choices, picked by gender in initData; it stays null for a
     * gender value other than 0, 1 or 2, and setAvatar then swallows the resulting exception.
     */
    private  int[] avatarIds;
    /**
     * Server profile type for each selectable position; profilePosition indexes it when a submit
     * sends the category.
     */
    private  int[] profileIds;
    /**
     * Avatar number in the server's numbering, recomputed from bMale and avatarPosition whenever
     * either of them changes.
     */
    private  int sendAvatarId;
    /**
     * Avatar choices are counted from 1; setAvatar maps position n to avatarIds[n - 1].
     */
    private  int avatarPosition = 1;
    /**
     * Index into both the profile label list and PROFILE_TYPE_ARR, so the two arrays must line up
     * position by position.
     */
    private  int profilePosition = 1;
    private TextView info_content,city_content,country_content,language_content,profile_content;
    private GridView boobuzPhotosGridView;
    private GridView boobuzInfoPhotosGridView;
    private Button submit;
    private Button login;
    private RelativeLayout rl_info,rl_city,rl_difm,rl_country,rl_language,rl_avatar,rl_profile;
    private CustomListView productListView;
    /**
     * onDestroy hands the image files of the beans in these two lists to Bimp.delSelectFile, and
     * the product handlers check their sizes to decide when the add or update step is complete.
     */
    private List<ProductInfoBean> updateProducts;
    private List<ProductInfoBean> addProducts;
    /**
     * Products shown in the list. A send type of 1 marks a bean added in this session and 2 marks
     * an edited one; addPro resets it to 0 after a successful upload, and submitProducts skips any
     * other value.
     */
    private List<ProductInfoBean> products;
    private ProductAdapter productAdapter;
    /**
     * Server ids of products removed by long press; deletePro removes each id once the server
     * confirms it, so the list empties only after every deletion has succeeded.
     */
    private List<Long> delProductIds;
    /**
     * Shared by every launch in this class; each branch overwrites it before starting an activity.
     */
    private Intent intent;
    private DialogUtil deleteProductDialog;
    /**
     * Description text from the server or from the info editor; it is passed back to the editor on
     * the next open and sent along with the info photo upload.
     */
    private String detail;
    private String brief;
    private RelativeLayout loading_view;
    private String languageType;
    private String city;
    /**
     * Notified once per fully successful submit; it may stay null.
     */
    private UploadBoobuzSuccessCallBack uploadBoobuzSuccessCallBack;
    /**
     * Pager of the host activity, looked up in initView; the login button jumps it to page 0.
     */
    private ViewPager viewPager;

    /**
     * Locally picked images not yet uploaded, one list per grid; each grid's adapter reads both
     * the local list and the online list of its section.
     */
    private List<ImageItem> localBoobuzPhotos;
    private List<ImageItem> localBoobuzInfoPhotos;
    private PhotoGridViewAdapter boobuzPhotoAdapter;
    private PhotoGridViewAdapter boobuzPhotoInfoAdapter;
    /**
     * Photos already on the server; their count limits how many local images may still be picked,
     * which is 10 minus the count and never below 0.
     */
    private List<PhotoInfo> onlineBoobuzPhotos;
    private List<PhotoInfo> onlineBoobuzInfoPhotos;
    private PoiOnlineInfoBean onlinePoiInfoBean;
    /**
     * Id of the fetched profile entry; info photo deletion and the info photo viewer need it.
     */
    private long inforId;

    /**
     * Online photos the user removed in this session; deletePOIPhotos and delPoiInfoPhotos send
     * them, and they are cleared after a fully successful submit.
     */
    private List<PhotoInfo> delBoobuzPhotos;//del online photos
    private List<PhotoInfo> delBoobuzInfoPhotos;//del info photos

    private View productTip;
    private View loginView;
    /**
     * createTime and pageName feed the page-duration record that onPause writes.
     */
    private long createTime;
    /**
     * Server country id; initData leaves it at 0 unless the phone region matches one of three
     * known country names.
     */
    private int countryId;
    private boolean bMale;
    /**
     * Visibility value read from the server and sent back unchanged with the profile edit.
     */
    private boolean isVisible;
    private String pageName= "";
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them, so each must be
     * distinct.
     */
    private final int REQUEST_CITY_CODE = 902;
    private final int REQUEST_UPDATE_PRODUCT = 901;
    private final int REQUEST_ADD_PRODUCT = 903;
    private final int REQUEST_BOOBUZINFO_CODE = 904;
    private final int REQUEST_COUNTRY_CODE = 905;
    private final int REQUEST_AVATAR_CODE = 906;
    private final int REQUEST_LANGUAGE_CODE = 907;
    private final int REQUEST_PROFILE_CODE = 908;
    public final int REQUEST_DELETE_BOOBUZ_PHOTO = 505;
    public final int REQUEST_DELETE_BOOBUZINFO_PHOTO_CODE = 7206;

    private String getBoobuzInfoState = "getboobuzinfostate";
    /**
     * Latched by getBoobuzInfoFail, so that when several fetches fail only the first one shows a
     * toast.
     */
    private boolean getBoobuzInfoFailure;
    /**
     * Message what values for getBoobuzInfoHandler. The send path reuses 101 to 103 but posts to
     * its own handler, so the two sets do not collide.
     */
    private final int HANDLER_BOOBUZ_INFO = 101;
    private final int HANDLER_BOOBUZ_PHOTO = 102;
    private final int HANDLER_BOOBUZ_PRODUCT = 103;
    /**
     * Set by getBoobuzInfoHandler as each of the three fetches succeeds; getBoobuzInfoSuccess
     * hides the loading view only once all three are set.
     */
    private boolean boobuzInfo;
    private boolean boobuzPhoto;
    private boolean boobuzProduct;


    /**
     * Shows the login overlay only when the stored user id is 0 or less. A null overlay means the
     * view has not been created yet, so the call then does nothing.
     */
    public void showView() {
        if(loginView == null){
            return;
        }
        if(SettingUtil.getInstance().getUserId() > 0){
            loginView.setVisibility(View.GONE);
        }else{
            loginView.setVisibility(View.VISIBLE);
        }
    }

    public void setUploadBoobuzSuccessCallBack(UploadBoobuzSuccessCallBack uploadBoobuzSuccessCallBack) {
        this.uploadBoobuzSuccessCallBack = uploadBoobuzSuccessCallBack;
    }


    /**
     * Returns every done, sending and modified flag to false after a complete submit, so the next
     * submit starts from a clean state and isNomodify reports no changes.
     */
    private void resetFlag(){
        bAddBoobuzPhotos = false;
        bAddBoobuzInfoPhotos = false;
        bEditBoobuzInfor = false;
        bDeleteProduct = false;
        bUpdateProducts = false;

        bDeleteBoobuzPhotos = false;
        bDeleteBoobuzInfoPhotos = false;

        bSendingBoobuzPhotos = false;
        bSendingBoobuzInfoPhotos = false;
        bSendingUpdateBoobuzInfo = false;
        bSendingEditBoobuzInfo = false;
        bSendingAddProducts = false;
        bSendingUpdateProducts = false;
        bSendingDeleteProduct = false;
        bSendingDeleteBoobuzPhotos = false;
        bSendingDeleteBoobuzInfoPhotos = false;

        bBoobuzPhotosModified = false;
        bBoobuzInfoPhotosModified = false;
        bDeleteBoobuzPhotosModified = false;
        bDeleteBoobuzInfoPhotosModified = false;
        bEditBoobuzInfoModified = false;
        bUpdateProListModified = false;
        bDeleteProListModified = false;
    }

    /**
     * Limits new picks to the free slots out of 10 and redraws. With 7 online photos the adapter
     * allows 3 more; with 12 it allows 0.
     */
    private void boobuzInfoPhotosNotifyDataSetChanged(){
        int CanAddCount = 10 - onlineBoobuzInfoPhotos.size() < 0 ? 0 : 10 - onlineBoobuzInfoPhotos.size();
        boobuzPhotoInfoAdapter.setMaxCount(CanAddCount);
        boobuzPhotoInfoAdapter.notifyDataSetChanged();
    }

    /**
     * Same slot rule, applied to the top grid's adapter.
     */
    private void boobuzPhotosNotifyDataSetChanged(){
        int CanAddCount = 10 - onlineBoobuzPhotos.size() < 0 ? 0 : 10 - onlineBoobuzPhotos.size();
        boobuzPhotoAdapter.setMaxCount(CanAddCount);
        boobuzPhotoAdapter.notifyDataSetChanged();
    }

    /**
     * True only when none of the seven sections holds an unsaved change; it gates both
     * submitInformation and the exit confirmation.
     */
    private boolean isNomodify(){
        if (!bBoobuzPhotosModified && !bBoobuzInfoPhotosModified && !bDeleteBoobuzPhotosModified && !bDeleteBoobuzInfoPhotosModified &&
                !bEditBoobuzInfoModified && !bUpdateProListModified && !bDeleteProListModified){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Starts the page timer, inflates the layout without a parent, wires up the views and data,
     * and sets the login overlay's visibility before returning the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        createTime = System.currentTimeMillis();
        pageName = "EditMyBoobuzPage";
        View view  = inflater.inflate(com.synoria.worldlist.R.layout.fragment_guide_upload_boobuz, null);
        initView(view);
        showView();
        return view;
    }

    /**
     * In release builds, writes the time spent since onCreateView under the page name. It then
     * clears the name, so later pauses write nothing more until the view is created again.
     */
    @Override
    public void onPause() {
        if(VersionDef.RELEASE_VERSION && !TextUtils.isEmpty(pageName)){
            RecordTools.insertPageRecord(pageName,System.currentTimeMillis() - createTime);
            pageName = "";
        }
        super.onPause();
    }

    /**
     * Binds the views and sets the grid column counts. It reaches into the host activity for the
     * ViewPager, so the activity layout must contain that id.
     */
    private void initView(View view) {
        // Bimp fields are static and shared with other screens, so this screen sets its own video
        // limit when it starts.
        Bimp.MAX_VIDEO_COUNT = 3;
        viewPager = (ViewPager)getActivity().findViewById(com.synoria.worldlist.R.id.viewpager);
        loginView = view.findViewById(com.synoria.worldlist.R.id.login_view);
        login = (Button)view.findViewById(com.synoria.worldlist.R.id.login);
        loading_view = (RelativeLayout)view.findViewById(com.synoria.worldlist.R.id.loading_view);
        rl_info =  (RelativeLayout)view.findViewById(com.synoria.worldlist.R.id.rl_info);
        rl_difm =  (RelativeLayout)view.findViewById(com.synoria.worldlist.R.id.rl_difm);
        submit = (Button)view.findViewById(com.synoria.worldlist.R.id.submit);
        productListView = (CustomListView)view.findViewById(com.synoria.worldlist.R.id.pro_lv);
        rl_city = (RelativeLayout)view.findViewById(com.synoria.worldlist.R.id.rl_city);
        city_content = (TextView)view.findViewById(com.synoria.worldlist.R.id.city_content);
        country_content = (TextView)view.findViewById(com.synoria.worldlist.R.id.country_content);
        rl_language  = (RelativeLayout)view.findViewById(com.synoria.worldlist.R.id.rl_language);
        rl_country = (RelativeLayout)view.findViewById(com.synoria.worldlist.R.id.rl_country);
        info_content = (TextView)view.findViewById(com.synoria.worldlist.R.id.info_content);
        boobuzPhotosGridView = (GridView)view.findViewById(com.synoria.worldlist.R.id.recyclerview_top);
        boobuzInfoPhotosGridView = (GridView)view.findViewById(com.synoria.worldlist.R.id.recyclerview_bottom);
        // Seven columns in landscape and four in portrait; onConfigurationChanged repeats the same
        // choice after a rotation.
        if (Tools.isLandscape(getActivity())){
            boobuzPhotosGridView.setNumColumns(7);
            boobuzInfoPhotosGridView.setNumColumns(7);
        }else{
            boobuzPhotosGridView.setNumColumns(4);
            boobuzInfoPhotosGridView.setNumColumns(4);
        }
        language_content = (TextView)view.findViewById(com.synoria.worldlist.R.id.language_content);
        profile_content = (TextView)view.findViewById(com.synoria.worldlist.R.id.profile_content);
        rl_avatar = (RelativeLayout)view.findViewById(com.synoria.worldlist.R.id.rl_avatar);
        avatar = (ImageView) view.findViewById(com.synoria.worldlist.R.id.avatar);
        rl_profile = (RelativeLayout)view.findViewById(com.synoria.worldlist.R.id.rl_profile);
        productTip = view.findViewById(com.synoria.worldlist.R.id.product_tip);

        LinearLayoutManager boobuzPhotosManager = new LinearLayoutManager(getActivity());
        boobuzPhotosManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        LinearLayoutManager boobuzPhotosInfoManager = new LinearLayoutManager(getActivity());
        boobuzPhotosInfoManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        // initData needs the bound views, and the click listeners read the lists and adapters that
        // initData creates, so this order matters.
        initData();
        clickListener();
    }



    /**
     * Fills initial values from local settings before any server data arrives, creates every list
     * and adapter, and starts the fetch only for a signed-in user.
     */
    private void initData() {
        Bimp.isNewImageTextView = false;

        // Gender 0 or 1 selects the male avatar set and 2 the female set; any other value leaves
        // bMale false and avatarIds null.
        int gender = SettingUtil.getInstance().getGender();
        if (gender == 0 || gender == 1) {
            bMale = true;
            avatarIds = Constant.boobuz_man_avatar;
        }else
        if (gender == 2) {
            avatarIds = Constant.boobuz_woman_avatar;
        }

        profileIds = Constant.PROFILE_TYPE_ARR;

        // With avatarPosition at its default of 1, this yields the server number of the first
        // avatar in the chosen set.
        sendAvatarId = Constant.GetAvatarNoForServer(bMale,avatarPosition);
        setAvatar(avatarPosition);
        profile_content.setText(getCategory(profilePosition));
        // Takes the text before the first = and then the text before the first -, so a region
        // value of the form A-B=C gives the phone code A, which is then looked up as a country
        // name.
        String region = SettingUtil.getInstance().getRegionCodeMobile();
        if (!region.equals("")){
            String temp = region.split("=")[0];
            String phoneCode = temp.split("-")[0];
            String country = IDDCodeUtils.getDate(getActivity(), phoneCode);
            // Only three country names map to an id here; for any other name the label is still
            // shown, but countryId stays 0.
            if (country.equals(getString(R.string.sCountry_1))){
                countryId = 1;
            }
            if (country.equals(getString(R.string.sCountry_2000000 ))){
                countryId = 2000000;
            }
            if (country.equals(getString(R.string.sCountry_7000000 ))){
                countryId = 7000000;
            }
            country_content.setText(country);
        }
        int language = SettingUtil.getInstance().getLanguage();
        language_content.setText(getLanguage(language));
        // Stores the language as its code string, because the language picker and the fetch
        // handler both compare codes rather than indices.
        languageType = Constant.LANGUAGE_LIST_STR[language];

        updateProducts = new ArrayList<ProductInfoBean>();
        addProducts = new ArrayList<ProductInfoBean>();

        // The adapter is built on this list, but the product fetch later replaces the field with a
        // new list and hands that list over through setProducts.
        products = new ArrayList<>();
        productAdapter = new ProductAdapter(getActivity(), products);
        productListView.setAdapter(productAdapter);

        delProductIds = new ArrayList<>();

         localBoobuzPhotos = new ArrayList<>();
         localBoobuzInfoPhotos = new ArrayList<>();

         onlineBoobuzPhotos = new ArrayList<>();
         onlineBoobuzInfoPhotos = new ArrayList<>();

        delBoobuzPhotos = new ArrayList<>();
        delBoobuzInfoPhotos  = new ArrayList<>();

         // Each adapter gets both its local list and its online list, and the limit starts at 10
         // until the online photos are known.
         boobuzPhotoAdapter = new PhotoGridViewAdapter(getActivity(),localBoobuzPhotos,onlineBoobuzPhotos);
        boobuzPhotoAdapter.setMaxCount(10);
         boobuzPhotoInfoAdapter = new PhotoGridViewAdapter(getActivity(),localBoobuzInfoPhotos,onlineBoobuzInfoPhotos);
        boobuzPhotoInfoAdapter.setMaxCount(10);
        boobuzPhotosGridView.setAdapter(boobuzPhotoAdapter);
        boobuzInfoPhotosGridView.setAdapter(boobuzPhotoInfoAdapter);


        // Without a user id no fetch runs, and showView shows the login overlay instead.
        if(SettingUtil.getInstance().getUserId() > 0){
            getInformation();
        }
    }


    /**
     * text_submit is looked up in the host activity rather than in the fragment view, so it works
     * only while the activity layout holds that id.
     */
    private void clickListener() {
        getActivity().findViewById(R.id.text_submit).setOnClickListener(this);
        submit.setOnClickListener(this);
        login.setOnClickListener(this);

        rl_info.setOnClickListener(this);
        rl_difm.setOnClickListener(this);
        rl_city.setOnClickListener(this);
        rl_language.setOnClickListener(this);
        rl_country.setOnClickListener(this);
        rl_avatar.setOnClickListener(this);
        rl_profile.setOnClickListener(this);
        // Prepares the shared Bimp selection for the top grid before leaving the screen, and sets
        // the click flag so that onResume copies the selection back.
        boobuzPhotosGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bBoobuzPhotosGridViewItemClick = true;
                // Example: 6 online photos leave 4 free slots, and 2 online videos lower the video
                // limit from 3 to 1.
                Bimp.CAN_ADD_MAX_COUNT = 10 - onlineBoobuzPhotos.size() < 0 ? 0 : 10 - onlineBoobuzPhotos.size();
                Bimp.MAX_VIDEO_COUNT = 3;
                // each online video uses up one of the allowed video slots
                for (PhotoInfo photoInfo : onlineBoobuzPhotos){
                    if (!TextUtils.isEmpty(photoInfo.videoUrl)){
                        Bimp.MAX_VIDEO_COUNT--;
                    }
                }
                // The picker works on Bimp.tempSelectBitmap, so it is reloaded with this grid's
                // local images to keep other screens' picks out.
                Bimp.tempSelectBitmap.clear();
                Bimp.tempSelectBitmap.addAll(localBoobuzPhotos);
                // When the local picks already fill every free slot, any tap opens the viewer
                // instead of the picker, including a tap on the last cell. With 4 free slots and 4
                // local picks, this branch is taken.
                if (Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT){
                    Intent intent = new Intent(getActivity(), PoiPhotoImpreActivity.class);
                    intent.putExtra("type","PersonalPOIPhotos");
                    intent.putExtra("poiId",SettingUtil.getInstance().getUserId());
                    intent.putExtra("position",position);
                    intent.putExtra("onlinePhotos", (Serializable) onlineBoobuzPhotos);
                    intent.putExtra("title",getString(R.string.sPublishPersonalPage));
                    startActivityForResult(intent,REQUEST_DELETE_BOOBUZ_PHOTO);
                }else if (position == boobuzPhotoAdapter.getCount() - 1){
                    Intent intent = new Intent(getActivity(),LocalImageListActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
                }else{
                    Intent intent = new Intent(getActivity(), PoiPhotoImpreActivity.class);
                    intent.putExtra("poiId",SettingUtil.getInstance().getUserId());
                    intent.putExtra("position",position);
                    intent.putExtra("onlinePhotos", (Serializable) onlineBoobuzPhotos);
                    intent.putExtra("title",getString(R.string.sPublishPersonalPage));
                    intent.putExtra("type","PersonalPOIPhotos");
                    startActivityForResult(intent,REQUEST_DELETE_BOOBUZ_PHOTO);
                }
            }
        });
        // Same flow as the top grid, for the info photos; the viewer also receives inforId and the
        // info flags so that it acts on the info section.
        boobuzInfoPhotosGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bBoobuzInfoPhotosGridViewItemClick = true;
                Bimp.CAN_ADD_MAX_COUNT = 10 - onlineBoobuzInfoPhotos.size() < 0 ? 0 : 10 - onlineBoobuzInfoPhotos.size();
                Bimp.MAX_VIDEO_COUNT = 3;
                // each online video uses up one of the allowed video slots
                for (PhotoInfo photoInfo : onlineBoobuzInfoPhotos){
                    if (!TextUtils.isEmpty(photoInfo.videoUrl)){
                        Bimp.MAX_VIDEO_COUNT--;
                    }
                }
                Bimp.tempSelectBitmap.clear();
                Bimp.tempSelectBitmap.addAll(localBoobuzInfoPhotos);
                if (Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT){
                    Intent intent = new Intent(getActivity(), PoiPhotoImpreActivity.class);
                    intent.putExtra("poiId",SettingUtil.getInstance().getUserId());
                    intent.putExtra("position",position);
                    intent.putExtra("onlinePhotos", (Serializable) onlineBoobuzInfoPhotos);
                    intent.putExtra("title",getString(R.string.sInformation));
                    intent.putExtra("isInfoPhoto",true);
                    intent.putExtra("infoType","PersonalPOIInforPhotos");
                    intent.putExtra("inforId",inforId);
                    startActivityForResult(intent,REQUEST_DELETE_BOOBUZINFO_PHOTO_CODE);
                }else if (position == boobuzPhotoInfoAdapter.getCount() - 1){
                    Intent intent = new Intent(getActivity(),LocalImageListActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
                }else{
                    Intent intent = new Intent(getActivity(), PoiPhotoImpreActivity.class);
                    intent.putExtra("poiId",SettingUtil.getInstance().getUserId());
                    intent.putExtra("position",position);
                    intent.putExtra("onlinePhotos", (Serializable) onlineBoobuzInfoPhotos);
                    intent.putExtra("title",getString(R.string.sInformation));
                    intent.putExtra("isInfoPhoto",true);
                    intent.putExtra("inforId",inforId);
                    intent.putExtra("infoType","PersonalPOIInforPhotos");
                    startActivityForResult(intent,REQUEST_DELETE_BOOBUZINFO_PHOTO_CODE);
                }
            }
        });

        // Opens the editor on the tapped product. The edited bean comes back under
        // REQUEST_UPDATE_PRODUCT with the same position, so it can replace the entry.
        productListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {

                intent = new Intent(getActivity(), ProductEditActivity.class);
                intent.putExtra("productinfobean", (Serializable) products.get(position));
                intent.putExtra("position", position);
                startActivityForResult(intent, REQUEST_UPDATE_PRODUCT);
            }
        });
        // A long press asks for deletion in a bottom dialog. The product is removed locally at
        // once, and its id is queued for the server on the next submit.
        productListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                int[] resIds = {com.synoria.worldlist.R.id.del_view, R.id.cancel_view};
                deleteProductDialog = new DialogUtil(getActivity(), com.synoria.worldlist.R.layout.perpage_delprodialog, resIds, Gravity.BOTTOM, 0, 0, 0, 0);
                deleteProductDialog.setTitle(getString(R.string.sDelete));
                deleteProductDialog.showDialog(new DialogUtil.DialogCallback() {
                    @Override
                    public void onClickBack(int id) {
                        if (id == com.synoria.worldlist.R.id.del_view){
                            // The id is read before the entry is removed, so position still refers
                            // to the tapped product.
                            long dpId = (products.get(position)).getId();
                            delProductIds.add(dpId);
                            bDeleteProListModified  = true;
                            products.remove(position);
                            // The empty-list tip appears when the last product is removed.
                            if (products.size() == 0){
                                productTip.setVisibility(View.VISIBLE);
                            }else{
                                productTip.setVisibility(View.GONE);
                            }
                            productAdapter.setProducts(products);
                            deleteProductDialog.dismiss();
                        }else if(id == R.id.cancel_view){
                            deleteProductDialog.dismiss();
                        }
                    }
                });

                // Returning true consumes the long press, so the item click does not also fire.
                return true;
            }
        });
    }


    /**
     * Runs after the local picker closes. The click flags tell which grid launched it, and only
     * that grid copies the shared selection into its local list and refreshes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (bBoobuzInfoPhotosGridViewItemClick){
            localBoobuzInfoPhotos.clear();
            localBoobuzInfoPhotos.addAll(Bimp.tempSelectBitmap);
            // The section counts as modified only when at least one local image is now picked; an
            // empty selection clears the local list without raising the flag.
            if (localBoobuzInfoPhotos.size() != 0) {
                PhotoInfo photoInfo = new PhotoInfo();
                List<PhotoInfo> photoInfos = new ArrayList<>();
                photoInfos.add(photoInfo);
                bBoobuzInfoPhotosModified = true;
            }
            bBoobuzInfoPhotosGridViewItemClick = false;
            boobuzInfoPhotosNotifyDataSetChanged();
        }else if(bBoobuzPhotosGridViewItemClick){
            localBoobuzPhotos.clear();
            localBoobuzPhotos.addAll(Bimp.tempSelectBitmap);
            if (localBoobuzPhotos.size() != 0) {
                PhotoInfo photoInfo = new PhotoInfo();
                List<PhotoInfo> photoInfos = new ArrayList<>();
                photoInfos.add(photoInfo);
                bBoobuzPhotosModified = true;
            }
            bBoobuzPhotosGridViewItemClick = false;
            boobuzPhotosNotifyDataSetChanged();
        }
    }

    /**
     * Dispatches by view id; most rows open a child activity whose answer arrives in
     * onActivityResult under the matching request code.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == com.synoria.worldlist.R.id.rl_info) {
            // The info editor also uses the shared selection, so the free-slot count and the local
            // info picks are loaded into Bimp before it opens.
            Bimp.CAN_ADD_MAX_COUNT = 10 - onlineBoobuzInfoPhotos.size() >= 0 ? 10 - onlineBoobuzInfoPhotos.size() : 0;
            Bimp.MAX_VIDEO_COUNT = 3;

            Bimp.tempSelectBitmap.clear();
            Bimp.tempSelectBitmap.addAll(localBoobuzInfoPhotos);
            intent = new Intent(getActivity(), BoobuzInfoActivity.class);
            intent.putExtra("onlinePhotos", (Serializable) onlineBoobuzInfoPhotos);
            intent.putExtra("detail", detail);
            intent.putExtra("isBoobuz", true);
            intent.putExtra("brief", info_content.getText().toString().trim());
            startActivityForResult(intent, REQUEST_BOOBUZINFO_CODE);
        } else if (v.getId() == com.synoria.worldlist.R.id.rl_difm) {//add product
            // A new product may carry up to 5 images and starts with an empty selection.
            Bimp.CAN_ADD_MAX_COUNT = 5;
            Bimp.MAX_VIDEO_COUNT = 3;
            Bimp.tempSelectBitmap.clear();
            intent = new Intent(getActivity(), ProductEditActivity.class);
            intent.putExtra("productNum", products.size());
            startActivityForResult(intent, REQUEST_ADD_PRODUCT);
        } else if (v.getId() == com.synoria.worldlist.R.id.rl_city) { //Boobuz city item
            intent = new Intent(getActivity(), ChangeSingleInfoActivity.class);
            intent.putExtra("title", getString(R.string.sCity));
            intent.putExtra("content", city_content.getText().toString().trim());
            intent.putExtra("hint", getString(R.string.sCity));
            startActivityForResult(intent, REQUEST_CITY_CODE);
        } else if (v.getId() == com.synoria.worldlist.R.id.rl_language) {
            intent = new Intent(getActivity(), SelectSingleActivty.class);

            // Finds the index of the current language code, ignoring case, so the picker opens on
            // it; with no match it opens on index 0. The loop runs over LANGUAGE_LIST but reads
            // LANGUAGE_LIST_STR, so that array must be at least as long.
            int languageType = 0;
            for(int i = 0; i < Constant.LANGUAGE_LIST.length; i++){
                if (this.languageType.compareToIgnoreCase(Constant.LANGUAGE_LIST_STR[i]) == 0){
                    languageType = i;
                    break;
                }
            }

            intent.putExtra("position",languageType);
            intent.putExtra("title", getString(R.string.sLanguage));
            List<String> languageList = Arrays.asList(getResources().getStringArray(R.array.language_type));
            intent.putExtra("list", (Serializable) languageList);
            startActivityForResult(intent, REQUEST_LANGUAGE_CODE);
        } else if (v.getId() == com.synoria.worldlist.R.id.rl_country) {
            intent = new Intent(getActivity(), CountrySelectActivity.class);
            startActivityForResult(intent, REQUEST_COUNTRY_CODE);
        } else if (v.getId() == com.synoria.worldlist.R.id.rl_avatar) {
            intent = new Intent(getActivity(), AvatarSelectActivity.class);
            intent.putExtra("position",avatarPosition);
            startActivityForResult(intent, REQUEST_AVATAR_CODE);
        } else if (v.getId() == com.synoria.worldlist.R.id.rl_profile) {
            intent = new Intent(getActivity(), SelectSingleActivty.class);
            intent.putExtra("position",profilePosition);
            intent.putExtra("title", getString(R.string.sProfile));
            List<String> profileList = Arrays.asList(Constant.getProfiles(getActivity()));
            intent.putExtra("list", (Serializable) profileList);
            startActivityForResult(intent, REQUEST_PROFILE_CODE);
        }else if (v.getId() == com.synoria.worldlist.R.id.submit){
            submitInformation();
        }else if(v.getId() == R.id.text_submit){
            submitInformation();
        }else if(v.getId()== com.synoria.worldlist.R.id.login){
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * Closes the activity at once when nothing has changed, and otherwise asks first: Yes discards
     * the edits by finishing the activity, while No only closes the dialog.
     */
    private void isNomodifyDialog(){
        if (isNomodify()){
            getActivity().finish();
        }else{
            new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.sExitNoSaveTip))
                    .setPositiveButton(getActivity().getString(R.string.sYes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            getActivity().finish();
                        }
                    })
                    .setNegativeButton(getActivity().getString(R.string.sNo), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();
        }
    }

    /**
     * Attached to the loading dialog during a submit: Back dismisses the dialog and finishes the
     * host activity. It returns false, so the key event is not reported as consumed.
     */
    public class DialogOnKeyListener implements DialogInterface.OnKeyListener {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK){
                dialog.dismiss();
                getActivity().finish();
            }
            return false;
        }
    }


    /**
     * Resets the shared Bimp state to a limit of 4 with an empty selection for other screens. It
     * also hands every local image list, including the ones held by product beans, to
     * Bimp.delSelectFile.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Bimp.CAN_ADD_MAX_COUNT = 4;
        Bimp.tempSelectBitmap.clear();
        if (localBoobuzPhotos != null){
            Bimp.delSelectFile((ArrayList<ImageItem>) localBoobuzPhotos);
        }
        if (localBoobuzInfoPhotos != null){
            Bimp.delSelectFile((ArrayList<ImageItem>) localBoobuzInfoPhotos);
        }
        if (addProducts != null){
            for (int i = 0; i < addProducts.size(); i++){
                Bimp.delSelectFile((ArrayList<ImageItem>) addProducts.get(i).getImages());
            }
        }
        if (updateProducts != null) {
            for (int m = 0; m < updateProducts.size(); m++) {
                Bimp.delSelectFile((ArrayList<ImageItem>) updateProducts.get(m).getImages());
            }
        }
    }

    /**
     * A cancelled result is ignored, so every case below assumes data is not null. Each case
     * applies the returned value to the views and raises the modified flag of its section.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();
        if(resultCode == Activity.RESULT_CANCELED)
            return;
        switch (requestCode) {
            case REQUEST_UPDATE_PRODUCT: {
                int position = data.getIntExtra("position", 0);
                ProductInfoBean productInfoBean = (ProductInfoBean) data.getSerializableExtra("productInfoBean");
                // products added in this session keep their "add" send type
                if(productInfoBean.getSendType() != 1){
                    productInfoBean.setSendType(2);
                }
                bUpdateProListModified = true;
                products.set(position,productInfoBean);
                productAdapter.setProducts(products);
            }
            break;
            // New products get send type 1, so submitProducts uploads them through addPro.
            case REQUEST_ADD_PRODUCT: {
                bUpdateProListModified = true;
                ProductInfoBean productInfoBean = (ProductInfoBean) data.getSerializableExtra("productInfoBean");
                if (products == null){
                    products = new ArrayList<>();
                }
                productInfoBean.setSendType(1);
                products.add(productInfoBean);
                if (products.size() == 0){
                    productTip.setVisibility(View.VISIBLE);
                }else{
                    productTip.setVisibility(View.GONE);
                }
                productAdapter.setProducts(products);
            }
            break;
            case REQUEST_CITY_CODE:{
                String city =data.getStringExtra("content");
                // An empty city from the editor keeps the old text and does not count as a change.
                if (!TextUtils.isEmpty(city)){
                    city_content.setText(city);
                    bEditBoobuzInfoModified = true;
                }
            }
            break;
            case REQUEST_BOOBUZINFO_CODE:{
                // The info editor may have changed the shared selection, so that selection becomes
                // the new set of local info photos.
                int max = 10 - onlineBoobuzInfoPhotos.size() >= 0 ? 10 - onlineBoobuzInfoPhotos.size() : 0;
                Bimp.CAN_ADD_MAX_COUNT = max;
                localBoobuzInfoPhotos.clear();
                localBoobuzInfoPhotos.addAll(Bimp.tempSelectBitmap);

                // This local list shadows the field of the same name; the field is reached through
                // this.
                List<PhotoInfo> delBoobuzInfoPhotos = (List<PhotoInfo>) data.getSerializableExtra("data");
                if (delBoobuzInfoPhotos != null && delBoobuzInfoPhotos.size() > 0){
                    // removeAll matches by PhotoInfo.equals, so a returned item is taken out only
                    // if it compares equal to an item in the online list.
                    onlineBoobuzInfoPhotos.removeAll(delBoobuzInfoPhotos);
                    this.delBoobuzInfoPhotos.addAll(delBoobuzInfoPhotos);
                    bDeleteBoobuzInfoPhotosModified = true;
                }
                boobuzPhotoInfoAdapter.notifyDataSetChanged();
                detail = data.getStringExtra("detail");
                brief = data.getStringExtra("brief");
                // Any non-cancelled return marks the info section modified; the description and
                // brief are sent by the same request as the info photos.
                bBoobuzInfoPhotosModified = true;
                // An empty detail keeps the previous text in the row.
                if (!TextUtils.isEmpty(detail)){
                    info_content.setText(detail);
                }
            }
            break;
            case REQUEST_COUNTRY_CODE:{
                CountryBean countryBean = (CountryBean) data.getSerializableExtra("country");
                countryId = countryBean.getId();
                country_content.setText(countryBean.getCountryName());
                bEditBoobuzInfoModified = true;
            }
            break;
            case REQUEST_AVATAR_CODE:{
                // The picker returns both the position and the gender set, and the server avatar
                // number is derived from that pair.
                avatarPosition = data.getIntExtra("position",0);
                bMale = data.getBooleanExtra("bMale",false);
                sendAvatarId =Constant.GetAvatarNoForServer(bMale,avatarPosition);
                setAvatar(avatarPosition);
                bEditBoobuzInfoModified = true;
            }
            break;
            case REQUEST_LANGUAGE_CODE:{
                String language = data.getStringExtra("content");
                // The stored value is the code at the returned position, while the displayed text
                // is the picker's label.
                languageType = Constant.LANGUAGE_LIST_STR[data.getIntExtra("position",0)];
                language_content.setText(language);
                bEditBoobuzInfoModified = true;
            }
            break;
            case REQUEST_PROFILE_CODE:{
                String profile = data.getStringExtra("content");
                profilePosition = data.getIntExtra("position",0);
                profile_content.setText(profile);
                bEditBoobuzInfoModified = true;
            }
            break;
            // Photos deleted in the viewer leave the online list and wait in delBoobuzPhotos, and
            // the free-slot count grows to match: removing 2 of 10 online photos allows 2 new
            // picks.
            case REQUEST_DELETE_BOOBUZ_PHOTO:{
                List<PhotoInfo> delPhotos = (List<PhotoInfo>) data.getSerializableExtra("data");
                if (delPhotos != null && delPhotos.size() > 0){
                    onlineBoobuzPhotos.removeAll(delPhotos);
                    delBoobuzPhotos.addAll(delPhotos);
                    boobuzPhotosNotifyDataSetChanged();
                    bDeleteBoobuzPhotosModified = true;
                }
            }
            break;
            case REQUEST_DELETE_BOOBUZINFO_PHOTO_CODE:{
                List<PhotoInfo> delPhotos = (List<PhotoInfo>) data.getSerializableExtra("data");
                if (delPhotos != null && delPhotos.size() > 0){
                    onlineBoobuzInfoPhotos.removeAll(delPhotos);
                    delBoobuzInfoPhotos.addAll(delPhotos);
                    boobuzInfoPhotosNotifyDataSetChanged();
                    bDeleteBoobuzInfoPhotosModified = true;
                }
            }
            break;


        }
    }


    /**
     * Uploads every product in the list as a new product.
     */
    public void addProList(List<ProductInfoBean> products){
        // An empty list counts as done at once. The sending flag then stops a second call from
        // starting uploads while the first batch is running.
        if (products.size() == 0){
            bUpdateProducts = true;
        }
        if (bSendingAddProducts){
            return;
        }
        bSendingAddProducts = true;
        for (int i = 0; i < products.size(); i++) {
            ProductInfoBean productInfoBean = products.get(i);
            addPro(productInfoBean, i);
        }


    }

    /**
     * Same as addProList but goes through updatePro. It shares bUpdateProducts with the add path,
     * so either path finishing marks the product step done.
     */
    public void updateProList(List<ProductInfoBean> products){
        if (products.size() == 0){
            bUpdateProducts = true;
        }
        if (bSendingUpdateProducts){
            return;
        }
        bSendingUpdateProducts = true;
        for (int i = 0; i < products.size(); i++) {
            ProductInfoBean productInfoBean = products.get(i);
            updatePro(productInfoBean, i);
        }
    }

    /**
     * Position 0 is treated as 1, and position n shows avatarIds[n - 1], so 3 shows the third
     * image. A null array or an out-of-range index throws inside the try and leaves the image as
     * it was.
     */
    private void setAvatar(int pos) {
        try {
            pos = pos == 0 ? 1 : pos;
            avatar.setImageResource(avatarIds[pos - 1]);
        } catch (Exception e) {

        }
    }

    /**
     * Returns the profile label at the given index, or an empty string when there are no labels;
     * the index must lie inside the array.
     */
    private String getCategory(int profilePosition){
        String[] arr = Constant.getProfiles(getActivity());
        if (arr == null || arr.length == 0){
            return "";
        }else{
            return arr[profilePosition];
        }
    }

    /**
     * Reads the label from the application's resources, so it works without an attached activity;
     * the position must lie inside the language array.
     */
    private String getLanguage(int position){
        return SynoriaApplication.getInstance().getApplicationContext().getResources().getStringArray(R.array.language_type)[position];
    }

    /**
     * Parses the server's avatar value as an integer, throwing NumberFormatException for
     * non-numeric text, and converts it to a client position.
     */
    private int getAvatarNoForClient(String avatarIndex){
        return Constant.GetAvatarNoForClient(Integer.parseInt(avatarIndex));
    }
    private int getAvatarNoForServer(boolean isMale, int index){
        return Constant.GetAvatarNoForServer(isMale,index);
    }

    /**
     * Lets the host learn that every section of a submit has been saved.
     */
    public interface UploadBoobuzSuccessCallBack{
        void uploadBoobuzSuccess();
    }


    /**
     * Reapplies the column rule after a rotation and rebuilds the delete dialog's placement for
     * the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (Tools.isLandscape(getActivity())){
            boobuzPhotosGridView.setNumColumns(7);
            boobuzInfoPhotosGridView.setNumColumns(7);
        }else{
            boobuzPhotosGridView.setNumColumns(4);
            boobuzInfoPhotosGridView.setNumColumns(4);
        }
        if (deleteProductDialog != null){
            deleteProductDialog.initdialog(getActivity(),Gravity.BOTTOM,0,0,0,0);
        }
    }


    /**********getInformation**********/
    public void getInformation(){
        // Starts all three fetches together; they finish in any order and are joined in
        // getBoobuzInfoHandler.
        getBoobuzInfor();
        getOnlinePoiInfor();
        getProducts();
    }

    /**
     * Dismisses any progress dialog on every call, but only the first failure shows a toast and
     * hides the loading view, so a second failing fetch stays silent.
     */
    private void getBoobuzInfoFail(int sRes){
        DialogShowLogic.dimissDialog();
        if (!getBoobuzInfoFailure){
            Tools.showToast(sRes);
            getBoobuzInfoFailure = true;
            loading_view.setVisibility(View.GONE);
        }
    }

    /**
     * Called after each successful fetch; the loading view hides only once info, photos and
     * products have all arrived.
     */
    public void getBoobuzInfoSuccess(){
        if (boobuzInfo && boobuzPhoto && boobuzProduct){
            loading_view.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the profile fields only when Wi-Fi is up or the mobile-data option is on; otherwise
     * it fails at once with a network error.
     */
    private void getBoobuzInfor(){
        if(Utils.isWifiOk()||SettingUtil.getInstance().is4GLiveFuncOpen()){
            HttpServicesImp.getInstance().getBoobuzInfor(SettingUtil.getInstance().getUserId(), new HttpServicesImp.HttpRequestCallBack() {

                @Override
                public void onSuccess(String result, boolean isSuccess) {
                    // Both outcomes are posted to the handler, with arg1 set to 0 for success and
                    // 1 for failure, so all view work happens on the handler's thread.
                    if (isSuccess) {
                        Debuglog.i(getBoobuzInfoState, "getBoobuzInforSuccess=====" + result);
                        Message message = getBoobuzInfoHandler.obtainMessage(HANDLER_BOOBUZ_INFO, 0, 0, result);
                        getBoobuzInfoHandler.sendMessage(message);
                    } else {
                        Debuglog.i(getBoobuzInfoState, "getBoobuzInforFailure=====" + result);
                        Message message = getBoobuzInfoHandler.obtainMessage(HANDLER_BOOBUZ_INFO, 1, 0, result);
                        getBoobuzInfoHandler.sendMessage(message);
                    }
                }

                @Override
                public void onFailure(HttpException e, String result) {
                    Debuglog.i(getBoobuzInfoState, "getBoobuzInforFailure=====" + result);
                    Message message = getBoobuzInfoHandler.obtainMessage(HANDLER_BOOBUZ_INFO, 1, 0, result);
                    getBoobuzInfoHandler.sendMessage(message);
                }
            });
        }else{
            Debuglog.i(getBoobuzInfoState, "getBoobuzInforNetError");
            getBoobuzInfoFail(R.string.sAlertNetError);
        }
    }
    /**
     * Asks for the page's online photos and profile, sending a one-item JSON parameter list that
     * holds the user id and a resource type.
     */
    private void getOnlinePoiInfor(){
        if(Utils.isWifiOk()||SettingUtil.getInstance().is4GLiveFuncOpen()){
            List<BoobuzParamInfo> boobuzParamInfos = new ArrayList<>();
            BoobuzParamInfo boobuzParamInfo = new BoobuzParamInfo();
            boobuzParamInfo.setPoiId(SettingUtil.getInstance().getUserId());
            boobuzParamInfo.setPoiResourceType(3);
            boobuzParamInfos.add(boobuzParamInfo);
            HttpServicesImp.getInstance().getOnlinePoiInfoList3(SettingUtil.getInstance().getUserId(), new Gson().toJson(boobuzParamInfos), new HttpRequestCallBack2() {

                @Override
                public void onSuccess(final String result, boolean isSuccess) {
                    if(isSuccess){
                        Debuglog.i(getBoobuzInfoState, "getOnlinePoiInforSuccess");
                        // The result passes through CTopWnd.RevertJSONPhotoSequence on a new
                        // thread, and the handler then parses the returned string.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String poiInforString = CTopWnd.RevertJSONPhotoSequence(result);
                                Message message = getBoobuzInfoHandler.obtainMessage(HANDLER_BOOBUZ_PHOTO, 0, 0, poiInforString);
                                getBoobuzInfoHandler.sendMessage(message);
                            }
                        }).start();

                    }else{
                        Debuglog.i(getBoobuzInfoState, "getOnlinePoiInforFailure=====" + result);
                        Message message = getBoobuzInfoHandler.obtainMessage(HANDLER_BOOBUZ_PHOTO, 1, 0, result);
                        getBoobuzInfoHandler.sendMessage(message);
                    }
                }

                @Override
                public void onFailure(HttpException e, String result) {
                    Debuglog.i(getBoobuzInfoState, "getOnlinePoiInforonFailure=====" + result);
                    Message message = getBoobuzInfoHandler.obtainMessage(HANDLER_BOOBUZ_PHOTO, 1, 0, result);
                    getBoobuzInfoHandler.sendMessage(message);
                }
            });
        }else{
            Debuglog.i(getBoobuzInfoState, "getOnlinePoiInforNetError");
            getBoobuzInfoFail(R.string.sAlertNetError);
        }
    }
    /**
     * Fetches the products. A non-null result passes through CTopWnd.RevertJSONPhotoSequence
     * before it is posted; a null result is posted unchanged, and the handler treats it as a
     * failure.
     */
    public void getProducts(){
        if (Utils.isWifiOk() || SettingUtil.getInstance().is4GLiveFuncOpen()) {
            HttpServicesImp.getInstance().getOnlinePoiProducts(SettingUtil.getInstance().getUserId(),3, new HttpRequestCallBack2() {
                @Override
                public void onSuccess(String result, boolean isSuccess) {
                    if(isSuccess){
                        Debuglog.i(getBoobuzInfoState, "getProductsSuccess");
                        if(result != null){
                            result = CTopWnd.RevertJSONPhotoSequence(result);
                        }
                        Message message = getBoobuzInfoHandler.obtainMessage(HANDLER_BOOBUZ_PRODUCT, 0, 0, result);
                        getBoobuzInfoHandler.sendMessage(message);
                    }else{
                        Debuglog.i(getBoobuzInfoState, "getProductsFailure=====" + result);
                        Message message = getBoobuzInfoHandler.obtainMessage(HANDLER_BOOBUZ_PRODUCT, 1, 0, result);
                        getBoobuzInfoHandler.sendMessage(message);
                    }
                }

                @Override
                public void onFailure(HttpException e, String result) {
                    Debuglog.i(getBoobuzInfoState, "getProductsFailure=====" + result);
                    Message message = getBoobuzInfoHandler.obtainMessage(HANDLER_BOOBUZ_PRODUCT, 1, 0, result);
                    getBoobuzInfoHandler.sendMessage(message);
                }
            });
        }else{
            Debuglog.i(getBoobuzInfoState, "getProductsNetError");
            getBoobuzInfoFail(R.string.sAlertNetError);
        }
    }

    /**
     * The no-argument Handler uses the looper of the thread that builds the fragment, so messages
     * posted from network callbacks are processed on that thread.
     */
    private Handler getBoobuzInfoHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages can arrive after the fragment has left its activity, when views and
            // getActivity() are no longer usable, so such messages are dropped.
            if(!isAdded()){
                return;
            }
            switch (msg.what){
                case HANDLER_BOOBUZ_INFO:
                    switch (msg.arg1){
                        case 0:
                            try {
                                // getString throws when any of these six keys is missing, which
                                // sends the whole message to the failure path below.
                                JSONObject jsonObject = new JSONObject((String)msg.obj);
                                String city = jsonObject.getString("city");
                                String country = jsonObject.getString("country");
                                String language = jsonObject.getString("language");
                                String avatar = jsonObject.getString("avatar");
                                String profile = jsonObject.getString("category");
                                String visible = jsonObject .getString("visible");

                                // Marks this fetch as arrived before its values are applied to the
                                // views.
                                boobuzInfo = true;
                                getBoobuzInfoSuccess();
                                // A missing or non-numeric category keeps profileType at 0.
                                int profileType = 0;
                                if (!TextUtils.isEmpty(profile)){
                                    try {
                                        profileType = Integer.parseInt(profile);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }

                                // Finds the position whose server type equals profileType. Because
                                // there is no break, the last match wins, and with no match
                                // profilePosition keeps its value. Example: if PROFILE_TYPE_ARR
                                // holds 5 at index 2, a category of "5" sets the position to 2.
                                for (int i = 0; i < Constant.PROFILE_TYPE_ARR.length; i++){
                                    if (Constant.PROFILE_TYPE_ARR[i] == profileType){
                                        profilePosition = i;
                                    }
                                }
                                profile_content.setText(getCategory(profilePosition));
                                // An empty avatar keeps the current position, but sendAvatarId is
                                // recomputed either way from the current gender.
                                if(!TextUtils.isEmpty(avatar)){
                                    avatarPosition = getAvatarNoForClient(avatar);
                                }
                                sendAvatarId = getAvatarNoForServer(bMale, avatarPosition);
                                setAvatar(avatarPosition);

                                // Boolean.parseBoolean gives true only for "true" in any letter
                                // case; any other non-empty text sets false.
                                if (!TextUtils.isEmpty(visible)){
                                    isVisible = Boolean.parseBoolean(visible);
                                }

                                // A numeric country becomes countryId, and its label is looked up
                                // as a string resource; a failed lookup shows an empty label.
                                // Non-numeric text leaves both the id and the label unchanged.
                                if (Tools.isNumeric(country)){
                                    countryId = Integer.parseInt(country);
                                    int countryTextId = Tools.getCountryNameTextId(SynoriaApplication.getInstance().getResources(),countryId,SynoriaApplication.getInstance().getPackageName());
                                    String countryStr = "";
                                    try {
                                        countryStr = SynoriaApplication.getInstance().getString(countryTextId);
                                    }catch (Exception e){

                                    }
                                    country_content.setText(countryStr);
                                }
                                city_content.setText(city);
                                // The language code is matched ignoring case; with no match, the
                                // label at index 0 is shown while languageType keeps the server's
                                // code.
                                int cur = 0;
                                languageType = language;
                                for (int i = 0; i < Constant.LANGUAGE_LIST.length; i++){
                                    if (languageType.compareToIgnoreCase(Constant.LANGUAGE_LIST_STR[i]) == 0){
                                        cur = i;
                                        break;
                                    }
                                }
                                language_content.setText(getLanguage(cur));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Debuglog.i(getBoobuzInfoState, "getBoobuzInforJSONException=====" + e.toString());
                                getBoobuzInfoFail(R.string.sGetFailed);
                            }
                            break;
                        case 1:
                            getBoobuzInfoFail(R.string.sGetFailed);
                            break;
                    }
                    break;
                case HANDLER_BOOBUZ_PHOTO:
                    switch (msg.arg1){
                        case 0:
                            try {
                                JSONObject userInfoJson = new JSONObject((String)msg.obj);
                                // Only the first element of the infor array is used; a missing or
                                // empty array still counts as a successful fetch with nothing
                                // shown.
                                JSONArray jsonArray = userInfoJson.optJSONArray("infor");
                                if(jsonArray != null && jsonArray.length() != 0){
                                    JSONObject js = jsonArray.getJSONObject(0);
                                    onlinePoiInfoBean = new Gson().fromJson(js.toString(),PoiOnlineInfoBean.class);
                                    // inforId comes from the fetched profile entry and is used
                                    // later when info photos are deleted.
                                    inforId = onlinePoiInfoBean.getProfile().getInforId();
                                    if (onlinePoiInfoBean.getPhotos() != null){
                                        // Fetched photos are appended to the online list, and the
                                        // free slots shrink to 10 minus their count.
                                        onlineBoobuzPhotos.addAll(onlinePoiInfoBean.getPhotos());
                                        int CanAddCount = 10 - onlineBoobuzPhotos.size() < 0 ? 0 : 10 - onlineBoobuzPhotos.size();
                                        boobuzPhotoAdapter.setMaxCount(CanAddCount);
                                        boobuzPhotoAdapter.notifyDataSetChanged();
                                    }
                                    ProfileBean profileBean = onlinePoiInfoBean.getProfile();
                                    if (profileBean != null){
                                        info_content.setText(profileBean.getContent());
                                        // detail keeps the server text, so the info editor opens
                                        // with it.
                                        detail = profileBean.getContent();
                                        if (profileBean.getPhotos() != null){
                                            onlineBoobuzInfoPhotos.addAll(profileBean.getPhotos());
                                            int CanAddCount = 10 - onlineBoobuzInfoPhotos.size()>= 0 ? 10 - onlineBoobuzInfoPhotos.size() :0;
                                            boobuzPhotoInfoAdapter.setMaxCount(CanAddCount);
                                            boobuzPhotoInfoAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                                boobuzPhoto = true;
                                getBoobuzInfoSuccess();
                            } catch (JSONException e) {
                                Debuglog.i(getBoobuzInfoState, "getOnlinePoiInforJSONException=====" + e.toString());
                                e.printStackTrace();
                               getBoobuzInfoFail(R.string.sGetFailed);
                            }
                            break;
                        case 1:
                            getBoobuzInfoFail(R.string.sGetFailed);
                            break;
                    }
                    break;
                case HANDLER_BOOBUZ_PRODUCT:
                    switch (msg.arg1){
                        case 0:
                            String proStr = (String)msg.obj;
                            if(proStr != null){
                                // The parsed list replaces both the field and the adapter's list,
                                // and is sorted with a ProductInfoBean instance acting as the
                                // Comparator.
                                products = ToJsonUtils.parseProductInfo(proStr);
                                if (products != null){
                                    if (products.size() == 0){
                                        productTip.setVisibility(View.VISIBLE);
                                    }else{
                                        productTip.setVisibility(View.GONE);
                                    }
                                    ProductInfoBean productInfoBean = new ProductInfoBean();
                                    Collections.sort(products,productInfoBean);
                                    productAdapter.setProducts(products);
                                }else{
                                    // A parse that yields null leaves an empty list and still
                                    // counts as a successful fetch.
                                    products = new ArrayList<>();
                                }
                                boobuzProduct = true;
                                getBoobuzInfoSuccess();
                            }else{
                                // A null result string counts as a failed fetch.
                                getBoobuzInfoFail(R.string.sGetFailed);
                            }
                            break;
                        case 1:
                            getBoobuzInfoFail(R.string.sGetFailed);
                            break;
                    }
                    break;
            }
        }
    };

    /**********getInformation**********/


    /**********sendInfo**********/
    private String sendBoobuzInfoState = "sendboobuzinfostate";
    /**
     * Message what values for sendBoobuzInfoHandler, one per submit section; 1021 to 1042 keep the
     * delete and update variants apart from the add ones.
     */
    private final int HANDLER_SEND_BOOBUZ_INFO = 101;
    private final int HANDLER_SEND_BOOBUZ_PHOTO = 102;
    private final int HANDLER_SEND_BOOBUZ_DELETE_PHOTO = 1021;
    private final int HANDLER_SEND_BOOBUZ_INFO_PHOTO = 103;
    private final int HANDLER_SEND_BOOBUZ_INFO_DELETE_PHOTO = 1031;
    private final int HANDLER_SEND_BOOBUZ_ADD_PRODUCT = 104;
    private final int HANDLER_SEND_BOOBUZ_UPDATE_PRODUCT = 1041;
    private final int HANDLER_SEND_BOOBUZ_DELETE_PRODUCT = 1042;
    /**
     * Latched by sendBoobuzInfoFailure so that a submit shows only one failure toast;
     * submitInformation clears it before each submit.
     */
    private boolean sendBoobuzInfoFailure;

    /**
     * Sending flags make a section's start method return early while its request is outstanding.
     * The handler's failure branches clear them individually, and resetFlag clears them all after
     * a full success.
     */
    private boolean bSendingBoobuzPhotos, bSendingBoobuzInfoPhotos, bSendingUpdateBoobuzInfo, bSendingEditBoobuzInfo, bSendingAddProducts, bSendingUpdateProducts, bSendingDeleteProduct, bSendingDeleteBoobuzPhotos, bSendingDeleteBoobuzInfoPhotos;
    /**
     * Modified flags record unsaved changes per section; submit sends only the flagged sections,
     * and a success clears its section's flag.
     */
    private boolean bBoobuzPhotosModified, bBoobuzInfoPhotosModified, bDeleteBoobuzPhotosModified, bDeleteBoobuzInfoPhotosModified, bEditBoobuzInfoModified, bUpdateProListModified, bDeleteProListModified;
    /**
     * Set when a grid opens the picker, telling onResume which local list to refresh.
     */
    private boolean bBoobuzPhotosGridViewItemClick;
    private boolean bBoobuzInfoPhotosGridViewItemClick;

    /**
     * Called after each section finishes. It returns early until all seven done flags are set, so
     * only the last section to finish runs the rest: resetting the flags, notifying the host,
     * showing success, emptying the deletion queues and local picks, and dismissing the loading
     * dialog.
     */
    public void sendBoobuzInfoSuccess(){

        if (!bAddBoobuzPhotos){
            return;
        }

        if (!bAddBoobuzInfoPhotos){
            return;
        }

        if (!bEditBoobuzInfor){
            return;
        }

        if (!bDeleteProduct){
            return;
        }

        if (!bUpdateProducts){
            return;
        }
        if (!bDeleteBoobuzPhotos){
            return;
        }

        if (!bDeleteBoobuzInfoPhotos){
            return;
        }

        resetFlag();
        if (uploadBoobuzSuccessCallBack != null){
            uploadBoobuzSuccessCallBack.uploadBoobuzSuccess();
        }
        Tools.showToast(R.string.sSendSuccess);
        delBoobuzPhotos.clear();
        localBoobuzPhotos.clear();

        delBoobuzInfoPhotos.clear();
        localBoobuzInfoPhotos.clear();

        DialogShowLogic.dimissDialog();
    }

    /**
     * Dismisses the loading dialog and shows the failure toast once per submit; the done flags of
     * sections that already succeeded stay set.
     */
    public void sendBoobuzInfoFailure(int sRes){
        DialogShowLogic.dimissDialog();
        if (!sendBoobuzInfoFailure){
            Tools.showToast(sRes);
            sendBoobuzInfoFailure = true;
        }
    }

    /**
     * Turns each request's outcome into that section's done flag, or into a cleared sending flag
     * plus a failure toast; it runs on the looper of the thread that builds the fragment.
     */
    private Handler sendBoobuzInfoHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case HANDLER_SEND_BOOBUZ_INFO:
                    switch (msg.arg1){
                        case 0:
                            // The profile edit succeeded, so it is marked done and no longer
                            // modified.
                            bEditBoobuzInfor = true;
                            bEditBoobuzInfoModified = false;
                            sendBoobuzInfoSuccess();
                            break;
                        case 1:
                            bSendingEditBoobuzInfo = false;
                            sendBoobuzInfoFailure(R.string.sSendFail);
                            break;
                    }
                    break;
                case HANDLER_SEND_BOOBUZ_PHOTO:
                    switch (msg.arg1){
                        case 0:
                            // The upload result is JSON with a code field: 22 is a failure and 1
                            // is a success, while any other code leaves the section neither done
                            // nor failed.
                            String success = (String)msg.obj;
                            if (success != null){
                                try {
                                    JSONObject jsonObject = new JSONObject(success);
                                    int code = jsonObject.getInt("code");
                                    if (code == 22){
                                        Debuglog.i(sendBoobuzInfoState, "sendBoobuzPhotoFailure=====" + success);
                                        bSendingBoobuzPhotos = false;
                                        sendBoobuzInfoFailure(R.string.sSendFail);
                                    }else if(code == 1){
                                        Debuglog.i(sendBoobuzInfoState, "sendBoobuzPhotoSuccess=====" + success);
                                        bAddBoobuzPhotos = true;
                                        bBoobuzPhotosModified = false;
                                        sendBoobuzInfoSuccess();
                                    }
                                } catch (JSONException e) {
                                    Debuglog.i(sendBoobuzInfoState, "sendBoobuzPhotoFailure=====" + e.toString());
                                    e.printStackTrace();
                                    bSendingBoobuzPhotos = false;
                                    sendBoobuzInfoFailure(R.string.sSendFail);
                                }
                            }else{
                                Debuglog.i(sendBoobuzInfoState, "sendBoobuzPhotoFailure=====" + success);
                                bSendingBoobuzPhotos = false;
                                sendBoobuzInfoFailure(R.string.sSendFail);
                            }
                            break;
                    }
                    break;
                // Photo deletion succeeds only with code 1; any other code, unparsable JSON or a
                // null result is a failure.
                case HANDLER_SEND_BOOBUZ_DELETE_PHOTO:
                    switch (msg.arg1){
                        case 0:
                            String success = (String)msg.obj;
                            if (success != null){
                                try {
                                    JSONObject jsonObject = new JSONObject(success);
                                    int code = jsonObject.getInt("code");
                                    if (code == 1){
                                        Debuglog.i(sendBoobuzInfoState, "sendBoobuzPhotoSuccess=====" + success);
                                        bDeleteBoobuzPhotos = true;
                                        bDeleteBoobuzPhotosModified = false;
                                        sendBoobuzInfoSuccess();
                                    }else{
                                        Debuglog.i(sendBoobuzInfoState, "sendBoobuzPhotoFailure=====" + success);
                                        bSendingDeleteBoobuzPhotos = false;
                                        sendBoobuzInfoFailure(R.string.sSendFail);
                                    }
                                } catch (JSONException e) {
                                    Debuglog.i(sendBoobuzInfoState, "sendBoobuzPhotoFailure=====" + e.toString());
                                    e.printStackTrace();
                                    bSendingDeleteBoobuzPhotos = false;
                                    sendBoobuzInfoFailure(R.string.sSendFail);
                                }
                            }else{
                                Debuglog.i(sendBoobuzInfoState, "sendBoobuzPhotoFailure=====" + success);
                                bSendingDeleteBoobuzPhotos = false;
                                sendBoobuzInfoFailure(R.string.sSendFail);
                            }
                            break;
                    }
                    break;
                case HANDLER_SEND_BOOBUZ_INFO_PHOTO:
                    switch (msg.arg1){
                        case 0:
                            // Any non-null result counts as success; the JSON is not inspected
                            // here.
                            String inforClip = (String)msg.obj;
                            if (inforClip != null){
                                Debuglog.i(sendBoobuzInfoState, "sendBoobuzInfoPhotoSuccess=====" + inforClip);
                                bAddBoobuzInfoPhotos = true;
                                bBoobuzInfoPhotosModified = false;
                                sendBoobuzInfoSuccess();
                            }else{
                                Debuglog.i(sendBoobuzInfoState, "sendBoobuzInfoPhotoFailure=====" + inforClip);
                                bSendingBoobuzInfoPhotos = false;
                                sendBoobuzInfoFailure(R.string.sSendFail);
                            }
                            break;
                    }
                    break;
                case HANDLER_SEND_BOOBUZ_INFO_DELETE_PHOTO:
                    switch (msg.arg1){
                        case 0:
                            // Success requires code 1 in the JSON; any other code, a parse error
                            // or a null result is a failure.
                            String deleteResult = (String)msg.obj;
                            if (deleteResult != null){
                                try {
                                    JSONObject jsonObject = new JSONObject(deleteResult);
                                    int code = jsonObject.getInt("code");
                                    if (code == 1){
                                        Debuglog.i(sendBoobuzInfoState, "sendBoobuzInfoDeletePhotoSuccess=====" + deleteResult);
                                        bDeleteBoobuzInfoPhotos = true;
                                        sendBoobuzInfoSuccess();
                                    }else{
                                        Debuglog.i(sendBoobuzInfoState, "sendBoobuzInfoDeletePhotoFailure=====" + deleteResult);
                                        bSendingDeleteBoobuzInfoPhotos = false;
                                        sendBoobuzInfoFailure(R.string.sSendFail);
                                    }
                                } catch (JSONException e) {
                                    Debuglog.i(sendBoobuzInfoState, "sendBoobuzInfoDeletePhotoFailure=====" + e.toString());
                                    bSendingDeleteBoobuzInfoPhotos = false;
                                    sendBoobuzInfoFailure(R.string.sSendFail);
                                    e.printStackTrace();
                                }
                            }else{
                                Debuglog.i(sendBoobuzInfoState, "sendBoobuzInfoDeletePhotoFailure=====" + deleteResult);
                                bSendingDeleteBoobuzInfoPhotos = false;
                                sendBoobuzInfoFailure(R.string.sSendFail);
                            }
                            break;
                    }
                    break;
                case HANDLER_SEND_BOOBUZ_ADD_PRODUCT:
                    switch (msg.arg1){
                        case 0:
                            // Each successful add posts here. The step is marked done at once, but
                            // sendBoobuzInfoSuccess is called from here only while addProducts is
                            // empty.
                            String resultJson = (String)msg.obj;
                            if (resultJson != null){
                                Debuglog.i(sendBoobuzInfoState, "sendBoobuzAddProductSuccess=====" + resultJson);
                                bUpdateProducts = true;
                                if (addProducts.size() == 0){
                                    sendBoobuzInfoSuccess();
                                }
                            }else{
                                Debuglog.i(sendBoobuzInfoState, "sendBoobuzAddProductFailure=====" + resultJson);
                                bSendingAddProducts = false;
                                sendBoobuzInfoFailure(R.string.sSendFail);
                            }
                            break;
                    }
                    break;
                case HANDLER_SEND_BOOBUZ_UPDATE_PRODUCT:
                    switch (msg.arg1){
                        case 0:
                            // Same handling for updates: the step is marked done, and completion
                            // is checked only while updateProducts is empty.
                            String resultJson = (String)msg.obj;
                            if (resultJson != null){
                                Debuglog.i(sendBoobuzInfoState, "sendBoobuzUpdateProductSuccess=====" + resultJson);
                                bUpdateProducts = true;
                                if (updateProducts.size() == 0){
                                    sendBoobuzInfoSuccess();
                                }
                            }else{
                                Debuglog.i(sendBoobuzInfoState, "sendBoobuzUpdateProductFailure=====" + resultJson);
                                bSendingUpdateProducts = false;
                                sendBoobuzInfoFailure(R.string.sSendFail);
                            }
                            break;
                    }
                    break;
                case HANDLER_SEND_BOOBUZ_DELETE_PRODUCT:
                    switch (msg.arg1){
                        case 0:
                            // A non-null result marks the delete step done. deletePro returns a
                            // non-null marker only once every queued id has been confirmed, and
                            // only then does this branch call sendBoobuzInfoSuccess.
                            final String resultProduct = (String)msg.obj;
                            if (resultProduct != null){
                                Debuglog.i(sendBoobuzInfoState, "sendBoobuzDeleteProductSuccess=====" + resultProduct);
                                bDeleteProduct = true;
                                bDeleteProListModified = false;
                                if (delProductIds.size() == 0){
                                    sendBoobuzInfoSuccess();
                                }
                            }else{
                                Debuglog.i(sendBoobuzInfoState, "sendBoobuzDeleteProductFailure=====" + resultProduct);
                                bSendingDeleteProduct = false;
                                sendBoobuzInfoFailure(R.string.sSendFail);
                            }
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Clears the failure latch for this attempt, then either reports that nothing changed or
     * submits.
     */
    private void submitInformation(){
        sendBoobuzInfoFailure = false;
        if (isNomodify()){
            Tools.showToast(R.string.sNoModification);
        }else{
            submit();
        }
    }

    /**
     * Shows the loading dialog with the Back handler, then for each of the seven sections either
     * starts its request or marks it done at once. The requests run in parallel and finish in any
     * order, and the done flags let sendBoobuzInfoSuccess wait for all of them.
     */
    private void submit() {
        DialogShowLogic.showDialog(getActivity(), getString(R.string.sLoading),false);
        DialogShowLogic.dialog.setOnKeyListener(new DialogOnKeyListener());

        // The city is read from the view at submit time.
        city = city_content.getText().toString().trim();
        if (bEditBoobuzInfoModified) {
            // profileIds[profilePosition] turns the list position into the server's profile type,
            // and the numbers are sent as strings.
            editBoobuzInfor(SettingUtil.getInstance().getUserId(), languageType, city, countryId + "",
                    sendAvatarId + "", profileIds[profilePosition] + "", isVisible);
        } else {
            bEditBoobuzInfor = true;
        }

        if (bBoobuzPhotosModified){
            sendPoiPhoto();
        }else{
            bAddBoobuzPhotos = true;
        }

        if (bDeleteBoobuzPhotosModified){
            deletePOIPhotos();
        }else{
            bDeleteBoobuzPhotos = true;
        }

        if (bBoobuzInfoPhotosModified){
            sendPoiInfoPhoto();
        }else{
            bAddBoobuzInfoPhotos = true;
        }

        if (bDeleteBoobuzInfoPhotosModified){
            delPoiInfoPhotos();
        }else {
            bDeleteBoobuzInfoPhotos = true;
        }

        if (bDeleteProListModified){
            deleteProList();
        }else{
            bDeleteProduct = true;
        }

        if (bUpdateProListModified){
            submitProducts();
        }else{
            bUpdateProducts = true;
        }
    }

    /**
     * Walks the product list, sending new products through addPro and edited ones through
     * updatePro and skipping beans with any other send type. An empty list marks the step done,
     * and the sending flag blocks a second run.
     */
    private void submitProducts(){
        if (products.size() == 0){
            bUpdateProducts = true;
        }
        if (bSendingUpdateProducts){
            return;
        }
        bSendingUpdateProducts = true;
        for (int i = 0; i < products.size(); i++) {
            ProductInfoBean productInfoBean = products.get(i);
            // send type 1 = new product, 2 = edited product
            switch (productInfoBean.getSendType()){
                case 1:
                    addPro(productInfoBean, i);
                    break;
                case 2:
                    updatePro(productInfoBean, i);
                    break;
            }
        }
    }


    /**
     * Sends the profile fields; the sending flag makes repeated calls return early until a failure
     * clears it or resetFlag runs.
     */
    private void editBoobuzInfor(long userId, String language, String city, String countryId,
                                  String avatar, String category, boolean visible) {
        if (bSendingEditBoobuzInfo) {
            return;
        }
        bSendingEditBoobuzInfo = true;
        HttpServicesImp.getInstance().editBoobuzInfor(userId, language, city, countryId,
                avatar, category, visible + "", new HttpRequestCallBack() {

                    @Override
                    public void onSuccess(String result, boolean isSuccess) {
                        if (isSuccess) {
                            Debuglog.i(sendBoobuzInfoState, "editBoobuzInforSuccess");
                            Message message = sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_INFO, 0, 0, result);
                            sendBoobuzInfoHandler.sendMessage(message);
                        } else {
                            Debuglog.i(sendBoobuzInfoState, "editBoobuzInforFailure=====" + result);
                            Message message = sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_INFO, 1, 0, result);
                            sendBoobuzInfoHandler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String result) {
                        Debuglog.i(sendBoobuzInfoState, "editBoobuzInforFailure=====" + result);
                        Message message = sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_INFO, 1, 0, result);
                        sendBoobuzInfoHandler.sendMessage(message);
                    }
                });
    }

    /**
     * Same pattern for the general profile fields with numeric arguments. It reports under the
     * same message code as the edit, so the handler treats both alike.
     */
    private void updateBoobuzGeneralInfor(long userId, String language, String city, int countryId,
                                           int avatar, int category, boolean visible) {
        if (bSendingUpdateBoobuzInfo) {
            return;
        }
        bSendingUpdateBoobuzInfo = true;

        HttpServicesImp.getInstance().updateBoobuzGeneralInfor(userId, language, city, countryId,
                avatar, category, visible, new HttpRequestCallBack() {

                    @Override
                    public void onSuccess(String result, boolean isSuccess) {
                        if (isSuccess) {
                            Debuglog.i(sendBoobuzInfoState, "updateBoobuzGeneralInforSuccess=====" + result);
                            Message message = sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_INFO, 0, 0, result);
                            sendBoobuzInfoHandler.sendMessage(message);
                        } else {
                            Debuglog.i(sendBoobuzInfoState, "updateBoobuzGeneralInforFailure=====" + result);
                            Message message = sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_INFO, 1, 0, result);
                            sendBoobuzInfoHandler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String result) {
                        Debuglog.i(sendBoobuzInfoState, "updateBoobuzGeneralInforFailure=====" + result);
                        Message message = sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_INFO, 1, 0, result);
                        sendBoobuzInfoHandler.sendMessage(message);
                    }
                });
    }

    /**
     * Uploads the local top-grid images. A non-null result means the upload went through: the
     * local files go to Bimp.delSelectFile and the returned photos join the online list before the
     * handler checks the code.
     */
    private void sendPoiPhoto(){
        if (bSendingBoobuzPhotos){
            return;
        }
        bSendingBoobuzPhotos = true;
        HttpServicesImp.getInstance().addOnlinePoiPhoto(localBoobuzPhotos,SettingUtil.getInstance().getUserId(),3, new SocketServiceImp.SendServiceCallBack2() {
            @Override
            public void callback(String result, List<PhotoInfo> data) {
                if (result != null){
                    Bimp.delSelectFile(localBoobuzPhotos);
                    onlineBoobuzPhotos.addAll(data);
                }
                Message message = sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_PHOTO,0,0,result);
                sendBoobuzInfoHandler.sendMessage(message);
            }
        });
    }
    /**
     * Sends the queued deletions; with an empty queue it marks the step done without a request. A
     * false isSuccess or a transport failure posts null, which the handler treats as a failure.
     */
    private void deletePOIPhotos(){
        if (bSendingDeleteBoobuzPhotos){
            return;
        }
        bSendingDeleteBoobuzPhotos = true;
        if (delBoobuzPhotos.size() != 0) {
            HttpServicesImp.getInstance().deleteOnlinePoiPhotos(delBoobuzPhotos,SettingUtil.getInstance().getUserId(),3,new HttpRequestCallBack2() {
                @Override
                public void onSuccess(String result, boolean isSuccess) {
                    if (isSuccess) {
                        Message message = sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_DELETE_PHOTO, 0, 0, result);
                        sendBoobuzInfoHandler.sendMessage(message);
                    }else{
                        Message message = sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_DELETE_PHOTO, 0, 0, null);
                        sendBoobuzInfoHandler.sendMessage(message);
                    }

                }

                @Override
                public void onFailure(HttpException e, String result) {
                    Message message = sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_DELETE_PHOTO, 0, 0, null);
                    sendBoobuzInfoHandler.sendMessage(message);
                }
            });
        }else{
            bDeleteBoobuzPhotos = true;
        }
    }

    /**
     * Uploads the local info images together with the description and brief, sending any null text
     * as an empty string. The returned photos join the online info list when both the result and
     * the data are present.
     */
    private void sendPoiInfoPhoto(){
        if (bSendingBoobuzInfoPhotos){
            return;
        }
        bSendingBoobuzInfoPhotos = true;

        if(brief == null){
                brief = "";
        }
        if(detail == null){
            detail = "";
        }
        HttpServicesImp.getInstance().updateOnlinePoiInfor((ArrayList<ImageItem>) localBoobuzInfoPhotos,SettingUtil.getInstance().getUserId(),3,detail,brief,new SocketServiceImp.SendServiceCallBack2() {
            @Override
            public void callback(String result, List<PhotoInfo> data) {
                if (result != null && data != null){
                    onlineBoobuzInfoPhotos.addAll(data);
                }
                Message message = sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_INFO_PHOTO,0,0,result);
                sendBoobuzInfoHandler.sendMessage(message);
            }
        });
    }
    /**
     * Deletes queued info photos from the entry identified by inforId. The result is posted
     * whatever isSuccess says, and the handler decides by the JSON code.
     */
    private void delPoiInfoPhotos(){
        if (bSendingDeleteBoobuzInfoPhotos){
            return;
        }
        bSendingDeleteBoobuzInfoPhotos = true;

        if (delBoobuzInfoPhotos.size() != 0) {
            HttpServicesImp.getInstance().deleteOnlinePoiInforPhoto(delBoobuzInfoPhotos,inforId,3, new HttpRequestCallBack2() {
                @Override
                public void onSuccess(String result, boolean isSuccess) {
                    Message message = sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_INFO_DELETE_PHOTO, 0, 0, result);
                    sendBoobuzInfoHandler.sendMessage(message);
                }

                @Override
                public void onFailure(HttpException e, String result) {
                    Message message = sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_INFO_DELETE_PHOTO, 0, 0, null);
                    sendBoobuzInfoHandler.sendMessage(message);
                }
            });
        }else{
            bDeleteBoobuzInfoPhotos = true;
        }
    }

    /**
     * Uploads a product's images first, then creates the product with the uploaded photo list. A
     * null in the upload results counts as a failed image: with 3 images and one failure, 2
     * entries remain, the sizes differ, and null is posted as a failure.
     */
    public void addPro(final ProductInfoBean bean,final int index) {

        SendPhotoUtils.uploadPhotos(bean.getImages(), "product", new SendPhotoUtils.SendPhotoCallback() {
            @Override
            public void success(List<PhotoInfo> data) {
                // removeAll with a singleton of null strips every null entry in one call.
                data.removeAll(Collections.singleton(null));
                if (data.size() != bean.getImages().size()) {
                    Message message = sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_ADD_PRODUCT, 0, 0, null);
                    sendBoobuzInfoHandler.sendMessage(message);
                } else {
                    HttpServicesImp.getInstance().addOnlinePoiProduct(SettingUtil.getInstance().getUserId(), 3, bean.getOrderNum(), bean.getProductName(), bean.getKeyWords(), bean.getDescription(),data,bean.getUrl(),bean.getCategory()
                    ,ToJsonUtils.getProductDetailsJson(bean.getProductDetails()).toString(),null,null,new HttpRequestCallBack2() {
                        @Override
                        public void onSuccess(String result, boolean isSuccess) {
                            // On success, the local images are dropped, the uploaded photos are
                            // added to the bean, the send type returns to 0 so a later submit does
                            // not add the product again, and the bean is written back at its
                            // index.
                            if (isSuccess) {
                                bean.getImages().clear();
                                bean.getPhotos().addAll(data);
                                bean.setPhotos(bean.getPhotos());
                                bean.setSendType(0);
                                products.set(index,bean);
                                // When addProducts is empty, the result becomes a two-space
                                // string; it is non-null, so the handler counts it as a success.
                                if (addProducts.size() == 0){
                                    result = "  ";
                                }
                            } else {
                                result = null;
                            }
                            Message message = sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_ADD_PRODUCT,0,0,result);
                            sendBoobuzInfoHandler.sendMessage(message);
                        }

                        @Override
                        public void onFailure(HttpException e, String result) {
                            Message message = sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_ADD_PRODUCT,0,0,null);
                            sendBoobuzInfoHandler.sendMessage(message);
                        }
                    });
                }
            }
        });
    }

    /**
     * Updates an edited product. With no new images it sends the existing photo list directly;
     * otherwise it uploads the images first. One callback serves both paths.
     */
    public void updatePro(final ProductInfoBean bean,final int index) {
        HttpRequestCallBack2 callBack2 = new HttpRequestCallBack2() {

            @Override
            public void onSuccess(String result, boolean isSuccess) {
                if (isSuccess) {
                    // remove uses equals, so only a bean equal to one in updateProducts is taken
                    // out; once that list is empty, the result becomes a non-null marker.
                    updateProducts.remove(bean);
                    if (updateProducts.size() == 0) {
                        result = "  ";
                    }
                    if (bean.getImages().size() != 0) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Bimp.delSelectFile((ArrayList<ImageItem>) bean.getImages());
                            }
                        }).start();
                    }
                    // Writes the bean back at its original index, so the list must not be
                    // reordered while the request is running.
                    products.set(index,bean);
                } else {
                    result = null;
                }
                Message message = sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_UPDATE_PRODUCT, 0, 0, result);
                sendBoobuzInfoHandler.sendMessage(message);
            }

            @Override
            public void onFailure(HttpException e, String result) {
                Message message = sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_UPDATE_PRODUCT, 0, 0, null);
                sendBoobuzInfoHandler.sendMessage(message);
            }
        };
        if (bean.getImages().size() == 0){
            HttpServicesImp.getInstance().updateOnlinePoiProduct(SettingUtil.getInstance().getUserId(), 3, bean.getId(), bean.getProductName(),bean.getKeyWords(),bean.getDescription(),bean.getPhotos(),bean.getUrl(),bean.getCategory(),ToJsonUtils.getProductDetailsJson(bean.getProductDetails()).toString(),"","", callBack2);
        }else {
            SendPhotoUtils.uploadPhotos(bean.getImages(), "product", new SendPhotoUtils.SendPhotoCallback() {
                @Override
                public void success(List<PhotoInfo> data) {
                    data.removeAll(Collections.singleton(null));
                    // As in addPro, any missing upload fails the whole update.
                    if (data.size() != bean.getImages().size()) {
                        Message message = sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_UPDATE_PRODUCT, 0, 0, null);
                        sendBoobuzInfoHandler.sendMessage(message);
                    } else {
                        bean.getImages().clear();
                        // New photos come first, followed by the existing ones: 2 new and 3
                        // existing photos give a list of 5 with the new ones at positions 0 and 1.
                        data.addAll(bean.getPhotos());
                        bean.setPhotos(data);
                        HttpServicesImp.getInstance().updateOnlinePoiProduct(SettingUtil.getInstance().getUserId(), 3, bean.getId(), bean.getProductName(),bean.getKeyWords(),bean.getDescription(),data,bean.getUrl(),bean.getCategory(),ToJsonUtils.getProductDetailsJson(bean.getProductDetails()).toString(),"","", callBack2);
                    }
                }
            });
        }
    }
    /**
     * Starts one request per queued id; an empty queue marks the step done, and the sending flag
     * blocks a second run.
     */
    public void deleteProList(){
        if (delProductIds.size() == 0){
            bDeleteProduct = true;
        }
        if (bSendingDeleteProduct){
            return;
        }
        bSendingDeleteProduct = true;
        for (int i = 0; i < delProductIds.size(); i++){
            deletePro(delProductIds.get(i));
        }
    }
    public void deletePro(final long deleteProId){
        HttpServicesImp.getInstance().deleteOnlinePoiProduct(SettingUtil.getInstance().getUserId(),3,deleteProId, new HttpRequestCallBack2() {
            @Override
            public void onSuccess(String result, boolean isSuccess) {
                if (isSuccess) {
                    // Removes by value through remove(Object), so the matching id leaves the queue
                    // rather than the element at some index.
                    delProductIds.remove(Long.valueOf(deleteProId));
                    if (delProductIds.size() == 0) {
                        // When the queue empties, the result becomes a non-null single space, so
                        // the handler sees a success and completes the step.
                        result = " ";
                    }
                } else {
                    result = null;
                }
                Message message = sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_DELETE_PRODUCT, 0, 0, result);
                sendBoobuzInfoHandler.sendMessage(message);
            }

            @Override
            public void onFailure(HttpException e, String result) {
                Message message = sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_DELETE_PRODUCT, 0, 0, null);
                sendBoobuzInfoHandler.sendMessage(message);
            }
        });
    }

    /**********sendInfo**********/



}
