package com.synoria.taxi.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.CTopWnd;
import com.synoria.buz.login.activitys.AvatarSelectActivity;
import com.synoria.buz.login.activitys.ChangeSingleInfoActivity;
import com.synoria.buz.login.activitys.CountrySelectActivity;
import com.synoria.buz.login.activitys.SelectSingleActivty;
import com.synoria.buz.login.activitys.UploadHeaderActivity;
import com.synoria.db.UserOperDb;
import com.synoria.map.BaseActivity;
import com.synoria.map.image.LocalImageListActivity;
import com.synoria.map.bean.ImageItem;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.adapters.DIFMAdapter;
import com.synoria.taxi.adapters.PoiInfoPhotoAdapter;
import com.synoria.taxi.bean.CountryBean;
import com.synoria.taxi.bean.GetPOIFullInforBean;
import com.synoria.taxi.bean.GetPOIPhotosBean;
import com.synoria.taxi.bean.PoiInfoBean;
import com.synoria.taxi.bean.ProductInfoBean;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.taxi.logic.IDDCodeUtils;
import com.synoria.utils.Bimp;
import com.synoria.utils.Constant;
import com.synoria.utils.Debuglog;
import com.synoria.utils.DialogUtil;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SendPhotoUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ToJsonUtils;
import com.synoria.utils.Tools;
import com.synoria.views.CustomListView;
import com.synoria.worldlist.R;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalPageActivity extends BaseActivity implements View.OnClickListener

