/*
 * Uploads files to an OSS bucket through the Alibaba Cloud OSS Android SDK and turns finished
 * uploads into public object URLs. A lazily created singleton owns one OSS client whose credential
 * provider fetches temporary STS credentials synchronously from the backend through UserHttpImp
 * whenever the SDK asks for them. Uploads come in a blocking form (one file, or a map of chat
 * files) and an asynchronous form (a plain put, or a resumable upload with a local checkpoint
 * directory), reporting through UploadCallback or its ProgressCallback variant. The asynchronous
 * chat helpers only derive an object key from the folder, chat user id and file name, then
 * delegate to the generic upload methods.
 */
package com.common.utils.tools;

import com.synoria.shopplatform.utils.Debuglog;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.common.CommonApplication;
import com.common.httputils.UserHttpImp;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class AliyunUploadFileUtils {

    /**
     * Every upload targets BUCKET_NAME at this endpoint, and the public URLs returned to callers
     * are built from both.
     */
    private String endpoint = "https://storage.example";
    public final String BUCKET_NAME = "app-resource";

    /**
     * Filled on first use by getOss and reused for every later upload.
     */
    private OSS ossClient;

    private static AliyunUploadFileUtils instance;

    private AliyunUploadFileUtils() {
        //客户端初始化OSSClient
        init();
    }

    /**
     * synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AliyunUploadFileUtils getInstance(){
        if (instance ==null){
            instance = new AliyunUploadFileUtils();
        }
        return instance;
    }

    /**
     * Builds a new client on every call; getOss is what keeps one in ossClient.
     */
    private OSS init(){
        //从业务服务器获取STS授权认证
        OSSFederationCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() throws ClientException {

                // The SDK calls this when it needs credentials, and it blocks on a synchronous
                // backend request.
                String tokenJson = UserHttpImp.getInstance().syncGetStsToken();
                // the token json holds credentials, so only whether it arrived is logged
                Debuglog.i("PutObject", "getFederationToken=" + !TextUtils.isEmpty(tokenJson) + ",thread=" + Thread.currentThread().getName());
                // An empty string from syncGetStsToken means the fetch failed; returning null then
                // tells the SDK that no credentials are available.
                if (!TextUtils.isEmpty(tokenJson)) {
                    try {
                        JSONObject jsonObject = new JSONObject(tokenJson);
                        // The keys are read from the obj member that syncGetStsToken returns;
                        // optString gives an empty string for a missing key instead of throwing.
                        String AccessKeyId = jsonObject.optString("accessKeyId");
                        String SecurityToken = jsonObject.optString("securityToken");
                        String AccessKeySecret = jsonObject.optString("accessKeySecret");
                        String Expiration = jsonObject.optString("expiration");
                        // The constructor takes id, secret, security token and expiration in that
                        // order, which is not the order the values are read above.
                        return new OSSFederationToken(AccessKeyId, AccessKeySecret, SecurityToken, Expiration);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        };

        //设置相关参数
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
        // HTTPDNS resolution is off, so host names go through the system resolver.
        conf.setHttpDnsEnable(false);

        //开启调试日志
        OSSLog.enableLog();

        return new OSSClient(CommonApplication.getContext(), endpoint, credentialProvider, conf);
    }

    private OSS getOss(){
        if (ossClient == null){
            ossClient = init();
        }
        return ossClient;
    }

    /**
     * 同步上传
     * @param objectName
     * @param filePath
     * @return
     */
    public String syncUploadFile(String objectName, String filePath, UploadCallback uploadCallback) {
        // Stays empty unless both the put and the URL step succeed, so an empty result means the
        // upload failed.
        String url = "";
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(BUCKET_NAME, objectName, filePath);
        PutObjectResult putResult = null;
        try {
            // putObject blocks until the upload finishes, so this method has to run off the main
            // thread.
            putResult = getOss().putObject(put);
            // presignPublicObjectURL builds the object's public URL from endpoint, bucket and key,
            // without a signature.
            url = getOss().presignPublicObjectURL(BUCKET_NAME, objectName);
            Log.d("PutObject", "UploadSuccess");
            Log.d("ETag", putResult.getETag());
            Log.d("RequestId", putResult.getRequestId());
        } catch (ClientException e) {
            // 本地异常如网络异常等
            e.printStackTrace();
        } catch (ServiceException e) {
            // 服务异常
            Log.e("RequestId", e.getRequestId());
            Log.e("ErrorCode", e.getErrorCode());
            Log.e("HostId", e.getHostId());
            Log.e("RawMessage", e.getRawMessage());
        }
        return url;
    }

    /**
     * 异步上传
     * @param objectName
     * @param filePath
     * @return
     */
    public OSSAsyncTask asyncUploadFile(String objectName,String filePath, UploadCallback uploadCallback) {

        // The returned OSSAsyncTask lets the caller cancel the upload or wait for it.
        PutObjectRequest put = new PutObjectRequest(BUCKET_NAME, objectName, filePath);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Progress reaches the caller only when the callback is a ProgressCallback; a
                // plain UploadCallback gets only the final outcome.
                if (uploadCallback != null && uploadCallback instanceof ProgressCallback){
                    ((ProgressCallback)uploadCallback).onProgress(currentSize, totalSize);
                }
                Debuglog.i("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);

            }
        });

        // 异步上传
        return getOss().asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // The URL comes from the key, not from the result, so it matches what
                // syncUploadFile returns for the same key.
                String url = getOss().presignPublicObjectURL(BUCKET_NAME, objectName);

                if (uploadCallback != null){
                    uploadCallback.onSuccess(url);
                }

                Debuglog.i("PutObject", "UploadSuccess=" + "ETag=" + result.getETag() + ",RequestId=" + result.getRequestId() + ",url=" + url);

            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (serviceException != null) {
                    // 服务异常
                    Debuglog.i("PutObject", "errorCode=" + serviceException.getErrorCode() + ",RequestId=" + serviceException.getRequestId() +
                            "HostId=" + serviceException.getHostId() + ",RawMessage=" + serviceException.getRawMessage());
                }

                // The message carries the service error code and raw message when the server
                // answered, and the client exception's text otherwise.
                if (uploadCallback != null){
                    // 本地异常如网络异常等时没有serviceException
                    uploadCallback.onFailure(serviceException != null
                            ? "errorCode=" + serviceException.getErrorCode() + ",RawMessage=" + serviceException.getRawMessage()
                            : "clientException=" + clientExcepion);
                }
            }
        });
    }

    /**
     * 二进制数据上传
     */
    public void byteUploadFile(){
        byte[] buffer = new byte[102400];
        Random random = new Random();
        random.nextBytes(buffer);
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest("<bucketName>", "<objectName>", buffer);
        PutObjectResult putResult = null;
        try {
            putResult = getOss().putObject(put);
            Log.d("PutObject", "UploadSuccess");
            Log.d("ETag", putResult.getETag());
            Log.d("RequestId", putResult.getRequestId());
        } catch (ClientException e) {
            // 本地异常如网络异常等
            e.printStackTrace();
        } catch (ServiceException e) {
            // 服务异常
            Log.e("RequestId", e.getRequestId());
            Log.e("ErrorCode", e.getErrorCode());
            Log.e("HostId", e.getHostId());
            Log.e("RawMessage", e.getRawMessage());
        }
    }

    /**
     * 断点续传
     * @param objectName
     * @param filePath
     * @param progressCallback
     * @return
     */
    public OSSAsyncTask breadpointUploadFile(String objectName,String filePath,ProgressCallback progressCallback){

        // The checkpoint directory is keyed by object name under external storage, e.g. key
        // "chat/42/a.mp4" gives .../oss_record/chat/42/a.mp4, so a later upload of the same key
        // finds the records left there and resumes.
        String recordDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "oss_record/" + objectName;
        File recordDir = new File(recordDirectory);
        if (!recordDir.exists()) {
            // mkdirs creates every missing parent, which keys containing slashes need.
            recordDir.mkdirs();
        }
        Debuglog.i("breadPoint","objectKey="+objectName+",filePath="+filePath+",recordDir="+recordDir);
        ResumableUploadRequest request = new ResumableUploadRequest(BUCKET_NAME, objectName, filePath, recordDirectory);
        // Keeps the uploaded parts and the record on cancel, so cancelling the returned task
        // pauses the upload instead of discarding it.
        request.setDeleteUploadOnCancelling(false);
        // CRC64 checks are on, so a corrupted transfer is detected.
        request.setCRC64(OSSRequest.CRC64Config.YES);
        // 设置上传过程回调
        request.setProgressCallback(new OSSProgressCallback<ResumableUploadRequest>() {
            @Override
            public void onProgress(ResumableUploadRequest request, long currentSize, long totalSize) {
                if (progressCallback != null){
                    progressCallback.onProgress(currentSize,totalSize);
                }
                Debuglog.i("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });
        OSSAsyncTask resumeTask = getOss().asyncResumableUpload(request, new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {
            @Override
            public void onSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
                String url = getOss().presignPublicObjectURL(BUCKET_NAME, objectName);
                Debuglog.i("PutObject", "success!=" + url);
                if (progressCallback != null){
                    progressCallback.onSuccess(url);
                }
            }
            @Override
            public void onFailure(ResumableUploadRequest request, ClientException clientException, ServiceException serviceException) {
                // 本地异常如网络异常等时没有serviceException
                String errorMsg = serviceException != null
                        ? "errorCode=" + serviceException.getErrorCode() + ",RawMessage=" + serviceException.getRawMessage()
                        : "clientException=" + clientException;
                Debuglog.i("PutObject", "onFailure!=" + errorMsg);
                if (progressCallback != null){
                    progressCallback.onFailure(errorMsg);
                }
            }
        });

        return resumeTask;
    }

    /**
     * 异步上传聊天文件
     * @param uploadFile
     * @param folder
     * @param chatUserId
     * @param uploadCallback
     * @return
     */
    public OSSAsyncTask uploadChatFile(File uploadFile, String folder, long chatUserId,UploadCallback uploadCallback){

        // Prefixing the file name with the current milliseconds keeps repeated sends of the same
        // file apart, e.g. folder "chat", user 42, time 1000 and file "a.jpg" give
        // "chat/42/1000a.jpg"; no separator is put before the name.
        String objectName = folder + "/" + chatUserId + "/" + System.currentTimeMillis() + uploadFile.getName();
        return asyncUploadFile(objectName,uploadFile.getPath(), uploadCallback);
    }

    /**
     * 同步上传聊天文件，返回各文件的url
     * @param uploadFileMap
     * @param folder
     * @param chatUserId
     * @return
     */
    public Map<String,String> syncUploadChatFiles(Map<String,File> uploadFileMap, String folder, long chatUserId){
        // A null map returns null, and so does a map where no entry uploaded, an empty map
        // included, because resultUrl is created only on the first success.
        if (uploadFileMap == null){
            return null;
        }
        Map<String,String> resultUrl = null;
        for (Map.Entry<String,File> entry : uploadFileMap.entrySet()){

            long currentTimeMillis = System.currentTimeMillis();
            String objectName;
            // The entry keyed "fullPath.jpg" gets a timestamped origin_ name, e.g.
            // "chat/42/origin_1000.jpg"; every other entry keeps its own file name.
            if (entry.getKey().equals("fullPath.jpg")){
                objectName = folder + "/" + chatUserId + "/" + "origin_"+ currentTimeMillis + ".jpg";
            }else {
                objectName = folder + "/" + chatUserId + "/" + entry.getValue().getName();
            }
            // 构造上传请求
            PutObjectRequest put = new PutObjectRequest(BUCKET_NAME, objectName, entry.getValue().getPath());
            try {
                // The files are put one after another, each call blocking; a failed entry is only
                // printed and left out of the result, so callers must check which keys came back.
                getOss().putObject(put);
                String url = getOss().presignPublicObjectURL(BUCKET_NAME, objectName);
                if (resultUrl == null){
                    resultUrl = new HashMap<>();
                }
                // Results are keyed by the caller's map keys, not by object name.
                resultUrl.put(entry.getKey(),url);
            } catch (ClientException e) {
                // 本地异常如网络异常等
                e.printStackTrace();
            } catch (ServiceException e) {
                // 服务异常
                e.printStackTrace();
            }
        }
        return resultUrl;
    }

    /**
     * 异步断点续传上传聊天文件
     * @param uploadFile
     * @param folder
     * @param chatUserId
     * @param progressCallback
     * @return
     */
    public OSSAsyncTask breadpointUploadChatFile(File uploadFile, String folder, long chatUserId, ProgressCallback progressCallback){

        // Unlike uploadChatFile, no timestamp is added, so resending a file of the same name to
        // the same user reuses the key and its checkpoint directory: an interrupted upload resumes
        // and a finished one is overwritten.
        String objectName = folder + "/" + chatUserId + "/" + uploadFile.getName();
        Debuglog.i("PutObject", "start: ");
        return breadpointUploadFile(objectName,uploadFile.getPath(), progressCallback);
    }


    /**
     * An adapter that requires only onProgress; onSuccess and onFailure do nothing by default, so
     * subclasses override just the outcomes they need, and asyncUploadFile checks for this type
     * before forwarding progress.
     */
    public static abstract class ProgressCallback implements UploadCallback{
        public abstract void onProgress(long currentSize,long totalSize);

        @Override
        public void onSuccess(String url) {

        }

        @Override
        public void onFailure(String errorMsg) {

        }
    }

    /**
     * Reports an upload's outcome: onSuccess gets the object's public URL and onFailure gets a
     * text description of the error.
     */
    public interface UploadCallback{
        void onSuccess(String url);

        void onFailure(String errorMsg);
    }

}
