/*
 * A form that collects three things for a new shop: a name, a map position and a picture. The name
 * comes back through onActivityResult from a text-entry screen. The position arrives as a
 * SelectPosBean on the EventBus and is turned into poiId. The picture is chosen from a local image
 * list, cropped by a crop intent, shown in ivShop and uploaded on a background executor that
 * stores the returned URL in shopImgUrl. submit runs two server calls one after the other on that
 * executor and reports the result to a main-thread handler, which closes the progress dialog and
 * finishes the host activity on success. The code shares static state in Bimp and
 * SynoriaApplication.currState, which onDestroy resets.
 */
package com.synoria.shopping;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.buz.login.activitys.ChangeSingleInfoActivity;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.chat.bean.SelectPosBean;
import com.synoria.lvtusport.LvtuSportLogic;
import com.synoria.map.SelectFromMapActivity;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.image.LocalImageListActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.Bimp;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.FileUtils;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.RecordTools;
import com.synoria.utils.SHA1Util;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ToastUtils;
import com.synoria.utils.VersionDef;
import com.synoria.worldlist.R;
import com.lidroid.xutils.exception.HttpException;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddShopFragment extends Fragment implements View.OnClickListener{
    private RelativeLayout rlName, rlPosition;
    /**
     * Request codes used to tell results apart in onActivityResult. REQUEST_SHOP_IMAGE_CUT marks
     * the return from the crop step that startPhotoZoom launches.
     */
    private final int REQUEST_SHOP_NAME = 1, REQUEST_SHOP_POSITION = 2, REQUEST_SHOP_IMAGE = 3, REQUEST_SHOP_IMAGE_CUT = 4;
    private TextView tvName, tvPosition;
    private Button submit;
    /**
     * poiId, shopImgUrl and shopName must all be non-empty before submit will send anything.
     * cropTempImgName holds the file path the crop step writes to.
     */
    private String poiId, shopImgUrl, cropTempImgName, shopName;
    private SelectPosBean selectPosBean;
    /**
     * When these lists are non-null, the files they list are deleted through Bimp.delSelectFile in
     * onDestroy.
     */
    private  List<ImageItem> localBoobuzInfoPhotos;
    private  List<ImageItem> localBoobuzPhotos;
    /**
     * When this is non-empty in a release build, onPause records a page visit and then clears it,
     * so each value is recorded once.
     */
    private String pageName;
    /**
     * Passed as the type argument to HttpServicesImp.submitOneShop.
     */
    private final int TYPE_POI = 2;
    private ImageView ivShop;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_shop,null);
        initView(view);
        // Registered after initView so the event handler can write to tvPosition. The matching
        // unregister is in onDestroy.
        EventBus.getDefault().register(this);
        return view;
    }
    @Subscribe
    public void onEventMainThread(SelectPosBean selectPosBean){
        if(selectPosBean != null){
            this.selectPosBean = selectPosBean;
            // Each coordinate is cut to a multiple of 10. For example, x = 1234.7 gives 123.47,
            // the cast makes it 123, and times 10 gives 1230; -1234.7 gives -1230 because the cast
            // cuts toward zero. Points in the same 10-unit cell with the same name therefore give
            // the same poiId.
            int poiX = (int) (selectPosBean.getX() / 10) * 10;
            int poiY = (int) (selectPosBean.getY() / 10) * 10;
            // A string such as "1230;560;name" is passed to SHA1Util.getBase64, and the result
            // becomes the poi id sent on submit.
            poiId = SHA1Util.getBase64(poiX + ";" + poiY + ";" + selectPosBean.getName());
            tvPosition.setText(selectPosBean.getName());
        }
        // currState is reset to 0 even when the event carries null. It is set to 5 just before the
        // map picker opens.
        SynoriaApplication.currState = 0;
    }
    @Override
    public void onPause() {
        if(VersionDef.RELEASE_VERSION && !TextUtils.isEmpty(pageName)){
            // The recorded time is 10 seconds (10000 ms) before the moment of pausing.
            RecordTools.insertPageRecord(pageName,System.currentTimeMillis()-10000);
            pageName="";
        }
        super.onPause();
    }
    private void initView(View dialogView) {
        // Sets the shared static Bimp.MAX_VIDEO_COUNT to 3 each time this view is built.
        Bimp.MAX_VIDEO_COUNT = 3;
        submit = (Button) dialogView.findViewById(R.id.submit);
        rlName = ((RelativeLayout) dialogView.findViewById(R.id.rlName));
        rlPosition = ((RelativeLayout) dialogView.findViewById(R.id.rlPosition));
        tvName = (TextView)dialogView.findViewById(R.id.tvName);
        tvPosition = (TextView)dialogView.findViewById(R.id.tvPosition);
        ivShop = (ImageView)dialogView.findViewById(R.id.ivShop);
        initData();
        clickListener();
    }
    private void clickListener() {
        submit.setOnClickListener(this);
        rlName.setOnClickListener(this);
        rlPosition.setOnClickListener(this);
        ivShop.setOnClickListener(this);
    }
    private void initData() {
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rlName: {
                Intent intent = new Intent(getActivity(), ChangeSingleInfoActivity.class);
                intent.putExtra("shopName", getString(com.login.R.string.sCity));
                intent.putExtra("title", "店铺名字");
                intent.putExtra("hint", "店铺名字");
                // The entered text comes back in the "content" extra, which onActivityResult
                // reads.
                startActivityForResult(intent, REQUEST_SHOP_NAME);
            }
            break;
            case R.id.rlPosition:{
                // The picker is started without a request for a result, because the chosen
                // position comes back as a SelectPosBean event handled by onEventMainThread.
                SynoriaApplication.currState = 5;
                Intent selIntent = new Intent(getActivity(), SelectFromMapActivity.class);
                selIntent.putExtra("isCanSearch",true);
                startActivity(selIntent);
            }
            break;
            case R.id.ivShop:{
                Intent	intent = new Intent(getActivity(), LocalImageListActivity.class);
                intent.putExtra("type", 1);
                // The shared pick limit is lowered to 1 for this launch. It is set back to 4 after
                // the pick is handled, or in onDestroy.
                Bimp.CAN_ADD_MAX_COUNT = 1;
                startActivityForResult(intent, REQUEST_SHOP_IMAGE);
            }
            break;
            case R.id.submit:{
                submit();
            }
            break;
        }
    }
    @Override
    public void onDestroy() {
        // Undoes the changes this fragment made to shared static state (the EventBus registration,
        // currState, the Bimp pick limit and the selection list) so other screens start from the
        // defaults.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        SynoriaApplication.currState = 0;
        Bimp.CAN_ADD_MAX_COUNT = 4;
        Bimp.tempSelectBitmap.clear();
        if(localBoobuzPhotos != null){
            Bimp.delSelectFile((ArrayList<ImageItem>) localBoobuzPhotos);
        }
        if(localBoobuzInfoPhotos != null){
            Bimp.delSelectFile((ArrayList<ImageItem>) localBoobuzInfoPhotos);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();
        // A cancelled result for any request returns early, so an abandoned crop keeps the
        // previous picture and shopImgUrl.
        if(resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        String content;
        switch (requestCode){
            case REQUEST_SHOP_NAME: {
                content = data.getStringExtra("content");
                // shopName is set even when the text is empty, which makes submit refuse it later,
                // but the label is only changed for non-empty text.
                shopName = content;
                if (!TextUtils.isEmpty(shopName)) {
                    tvName.setText(shopName);
                }
                break;
            }
            case REQUEST_SHOP_POSITION:
                break;
            case REQUEST_SHOP_IMAGE: {
                // Only the first selected image goes to the crop step. The shared selection list
                // is then cleared and the limit restored, so later picks start fresh.
                if (Bimp.tempSelectBitmap.size() > 0) {
                    String url = Bimp.tempSelectBitmap.get(0).getSourcePath();
                    if (!TextUtils.isEmpty(url)) {
                        startPhotoZoom(url);
                    }
                    Bimp.CAN_ADD_MAX_COUNT = 4;
                    Bimp.tempSelectBitmap.clear();
                }
                break;
            }
            case REQUEST_SHOP_IMAGE_CUT:{
               // The crop step wrote its output to the path that startPhotoZoom stored in
               // cropTempImgName, so that file is the one loaded here.
               getImageToView(cropTempImgName);
                break;
            }
        }
    }
    private void getImageToView( String url) {
        if(!TextUtils.isEmpty(url)) {
            Bitmap bitmap = BitmapFactory.decodeFile(url);
            ivShop.setImageBitmap(bitmap);
            // The upload starts right after the preview is shown, so the picture is uploaded once
            // per completed crop.
            send(url);
        }
    }

    /**
     * The upload runs on the shared fixed executor and sets shopImgUrl from that background
     * thread. Until it finishes, shopImgUrl keeps its previous value, and submit refuses to run
     * while it is still empty.
     */
    public void send(final String headerCropPath){
        SynoriaApplication.fixedThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                shopImgUrl = UserLogic.upLoadPhoto(headerCropPath);
            }
        });
    }
    public void startPhotoZoom(String url) {
        Intent intent = new Intent("com.android.camera.action.CROP");

        Uri dataUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            dataUri = FileProvider.getUriForFile(SynoriaApplication.getInstance(), Constant.APPID_PROVIDER, new File(url));
        }
        else{
            dataUri = Uri.fromFile(new File(url));
        }

        intent.setDataAndType(dataUri, "image/*");
        intent.putExtra("crop", "true");
        // A 1:1 aspect ratio with a 200x200 output gives a square picture.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("scale", true);
        // With return-data false, the cropper writes the result to the "output" Uri instead of
        // sending a bitmap back in the intent.
        intent.putExtra("return-data", false);
        // The file name is fixed, so each crop overwrites the previous one in the header folder.
        cropTempImgName = FileUtils.getHeaderPath(getActivity()) + "cropheader.png";
        intent.putExtra("output", Uri.fromFile(new File(cropTempImgName)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, REQUEST_SHOP_IMAGE_CUT);
    }
    /**
     * Checks poiId, then shopImgUrl, then shopName, and shows a toast for the first one that is
     * empty. When all three are set, it shows a progress dialog, reads the user id on the calling
     * thread, and runs the submission on the executor.
     */
    private void submit() {
        if(!TextUtils.isEmpty(poiId)){
            if(!TextUtils.isEmpty(shopImgUrl)){
                if(!TextUtils.isEmpty(shopName)){
                    final long userId = SettingUtil.getInstance().getUserId();
                    DialogShowLogic.showDialog(AddShopFragment.this.getActivity(), getString(com.login.R.string.sAlertSubmiting),true);
                    SynoriaApplication.fixedThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Step one of two. Only an exact "SUCCESSED" result goes on to the
                            // HTTP call; any other result, or onFailed, posts the failure message.
                            UserLogic.submitOneShop(userId, poiId, shopImgUrl, shopName, new LvtuSportLogic.DataCallBack() {
                                @Override
                                public void onSuccess(String result) {
                                    if(!TextUtils.isEmpty(result) && result.equals("SUCCESSED")){
                                        // Step two sends the same poiId, image URL and name with
                                        // TYPE_POI. A false isTrue, a parse error or an HTTP
                                        // failure all end in the failure message.
                                        HttpServicesImp.getInstance().submitOneShop(TYPE_POI, poiId, shopImgUrl, shopName, new HttpServicesImp.HttpRequestCallBack() {
                                            @Override
                                            public void onSuccess(String result, boolean isTrue) {
                                                if (isTrue) {
                                                    try {
                                                        JSONObject mainObject = new JSONObject(result);
                                                        String code = mainObject.optString("code");
                                                        // Code "00" posts HANDLER_UPLOADHEADER_SUCCESS; other codes and parse
                                                        // errors post HANDLER_UPLOADHEADER_FAILURE.
                                                        if ("00".equals(code)) {
                                                            handler.sendEmptyMessage(HANDLER_UPLOADHEADER_SUCCESS);
                                                        } else {
                                                            handler.sendEmptyMessage(HANDLER_UPLOADHEADER_FAILURE);
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        handler.sendEmptyMessage(HANDLER_UPLOADHEADER_FAILURE);
                                                    }
                                                }else{
                                                    handler.sendEmptyMessage(HANDLER_UPLOADHEADER_FAILURE);

                                                }
                                            }

                                            @Override
                                            public void onFailure(HttpException error, String msg) {
                                                handler.sendEmptyMessage(HANDLER_UPLOADHEADER_FAILURE);
                                            }
                                        });
                                    }else{
                                        handler.sendEmptyMessage(HANDLER_UPLOADHEADER_FAILURE);
                                    }
                                }

                                @Override
                                public void onFailed() {
                                    handler.sendEmptyMessage(HANDLER_UPLOADHEADER_FAILURE);
                                }
                            });
                        }
                    });
                }else{
                    ToastUtils.showToast(getActivity(),"shopName不能为空");
                }
            }else{
                ToastUtils.showToast(getActivity(),"shopImgUrl不能为空");
            }
        }else{
            ToastUtils.showToast(getActivity(),"poiId不能为空");
        }
    }

    /**
     * The handler is created together with the fragment, and a Handler with no arguments uses the
     * Looper of the thread that creates it. Because the fragment is created on the UI thread,
     * messages from the executor threads are handled there, where the dialog and finish calls can
     * run.
     */
    private final int HANDLER_UPLOADHEADER_SUCCESS = 101, HANDLER_UPLOADHEADER_FAILURE = 102;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case HANDLER_UPLOADHEADER_SUCCESS:
                    // Both outcomes close the progress dialog. Success also finishes the host
                    // activity if the fragment is still attached, while failure leaves the form
                    // open for another try.
                    DialogShowLogic.dimissDialog();
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                    break;
                case HANDLER_UPLOADHEADER_FAILURE:
                    DialogShowLogic.dimissDialog();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Handles key presses on a dialog: the back key closes the dialog and finishes the host
     * activity. It returns false in every case, so the key event is not marked as consumed.
     */
    public class DialogOnKeyListener implements DialogInterface.OnKeyListener{
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    dialog.dismiss();
                    getActivity().finish();
                    break;
                default:
                    break;
            }
            return false;
        }
    }
}