{
	/**
	 * Kept as a field so the anonymous listeners and callbacks below can pass the activity where a
	 * Context is needed, since `this` inside them is the inner object.
	 */
	private Context context = this;

	/**
	 * Read once when the activity is built; it serves as the local database key, as poiId in every
	 * request and as the page owner in the update calls.
	 */
	private long userId = SettingUtil.getInstance().getUserId();
    /**
     * photos1 holds the top strip's photos already on the server (limit 10) and photos2 the bottom
     * strip's (limit 5); each adapter shows them together with the matching datas list of locally
     * picked images.
     */
    private List<PhotoInfo> photos1;
	private List<PhotoInfo> photos2;

	private RelativeLayout rl_info, rl_difm, rl_city, rl_language, rl_country,
			rl_avatar, rl_profile;
	private TextView info_content, language_content, city_content, country_content,
			profile_content;
	private RecyclerView topRv;
	private RecyclerView bottomRv;
	private ImageView avatar, public_forum_img, private_talks_img;
	private TextView send_btn;
	/**
	 * bBoobuzPhoto and bInfoPhoto record which strip opened the image picker, so onResume knows
	 * which datas list receives Bimp.tempSelectBitmap; every other row click clears both.
	 */
	private boolean bMale, bBoobuzPhoto, bInfoPhoto;// avatar gender
	private String languageType;
	/**
	 * Avatar number in the server's numbering, from Constant.GetAvatarNoForServer(bMale,
	 * avatarPos); recomputed whenever either input changes so the value sent on Done matches the
	 * picture shown.
	 */
	private int sendAvatar;
	/**
	 * In-flight guards for the two photo uploads, set when the request starts and cleared when a
	 * reply reports failure.
	 */
	private boolean bSendAddPOIPhotos,bSendUpdatePOIInfor;

	/**
	 * Products shown in pro_lv; the DIFM load replaces it as a whole, and positions from the list
	 * view index straight into it.
	 */
	private List<ProductInfoBean> products;

	private PoiInfoBean poiInfoBean;
	private GetPOIPhotosBean poiPhotosBean;

	private CustomListView pro_lv;

	private DIFMAdapter difmAdapter;

	private PoiInfoPhotoAdapter adapter1,adapter2;

	private Intent intent;

	private View pro_Hint;

	/**
	 * New products not yet on the server; addPro removes each one from a worker thread once its
	 * request returns, so the list is synchronized.
	 */
	private List<ProductInfoBean> addProducts;

	/**
	 * Edited products waiting to be sent; an entry leaves the list in updatePro once its request
	 * returns.
	 */
	private List<ProductInfoBean> updateProducts;

	/**
	 * Ids of server products deleted on the page; deletePro removes each id once its request
	 * returns.
	 */
	private List<Long> productIds;

	/**
	 * Info texts shown and edited through BoobuzInfoActivity; sendPoiInfoPhoto replaces null with
	 * an empty string before sending.
	 */
	private String detail, brief;

	/**
	 * Taken from the info load; needed to delete info photos and passed to the photo viewer for
	 * the bottom strip.
	 */
	private long inforId;

	/**
	 * Locally picked images not yet uploaded, datas1 for the top strip and datas2 for the bottom;
	 * they are sent on Done and handed to Bimp.delSelectFile after a successful upload or in
	 * onDestroy.
	 */
	private List<ImageItem> datas1, datas2;
	
	/**
	 * Starts from settings and is overwritten by the "visible" field of the user info load; both
	 * update calls send it.
	 */
	private boolean isVisible;
	
	private int gender;
	
	/**
	 * avatarPos is 1-based (setAvatar subtracts one); profilePos indexes both profileIds and
	 * Constant.getProfiles(context), so the value sent and the label shown stay in step.
	 */
	private int avatarPos = 1;
	private int profilePos = 1;
	private int[] profileIds = Constant.PROFILE_TYPE_ARR;
	
	/**
	 * Online photos removed in the viewers; update() sends them as deletions, delList1 for the top
	 * strip and delList2 for the bottom.
	 */
	private List<PhotoInfo> delList1 = new ArrayList<PhotoInfo>();
	private List<PhotoInfo> delList2 = new ArrayList<PhotoInfo>();
	
	/**
	 * Done flags: each send step sets its flag when its reply succeeds or when update() finds
	 * nothing to send, and each load sets its bGet flag; isSendSuccess and isGetSuccess read only
	 * these.
	 */
	private boolean bAddPOIPhotos,bUpdatePOIInfor,bUpdateBoobuzGeneralInfor,bEditBoobuzInfor,bAddProducts,bUpdateProducts,bDeleteProduct,
			bDeletePOIPhotos, bDeletePOIInforPhotos,
			bGetPOIFullInfor,bGetPOIPhotos,bGetDIFMInfor,bGetBoobuzInfor;
	/**
	 * Pending flags set by edits; isNomodify checks them for the exit prompt and update() uses
	 * them to pick which steps to start.
	 */
	private boolean isAddProList, isUpdateProList, isDeleteProList;
	private boolean isDeletePOIPhotos, isDelPoiInfoPhotos;
	private boolean isSendPoiPhoto, isSendPoiInfoPhoto;
	/**
	 * In-flight guards for the product and delete steps; the list senders return early while one
	 * is set, and failure replies clear it.
	 */
	private boolean bSendDeleteProduct, bSendDeletePOIPhotos, bSendDeletePOIInforPhotos, bSendAddProducts,
			bSendUpdateProducts;
	/**
	 * Both are set together by every general field edit, because update() sends only one of the
	 * two calls depending on the user type.
	 */
	private boolean isUpdateBoobuzGeneralInfor, isEditBoobuzInfor;
	private boolean bSendUpdateBoobuzGeneralInfor,bSendEditBoobuzInfor;
	private boolean onAndOff1 = false, onAndOff2 = false;
	private int countryId;
	private int countryPos;

	/**
	 * Request codes for the screens started for a result; onActivityResult switches on them.
	 */
	private final int LISTITEN_CODE = 901;
	private final int CITY_REQUEST_CODE = 902;
	private final int DIFM_REQUEST_CODE = 903;
	private final int BOO_REQUEST_CODE = 904;
	private final int COUNTRY_REQUEST_CODE = 905;
	private final int AVATAR_REQUEST_CODE = 906;
	private final int LANGUAGE_REQUEST_CODE = 907;
	private final int PROFILE_REQUEST_CODE = 908;
	/**
	 * What codes for mHandler messages and request codes for the two photo viewers; each code is
	 * used either with mHandler or with startActivityForResult.
	 */
	public final int DELPOIPHOTOS_CODE = 311;
	public final int DELPOIINFOPHOTOS_CODE = 312;
	public final int DELETEPROPHOTO_CODE = 310;
	public final int ADDPOIPHOTOS_CODE = 301;
	public final int UPDATEPOIINFO_CODE = 302;
	public final int GETDIFMINFO_CODE = 7506;
	public final int GETPOIPHOTOS_CODE = 504;
	public final int GETPOIINFO_CODE = 505;
	public final int PHOTO_CODE = 501;
	public final int PHOTO_INFO_CODE = 502;
	public final int POI_INFO_CODE = 503;
	public final int POIPHOTO_CODE = 505;
	public final int POIINFOPHOTO_CODE = 7206;
	public final int ADDPRO_CODE = 307;
	public final int UPDATEPRO_CODE = 308;
	public final int DELETEPRO_CODE = 309;
	
	/**
	 * True only when every save step is done; each success reply calls it, so only the reply that
	 * completes the set shows the toast and finishes. Example: with only the city changed,
	 * update() marks the seven other steps done at once, so the single info reply finishes the
	 * page.
	 */
	public boolean isSendSuccess(){
		return bAddPOIPhotos&&bUpdatePOIInfor&&bSendBoobuzInfor()&&bDeleteProduct&&bAddProducts&&bUpdateProducts&&bDeletePOIPhotos&&bDeletePOIInforPhotos;
	}

	/**
	 * Either call counts, because update() sends exactly one of them, chosen by user type 16.
	 */
	private boolean bSendBoobuzInfor(){
	    return bUpdateBoobuzGeneralInfor||bEditBoobuzInfor;
	}

	/**
	 * All four loads started by getInformation must report before the loading dialog closes on
	 * success.
	 */
	private boolean isGetSuccess(){
	    return bGetPOIPhotos && bGetPOIFullInfor&&bGetBoobuzInfor&&bGetDIFMInfor;
	}

	/**
	 * True when no edit is pending; several success handlers clear their own pending flag, so
	 * after a partly successful Done only the failed steps count as unsaved.
	 */
	private boolean isNomodify(){
	    return !isSendPoiPhoto
	            && !isSendPoiInfoPhoto
	            && !isDeletePOIPhotos
	            && !isDelPoiInfoPhotos
	            && !isUpdateBoobuzGeneralInfor
	            && !isEditBoobuzInfor
	            && !isAddProList
	            && !isUpdateProList
	            && !isDeleteProList;
	}

	/**
	 * Lets getInfoFail toast once even when several loads fail one after another.
	 */
	private boolean isShowToast = true;

	/**
	 * Attached to the loading dialog in getInformation: Back while loading closes the dialog and
	 * leaves the page. It returns false, so the key event is not marked as handled.
	 */
	public class DialogOnKeyListener implements DialogInterface.OnKeyListener {
	    @Override
	    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	            dialog.dismiss();
	            finish();
	        }
	        return false;
	    }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_page);
		// initView finds the views first and then runs initData and clickListener, both of which
		// use those fields.
		initView();
	}

	private void initView() {
		isVisible = SettingUtil.getInstance().getIsPublic();
		((TextView) findViewById(R.id.top_bar_title))
				.setText(R.string.sPublishPersonalPage);
		send_btn = (TextView) findViewById(R.id.send_btn);
		send_btn.setText(R.string.sDone);
		send_btn.setVisibility(View.VISIBLE);

		rl_info = (RelativeLayout) findViewById(R.id.rl_info);
		rl_difm = (RelativeLayout) findViewById(R.id.rl_difm);
		pro_lv = (CustomListView) findViewById(R.id.pro_lv);
		rl_city = (RelativeLayout) findViewById(R.id.rl_city);
		city_content = (TextView) findViewById(R.id.city_content);
		country_content = (TextView) findViewById(R.id.country_content);
		rl_language = (RelativeLayout) findViewById(R.id.rl_language);
		rl_country = (RelativeLayout) findViewById(R.id.rl_country);
		info_content = (TextView) findViewById(R.id.info_content);
		topRv = (RecyclerView) findViewById(R.id.recyclerview_top);
		bottomRv = (RecyclerView) findViewById(R.id.recyclerview_bottom);
		language_content = (TextView) findViewById(R.id.language_content);
		profile_content = (TextView) findViewById(R.id.profile_content);
		rl_avatar = (RelativeLayout) findViewById(R.id.rl_avatar);
		avatar = (ImageView) findViewById(R.id.avatar);
		rl_profile = (RelativeLayout) findViewById(R.id.rl_profile);
		pro_Hint = findViewById(R.id.pro_Hint);
		public_forum_img = (ImageView) findViewById(R.id.public_forum_img);
		private_talks_img = (ImageView) findViewById(R.id.private_talks_img);

		// Each RecyclerView gets its own LinearLayoutManager, because one manager cannot be
		// attached to two RecyclerViews.
		LinearLayoutManager layoutManager=new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		LinearLayoutManager layoutManager2=new LinearLayoutManager(this);
		layoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);

		topRv.setLayoutManager(layoutManager);
		topRv.setHasFixedSize(true);
		bottomRv.setLayoutManager(layoutManager2);
		bottomRv.setHasFixedSize(true);
		initData();
		clickListener();
	}

	private void initData() {
		Bimp.isNewImageTextView = false;
		// Gender 1 selects the man avatar set and 2 the woman set; any other value, or no local
		// record, leaves bMale false, so the woman set is used.
		UserInfoBean bean = UserOperDb.getInstance().getUserInfo(userId);
		if(bean != null){
            gender = bean.getGender();
            
            if(gender == 1){
                bMale = true;
            }
            if(gender == 2){
                bMale = false;
            }        
        }
		
		// Shows the default avatar and profile until the user info load replaces them with the
		// server values.
		sendAvatar = Constant.GetAvatarNoForServer(bMale,avatarPos);
		setAvatar(avatarPos);
		profile_content.setText(getCategory(profilePos));
		// Takes the text before the first "=" and then before the first "-"; for "ab-cd=ef" the
		// lookup key is "ab". Only three country names map to an id; any other name is shown while
		// countryId stays 0 or keeps its earlier value.
		String regionCodeMobile = SettingUtil.getInstance().getRegionCodeMobile();
		if (!regionCodeMobile.equals("")) {
			String[] region = regionCodeMobile.split("=");
			String[] nationals = region[0].split("-");
			String nationalAbb = nationals[0];
			String countryName = IDDCodeUtils.getDate(context, nationalAbb);
			if(countryName.equals(getString(R.string.sCountry_1)))
			{
				countryId = 1;
			}
			if(countryName.equals(getString(R.string.sCountry_2000000)))
			{
				countryId = 2000000;
			}
			if(countryName.equals(getString(R.string.sCountry_7000000)))
			{
				countryId = 7000000;
			}
			country_content.setText(countryName);
		}
		
		// The same stored index drives the shown label and languageType, the string sent to the
		// server.
		int nLanOptionPos = SettingUtil.getInstance().getLanguage();
		language_content.setText(getLanguage(nLanOptionPos));
		languageType = Constant.LANGUAGE_LIST_STR[nLanOptionPos];

		// Synchronized because the worker threads in addPro, updatePro and deletePro remove
		// entries; those threads also lock the list so the remove and the size check happen
		// together.
		updateProducts = Collections.synchronizedList(new ArrayList<ProductInfoBean>());
		addProducts = Collections.synchronizedList(new ArrayList<ProductInfoBean>());
		products = new ArrayList<ProductInfoBean>();
		productIds = Collections.synchronizedList(new ArrayList<Long>());
		datas1 = new ArrayList<ImageItem>();
		datas2 = new ArrayList<ImageItem>();
		photos1 = new ArrayList<PhotoInfo>();
		photos2 = new ArrayList<PhotoInfo>();
		// Each adapter receives the local list and the online list; the starting maximums 10 and 5
		// are lowered once the online photos arrive.
		adapter1=new PoiInfoPhotoAdapter(this,datas1,photos1);
		adapter1.setMaxCount(10);
		adapter2=new PoiInfoPhotoAdapter(this,datas2,photos2);
		adapter2.setMaxCount(5);
		topRv.setAdapter(adapter1);
		bottomRv.setAdapter(adapter2);
		// Loads start only after the adapters and lists exist, because the replies fill them.
		getInformation();
	}

	private void clickListener() {
		rl_info.setOnClickListener(this);
		rl_difm.setOnClickListener(this);
		rl_city.setOnClickListener(this);
		rl_language.setOnClickListener(this);
		rl_country.setOnClickListener(this);
		rl_avatar.setOnClickListener(this);
		rl_profile.setOnClickListener(this);
		public_forum_img.setOnClickListener(this);
		private_talks_img.setOnClickListener(this);
		send_btn.setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);

		// Top strip tap: the free slots are 10 minus the online photos, never below zero (7 online
		// gives 3), and the picker state is preloaded with the local images already chosen.
		adapter1.setOnItemClickListener(new PoiInfoPhotoAdapter.RvOnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				bBoobuzPhoto = true;
				bInfoPhoto = false;
				Bimp.CAN_ADD_MAX_COUNT = 10 - photos1.size()>=0?10- photos1.size():0;
				Bimp.tempSelectBitmap.clear();
				Bimp.tempSelectBitmap.addAll(datas1);

				// When the local images fill every free slot, each tap opens the viewer. Otherwise
				// the last cell opens the picker, which is started without a result; the picked
				// images come back through Bimp.tempSelectBitmap in onResume. Example: 7 online
				// and 3 local gives 3 == 3, so the viewer opens.
				if (Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT) {
					Intent intent = new Intent(context, PoiPhotoImpreActivity.class);
					intent.putExtra("type", "PersonalPOIPhotos");
					intent.putExtra("poiId", SettingUtil.getInstance().getUserId());
					intent.putExtra("position", position);
					intent.putExtra("onlinePhotos", (Serializable) photos1);
					intent.putExtra("title", getString(R.string.sPublishPersonalPage));
					startActivityForResult(intent, POIPHOTO_CODE);
				} else {
					if (position == adapter1.getItemCount()-1) {
						Intent intent = new Intent(context, LocalImageListActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
					} else {
						Intent intent = new Intent(context, PoiPhotoImpreActivity.class);
						intent.putExtra("poiId", SettingUtil.getInstance().getUserId());
						intent.putExtra("position", position);
						intent.putExtra("onlinePhotos", (Serializable) photos1);
						intent.putExtra("title", getString(R.string.sPublishPersonalPage));
						intent.putExtra("type", "PersonalPOIPhotos");
						startActivityForResult(intent, POIPHOTO_CODE);
					}
				}
			}
		});

		// Bottom strip tap, following the same rules with a limit of 5; the viewer also receives
		// inforId and the info photo extras.
		adapter2.setOnItemClickListener(new PoiInfoPhotoAdapter.RvOnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				bBoobuzPhoto = false;
				bInfoPhoto = true;
				Bimp.CAN_ADD_MAX_COUNT = 5 - photos2.size()>=0?5 - photos2.size():0;
				Bimp.tempSelectBitmap.clear();
				Bimp.tempSelectBitmap.addAll(datas2);

				if (Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT) {
					Intent intent = new Intent(context, PoiPhotoImpreActivity.class);
					intent.putExtra("poiId", SettingUtil.getInstance().getUserId());
					intent.putExtra("position", position);
					intent.putExtra("onlinePhotos", (Serializable) photos2);
					intent.putExtra("title", getString(R.string.sInformation));
					intent.putExtra("isInfoPhoto", true);
					intent.putExtra("infoType", "PersonalPOIInforPhotos");
					intent.putExtra("inforId", inforId);
					startActivityForResult(intent, POIINFOPHOTO_CODE);
				} else {
					if (position == adapter2.getItemCount()-1) {
						Intent intent = new Intent(context, LocalImageListActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
					} else {
						Intent intent = new Intent(context, PoiPhotoImpreActivity.class);
						intent.putExtra("poiId", SettingUtil.getInstance().getUserId());
						intent.putExtra("position", position);
						intent.putExtra("onlinePhotos", (Serializable) photos2);
						intent.putExtra("title", getString(R.string.sInformation));
						intent.putExtra("isInfoPhoto", true);
						intent.putExtra("inforId", inforId);
						intent.putExtra("infoType", "PersonalPOIInforPhotos");
						startActivityForResult(intent, POIINFOPHOTO_CODE);
					}
				}
			}
		});

		// Opens the product editor on a copy of the tapped product; the edited product returns
		// under LISTITEN_CODE with the same position.
		pro_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				intent = new Intent(context, ProductEditActivity.class);
				intent.putExtra("productinfobean",(Serializable) products.get(position));
				intent.putExtra("position", position);
				startActivityForResult(intent, LISTITEN_CODE);
			}
		});
		
		// Long press asks whether to delete the product; nothing reaches the server until Done.
		pro_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final DialogUtil delDialog = new DialogUtil(context,
						R.layout.perpage_delprodialog, new int[] {
								R.id.del_view, R.id.cancel_view }, android.view.Gravity.BOTTOM, 0, 0, 0, 0);
				delDialog.setTitle(getString(R.string.sDelete));
				delDialog.showDialog(new DialogUtil.DialogCallback() {

					@Override
					public void onClickBack(int id) {
						switch (id) {
						case R.id.del_view:
							// The id is queued for deletion on Done; nothing is deleted until
							// then. A product still waiting to be added only leaves that queue.
							// Must run before products.remove(position), since it looks the
							// product up by position.
							if (!addProducts.remove(products.get(position))){
								ProductInfoBean bean = products.get(position);
								long productId = bean.getId();
								productIds.add(productId);
							    isDeleteProList = true;
							} else {
							    isAddProList = true;
							}

							// Removed after the queue step above so the lookup by position still
							// finds the product; the hint is shown once the list is empty.
							products.remove(position);
							if (products.size() == 0) {
								pro_Hint.setVisibility(View.VISIBLE);
							} else {
								pro_Hint.setVisibility(View.GONE);
							}

							ProductInfoBean delPro = new ProductInfoBean();
							ArrayList<ProductInfoBean> delProList = new ArrayList<ProductInfoBean>();
							delProList.add(delPro);
							
							difmAdapter.notifyDataSetChanged();
							delDialog.dismiss();
							break;

						case R.id.cancel_view:
							delDialog.dismiss();
							break;
						default:
							break;
						}
					}
				});

				// Returning true consumes the long press, so the item click listener does not also
				// fire.
				return true;
			}
		});

	}
	
	/**
	 * Runs on every return to the page, including the first start. Only the strip that opened the
	 * picker is refreshed from Bimp.tempSelectBitmap, because other row clicks clear both flags
	 * first.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (bInfoPhoto) {
			datas2.clear();
			datas2.addAll(Bimp.tempSelectBitmap);
			// Any picked local image marks that strip's upload as pending.
			if (datas2.size() != 0) {
				PhotoInfo u = new PhotoInfo();
				List<PhotoInfo> list = new ArrayList<PhotoInfo>();
				list.add(u);
				isSendPoiInfoPhoto = true;
			}

			// Free slots depend only on the online photos; for example, 2 online leaves 3.
			int max = 5 - photos2.size()>=0?5 - photos2.size():0;
			adapter2.setMaxCount(max);
			adapter2.notifyDataSetChanged();
		} else if (bBoobuzPhoto) {
			datas1.clear();
			datas1.addAll(Bimp.tempSelectBitmap);
			if (datas1.size() != 0) {
				PhotoInfo u = new PhotoInfo();
				List<PhotoInfo> list = new ArrayList<PhotoInfo>();
				list.add(u);
				isSendPoiPhoto = true;
			}

			int max = 10- photos1.size()>=0?10- photos1.size():0;
			adapter1.setMaxCount(max);
			adapter1.notifyDataSetChanged();
		}
	}

	/**
	 * Rows other than the two switches clear both strip flags, so onResume does not copy the
	 * shared picker state into a strip when the user returns from another screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
		    isNomodifyDialog();
			break;

		case R.id.rl_language:
		    bInfoPhoto = false;
		    bBoobuzPhoto = false;
			intent = new Intent(context, SelectSingleActivty.class);

			// Looks up languageType, ignoring case, in LANGUAGE_LIST_STR, with the loop bounded by
			// LANGUAGE_LIST.length; with no match the selector opens at index 0.
			int nLanPos = 0;
			for(int i = 0; i < Constant.LANGUAGE_LIST.length; i++)
			{
				if (languageType.compareToIgnoreCase(Constant.LANGUAGE_LIST_STR[i]) == 0)
				{
					nLanPos = i;
					break;
				}
			}

			intent.putExtra("position", nLanPos);

			intent.putExtra("title", getString(R.string.sLanguage));
			intent.putExtra("list", (Serializable) Arrays.asList(getResources()
					.getStringArray(R.array.language_type)));
			startActivityForResult(intent, LANGUAGE_REQUEST_CODE);

			break;
		case R.id.rl_city:
		    bInfoPhoto = false;
		    bBoobuzPhoto = false;
			intent = new Intent(context, ChangeSingleInfoActivity.class);

			intent.putExtra("title", getString(R.string.sCity));
			intent.putExtra("content", city_content.getText().toString().trim());
			intent.putExtra("hint", getString(R.string.sCity));
			startActivityForResult(intent, CITY_REQUEST_CODE);

			break;
		case R.id.rl_country:
		    bInfoPhoto = false;
		    bBoobuzPhoto = false;
			intent = new Intent(context, CountrySelectActivity.class);
			intent.putExtra("position", countryPos);
			startActivityForResult(intent,COUNTRY_REQUEST_CODE);
			break;
		case R.id.rl_avatar:
		    bInfoPhoto = false;
		    bBoobuzPhoto = false;
			intent = new Intent(context, AvatarSelectActivity.class);
			intent.putExtra("position", avatarPos);
			startActivityForResult(intent,AVATAR_REQUEST_CODE);
			break;
		case R.id.rl_profile:
		    bInfoPhoto = false;
		    bBoobuzPhoto = false;
			intent = new Intent(context, SelectSingleActivty.class);
			intent.putExtra("position", profilePos);
			intent.putExtra("title", getString(R.string.sProfile));
			intent.putExtra("list",(Serializable) Arrays.asList(Constant.getProfiles(context)));
			startActivityForResult(intent, PROFILE_REQUEST_CODE);
			break;
		case R.id.rl_info:
		    bInfoPhoto = false;
		    bBoobuzPhoto = false;
			// Preloads the shared picker state with the bottom strip's local images and free
			// slots, so BoobuzInfoActivity edits the same selection that comes back under
			// BOO_REQUEST_CODE.
			Bimp.CAN_ADD_MAX_COUNT = 5 - photos2.size()>=0?5 - photos2.size():0;
			Bimp.tempSelectBitmap.clear();
			Bimp.tempSelectBitmap.addAll(datas2);
			intent = new Intent(context, BoobuzInfoActivity.class);
			intent.putExtra("onlinePhotos", (Serializable) photos2);
			intent.putExtra("detail", detail);
			intent.putExtra("brief", info_content.getText().toString().trim());
			startActivityForResult(intent, BOO_REQUEST_CODE);

			break;
		case R.id.rl_difm:
		    bInfoPhoto = false;
		    bBoobuzPhoto = false;
			// A new product may take up to 5 images, starting from an empty selection.
			Bimp.CAN_ADD_MAX_COUNT = 5;
			Bimp.tempSelectBitmap.clear();
			intent = new Intent(context, ProductEditActivity.class);
			intent.putExtra("productNum", products.size());
			startActivityForResult(intent, DIFM_REQUEST_CODE);
			break;
		// Each tap flips the flag and swaps the switch image: true shows the off image and false
		// the on image.
		case R.id.public_forum_img:
			if (!onAndOff1) {
				public_forum_img
						.setImageResource(R.drawable.assist_setting_switcher_off);
				onAndOff1 = true;
			} else {
				public_forum_img
						.setImageResource(R.drawable.assist_setting_switcher_on);
				onAndOff1 = false;
			}
			break;
		case R.id.private_talks_img:
			if (!onAndOff2) {
				private_talks_img
						.setImageResource(R.drawable.assist_setting_switcher_off);
				onAndOff2 = true;
			} else {
				private_talks_img
						.setImageResource(R.drawable.assist_setting_switcher_on);
				onAndOff2 = false;
			}
			break;
		case R.id.send_btn:
			// Done requires Tools.isHaveHeader(); otherwise the user is sent to
			// UploadHeaderActivity and nothing is saved.
			if(Tools.isHaveHeader()){
                send();      
            } else {
                intent=new Intent(context,UploadHeaderActivity.class);
                startActivity(intent);          
            }	
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back goes through the same unsaved-changes check as the back button; the method returns
	    // false.
	    if(keyCode == KeyEvent.KEYCODE_BACK){
	        isNomodifyDialog();
	    }
	    return false;
	}

	/**
	 * With nothing pending the page closes at once; otherwise a dialog asks first, Yes closes
	 * without saving and No keeps the page open.
	 */
	private void isNomodifyDialog() {
	    if(isNomodify()){
	        finish();
	    } else {
	        AlertDialog exitDialog = new AlertDialog.Builder(context)
                    .setMessage(getString(R.string.sExitNoSaveTip))
                    .setPositiveButton(context.getString(R.string.sYes),new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .setNegativeButton(context.getString(R.string.sNo),new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .create();
            exitDialog.show();
	    }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Puts the shared picker state back to a limit of 4 and an empty selection, then passes
		// every local image list still held to Bimp.delSelectFile; products already sent were
		// removed from their queues, so only unsent ones are included.
		Bimp.CAN_ADD_MAX_COUNT = 4;
		Bimp.tempSelectBitmap.clear();
		Bimp.delSelectFile((ArrayList<ImageItem>) datas1);
		Bimp.delSelectFile((ArrayList<ImageItem>) datas2);
		for(int i = 0; i < addProducts.size(); i++){
		    Bimp.delSelectFile((ArrayList<ImageItem>) addProducts.get(i).getImages());
		}

		for(int i = 0; i < updateProducts.size(); i++){
			Bimp.delSelectFile((ArrayList<ImageItem>) updateProducts.get(i).getImages());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled screen changes nothing; each handled result sets the pending flags that make
		// update() send it.
		if (resultCode == RESULT_CANCELED) {
			return;
		}

		switch (requestCode) {
		case CITY_REQUEST_CODE:
			String city = data.getStringExtra("content");
			if (!TextUtils.isEmpty(city)) {
				city_content.setText(city);
			}
			// Marked as changed even when the returned city is empty and the label keeps its old
			// text.
			isUpdateBoobuzGeneralInfor = true;
			isEditBoobuzInfor = true;
			break;
		case DIFM_REQUEST_CODE:
			ProductInfoBean b = (ProductInfoBean) data.getSerializableExtra("productInfoBean");

			if (products == null) {
				products = new ArrayList<ProductInfoBean>();
			}
			// A new product goes to the shown list and to the add queue; the adapter is rebuilt
			// here so it exists even if the DIFM load never created one.
			products.add(b);
			
			ProductInfoBean difmPro = new ProductInfoBean();
			ArrayList<ProductInfoBean> difmProList = new ArrayList<ProductInfoBean>();
			difmProList.add(difmPro);
			addProducts.add(b);
			isAddProList = true;
			
			if (products.size() == 0) {
				pro_Hint.setVisibility(View.VISIBLE);
			} else {
				pro_Hint.setVisibility(View.GONE);
			}
			difmAdapter = new DIFMAdapter(context, products);
			pro_lv.setAdapter(difmAdapter);
			break;
		case BOO_REQUEST_CODE:
			// Recomputes the free slots and then takes the bottom strip's local images from the
			// picker state BoobuzInfoActivity left behind.
			Bimp.CAN_ADD_MAX_COUNT = 5 - photos2.size()<0?0:5 - photos2.size();
			datas2.clear();
			datas2.addAll(Bimp.tempSelectBitmap);
			List<PhotoInfo> data2 = (List<PhotoInfo>) data.getSerializableExtra("data");
			// Photos removed there move from photos2 to delList2 for deletion on Done.
			if (data2 != null && data2.size() > 0) {
				photos2.removeAll(data2);
				delList2.addAll(data2);
				isDelPoiInfoPhotos = true;
			}
			adapter2.notifyDataSetChanged();
			detail = data.getStringExtra("detail");
			brief = data.getStringExtra("brief");
			// Always marked pending, because brief or detail may have changed even with no photo
			// change.
			isSendPoiInfoPhoto = true;
			if (!TextUtils.isEmpty(brief)) {
				info_content.setText(brief);
			}
			break;
		case LANGUAGE_REQUEST_CODE:
			String lg = data.getStringExtra("content");
			// The returned position picks both the sent code and the shown label; a missing extra
			// gives index 0.
			languageType = Constant.LANGUAGE_LIST_STR[data.getIntExtra("position", 0)];
			language_content.setText(lg);
			isUpdateBoobuzGeneralInfor = true;
			isEditBoobuzInfor = true;
			break;
		case PROFILE_REQUEST_CODE:
			String pr = data.getStringExtra("content");
			profilePos = data.getIntExtra("position", 0);
			profile_content.setText(pr);
			isUpdateBoobuzGeneralInfor = true;
			isEditBoobuzInfor = true;
			break;
		case LISTITEN_CODE:
			int pos = data.getIntExtra("position", 0);
			ProductInfoBean bean = (ProductInfoBean) data.getSerializableExtra("productInfoBean");
			// Every edit is queued, so editing the same product twice queues it twice. A product
			// still waiting to be added is not on the server yet: its queued copy is replaced.
			int addIndex = addProducts.indexOf(products.get(pos));
			if (addIndex >= 0) {
				addProducts.set(addIndex, bean);
			} else {
				updateProducts.add(bean);
				isUpdateProList = true;
			}
			
			// The shown list is updated only after the lookup above, which needs the old element
			// at pos.
			products.set(pos, bean);
            ProductInfoBean itemPro = new ProductInfoBean();
            ArrayList<ProductInfoBean> itemProList = new ArrayList<ProductInfoBean>();
            itemProList.add(itemPro);
            
			difmAdapter.notifyDataSetChanged();
			break;
		case COUNTRY_REQUEST_CODE:
			CountryBean countryBean = (CountryBean) data.getSerializableExtra("country");
			// Assumes the selector always returns a "country" extra on a non-cancelled result.
			countryId = countryBean.getId();
			country_content.setText(countryBean.getCountryName());
			isUpdateBoobuzGeneralInfor = true;
			isEditBoobuzInfor = true;
			break;
		case AVATAR_REQUEST_CODE:
			
			// The selector returns position and gender together, since the same position points
			// into different sets; both feed sendAvatar and the shown picture.
			avatarPos = data.getIntExtra("position", 0);
			bMale = data.getBooleanExtra("bMale", false);
			
			sendAvatar = Constant.GetAvatarNoForServer(bMale,avatarPos);
		    setAvatar(avatarPos);
		    isUpdateBoobuzGeneralInfor = true;
			isEditBoobuzInfor = true;
			break;
		case POIPHOTO_CODE:
			// The viewer returns the deleted online photos under "data"; they move from photos1 to
			// delList1 and are sent on Done.
			if (data != null) {
				List<PhotoInfo> delList = (List<PhotoInfo>) data.getSerializableExtra("data");
				if (delList != null && delList.size() > 0) {
					photos1.removeAll(delList);
					delList1.addAll(delList);
					adapter1.notifyDataSetChanged();
					isDeletePOIPhotos = true;
				}
			}
			break;
			
		case POIINFOPHOTO_CODE:
			if (data != null) {
				// Same as the top strip, for photos2 and delList2.
				List<PhotoInfo> delList = (List<PhotoInfo>) data.getSerializableExtra("data");
				if (delList != null && delList.size() > 0) {
					photos2.removeAll(delList);
					delList2.addAll(delList);
					adapter2.notifyDataSetChanged();
					isDelPoiInfoPhotos = true;
				}
			}
			break;
		default:
			break;
		}
	}

    /**
     * With nothing changed, a user already of type 16 just leaves; any other user still goes
     * through update(), where the general info call succeeds by saving type 16.
     */
    public void send() {
        String c = city_content.getText().toString().trim();
        if (isNomodify()){
            if (SettingUtil.getInstance().isUserType(16)) {
                finish();
            } else {
                update(c);
            }
        } else {
            update(c);
        }
    }

    /**
     * The replies posted through mHandler run on the main thread, so none of them can call
     * isSendSuccess before this method returns and every skipped step has been marked done.
     */
    private void update(String c) {
        DialogShowLogic.showDialog(context, getString(R.string.sLoading), true);
        if (isSendPoiPhoto) {
            sendPoiPhoto();
        } else {
            bAddPOIPhotos = true;
        }

        if (isSendPoiInfoPhoto) {
            sendPoiInfoPhoto();
        } else {
            bUpdatePOIInfor = true;
        }

        if (isDeletePOIPhotos) {
            deletePOIPhotos();
        } else {
            bDeletePOIPhotos = true;
        }

        if (isDelPoiInfoPhotos) {
            delPoiInfoPhotos();
        } else {
            bDeletePOIInforPhotos = true;
        }

        // Type 16 users send editBoobuzInfor only when a general field changed; other users always
        // send updateBoobuzGeneralInfor, which saves type 16 on success.
        if (SettingUtil.getInstance().isUserType(16)) {
            if (isEditBoobuzInfor) {
                // This call takes its values as strings and the other as ints; profilePos is
                // turned into the server category through profileIds.
                editBoobuzInfor(userId, languageType, c, countryId + "",
                        sendAvatar + "", profileIds[profilePos] + "", isVisible);
            } else {
                bEditBoobuzInfor = true;
            }
        } else {
            updateBoobuzGeneralInfor(userId, languageType, c, countryId,
                    sendAvatar, profileIds[profilePos], isVisible);

        }
        // Each list sender also sets its done flag from its list size, so an empty queue counts as
        // done.
        if (isAddProList) {
            addProList(addProducts);
        } else {
            bAddProducts = true;
        }

        if (isUpdateProList) {
            updateProList(updateProducts);
        } else {
            bUpdateProducts = true;
        }

        if (isDeleteProList) {
            deleteProList(productIds);
        } else {
            bDeleteProduct = true;
        }
    }

	/**
	 * Guard: a second call while one is in flight returns at once. Success stores the city and
	 * saves user type 16, so later saves use editBoobuzInfor; any failure clears the guard so Done
	 * can retry.
	 */
	private void updateBoobuzGeneralInfor(final long userId, final String language,
			final String city, final int country, final int avatar,int category, boolean isVisible) {
        if(!bSendUpdateBoobuzGeneralInfor){
            bSendUpdateBoobuzGeneralInfor = true;
        } else {
            return;
        }
	    
		HttpServicesImp.getInstance().updateBoobuzGeneralInfor(userId, language, city, country, avatar, category, isVisible,
				new HttpServicesImp.HttpRequestCallBack() {
					@Override
					public void onSuccess(String result, boolean isSuccess) {
						if (isSuccess) {
						    bUpdateBoobuzGeneralInfor = true;
						    SettingUtil.getInstance().setBoobuz(city);
						    SettingUtil.getInstance().saveUserType(16);
						    // Finishes only if this reply completes the set; otherwise a later
						    // reply does.
						    if (isSendSuccess()) {
						        Toast.makeText(context,
	                                    getString(R.string.sSendSuccess),
	                                    Toast.LENGTH_SHORT).show();

	                            DialogShowLogic.dimissDialog();
	                            finish();
						    }
						} else {
						    bSendUpdateBoobuzGeneralInfor = false;

							Toast.makeText(context,
									getString(R.string.sSendFail),
									Toast.LENGTH_SHORT).show();
							DialogShowLogic.dimissDialog();
							Tools.addDebuglog("updateBoobuzGeneralInfor--->onSuccess"
									+ result);
						}
					}

					@Override
					public void onFailure(HttpException exception, String result) {
					    bSendUpdateBoobuzGeneralInfor = false;

						Toast.makeText(context,
								getString(R.string.sGPRSNetException),
								Toast.LENGTH_SHORT).show();
						DialogShowLogic.dimissDialog();
						Tools.addDebuglog("updateBoobuzGeneralInfor--->onFailure"
								+ result);
					}
				});
	}

	/**
	 * The dialog's key listener lets Back leave while loading; the four loads run at once and can
	 * reply in any order.
	 */
	public void getInformation() {
		DialogShowLogic.showDialog(context, getString(R.string.sLoading), false);
		DialogShowLogic.dialog.setOnKeyListener(new DialogOnKeyListener());
		getPOIPhotos();
		getPOIInforPhotos();
		getDIFM();
		getBoobuzInfor(userId);
	}

	private void getBoobuzInfor(long userId) {
		HttpServicesImp.getInstance().getBoobuzInfor(userId, new HttpServicesImp.HttpRequestCallBack() {

			@Override
			public void onSuccess(String result, boolean isSuccess) {
				try {
					if (isSuccess) {
					    // Set before parsing. A missing key makes getString throw JSONException,
					    // which stops the rest of the fill-in and leaves the page through getInfoFail().
					    bGetBoobuzInfor = true;
					    
						JSONObject obj = new JSONObject(result);
						String city = obj.getString("city");
						SettingUtil.getInstance().setBoobuz(city);
						String country = obj.getString("country");
						String language = obj.getString("language");
						String avatar = obj.getString("avatar");
						String category = obj.getString("category");
						String visible = obj.getString("visible");
                        // Boolean.parseBoolean gives true only for "true", ignoring case, so any
                        // other non-empty text makes the page not visible.
                        if (visible != null && !visible.equals("")) {
                            try {
                                isVisible = Boolean.parseBoolean(obj
                                        .getString("visible"));
                            } catch (Exception e) {

                            }
                        }
						// An unreadable avatar number becomes 0, which GetAvatarNoForClient maps;
						// a client result of 0 is raised to 1 because setAvatar is 1-based.
						try{
		                    avatarPos = Integer.parseInt(avatar);
		                } catch (Exception e){
		                    avatarPos = 0;
		                }
						// The avatar set comes from the local gender, not the server's number;
						// only 1 selects the man set.
						bMale = false;
						if(gender == 1){
                            bMale = true;
                        }
						avatarPos = Constant.GetAvatarNoForClient(avatarPos);
						if(avatarPos == 0){
						    avatarPos = 1;
						}
						sendAvatar = Constant.GetAvatarNoForServer(bMale,avatarPos);
						int profileId = 0;
						try{
		                    profileId = Integer.parseInt(category);
		                } catch (Exception e){
		                    
		                }
						// Finds the index of the server category in PROFILE_TYPE_ARR; the last
						// match wins, and with no match profilePos keeps its current value.
						for(int i = 0; i < Constant.PROFILE_TYPE_ARR.length; i++){
						    if(Constant.PROFILE_TYPE_ARR[i] == profileId){
						        profilePos = i;
						    }
						}
						// A numeric country sets countryId and the localized name through a
						// resource lookup; any failure leaves the previous name and id in place.
						if (Tools.isNumeric(country)){
						    try{
	                            countryId = Integer.parseInt(country);
	                            int id = Tools.getCountryNameTextId(getResources(), countryId, getPackageName());
	                            country_content.setText(getString(id));
	                        } catch (Exception e){
	                            
	                        }
						}
						
						city_content.setText(city);
						setAvatar(avatarPos);
						languageType = language;
						
						// Same case-insensitive search as in onClick; an unknown language shows
						// index 0.
						int nLanPos = 0;
						for(int i = 0; i < Constant.LANGUAGE_LIST.length; i++)
						{
							if (languageType.compareToIgnoreCase(Constant.LANGUAGE_LIST_STR[i]) == 0)
							{
								nLanPos = i;
								break;
							}
						}
						language_content.setText(getLanguage(nLanPos));
						profile_content.setText(getCategory(profilePos));
						if(isGetSuccess()){
							DialogShowLogic.dimissDialog();
						}

					} else {
					    // An empty reply only closes the dialog; a reply whose code is "01" leaves
					    // the page through getInfoFail.
					    if((result == null) || result.equals("{}") || result.equals("")){
					        DialogShowLogic.dimissDialog();
					    } else {
					        JSONObject obj = new JSONObject(result);
	                        String code = obj.getString("code");
	                        if (code.equals("01")) {
	                            getInfoFail();
	                        }
					    }
					}
				} catch (JSONException e) {
				    e.printStackTrace();
				    getInfoFail();
				}
			}

			@Override
			public void onFailure(HttpException exception, String result) {
				getInfoFail();
			}

		});

	}

	/**
	 * Guarded like updateBoobuzGeneralInfor. On success it also stores city, user type 16 and the
	 * avatar string, and clears isEditBoobuzInfor so a later exit does not prompt about these
	 * fields.
	 */
	private void editBoobuzInfor(final long userId, final String language,
			final String city, final String country, final String avatar, final String category,final boolean isVisible) {
	    if(!bSendEditBoobuzInfor){
            bSendEditBoobuzInfor = true;
        } else {
            return;
        }
	    
	    HttpServicesImp.getInstance().editBoobuzInfor(userId, language, city, country,
				avatar, category,isVisible+"", new HttpServicesImp.HttpRequestCallBack() {
					@Override
					public void onSuccess(String result, boolean isSuccess) {
						if (isSuccess) {
						    bEditBoobuzInfor = true;
						    isEditBoobuzInfor = false;
						    SettingUtil.getInstance().setBoobuz(city);
						    SettingUtil.getInstance().saveUserType(16);
						    SettingUtil.getInstance().setAvatar(avatar);
						    if(isSendSuccess()){
						        Toast.makeText(context,
	                                    getString(R.string.sAlertModifySuccess),
	                                    Toast.LENGTH_SHORT).show();
	                            DialogShowLogic.dimissDialog();
	                            finish();
						    }
						} else {
						    bSendEditBoobuzInfor = false;

							Toast.makeText(context,
									getString(R.string.sAlertModifyFail),
									Toast.LENGTH_SHORT).show();
							DialogShowLogic.dimissDialog();
							Tools.addDebuglog("editBoobuzInfor--->onSuccess"
									+ result);
						}
					}

					@Override
					public void onFailure(HttpException exception, String result) {
						// A network failure clears the guard so the next Done resends.
						DialogShowLogic.dimissDialog();
						bSendEditBoobuzInfor = false;

						Toast.makeText(context,
								getString(R.string.sGPRSNetException),
								Toast.LENGTH_SHORT).show();
						Tools.addDebuglog("editBoobuzInfor--->onFailure"
								+ result);
					}
				});
	}

	public void getPOIPhotos() {
		// Runs the blocking socket call off the main thread and posts the result, possibly null,
		// to mHandler.
		new Thread() {
			@Override
			public void run() {
				String jsonObj = ToJsonUtils.getPOIPhotosJson(userId, 3).toString();
				String result = CTopWnd.DirectSocketFunction(8, jsonObj);
				mHandler.sendMessage(mHandler.obtainMessage(
						GETPOIPHOTOS_CODE, result));
			}
		}.start();
	}
	
	public void getPOIInforPhotos() {
		// The JSON is built on the calling thread, so a JSONException from put stops the load
		// before any thread starts and no reply is ever posted.
		final JSONObject obj = new JSONObject();
		try {
			obj.put("poiId", userId);
			obj.put("poiResourceType", 3);
			new Thread() {
				@Override
				public void run() {
					String result = CTopWnd.DirectSocketFunction(4, obj.toString());
					Debuglog.i("info", "AddPOIPhotos reust---" + result);
					mHandler.sendMessage(mHandler.obtainMessage(
							GETPOIINFO_CODE, result));
				};
			}.start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void getDIFM() {
		// Same pattern as the info load: the request is built here and the reply is posted under
		// GETDIFMINFO_CODE.
		final JSONObject obj = new JSONObject();
		try {
			obj.put("poiId", userId);
			obj.put("poiResourceType", 3);
			new Thread() {
				@Override
				public void run() {
					String result = CTopWnd.DirectSocketFunction(104, obj.toString());
					mHandler.sendMessage(mHandler.obtainMessage(
							GETDIFMINFO_CODE, result));
				};
			}.start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created with the activity on the main thread, so worker-thread replies are handled there;
	 * msg.obj is the raw reply string, and null means the call or upload failed.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			switch (msg.what) {
			case ADDPOIPHOTOS_CODE:
			    if(result != null){
			        try{
			            JSONObject obj = new JSONObject(result);
			            int code = obj.getInt("code");
			            // A reply code of 22 reports failure and clears the guard; only code 1
			            // marks the top strip upload done.
			            if(code == 22){
			                DialogShowLogic.dimissDialog();
			                bSendAddPOIPhotos = false;
		                    Toast.makeText(context,
		                            getString(R.string.sSendFail),
		                            Toast.LENGTH_SHORT).show();
			                return;
			            }
			            if(code == 1){
	                        bAddPOIPhotos = true;
	                        isSendPoiPhoto = false;
	                        if (isSendSuccess()) {
	                            Toast.makeText(context, getString(R.string.sSendSuccess), Toast.LENGTH_SHORT ).show();
	                            DialogShowLogic.dimissDialog();
	                            finish();
	                        }
	                    }
			        } catch (JSONException e){
			            e.printStackTrace();
			        }
			    } else {
			        bSendAddPOIPhotos = false;
	                DialogShowLogic.dimissDialog();
	                Toast.makeText(context,
	                        getString(R.string.sSendFail),
	                        Toast.LENGTH_SHORT).show();
			    }
				
				break;

			case UPDATEPOIINFO_CODE:
				// Any non-null reply counts as success; the text is not parsed.
				if (result != null) {
				    bUpdatePOIInfor = true;
					isSendPoiInfoPhoto = false;
					if (isSendSuccess()) {
						Toast.makeText(context, getString(R.string.sSendSuccess), Toast.LENGTH_SHORT ).show();
                        DialogShowLogic.dimissDialog();
                        finish();
					}
				} else {
					bSendUpdatePOIInfor = false;
                    DialogShowLogic.dimissDialog();
                    Toast.makeText(context,
                            getString(R.string.sSendFail),
                            Toast.LENGTH_SHORT).show();
				}
				
				break;

			case ADDPRO_CODE:
				if (result != null) {
				    // One message arrives per product, and the step is marked done only when the
				    // queue is empty. Example: with 3 queued products, only the reply that removes
				    // the last one sets bAddProducts. A null reply clears the guard so Done
				    // resends what is left.
				    if (addProducts.size() == 0) {
				        bAddProducts = true;
					    isAddProList = false;
					    bSendAddProducts = false;
				    }
				    if (addProducts.size() == 0 && isSendSuccess()) {
				    	Toast.makeText(context, getString(R.string.sSendSuccess), Toast.LENGTH_SHORT ).show();
	                    DialogShowLogic.dimissDialog();
	                    finish();
					}
				} else {
					bSendAddProducts = false;
				    DialogShowLogic.dimissDialog();
                    Toast.makeText(context,
                            getString(R.string.sSendFail),
                            Toast.LENGTH_SHORT).show();
				}
				
				break;

			case UPDATEPRO_CODE:
				if (result != null) {
				    // Same rule as the add queue, applied to updateProducts.
				    if (updateProducts.size() == 0) {
				        bUpdateProducts = true;
					    isUpdateProList = false;
					    bSendUpdateProducts = false;
				    }
				    if (updateProducts.size() == 0 && isSendSuccess()) {
				    	Toast.makeText(context, getString(R.string.sSendSuccess), Toast.LENGTH_SHORT ).show();
	                    DialogShowLogic.dimissDialog();
	                    finish();
					}
				} else {
				    bSendUpdateProducts = false;
				    DialogShowLogic.dimissDialog();
                    Toast.makeText(context,
                            getString(R.string.sSendFail),
                            Toast.LENGTH_SHORT).show();
				}
				
				break;

			case DELETEPRO_CODE:
				if (result != null) {
				    // Same rule, applied to productIds.
				    if (productIds.size() == 0) {
				        bDeleteProduct = true;
					    isDeleteProList = false;
					    bSendDeleteProduct = false;
				    }
				    if (productIds.size() == 0 && isSendSuccess()) {
				    	Toast.makeText(context, getString(R.string.sSendSuccess), Toast.LENGTH_SHORT ).show();
	                    DialogShowLogic.dimissDialog();
	                    finish();
					}
				} else {
				    bSendDeleteProduct = false;
				    DialogShowLogic.dimissDialog();
                    Toast.makeText(context,
                            getString(R.string.sSendFail),
                            Toast.LENGTH_SHORT).show();
				}
				
				break;

			case DELPOIPHOTOS_CODE:
			    if(result != null){
			        try{
	                    JSONObject obj = new JSONObject(result);
	                    int code = obj.getInt("code");
	                    // Only a reply code of 1 marks the top strip deletions done; any other
	                    // code reports failure and clears the guard.
	                    if(code == 1){
	                        bDeletePOIPhotos = true;
	                        isDeletePOIPhotos = false;
    	                    if (isSendSuccess()) {
    	                        Toast.makeText(context, getString(R.string.sSendSuccess), Toast.LENGTH_SHORT ).show();
    	                        DialogShowLogic.dimissDialog();
    	                        finish();
    	                    }
	                    } else {
	                        bSendDeletePOIPhotos = false;
	                        DialogShowLogic.dimissDialog();
	                        Toast.makeText(context,
	                                getString(R.string.sSendFail),
	                                Toast.LENGTH_SHORT).show();
	                    }
	                } catch (JSONException e){
	                    e.printStackTrace();
	                }
			    } else {
			        bSendDeletePOIPhotos = false;
                    DialogShowLogic.dimissDialog();
                    Toast.makeText(context,
                            getString(R.string.sSendFail),
                            Toast.LENGTH_SHORT).show();
			    }
				break;
			case DELPOIINFOPHOTOS_CODE:
			    if(result != null){
			        try{
	                    JSONObject obj = new JSONObject(result);
	                    int code = obj.getInt("code");
	                    // Same check for the info photo deletions.
	                    if(code == 1){
	                        bDeletePOIInforPhotos = true;
	                        isDelPoiInfoPhotos = false;
    	                    if (isSendSuccess()) {
    	                        Toast.makeText(context, getString(R.string.sSendSuccess), Toast.LENGTH_SHORT ).show();
    	                        DialogShowLogic.dimissDialog();
    	                        finish();
    	                    }
	                    } else {
	                        bSendDeletePOIInforPhotos = false;
	                        DialogShowLogic.dimissDialog();
	                        Toast.makeText(context,
	                                getString(R.string.sSendFail),
	                                Toast.LENGTH_SHORT).show();
	                    }
	                } catch (JSONException e){
	                    e.printStackTrace();
	                }
			    } else {
			        bSendDeletePOIInforPhotos = false;
                    DialogShowLogic.dimissDialog();
                    Toast.makeText(context,
                            getString(R.string.sSendFail),
                            Toast.LENGTH_SHORT).show();
			    }	
				break;

			case GETPOIPHOTOS_CODE:
				Debuglog.i("info", "GETPOIPHOTOS---" + result);
				if (result != null) {
					try {
						// A malformed reply leaves the page; otherwise the online photos are
						// appended, null entries dropped, and the free slots reduced: 4 photos
						// leave 6.
						poiPhotosBean = new Gson().fromJson(result, GetPOIPhotosBean.class);
					} catch (JsonParseException e) {
						getInfoFail();
						return;
					}
					if (poiPhotosBean != null) {
					    if(photos1 == null){
					        photos1 = new ArrayList<PhotoInfo>();
					    }
					    photos1.addAll(poiPhotosBean.getPhotos());
					    photos1.removeAll(Collections.singleton(null));
					    int max = 10 - photos1.size()>=0?10 - photos1.size():0;
						adapter1.setMaxCount(max);
						adapter1.notifyDataSetChanged();
					}
				    bGetPOIPhotos = true;
					if(isGetSuccess()){
					    DialogShowLogic.dimissDialog();
	                }
				} else {
	                getInfoFail();
				}
				break;
			case GETPOIINFO_CODE:
				Debuglog.i("info", "GETPOIINFO---" + result);
				if (result != null) {
				    // code stays "" when the reply has no readable code; a "51" code closes the
				    // dialog and returns before the flag and fields below are set.
				    String code = "";
	                try {
                        JSONObject obj2 = new JSONObject(result);
                        code = obj2.getString("code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
	                if(code.equals("51")){
	                    DialogShowLogic.dimissDialog();
	                    return;
	                }
					GetPOIFullInforBean fullInforBean;
					try {
						fullInforBean = new Gson().fromJson(result,
								GetPOIFullInforBean.class);
					} catch (JsonParseException e) {
						getInfoFail();
						return;
					}
					if (fullInforBean != null) {
						// The load counts as done whenever the reply parses, even without an
						// information object; brief, detail, inforId and the bottom strip are
						// filled only when it is present.
						poiInfoBean = fullInforBean.information;
						bGetPOIFullInfor = true;
						if (poiInfoBean != null) {
							inforId = poiInfoBean.getInforId();
							detail = poiInfoBean.getContent();
							brief = poiInfoBean.getSummary();
							info_content.setText(brief);

							if (poiInfoBean != null && poiInfoBean.getPhoto() != null) {
							    if(photos2 == null){
							        photos2 = new ArrayList<PhotoInfo>();
							    }
							    photos2.addAll(poiInfoBean.getPhoto());
							}
							
		                    // Free slots for the bottom strip: 5 minus the online info photos,
		                    // never below zero.
		                    int max = 5 - photos2.size()>=0?5 - photos2.size():0;
							adapter2.setMaxCount(max);
							adapter2.notifyDataSetChanged();
						}

					}
					if(isGetSuccess()){
	                    DialogShowLogic.dimissDialog();
                    }
				} else {
					getInfoFail();
				}
				
				break;
			case GETDIFMINFO_CODE:
				if (result != null) {
					// Replaces the shown list, sorted with a ProductInfoBean used as the
					// comparator; an unparsable list becomes empty without an adapter, and the
					// load still counts as done.
					products = ToJsonUtils.parseProductInfo(result);
					if (products != null) {
						if (products.size() == 0) {
							pro_Hint.setVisibility(View.VISIBLE);
						} else {
							pro_Hint.setVisibility(View.GONE);
						}

						ProductInfoBean comparator = new ProductInfoBean();
						Collections.sort(products, comparator);
						difmAdapter = new DIFMAdapter(context, products);
						pro_lv.setAdapter(difmAdapter);
					}else {
					    products = new ArrayList<ProductInfoBean>();
					}
					bGetDIFMInfor = true;
					if(isGetSuccess()){
					    DialogShowLogic.dimissDialog();
                    }
				} else {
					getInfoFail();
				}
				break;
			default:
				break;
			}
		}

		
	};

	/**
	 * position is 1-based. When bMale is true the man set is used; otherwise the woman set.
	 */
	private void setAvatar(int position) {
		int[] a;
		if (bMale) {
			a = Constant.boobuz_man_avatar;
			avatar.setImageResource(a[position - 1]);
		} else {
			a = Constant.boobuz_woman_avatar;
			avatar.setImageResource(a[position - 1]);
		}

	}

	private String getCategory(int position) {
		// position indexes the array returned by Constant.getProfiles(context), the same list
		// offered by the profile selector.
		return Constant.getProfiles(context)[position];
	}

	private String getLanguage(int position) {
		String[] languages = getResources().getStringArray(R.array.language_type);
		// position indexes the language_type string array, which the language selector also shows.
		return languages[position];
	}

	/**
	 * Each failing load calls this; it closes the dialog and the activity, and the toast appears
	 * only once.
	 */
	private void getInfoFail() {
		DialogShowLogic.dimissDialog();
		if (isShowToast) {
			Toast.makeText(context, getString(R.string.sGetFailed),
					Toast.LENGTH_SHORT).show();
			isShowToast = false;
		}
		finish();
	}

	boolean isDeleteAll;
	public void addProList(List<ProductInfoBean> list) {
	    // An empty list is marked done at once; otherwise the flag is cleared and set by the replies.
	    if(list.size() == 0){
	        bAddProducts = true;
	    } else {
	        bAddProducts = false;
	    }
	    // A call made while a batch is in flight returns after setting bAddProducts; otherwise one
	    // upload starts per queued product, each reporting separately.
	    if(!bSendAddProducts){
            bSendAddProducts = true;
        } else {
            return;
        }
	    
		for (int i = 0; i < list.size(); i++) {
			addPro(list.get(i));
		}
	}

	public void updateProList(List<ProductInfoBean> list) {
	    // Same pattern as addProList: an empty list is done at once, and the guard stops a second
	    // batch while one is in flight.
	    if(list.size() == 0){
	        bUpdateProducts = true;
        } else {
	        bUpdateProducts = false;
        }
	    if(!bSendUpdateProducts){
            bSendUpdateProducts = true;
        } else {
            return;
        }
	    
		for (int i = 0; i < list.size(); i++) {
			updatePro(list.get(i));
		}
	}

	public void deleteProList(List<Long> list) {
	    // Same pattern, for the ids queued for deletion.
	    if(list.size() == 0){
	        bDeleteProduct = true;
        } else {
	        bDeleteProduct = false;
        }
	    if(!bSendDeleteProduct){
            bSendDeleteProduct = true;
        } else {
            return;
        }
	    
	    for (int i = 0; i < list.size(); i++) {
			deletePro(list.get(i));
		}
	}

	public void addPro(final ProductInfoBean bean) {
		// The product's images are uploaded first; if any came back null the counts differ and a
		// null message reports failure for this product.
		SendPhotoUtils.uploadPhotos(bean.getImages(), "product", new SendPhotoUtils.SendPhotoCallback() {

			@Override
			public void success(List<PhotoInfo> datas) {
				datas.removeAll(Collections.singleton(null));
				if (datas.size() != bean.getImages().size()) {
					mHandler.sendMessage(mHandler.obtainMessage(
							ADDPRO_CODE, null));
				} else {

					final String addProJson = ToJsonUtils.getAddProJson(userId,
							3, bean, datas);
					
					if (addProJson != null) {
						new Thread() {
							@Override
							public void run() {
								String result = CTopWnd.DirectSocketFunction(101, addProJson);
								Tools.addDebuglog("addPro--->"+result);
								// On success the local images are released and the product leaves
								// the queue under its lock; the last one replaces the reply with a
								// non-blank marker, and the handler only checks that it is not
								// null.
								if (result != null) {
									Bimp.delSelectFile((ArrayList<ImageItem>) bean.getImages());
									synchronized (addProducts) {
										addProducts.remove(bean);
										if (addProducts.size() == 0) {
											result = "  ";
										}
									}
								}
								mHandler.sendMessage(mHandler.obtainMessage(
										ADDPRO_CODE, result));
							}
						}.start();
					}
				}
			}
		});
	}

	public void updatePro(final ProductInfoBean bean) {
	    // A product with no images skips the upload and is sent with an empty photo list.
	    if(bean.getImages().size() == 0){
	        final String updateProductJson = ToJsonUtils.getUpdateProductJson(userId,
                    3, bean, new ArrayList<PhotoInfo>());
	        if (updateProductJson != null) {
                new Thread() {
                    @Override
                    public void run() {
                        String result = CTopWnd.DirectSocketFunction(102, updateProductJson);
                        Tools.addDebuglog("updatePro--->"+result);
                        if (result != null) {
                            synchronized (updateProducts) {
                                updateProducts.remove(bean);
                                if (updateProducts.size() == 0) {
                                    result = "  ";
                                }
                            }
                        }
                        mHandler.sendMessage(mHandler.obtainMessage(
                                UPDATEPRO_CODE, result));
                    }
                }.start();
            }
	    } else {
	        // Same upload, count check and queue handling as addPro, under UPDATEPRO_CODE.
	        SendPhotoUtils.uploadPhotos(bean.getImages(), "product", new SendPhotoUtils.SendPhotoCallback() {

	            @Override
	            public void success(List<PhotoInfo> datas) {
	                datas.removeAll(Collections.singleton(null));
	                if (datas.size() != bean.getImages().size()) {
	                    mHandler.sendMessage(mHandler.obtainMessage(
	                            UPDATEPRO_CODE, null));
	                } else {
	                    final String updateProductJson = ToJsonUtils.getUpdateProductJson(userId,
	                            3, bean, datas);
	                    if (updateProductJson != null) {
	                        new Thread() {
	                            @Override
	                            public void run() {
	                                String result = CTopWnd.DirectSocketFunction(102, updateProductJson);
	                                Tools.addDebuglog("updatePro--->"+result);
	                                if (result != null) {
	                                    Bimp.delSelectFile((ArrayList<ImageItem>) bean.getImages());
	                                    synchronized (updateProducts) {
	                                        updateProducts.remove(bean);
	                                        if (updateProducts.size() == 0) {
	                                            result = "  ";
	                                        }
	                                    }
	                                }
	                                mHandler.sendMessage(mHandler.obtainMessage(
	                                        UPDATEPRO_CODE, result));
	                            }
	                        }.start();
	                    }
	                }
	            }
	        });
	    }
	}

	public void deletePro(final long productId) {
		final JSONObject obj = new JSONObject();
		try {
			obj.put("poiId", userId);
			obj.put("poiResourceType", 3);
			obj.put("user", ToJsonUtils.getUserJson());
			obj.put("productId", productId);
			new Thread() {
				@Override
				public void run() {
					String s = obj.toString();
					String result = CTopWnd.DirectSocketFunction(103, s);
					Tools.addDebuglog("deletePro--->"+result);
					if (result != null) {
						synchronized (productIds) {
							// Long.valueOf makes this remove(Object), removing the id itself; a
							// bare long would resolve to remove(int) and remove by index.
							productIds.remove(Long.valueOf(productId));
							if (productIds.size() == 0) {
								// The reply that empties the id list is swapped for a non-null
								// marker, which lets the handler mark the step done.
								result = " ";
							}
						}
					}
					mHandler.sendMessage(mHandler.obtainMessage(
							DELETEPRO_CODE, result));
				}
			}.start();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    private void delPoiInfoPhotos() {
        // Returns while a deletion is in flight; an empty delList2 marks the step done without a
        // request.
        if (!bSendDeletePOIInforPhotos) {
            bSendDeletePOIInforPhotos = true;
        } else {
            return;
        }
        if (delList2.size() != 0) {
            new Thread() {
                @Override
                public void run() {
                    String jsonOb = ToJsonUtils.getDeletePOIInforPhotosJson(
                            delList2, inforId, 3).toString();
                    String result = CTopWnd.DirectSocketFunction(10, jsonOb);
                    mHandler.sendMessage(mHandler.obtainMessage(
                            DELPOIINFOPHOTOS_CODE, result));
                }
            }.start();
        } else {
            bDeletePOIInforPhotos = true;
        }
    }
    
    private void deletePOIPhotos() {
        // Same as the info photo deletions, for delList1 and the user id.
        if (!bSendDeletePOIPhotos) {
            bSendDeletePOIPhotos = true;
        } else {
            return;
        }
        if (delList1.size() != 0) {
            new Thread() {
                @Override
                public void run() {
                    String jsonOb = ToJsonUtils.getDeleteOnlinePOIPhotosJSon(
                            delList1, userId, 3)
                            .toString();
                    String result = CTopWnd.DirectSocketFunction(7, jsonOb);
                    mHandler.sendMessage(mHandler.obtainMessage(
                            DELPOIPHOTOS_CODE, result));
                };
            }.start();
        } else {
            bDeletePOIPhotos = true;
        }
    }

	private void sendPoiInfoPhoto() {
	    if(!bSendUpdatePOIInfor){
            bSendUpdatePOIInfor = true;
        } else {
            return;
        }
	    
        // Nulls become empty strings so the JSON always carries both texts.
        if (brief == null)
            brief = "";
        if (detail == null)
            detail = "";
        // With no local images only the texts are sent, with a null photo list.
        if (datas2.size() == 0) {
            new Thread() {
                @Override
                public void run() {
                    String json = ToJsonUtils.getUpdatePOIInforJson(userId,
                            3, null,
                            brief, detail).toString();
                    Debuglog.i("info", "UpdatePOI---" + json);
                    String result = CTopWnd.DirectSocketFunction(2, json);
                    Debuglog.i("info", "UpdatePOI reust---" + result);
                    mHandler.sendMessage(mHandler.obtainMessage(
                            UPDATEPOIINFO_CODE, result));
                };
            }.start();
        } else {
            SendPhotoUtils.uploadPhotos(datas2, "boobuzinfo", new SendPhotoUtils.SendPhotoCallback() {

                @Override
                public void success(final List<PhotoInfo> datas) {
                    new Thread() {
                        @Override
                        public void run() {
                            datas.removeAll(Collections.singleton(null));
                            // If any upload came back null, the counts differ and the step reports
                            // failure without sending the texts.
                            if (datas.size() != datas2.size()) {
                                mHandler.sendMessage(mHandler.obtainMessage(
                                        UPDATEPOIINFO_CODE, null));
                            } else {
                                String json = ToJsonUtils.getUpdatePOIInforJson(
                                        userId,
                                        3,
                                        datas, brief, detail).toString();
                                Debuglog.i("info", "UpdatePOI---" + json);
                                String result = CTopWnd.DirectSocketFunction(2, json);
                                if(result != null){
                                    // Local image files are released only after the server accepts
                                    // the update.
                                    Bimp.delSelectFile((ArrayList<ImageItem>) datas2);
                                }
                                Debuglog.i("info", "UpdatePOI reust---" + result);
                                mHandler.sendMessage(mHandler.obtainMessage(
                                        UPDATEPOIINFO_CODE, result));
                            }
                        }
                    }.start();
                }
            });
        }
    }

	private void sendPoiPhoto() {
	    // Guard, then the top strip's local images are uploaded; the server request follows only
	    // if every upload came back.
	    if(!bSendAddPOIPhotos){
            bSendAddPOIPhotos = true;
        } else {
            return;
        }
	    
		SendPhotoUtils.uploadPhotos(datas1, "boobuzphoto", new SendPhotoUtils.SendPhotoCallback() {
			@Override
			public void success(final List<PhotoInfo> datas) {
				new Thread() {
					@Override
					public void run() {
					    datas.removeAll(Collections.singleton(null));
					    if(datas.size() != datas1.size()){
					        mHandler.sendMessage(mHandler.obtainMessage(
                                    ADDPOIPHOTOS_CODE, null));
					    } else {
					        // Every backslash is removed from the serialized JSON before it is
					        // sent.
					        String s = ToJsonUtils.getAddPOIPhotosJson(datas).toString().replace("\\", "");
	                        Debuglog.i("info", "AddPOIPhotos---" + s);
	                        String result = CTopWnd.DirectSocketFunction(6, s);
	                        Debuglog.i("info", "AddPOIPhotos reust---" + result);
	                        // The local images are released only after a non-null reply; the
	                        // handler then checks the reply code.
	                        if(result != null){
	                            Bimp.delSelectFile((ArrayList<ImageItem>) datas1);
	                        }
	                        mHandler.sendMessage(mHandler.obtainMessage(
	                                ADDPOIPHOTOS_CODE, result));
					    }
						
					}
				}.start();
			}
		});
	}

}
