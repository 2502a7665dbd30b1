/*
 * Runs the screen for publishing a new club sharing or editing an existing one. The user fills a
 * form and attaches photos or videos, and the values are gathered into one string map that is sent
 * to the server. Each picker writes both to its view and to additionStringMap. Upload results and
 * photo removals arrive over EventBus and are kept in photoReturnBeanList,
 * cancelPhotoReturnBeanList and oldSelectImage, while the shared Bimp.tempSelectBitmap list feeds
 * the photo grid. On publish, initTost checks the required fields, optional fields are packed into
 * an additionInfo JSON entry, the photo lists are filtered and merged, and the map goes to the
 * update call when editing a stored sharing, or else to the release call.
 */
package com.synoria.tripsharing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.utils.tools.ToastUtils;
import com.synoria.CTopWnd;
import com.synoria.chat.bean.SelectPosBean;
import com.synoria.map.AlbumPreviewActivity;
import com.synoria.map.SelectFromMapActivity;
import com.synoria.map.TripCalendarActivity;
import com.synoria.map.adapters.ImgGridViewAdapter;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.image.LocalImageListActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.tripsharing.bean.MysharingBean;
import com.synoria.tripsharing.bean.PhotoReturnBean;
import com.synoria.tripsharing.bean.SharingJsonBean;
import com.synoria.tripsharing.bean.WechatShareBean;
import com.synoria.tripsharing.dialogs.HotelSharingDialog;
import com.synoria.utils.Bimp;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpUtiils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.CustomGridView;
import com.synoria.views.DelEditText;
import com.synoria.views.MarqueeTextView;
import com.synoria.views.MyRadioButtonView;
import com.synoria.worldlist.R;
import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Back handling relies on the inherited createExitDialog, which is handed the live form map, so
 * anything already picked is visible to that dialog.
 */
public class PublishClubSharingActivity extends PublishBaseActivity implements View.OnClickListener {
    /**
     * Key names under which form values sit in additionStringMap and so in the request. The
     * publish step also reads several of them back as string literals, so changing a value here
     * means changing the matching literal too.
     */
    public String sharingTypeKey = "sharingType";
    public String nameKey = "sharingName";
    public String addressKey = "address";
    public String locationXKey = "posX";
    public String locationYKey = "posY";
    public String checkInDateKey = "checkInDate";//入住时间
    public String checkInTimeKey = "checkInTime";
    public String sharingPriceKey = "sharingPrice";
    private String categoryKey = "shareCategory";
    private String totalguestKey = "totalGuest";
    private String offeredPlacesNbKey = "offerPlace";
    private String genderTypeKey = "gender";
    private String yourOfferKey = "yourOffer";
    public String sharedetailedInfoKey = "detailedInfo";
    private String roomPriceCurrencyKey = "totalPriceCurrency";
    private String sharePriceCurrencyKey = "currency";
    private MarqueeTextView topTitle;
    private TextView tvCheckInDate;
    private TextView tvCheckInTime;
    private TextView tvTotalGuestValue;
    private TextView tvOfferedPlacesNbValue;
    private TextView tvLocation;
    private TextView tvCategoryValue;
    private TextView tvSharePriceUnit;
    private DelEditText editName;
    private DelEditText editAddress;
    private DelEditText editSharePrice;
    private DelEditText editYourOffer;
    private EditText editShareInformation;
    private TextView tvPublish;
    private Context mContext;
    private Date date;
    String dateStrIn;
    /**
     * Currency setting read once in initView. It picks the sign shown next to the share price.
     */
    private int currencyID;
    /**
     * Holds every form value under the key fields above. It is created in initView, so nothing may
     * write to it before initView runs. Pickers fill it as the user chooses, and publish adds the
     * text fields, ids, additionInfo JSON and photo list before the whole map is sent.
     */
    private Map<String ,String > additionStringMap;
    private HotelSharingDialog hotelSharingDialog;
    /**
     * Gender limit from the radio group: 1 for male, 2 for female, 0 for anything else including
     * no limit. It starts at 0 when nothing is checked.
     */
    public int typeGuestType = 0;
    /**
     * The message `what` code that handler accepts to show a looked-up address in tvLocation.
     */
    public int GET_ADDRESS = 99;
    /**
     * Sharing being edited, taken from the application in onCreate; it is null when there is
     * nothing to edit. Its additionInfo field is a JSON string that is parsed into mAdditionInfo.
     */
    private MysharingBean.SharingObjs msharingObjsBean;
    private MysharingBean.AdditionInfo mAdditionInfo;
    private CustomGridView mCustomGridView;
    private ImgGridViewAdapter mAdapter;
    /**
     * Rebuilt empty on every publish tap, then filled with one upload entry per new and per kept
     * photo before it is serialized into the "photos" entry.
     */
    private List<PhotoReturnBean.PhotoReturnUploadBean> photoBeanList;
    private PhotoReturnBean.PhotoReturnUploadBean photoReturnUploadBean;
    private SharingJsonBean sharingJsonBean = new SharingJsonBean();
    /**
     * Built in a field initializer, so it is tied to the looper of the thread that creates the
     * activity. This lets the address lookup in initModifyView hand its result back for the UI
     * update. A message with another code, or with a null obj, is ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == GET_ADDRESS && msg.obj != null) {
                String address = msg.obj.toString();
                tvLocation.setText(address);
            }
        }
    };
    /**
     * Extra from the launching intent; only the exact value "yes", together with a non-null
     * msharingObjsBean, selects edit mode.
     */
    private String isModify;
    private float downY;
    /**
     * Photos already stored on the server for the sharing being edited. It is filled from its JSON
     * in initModifyView, then grown or shrunk by ImageItem events as the user re-adds or removes
     * them.
     */
    private ArrayList<ImageItem> oldSelectImage;
    private String userId;
    private String loginId;

