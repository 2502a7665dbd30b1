package com.synoria.utils;

import android.text.TextUtils;
import android.util.Log;

import com.common.utils.tools.CommonAmazonS3Util;
import com.synoria.bean.SendReviewBean;
import com.synoria.map.bean.ImageItem;
import com.synoria.shopplatform.bean.PhotoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendPhotoUtils {
    public static void sendRecommendation(final SendReviewBean bean, final SocketServiceImp.SendServiceCallBack callBack){

        if(!TextUtils.isEmpty(bean.getExpand1())){
            uploadVoices(bean.getExpand1(), new SendVocieCallback() {
                @Override
                public void success(String vocieUrl) {
                    if(TextUtils.isEmpty(vocieUrl)){
                        // A failed upload answers from the upload thread: the failure goes to the main thread.
                        if(callBack!=null){
                            SynoriaApplication.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callBack.callback(null);
                                }
                            });
                        }
                        return;
                    }
                    bean.setExpand1(vocieUrl);
                    SocketServiceImp.sendRecommendation(bean, new SocketServiceImp.SendServiceCallBack() {
                        @Override
                        public void callback(String result) {
                            if(callBack!=null){
                                callBack.callback(result);
                            }
                        }
                    });
                }
            });
            return;
        }else  if(!bean.isHavePicture){
            SocketServiceImp.sendRecommendation(bean, new SocketServiceImp.SendServiceCallBack() {
                @Override
                public void callback(String result) {
                    if(callBack!=null){
                        callBack.callback(result);
                    }
                }
            });
            return;
        }
        String[] photoStrings = null;
        if(!TextUtils.isEmpty(bean.getPhotosString())) {
            photoStrings = bean.getPhotosString().split(",");
        }
        String[] videoThumStrings = null;
        if(!TextUtils.isEmpty(bean.getVideoThumString())) {
            videoThumStrings = bean.getVideoThumString().split(",");
        }
        if(photoStrings==null){
            callBack.callback(null);
            return;
        }
        int size = photoStrings.length;
        uploadPhotos4(photoStrings,videoThumStrings, "review",new SendPhotoCallback() {
            @Override
            public void success(List<PhotoInfo> photoInfos) {
                boolean uploadFailed=false;
                for(int i=0;i<photoInfos.size();i++){
                    PhotoInfo info=photoInfos.get(i);
                    if(info==null){
                        uploadFailed=true;
                        break;
                    }
                    if(info!=null&&info.isbLocal()){
                        uploadFailed=true;
                        break;
                    }
                }
                if(uploadFailed){
                    callBack.callback(null);
                    return;
                }

                List<PhotoInfo> photoInfoList=new LinkedList<>();
                photoInfoList.addAll(photoInfos);
                bean.setPhotoInfos(photoInfoList);
                SocketServiceImp.sendRecommendation(bean, new SocketServiceImp.SendServiceCallBack() {
                    @Override
                    public void callback(String result) {
                        callBack.callback(result);
                    }
                });
            }
        });


    }

    public static PhotoInfo parsePhotoUrl(String photoJson){
        PhotoInfo info=new PhotoInfo();
        try{
            JSONObject object=new JSONObject(photoJson);
            info.setUrl(object.getString("photoUrl"));
            info.setThumUrl(object.getString("thumUrl"));
            info.setPhotoId(object.getInt("photoId"));
            info.setVideoUrl(object.getString("videoUrl"));
        }catch (JSONException e){
            e.printStackTrace();
        }

        return info;
    }

    public static void uploadPhotos(final List<ImageItem> imageItems, String type, final SendPhotoCallback callback){
        final Map<Integer,PhotoInfo> mapPhoto=new HashMap<>();
        final List<PhotoInfo> listPhoto=new ArrayList<>();
        final int size=imageItems.size();
        for(int i=0;i<imageItems.size();i++){
            final ImageItem item=imageItems.get(i);
            final int index=i;
            if(!item.isVideo()) {
                uploadPhoto(item.getZipPath(), "jpg", type, new UploadFileCallBack() {
                    @Override
                    public void callback(PhotoInfo info) { synchronized (mapPhoto) {
                        int position= index;
                        mapPhoto.put(position, info);
                        if (mapPhoto.size() == size) {
                            for (int i = 0; i < mapPhoto.size(); i++) {
                                PhotoInfo photoInfo = mapPhoto.get(i);
                                if (photoInfo == null || photoInfo.isbLocal()) {
                                    listPhoto.add(null);
                                } else {
                                    listPhoto.add(photoInfo);
                                }
                            }
                            callback.success(listPhoto);
                        }
                    }}
                });
            }else {
                uploadVideo(item.getZipPath(), item.getVideoThumbPath(), "mp4", "jpg", type, new UploadFileCallBack() {
                    @Override
                    public void callback(PhotoInfo info) { synchronized (mapPhoto) {
                        int position= index;
                        mapPhoto.put(position, info);
                        if (mapPhoto.size() == size) {
                            for (int i = 0; i < mapPhoto.size(); i++) {
                                PhotoInfo photoInfo = mapPhoto.get(i);
                                if (photoInfo == null || photoInfo.isbLocal()) {
                                    listPhoto.add(null);
                                } else {
                                    listPhoto.add(photoInfo);
                                }
                            }
                            callback.success(listPhoto);
                        }
                    }}
                });
            }
        }
    }

    public static void uploadVoices(String path,final SendVocieCallback sendVocieCallback){
        if(!TextUtils.isEmpty(path)){
            uploadVoice(path, new UploadVocieCallBack() {
                @Override
                public void callback(String url) {
                sendVocieCallback.success(url);
                }
            });
        }
    }

    public static void uploadPhotos4(final String[] photoStrings, final String[] videoThumStrings, String type, final SendPhotoCallback callback){
        Debuglog.i("daqige", "start");
        final Map<Integer,PhotoInfo> mapPhoto=new HashMap<>();
        final List<PhotoInfo> listPhoto=new ArrayList<>();
        int count=0;
        while(count<photoStrings.length&&!photoStrings[count].equals("null"))
            count++;
        final int size=count;
        if(size==0){
            SynoriaApplication.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.success(listPhoto);
                }
            });
            return;
        }
        int videoIndex=0;
        for(int i=0;i<photoStrings.length;i++){
            final String path=photoStrings[i];
            Log.i("sendMOM","path" + path);
            if (path.equals("null"))
                break;
            if(!path.contains("jpg")&&!path.contains("JPG")&&!path.contains("jpeg")&&!path.contains("JPEG")&&!path.contains("png")&&!path.contains("PNG")) {
                String videoThumPath=videoThumStrings[videoIndex];
                videoIndex++;
                uploadVideo(path, videoThumPath, "mp4", "jpg", type, new UploadFileCallBack() {
                    @Override
                    public void callback(PhotoInfo info) { synchronized (mapPhoto) {
                        int position=0;
                        for(int i=0;i<photoStrings.length;i++){
                            if(photoStrings[i].equals(path)&&!mapPhoto.containsKey(i)){
                                position=i;
                                break;
                            }
                        }
                        mapPhoto.put(position, info);
                        if (mapPhoto.size() == size) {
                            for (int i = 0; i < mapPhoto.size(); i++) {
                                PhotoInfo photoInfo = mapPhoto.get(i);
                                 listPhoto.add(photoInfo);
                            }
                            SynoriaApplication.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.success(listPhoto);
                                    Log.i("sendMOM","SendPhotoUtils uploadVideo success ");
                                }
                            });

                        }else
                            Log.i("sendMOM","SendPhotoUtils uploadVideo success mapPhoto.size() != size" );
                    }}
                });
            }else{
                uploadPhoto(path, "jpg", type, new UploadFileCallBack() {
                    @Override
                    public void callback(PhotoInfo info) { synchronized (mapPhoto) {
                        int position=0;
                        for(int i=0;i<photoStrings.length;i++){
                            if(photoStrings[i].equals(path)&&!mapPhoto.containsKey(i)){
                                position=i;
                                break;
                            }
                        }
                        mapPhoto.put(position, info);
                        if (mapPhoto.size() == size) {
                            for (int i = 0; i < mapPhoto.size(); i++) {
                                PhotoInfo photoInfo = mapPhoto.get(i);
                                 listPhoto.add(photoInfo);
                            }
                            SynoriaApplication.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.success(listPhoto);
                                    Log.i("sendMOM", "SendPhotoUtils uploadPhoto success mapPhoto.size() == size");
                                }
                            });
                        }else
                            Log.i("sendMOM", "SendPhotoUtils uploadPhoto success mapPhoto.size() != size");
                    }}
                });
            }
        }
    }

    public static void uploadVoice(String path,final  UploadVocieCallBack callBack){
        if(path.contains("http://")){
            if(callBack!=null){
                callBack.callback(path);
            }
            return;
        }

        File file=new File(path);

        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = CommonAmazonS3Util.uploadFile(SynoriaApplication.getInstance(), file, "review", SettingUtil.getInstance().getUserId());
                if(!TextUtils.isEmpty(url)){
                    callBack.callback(url);
                }else{
                    callBack.callback(null);
                }
            }
        }).start();

    }

    public static void uploadPhoto(final String path, String type, final String awsPath, final UploadFileCallBack callBack){

        if(path.contains("http://")){
            PhotoInfo photoInfo=new PhotoInfo();
            photoInfo.setUrl(path);
            if(callBack!=null){
                callBack.callback(photoInfo);
            }
            return;
        }

         Debuglog.i("daqige", "photo");

        String thumbPath = Tools.getCachePicPath(SynoriaApplication.getInstance()) + System.currentTimeMillis() + "." + type;

        BitmapUtils.generateMiddleBmp(path, thumbPath, 300, 20);

        final Map<String,File> files=new HashMap<>();
        files.put("origPath." + type,new File(path));
        files.put("thumbPath." + type,new File(thumbPath));

        final String finalThumbPath = thumbPath;
        new Thread(new Runnable() {
            @Override
            public void run() {
                PhotoInfo photoInfo=new PhotoInfo();

                Map<String,String> urlList = CommonAmazonS3Util.uploadFiles(SynoriaApplication.getInstance(), files,awsPath, SettingUtil.getInstance().getUserId());
                if (urlList != null && urlList.size() == 2) {
                    photoInfo.setUrl(urlList.get("origPath." + type));
                    photoInfo.setThumUrl(urlList.get("thumbPath." + type));
                   callBack.callback(photoInfo);
                }else {
                    File file = new File(finalThumbPath);
                    if (file.exists())
                        file.delete();
                    photoInfo.setbLocal(true);
                    photoInfo.setUrl(path);
                    callBack.callback(photoInfo);
                }
            }
        }).start();
    }

    public static void uploadVideo(final String path, String picPath, String videoType, String imageType,String awsPath, final UploadFileCallBack callback){

        if(path.contains("http://")){
            PhotoInfo photoInfo=new PhotoInfo();
            photoInfo.setVideoUrl(path);
            photoInfo.setUrl(picPath);
            if(callback!=null) {
                callback.callback(photoInfo);
            }
            return;
        }
        Debuglog.i("daqige", "video");

        final String thumbPath = Tools.getCachePicPath(SynoriaApplication.getInstance()) + System.currentTimeMillis() + "." + imageType;
        BitmapUtils.generateMiddleBmp(picPath, thumbPath, 300, 20);

        final Map<String,File> files=new HashMap<>();
        files.put("videoPath." + videoType,new File(path));
        files.put("firstFrameImgPath." + imageType,new File(picPath));
        files.put("thumPath." + imageType,new File(thumbPath));
        new Thread(new Runnable() {
            @Override
            public void run() {
                PhotoInfo photoInfo=new PhotoInfo();
                Map<String,String> urlList = CommonAmazonS3Util.uploadFiles(SynoriaApplication.getInstance(), files,awsPath, SettingUtil.getInstance().getUserId());
                if (urlList != null && urlList.size() == 3) {
                    photoInfo.setUrl(urlList.get("firstFrameImgPath." + imageType));
                    photoInfo.setVideoUrl(urlList.get("videoPath." + videoType));
                    photoInfo.setThumUrl(urlList.get("thumPath." + imageType));
                    callback.callback(photoInfo);
                }else {
                    File file = new File(thumbPath);
                    if (file.exists())
                        file.delete();
                    photoInfo.setbLocal(true);
                    photoInfo.setVideoUrl(path);
                    photoInfo.setUrl(picPath);
                    callback.callback(photoInfo);
                }
            }
        }).start();
    }


    public interface  SendPhotoCallback{
        void success(List<PhotoInfo> listPhoto);
    }

    public interface  SendVocieCallback{
        void success(String url);
    }

    public interface UploadFileCallBack{
        void callback(PhotoInfo info);
    }

    public interface RuleCallBack{
        void callback(boolean isRule);
    }

    public interface UploadVocieCallBack{
        void callback(String url);
    }
}