    // Remembers where a touch on the photo grid started
    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                downY = event.getY();
            }
            // Returning false leaves the touch unconsumed, so the grid's own item clicks still
            // work.
            return false;
        }
    };
    /**
     * Upload results for new photos, in arrival order. Entries that were later cancelled or
     * repeated are pruned on publish.
     */
    private List<PhotoReturnBean> photoReturnBeanList = new ArrayList<PhotoReturnBean>();
    /**
     * New photos the user dropped after picking. On publish, any upload result whose old url
     * matches one of these zip paths is discarded.
     */
    private List<ImageItem> cancelPhotoReturnBeanList = new ArrayList<ImageItem>();
    private boolean isLocationSet = false;
    /**
     * isCheckInDateSet gates the time picker. isToday tells the time dialog whether the picked
     * date is the current day.
     */
    private boolean isCheckInDateSet = false;
    private boolean isCheckInTimeSet = false;
    private boolean isToday = false;
    private MyRadioButtonView noRadioButton;
    private MyRadioButtonView maleRadioButton;
    private MyRadioButtonView femaleRadioButton;
    private RadioGroup rediogroup_club_guest_type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: initView must run before any map write, because it creates
        // additionStringMap.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_publish_club_sharing);
        mContext = this;
        EventBus.getDefault().register(this);
        // Ids are captured once as text here. The edit request uses these captured values, while a
        // new release reads them again at send time.
        userId = SettingUtil.getInstance().getUserId() + "";
        loginId = SettingUtil.getInstance().getLoginId() + "";
        msharingObjsBean = SynoriaApplication.getmApplicationSharingObjsBean();
        oldSelectImage = new ArrayList<ImageItem>();


        initView();


        // The launching intent must carry extras with a non-null "isModify" string, or the equals
        // call below fails.
        isModify = getIntent().getExtras().getString("isModify");

        // Default sharing type for a new club sharing. In edit mode it is replaced by the stored
        // type a few lines down.
        additionStringMap.put(sharingTypeKey, 13 + "");

        if (isModify.equals("yes") && msharingObjsBean != null) {
            Debuglog.i("发布者修改", "发布者修改");
            // The stored extra details arrive as a JSON string and are parsed before
            // initModifyView reads them, since that method uses mAdditionInfo throughout.
            mAdditionInfo = new Gson().fromJson(msharingObjsBean.additionInfo, MysharingBean.AdditionInfo.class);

            initModifyView();
            // Seeding the map from the stored sharing means fields the user leaves untouched are
            // still sent unchanged on update.
            additionStringMap.put(sharingTypeKey, msharingObjsBean.sharingType);
            additionStringMap.put(nameKey, msharingObjsBean.sharingName);
            additionStringMap.put(addressKey, mAdditionInfo.address);
            additionStringMap.put(locationXKey, msharingObjsBean.x);
            additionStringMap.put(locationYKey, msharingObjsBean.y);
            additionStringMap.put(checkInDateKey, msharingObjsBean.checkInDate);
            additionStringMap.put(checkInTimeKey, mAdditionInfo.checkInTime);
            additionStringMap.put(sharingPriceKey, msharingObjsBean.sharingPrice);
            additionStringMap.put(categoryKey, mAdditionInfo.shareCategory+"");
            additionStringMap.put(totalguestKey, mAdditionInfo.totalGuest);
            additionStringMap.put(offeredPlacesNbKey, mAdditionInfo.offerPlace);
            additionStringMap.put(genderTypeKey, mAdditionInfo.gender);
            additionStringMap.put(yourOfferKey, mAdditionInfo.yourOffer);
            additionStringMap.put(sharedetailedInfoKey, msharingObjsBean.detailedInfo);
        }

    }

    /**
     * Fills every form view from msharingObjsBean and mAdditionInfo and loads the stored photos
     * into the grid. It needs initView to have run and mAdditionInfo to be parsed first.
     */
    private void initModifyView() {
        editName.setText(msharingObjsBean.sharingName);
        editAddress.setText(mAdditionInfo.address);
        // The address for the stored coordinates is looked up on CommonApplication.zorroHandler's
        // thread. The result goes back through handler, which sets tvLocation. The stored x and y
        // must parse as floats.
        CommonApplication.zorroHandler.post(new Runnable() {

            @Override
            public void run() {
                String address = CTopWnd.GetAddressByPosition(Float.parseFloat(msharingObjsBean.x), Float.parseFloat(msharingObjsBean.y));
                handler.sendMessage(handler.obtainMessage(GET_ADDRESS, address));
            }
        });

        tvCheckInDate.setText(msharingObjsBean.checkInDate);
        dateStrIn = msharingObjsBean.checkInDate;
        // A stored non-empty date counts as set, so the time picker opens without a new date being
        // chosen. isToday stays false in this case.
        isCheckInDateSet = !TextUtils.isEmpty(dateStrIn);

        tvCheckInTime.setText(mAdditionInfo.checkInTime);

        editSharePrice.setText(msharingObjsBean.sharingPrice);

        // Each of the category codes 301 to 304 shows its matching string; any other code leaves
        // the category view empty.
        if (mAdditionInfo.shareCategory==301) {
            tvCategoryValue.setText(getResources().getText(com.login.R.string.sClubCategory301));
        }
        if (mAdditionInfo.shareCategory==302) {
            tvCategoryValue.setText(getResources().getText(com.login.R.string.sClubCategory302));
        }
        if (mAdditionInfo.shareCategory==303) {
            tvCategoryValue.setText(getResources().getText(com.login.R.string.sClubCategory303));
        }
        if (mAdditionInfo.shareCategory==304) {
            tvCategoryValue.setText(getResources().getText(com.login.R.string.sClubCategory304));
        }




        // Guest counts are shown as the number followed by the people label, for example "4 " plus
        // that label. A null count leaves the view empty.
        if (mAdditionInfo.totalGuest != null) {
            tvTotalGuestValue.setText(mAdditionInfo.totalGuest + " " + getResources().getText(com.login.R.string.sPeople));

        }
        if (mAdditionInfo.offerPlace != null) {
            tvOfferedPlacesNbValue.setText(mAdditionInfo.offerPlace + " " + getResources().getText(com.login.R.string.sPeople));

        }

        // The stored gender text "0", "1" or "2" checks the matching radio button, which mirrors
        // the values the radio listener writes.
        if (TextUtils.equals(mAdditionInfo.gender, "0")) {
            noRadioButton.setChecked(true);
        }
        if (TextUtils.equals(mAdditionInfo.gender, "1")) {
            maleRadioButton.setChecked(true);
        }

        if (TextUtils.equals(mAdditionInfo.gender, "2")) {
            femaleRadioButton.setChecked(true);
        }
        editYourOffer.setText(mAdditionInfo.yourOffer);
        editShareInformation.setText(msharingObjsBean.detailedInfo);

        if (msharingObjsBean.photos != null) {
            try {
                // Each element must have string "url" and "videoUrl" entries. A missing key throws
                // JSONException, which ends the loop but keeps the items added so far.
                JSONArray json = new JSONArray(msharingObjsBean.photos);
                for (int i = 0; i < json.length(); i++) {
                    ImageItem imageItem = new ImageItem();
                    JSONObject jsonObject = json.getJSONObject(i);
                    String urlOrig = (String) jsonObject.get("url");
                    String url = (String) jsonObject.get("url");
                    String videoUrl = (String) jsonObject.get("videoUrl");
                    imageItem.setUrl(urlOrig);
                    imageItem.setThumUrl(url);
                    // Stored photos get an empty id, which the publish step later sends as the
                    // fixed id 888.
                    imageItem.setPhotoId("");
                    imageItem.setVideoUrl(videoUrl);
                    // The reedit mark lets the ImageItem event handler tell stored photos from
                    // newly picked ones.
                    imageItem.setmReedit(true);
                    // A non-empty videoUrl marks the item as a video. The video url stays on the
                    // item, so an update sends it back.
                    if (!videoUrl.equals("")) {
                        imageItem.setVideo(true);
                    }
                    oldSelectImage.add(imageItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The grid adapter reads the shared static selection list, so it is reset to exactly the
        // stored photos before a fresh adapter is attached.
        Bimp.tempSelectBitmap.clear();//清空缓存的列表
        Bimp.tempSelectBitmap.addAll(oldSelectImage);
        mAdapter = new ImgGridViewAdapter(this, 1);
        mCustomGridView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Looks up all form views, sets the currency sign, wires the gender radio group, creates
     * additionStringMap and the click listeners, and sets up the photo grid with its column count
     * and item clicks.
     */
    private void initView() {
        topTitle = (MarqueeTextView) findViewById(com.login.R.id.top_bar_title);
        topTitle.setText(com.login.R.string.sClubSharing);
        editShareInformation = (EditText) findViewById(R.id.edit_share_information);
        editName = (DelEditText) findViewById(R.id.edit_name);
        editAddress = (DelEditText) findViewById(R.id.edit_address);
        tvLocation = (TextView) findViewById(R.id.tv_loation_value);
        tvCheckInDate = (TextView) findViewById(R.id.tv_check_in_date_value);
        tvCheckInTime = (TextView) findViewById(R.id.tv_check_in_time_value);
        editSharePrice = (DelEditText) findViewById(R.id.edit_share_price);
        tvCategoryValue = (TextView) findViewById(R.id.tv_category_value);
        tvTotalGuestValue = (TextView) findViewById(R.id.tv_total_guest_value);
        tvOfferedPlacesNbValue = (TextView) findViewById(R.id.tv_places_number_value);
        rediogroup_club_guest_type = (RadioGroup) findViewById(R.id.rediogroup_club_guest_type);
        tvPublish = (TextView) findViewById(R.id.btn_publish);
        tvSharePriceUnit = (TextView) findViewById(R.id.tv_share_price_unit);

        femaleRadioButton = (MyRadioButtonView) findViewById(R.id.female_btn);
        maleRadioButton = (MyRadioButtonView) findViewById(R.id.male_btn);
        noRadioButton = (MyRadioButtonView) findViewById(R.id.no_limit);
        currencyID = SettingUtil.getInstance().getCurrency();
        // Each of the ids 0 to 3 selects one currency sign; any other id leaves the unit text as
        // the layout set it.
        if (currencyID == 0) {
            tvSharePriceUnit.setText("\uffe5");
        } else if (currencyID == 1) {
            tvSharePriceUnit.setText("$");
        } else if (currencyID == 2) {
            tvSharePriceUnit.setText("\u20ac");
        } else if (currencyID == 3) {
            tvSharePriceUnit.setText("\uffe1");
        }

        // Every change writes the new gender code into the map at once. So the last choice is what
        // publish packs into additionInfo.
        rediogroup_club_guest_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.male_btn) {
                    typeGuestType = 1;
                    additionStringMap.put(genderTypeKey, typeGuestType + "");
                } else if (checkedId == R.id.female_btn) {
                    typeGuestType = 2;
                    additionStringMap.put(genderTypeKey, typeGuestType + "");
                } else {
                    typeGuestType = 0;
                    additionStringMap.put(genderTypeKey, typeGuestType + "");
                }

            }
        });


        editYourOffer = (DelEditText) findViewById(R.id.edit_your_offer);


        // Created after the radio listener is attached; that is still in time, because the
        // listener only runs on a later user change.
        additionStringMap = new HashMap<String, String>();
        setClickListeners();


        mCustomGridView = (CustomGridView) findViewById(R.id.img_gridview);

        mCustomGridView.setOnTouchListener(listTouchListener);
        // The grid shows 7 columns in landscape and 4 in portrait.
        if (Tools.isLandscape(this)) {
            mCustomGridView.setNumColumns(7);
        } else {
            mCustomGridView.setNumColumns(4);
        }
        mAdapter = new ImgGridViewAdapter(this, 1);
        mCustomGridView.setAdapter(mAdapter);
        mCustomGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // When the selection has reached Bimp.CAN_ADD_MAX_COUNT, every cell opens the
                // preview at that position.
                if (Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT) {
                    Intent intent = new Intent(PublishClubSharingActivity.this,
                            AlbumPreviewActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("isPreview", true);
                    startActivity(intent);
                } else {

                    // Below the limit, the last cell opens the local image picker and any other
                    // cell opens the preview. So the grid shows one cell more than the number of
                    // selected items.
                    if (position == mAdapter.getCount() - 1) {
                        Intent intent = new Intent(PublishClubSharingActivity.this, LocalImageListActivity.class);
                        intent.putExtra("style", 9);
                        startActivity(intent);
                        overridePendingTransition(com.login.R.anim.activity_translate_in,
                                com.login.R.anim.activity_translate_out);
                    } else {
                        Intent intent = new Intent(PublishClubSharingActivity.this,
                                AlbumPreviewActivity.class);
                        intent.putExtra("position", position);
                        intent.putExtra("isPreview", true);
                        startActivity(intent);
                    }
                }
            }
        });
    }


    private void setClickListeners() {
        // Publish, and each picker field, routes to onClick, which branches on the view id.
        tvLocation.setOnClickListener(this);
        tvCheckInDate.setOnClickListener(this);
        tvCheckInTime.setOnClickListener(this);
        tvCategoryValue.setOnClickListener(this);
        tvTotalGuestValue.setOnClickListener(this);
        tvOfferedPlacesNbValue.setOnClickListener(this);
        tvPublish.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        Bimp.tempSelectBitmap.clear();//清空缓存的列表

    }

    @Subscribe
    public void onEventMainThread(PhotoReturnBean entity) {
        if (entity != null) {
            if (!entity.isVideo()) {
                entity.setVideoCompression("");
            }
            photoReturnBeanList.add(entity);
        }

        // currState is reset to 0 after each handled event.
        SynoriaApplication.currState = 0;
    }

    @Subscribe
    public void onEventMainThread(ImageItem imageItem) {
        if (imageItem != null) {
            if (imageItem.ismReedit()) {
                if (imageItem.ismReServer()) {
                    Debuglog.i("取消的回传的照片", "用户修改++这个原来服务器的照片减少" + imageItem.getUrl());
                    oldSelectImage.remove(imageItem);//用户删除了这个原来服务器的照片
                } else {
                    Debuglog.i("取消的回传的照片", "用户修改++这个原来服务器的照片增加" + imageItem.getUrl());
                    oldSelectImage.add(imageItem);//用户增加了这个原来服务器的照片
                }

            } else {
                Debuglog.i("取消的回传的照片", "这个你上传的照片取消的回传的照片" + imageItem.getSourcePath());
                if (!cancelPhotoReturnBeanList.contains(imageItem)) {
                    cancelPhotoReturnBeanList.add(imageItem);
                }
            }
        }
        SynoriaApplication.currState = 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        mAdapter.notifyDataSetChanged();
    }


    @Subscribe
    public void onEventMainThread(SelectPosBean posBean) {
        if (posBean != null) {
            tvLocation.setText(posBean.getName());
            additionStringMap.put(locationXKey, posBean.getX() + "");
            additionStringMap.put(locationYKey, posBean.getY() + "");
            isLocationSet = true;
        }
        SynoriaApplication.currState = 0;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_check_in_date_value) {
            Intent intent = new Intent(mContext, TripCalendarActivity.class);
            // The last picked date, or null before any pick, is passed back to the calendar. Its
            // result returns under request code 0.
            intent.putExtra("date", date);
            startActivityForResult(intent, 0);
        } else if (id == R.id.tv_check_in_time_value) {
            // The time dialog opens only once a date is set (picked, or stored when modifying).
            // isToday is passed in so the dialog knows whether the chosen date is the current day.
            if (isCheckInDateSet) {
                // A new dialog is made on each tap and kept in the field, so the callback reads
                // the same dialog it was shown with.
                hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_SELECT_TIME, isToday);
                hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
                    @Override
                    public void onClickCallback(int buttonTag) {
                        if (buttonTag == R.id.btn_ok) {
                            tvCheckInTime.setText(hotelSharingDialog.getDateTextInfo());
                            additionStringMap.put(checkInTimeKey, hotelSharingDialog.getDateTextInfo());


                        }
                        hotelSharingDialog.dismiss();
                        // The flag is set after either button, not only after OK.
                        isCheckInTimeSet = true;
                    }
                });
            } else {
                ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseSet) + " " + mContext.getString(com.login.R.string.sSportCheckInDate));
            }
        } else if (id == R.id.tv_places_number_value) {
            // The places count and the total guest count both use the room-capacity dialog. The
            // view shows the selected text, while the map keeps the integer value as text.
            hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_ROOM_CAPACITY);
            hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
                @Override
                public void onClickCallback(int buttonTag) {
                    if (buttonTag == R.id.btn_cancel) {
                        hotelSharingDialog.dismiss();
                    } else if (buttonTag == R.id.btn_ok) {
                        String dateTextInfo = hotelSharingDialog.getSelectedValue();
                        tvOfferedPlacesNbValue.setText(dateTextInfo);
                        additionStringMap.put(offeredPlacesNbKey, hotelSharingDialog.getSelectedIntValue() + "");

                        hotelSharingDialog.dismiss();
                    }
                }
            });
        } else if (id == R.id.tv_category_value) {
            // The category dialog stores its integer code, which is the same kind of code
            // initModifyView maps back to a category string.
            hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_CLUB);
            hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
                @Override
                public void onClickCallback(int buttonTag) {
                    if (buttonTag == R.id.btn_cancel) {
                        hotelSharingDialog.dismiss();
                    } else if (buttonTag == R.id.btn_ok) {
                        String dateTextInfo = hotelSharingDialog.getSelectedValue();
                        tvCategoryValue.setText(dateTextInfo);
                        additionStringMap.put(categoryKey, hotelSharingDialog.getSelectedIntValue() + "");

                        hotelSharingDialog.dismiss();
                    }
                }
            });
        } else if (id == R.id.tv_total_guest_value) {
            hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_ROOM_CAPACITY);
            hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
                @Override
                public void onClickCallback(int buttonTag) {
                    if (buttonTag == R.id.btn_cancel) {
                        hotelSharingDialog.dismiss();
                    } else if (buttonTag == R.id.btn_ok) {
                        String dateTextInfo = hotelSharingDialog.getSelectedValue();
                        tvTotalGuestValue.setText(dateTextInfo);
                        additionStringMap.put(totalguestKey, hotelSharingDialog.getSelectedIntValue() + "");

                        hotelSharingDialog.dismiss();
                    }
                }
            });

        } else if (id == R.id.tv_loation_value) {
            // currState is set to 5 before the map picker opens. The chosen place comes back
            // through the SelectPosBean event, not through a result.
            SynoriaApplication.currState = 5;
            Intent sharingIntent = new Intent(mContext, SelectFromMapActivity.class);
            sharingIntent.putExtra("isCanSearch", true);
            startActivity(sharingIntent);
        } else if (id == R.id.btn_publish) {
            // Each tap starts a fresh upload list, so a retry after a failed send does not repeat
            // entries.
            photoBeanList = new ArrayList<PhotoReturnBean.PhotoReturnUploadBean>();
            // Validation shows a toast for the first empty required field and stops publishing.
            if (!initTost()) {
                return;
            }

            new StringBuffer("{" + "\n");

            // The same request currency string is stored as both the share price currency and the
            // total price currency.
            additionStringMap.put(sharePriceCurrencyKey, UnitConvert.getRequestCurrencyStr());
            additionStringMap.put(roomPriceCurrencyKey, UnitConvert.getRequestCurrencyStr());
            // Text fields are copied at send time rather than on each edit, so the map always
            // holds their final text.
            additionStringMap.put(nameKey, editName.getText().toString());
            additionStringMap.put(addressKey, editAddress.getText().toString());
            additionStringMap.put(sharingPriceKey, editSharePrice.getText().toString());
            additionStringMap.put(yourOfferKey, editYourOffer.getText().toString());
            additionStringMap.put(sharedetailedInfoKey, editShareInformation.getText().toString());


            // Entries are copied into sharingJsonBean only when present and non-empty.
            // sharingJsonBean is rebuilt on every tap, so a blank value is left out.
            sharingJsonBean = new SharingJsonBean();
            // The literal keys here must match the key field values, for example "shareCategory"
            // for categoryKey and "checkInTime" for checkInTimeKey.
            if (additionStringMap.get("shareCategory") != null && !additionStringMap.get("shareCategory").equals("")) {
                sharingJsonBean.setShareCategory(additionStringMap.get("shareCategory").toString());
            }
            if (additionStringMap.get("checkInTime") != null && !additionStringMap.get("checkInTime").equals("")) {
                sharingJsonBean.setCheckInTime(additionStringMap.get("checkInTime").toString());
            }
            if (additionStringMap.get("address") != null && !additionStringMap.get("address").equals("")) {
                sharingJsonBean.setAddress(additionStringMap.get("address").toString());
            }
            // No code in this class writes totalPrice, star, bedtype, roomName, roomSurface,
            // roomSurfaceUnit or freeBreakfast. They reach the bean only if the map already holds
            // them.
            if (additionStringMap.get("totalPrice") != null && !additionStringMap.get("totalPrice").equals("")) {
                sharingJsonBean.setTotalPrice(additionStringMap.get("totalPrice").toString());
            }
            if (additionStringMap.get("totalPriceCurrency") != null && !additionStringMap.get("totalPriceCurrency").equals("")) {
                sharingJsonBean.setTotalPriceCurrency(additionStringMap.get("totalPriceCurrency").toString());
            }
            if (additionStringMap.get("star") != null && !additionStringMap.get("star").equals("")) {
                sharingJsonBean.setStar(additionStringMap.get("star").toString());
            }
            if (additionStringMap.get("totalGuest") != null && !additionStringMap.get("totalGuest").equals("")) {
                sharingJsonBean.setTotalGuest(additionStringMap.get("totalGuest").toString());
            }
            if (additionStringMap.get("offerPlace") != null && !additionStringMap.get("offerPlace").equals("")) {
                sharingJsonBean.setOfferPlace(additionStringMap.get("offerPlace").toString());
            }
            if (additionStringMap.get("gender") != null && !additionStringMap.get("gender").equals("")) {
                sharingJsonBean.setGender(additionStringMap.get("gender").toString());
            }
            if (additionStringMap.get("bedtype") != null && !additionStringMap.get("bedtype").equals("")) {
                sharingJsonBean.setBedtype(additionStringMap.get("bedtype").toString());
            }
            if (additionStringMap.get("roomName") != null && !additionStringMap.get("roomName").equals("")) {
                sharingJsonBean.setRoomName(additionStringMap.get("roomName").toString());
            }
            if (additionStringMap.get("roomSurface") != null && !additionStringMap.get("roomSurface").equals("")) {
                sharingJsonBean.setRoomSurface(additionStringMap.get("roomSurface").toString());
            }
            if (additionStringMap.get("roomSurfaceUnit") != null && !additionStringMap.get("roomSurfaceUnit").equals("")) {
                sharingJsonBean.setRoomSurfaceUnit(additionStringMap.get("roomSurfaceUnit").toString());
            }
            if (additionStringMap.get("freeBreakfast") != null && !additionStringMap.get("freeBreakfast").equals("")) {
                sharingJsonBean.setFreeBreakfast(additionStringMap.get("freeBreakfast").toString());
            }
            if (additionStringMap.get("yourOffer") != null && !additionStringMap.get("yourOffer").equals("")) {
                sharingJsonBean.setYourOffer(additionStringMap.get("yourOffer").toString());
            }

            // The whole set of optional details travels as one JSON string under "additionInfo",
            // next to the flat entries.
            additionStringMap.put("additionInfo", new Gson().toJson(sharingJsonBean));


            for (int i = 0; i < photoReturnBeanList.size(); i++) {
                for (int j = 0; j < cancelPhotoReturnBeanList.size(); j++) {
                    // Matches results against cancelled picks by comparing the result's old url
                    // with the cancelled item's zip path.
                    if (photoReturnBeanList.get(i).getOldUrl().equals(cancelPhotoReturnBeanList.get(j).getZipPath())) {
                        photoReturnBeanList.remove(i);
                        // Stepping i back after a removal makes the element that slid into slot i
                        // get checked too. The break moves on once a match is found.
                        i--;
                        break;
                    }
                }
            }
            // When two results share an id, the one at the higher index is removed.
            for (int i = 0; i < photoReturnBeanList.size(); i++) {
                // j runs from the end down to i+1, so removals never shift entries that are still
                // unchecked. Example: ids a, b, a, a lose index 3, then index 2, leaving a, b.
                for (int j = photoReturnBeanList.size() - 1; j > i; j--) {
                    if (photoReturnBeanList.get(i).getId().equals(photoReturnBeanList.get(j).getId())) {
                        photoReturnBeanList.remove(j);
                    }
                }
            }

            // The progress dialog stays up until a reply, an error or a failed check dismisses it.
            DialogShowLogic.showDialog(this, "", false);

            Debuglog.i("最终回传的照片", "最终回传的照片" + photoReturnBeanList.size());
            if (isModify.equals("yes") && msharingObjsBean != null) { //修改
                // Every new upload becomes an upload entry. Its id must be numeric text, because
                // Long.parseLong throws on anything else.
                for (int i = 0; i < photoReturnBeanList.size(); i++) {

                    photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
                    String photoId = photoReturnBeanList.get(i).getId();
                    photoReturnUploadBean.setPhotoId(Long.parseLong(photoId));
                    photoReturnUploadBean.setUrl(photoReturnBeanList.get(i).getPhotoUrl());
                    photoReturnUploadBean.setThumUrl(photoReturnBeanList.get(i).getPhotoCompressUrl());
                    photoReturnUploadBean.setVideoUrl(photoReturnBeanList.get(i).getVideoCompression());
                    photoBeanList.add(photoReturnUploadBean);
                }

                // Kept stored photos are added after the new ones. A null video url is sent as an
                // empty string.
                for (int i = 0; i < oldSelectImage.size(); i++) {

                    photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
                    String photoId = oldSelectImage.get(i).getPhotoId();
                    // An empty id, which every photo loaded by initModifyView has, is sent as the
                    // fixed id 888.
                    if (photoId.equals("")) {
                        photoReturnUploadBean.setPhotoId(888L);
                    } else {
                        photoReturnUploadBean.setPhotoId(Long.parseLong(photoId));
                    }

                    photoReturnUploadBean.setUrl(oldSelectImage.get(i).getUrl());
                    photoReturnUploadBean.setThumUrl(oldSelectImage.get(i).getThumUrl());
                    // A null video url is sent as an empty videoUrl.
                    if (oldSelectImage.get(i).getVideoUrl() == null) {
                        photoReturnUploadBean.setVideoUrl("");
                    } else {
                        photoReturnUploadBean.setVideoUrl(oldSelectImage.get(i).getVideoUrl());
                    }
                    photoBeanList.add(photoReturnUploadBean);
                }
                Debuglog.i("酒店分享修改", "photoReturnBeanList.size()" + photoReturnBeanList.size() + "====oldSelectImage.size()" + oldSelectImage.size());
                // Edit requests also carry the sharing's oid as sharingId, next to the ids
                // captured in onCreate.
                additionStringMap.put("userId", userId);
                additionStringMap.put("loginId", loginId);
                additionStringMap.put("sharingId", msharingObjsBean.oid);

                additionStringMap.put("photos", new Gson().toJson(photoBeanList));
                // The count is new results plus kept stored photos, and a total of exactly 10 is
                // treated as 9. Example: 2 new and 3 stored give 5.
                int photoListSize = photoReturnBeanList.size() + oldSelectImage.size();
                if (photoListSize == 10) {
                    photoListSize = 9;
                } else {
                    photoListSize = photoReturnBeanList.size() + oldSelectImage.size();
                }
                // With no photo at all, a toast asks for one and nothing is sent.
                if (photoListSize < 1) {
                    ToastUtils.showToast(mContext, getResources().getString(com.login.R.string.sPleaseSet) + getResources().getString(com.login.R.string.sOnlyPhoto));
                    DialogShowLogic.dimissDialog();
                    return;
                }

                // Sending waits until the count equals the grid cells minus one. Example: 5 photos
                // and 6 cells send, while 4 results against 6 cells show the loading toast and
                // stop.
                if (photoListSize == mCustomGridView.getCount() - 1) {
                    Debuglog.i("酒店分享修改", "酒店分享修改");
                    HttpUtiils.queryTripSharingUpdate(additionStringMap, new StringCallback() {

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Debuglog.i("酒店分享修改", "失敗");
                            DialogShowLogic.dimissDialog();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            // The update reply is not checked for a code. Any reply that parses
                            // and has webPageURL opens the success screen.
                            DialogShowLogic.dimissDialog();
                            Debuglog.i("酒店分享修改", "成功" + response);

                            String sharingContent = "";
                            // dateStrIn is set in onActivityResult or from the stored sharing. The
                            // offer text is added on its own line when it is not empty.
                            if (editYourOffer.getText().toString().equals("")) {
                                sharingContent = getString(com.login.R.string.sHotelCheckIn) + dateStrIn;
                            } else {
                                sharingContent = getString(com.login.R.string.sHotelCheckIn) + dateStrIn
                                        + "\n" + editYourOffer.getText().toString();
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String webPageURL = jsonObject.getString("webPageURL");
                                WechatShareBean wechatBean = new WechatShareBean();
                                wechatBean.setWebPageURL(webPageURL);
                                wechatBean.setSharingName(editName.getText().toString());
                                // The share image is the first new photo's compressed url, or else
                                // the first stored photo's url. The count check above ensures one
                                // of these lists is non-empty.
                                if (photoReturnBeanList.size() > 0) {
                                    wechatBean.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl());
                                } else {
                                    wechatBean.setUri(oldSelectImage.get(0).getUrl());
                                }
                                wechatBean.setSharingContent(sharingContent);
                                // The activity is registered under "sharing" with
                                // SynoriaApplication before the success screen opens.
                                SynoriaApplication.addDestoryActivity(PublishClubSharingActivity.this, "sharing");
                                Intent intent = new Intent(PublishClubSharingActivity.this, PublishShareSuccessActivity.class);
                                intent.putExtra("wechatShareBean", wechatBean);
                                startActivity(intent);
                            } catch (JSONException e) {
                                // A reply without webPageURL, or one that is not JSON, ends up
                                // here. The dialog was already closed at the top of the callback.
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    ToastUtils.showToast(this, getResources().getString(com.login.R.string.sAlertLoading));
                    DialogShowLogic.dimissDialog();
                }
            } else {

                // New release: only fresh uploads are sent, mapped the same way as in the edit
                // branch.
                for (int i = 0; i < photoReturnBeanList.size(); i++) {

                    photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
                    String photoId = photoReturnBeanList.get(i).getId();
                    photoReturnUploadBean.setPhotoId(Long.parseLong(photoId));
                    photoReturnUploadBean.setUrl(photoReturnBeanList.get(i).getPhotoUrl());
                    photoReturnUploadBean.setThumUrl(photoReturnBeanList.get(i).getPhotoCompressUrl());
                    photoReturnUploadBean.setVideoUrl(photoReturnBeanList.get(i).getVideoCompression());
                    photoBeanList.add(photoReturnUploadBean);

                }
                int photoListSize = photoReturnBeanList.size();
                // As in the edit branch, a count of exactly 10 is treated as 9 before the grid
                // check.
                if (photoReturnBeanList.size() == 10) {
                    photoListSize = 9;
                } else {
                    photoListSize = photoReturnBeanList.size();
                }
                if (photoListSize < 1) {
                    ToastUtils.showToast(mContext, getResources().getString(com.login.R.string.sPleaseSet) + getResources().getString(com.login.R.string.sOnlyPhoto));
                    DialogShowLogic.dimissDialog();
                    return;
                }
                if (photoListSize == mCustomGridView.getCount() - 1) {
                    // These locals read the ids again at send time and shadow the fields set in
                    // onCreate.
                    String userId = SettingUtil.getInstance().getUserId() + "";
                    String loginId = SettingUtil.getInstance().getLoginId() + "";
                    // The current gender code is written again into the flat map. The bean packed
                    // above keeps whatever value the map held at that time.
                    additionStringMap.put(genderTypeKey, typeGuestType + "");
                    additionStringMap.put("userId", userId);
                    additionStringMap.put("loginId", loginId);
                    additionStringMap.put("photos", new Gson().toJson(photoBeanList));
                    HttpUtiils.queryTripSharingRelease(additionStringMap, new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Debuglog.i("PublishClubSharingActivity", "onError");
                            DialogShowLogic.dimissDialog();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Debuglog.i("PublishClubSharingActivity上传", "response" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // The release reply must have a "code" entry; when it is missing,
                                // JSONException sends control to the catch, which closes the
                                // dialog.
                                String code = jsonObject.getString("code");
                                // Only code "1" opens the success screen. Other codes only close
                                // the progress dialog.
                                if (code.equals("1")) {
                                    String sharingContent = "";
                                    if (editYourOffer.getText().toString().equals("")) {
                                        sharingContent = getString(com.login.R.string.sHotelCheckIn) + dateStrIn;
                                    } else {
                                        sharingContent = getString(com.login.R.string.sHotelCheckIn) + dateStrIn
                                                + "\n" + editYourOffer.getText().toString();
                                    }
                                    String webPageURL = jsonObject.getString("webPageURL");
                                    WechatShareBean wechatBean = new WechatShareBean();
                                    wechatBean.setWebPageURL(webPageURL);
                                    wechatBean.setSharingName(editName.getText().toString());
                                    // Unlike the edit branch, there is no fallback image; the uri
                                    // is left unset when no upload result exists.
                                    if (photoReturnBeanList.size() > 0) {
                                        wechatBean.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl());
                                    }
                                    wechatBean.setSharingContent(sharingContent);
                                    SynoriaApplication.addDestoryActivity(PublishClubSharingActivity.this, "sharing");
                                    Intent intent = new Intent(PublishClubSharingActivity.this, PublishShareSuccessActivity.class);
                                    intent.putExtra("wechatShareBean", wechatBean);
                                    startActivity(intent);
                                } else {
                                    DialogShowLogic.dimissDialog();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                DialogShowLogic.dimissDialog();
                            }
                        }

                    });
                } else {
                    ToastUtils.showToast(this, getResources().getString(com.login.R.string.sAlertLoading));
                    DialogShowLogic.dimissDialog();
                }

            }

        }
    }

    /**
     * Checks in order the name, location, check-in date and check-in time, and returns false at
     * the first empty one after showing a toast for it. Address, price and the other fields are
     * optional.
     */
    private boolean initTost() {
        if (TextUtils.isEmpty(editName.getText().toString())) {
            ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseInput) + " " + mContext.getString(com.login.R.string.sHotelName));
            return false;
        }
        if (TextUtils.isEmpty(tvLocation.getText().toString())) {
            ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseSet) + " " + mContext.getString(com.login.R.string.sHotelLocation));
            return false;
        }
        if (TextUtils.isEmpty(tvCheckInDate.getText().toString())) {
            ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseSet) + " " + mContext.getString(com.login.R.string.sCheckInDate));
            return false;
        }
        if (TextUtils.isEmpty(tvCheckInTime.getText().toString())) {
            ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseSet) + " " + mContext.getString(com.login.R.string.sSportCheckInTime));
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled calendar returns no data, which leaves the date and its flags unchanged.
        if (data == null) {
            return;
        }
        if (requestCode == 0) {

            date = (Date) data.getSerializableExtra("date");
            SimpleDateFormat formatIn = new SimpleDateFormat("yyyy-MM-dd", Tools.getAppLocale());
            // The date is kept as yyyy-MM-dd text in the app locale. That text is stored in the
            // map and used in the share text after publishing.
            dateStrIn = formatIn.format(date);
            // isToday is set only when the picked date is today.
            isToday = Tools.isSameDay(date, new Date());
            tvCheckInDate.setText(formatIn.format(date));
            if (date != null) {

                // Storing the date marks it set, which unlocks the time picker.
                additionStringMap.put(checkInDateKey, dateStrIn);
                isCheckInDateSet = true;
            }
        }
    }

    @Override
    public void onClickBack(View v) {
        // Only the back button id opens the exit dialog, which receives the current form map.
        if (v.getId() == com.login.R.id.btnBack) {
            createExitDialog(mContext, additionStringMap);
        }
    }


    @Override
    public void onBackPressed() {
        // A back press first closes a showing progress dialog and only offers the exit dialog on
        // the next press.
        if (DialogShowLogic.isDialogShowing()) {
            DialogShowLogic.dimissDialog();
        } else {
            createExitDialog(mContext, additionStringMap);
        }
    }

}
