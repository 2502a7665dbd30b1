/*
 * Uploads files to Amazon S3 using one of two clients and buckets: a China one in the Beijing
 * region or an EU one in Frankfurt. The choice comes from isChinaIp, which reads cached region
 * JSON and fetches it in the background when none is cached. There are two upload styles: blocking
 * putObject calls that return hand-built http URLs, and TransferUtility uploads that return a
 * TransferObserver and report state, progress and errors through MyTransferListener or
 * UploadImageListener. The two S3 clients and one TransferUtility are static, built lazily and
 * shared by every method, and a flag records whether that TransferUtility was built from the
 * Frankfurt client. Log-file uploads and a byte-size formatter complete the class.
 */
package com.common.utils.tools;

import com.synoria.shopplatform.utils.Debuglog;
import android.content.Context;
import android.text.TextUtils;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.common.CommonApplication;
import com.common.JniMethods;
import com.common.jnibean.AmazonKey;
import com.common.utils.CommonSynoriaHttpUtils;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static state and static methods; getTransferUtility is the only member marked
 * synchronized.
 */
public class CommonAmazonS3Util {

    /**
     * Built on first use by the matching getter and then reused; several upload methods also
     * assign these fields directly from the getters.
     */
    private static AmazonS3Client sS3FrankfurtClient;
    private static AmazonS3Client sS3ChinaClient;

    private static CognitoCachingCredentialsProvider sCredProvider;

    /**
     * 获取亚马逊s3的client，法兰克福
     */
    public static AmazonS3Client getFrankfurtS3Client() {
        // Lazily built: the first call reads the key pair through GetAmazonS3Key(false), and later
        // calls return the cached client without reading keys again.
        if (sS3FrankfurtClient == null) {
            AmazonKey amazonKey = JniMethods.GetAmazonS3Key(false);
            String accessKey = amazonKey.getAccessKey();
            String secretKey = amazonKey.getSecretKey();
            BasicAWSCredentials credentials = new BasicAWSCredentials(accessKey, secretKey);
            ClientConfiguration clientConfiguration = new ClientConfiguration();
            // Allows up to 100 pooled connections; a request fails after 60 s (60 * 1000 ms)
            // without a connection or 120 s of socket inactivity.
            clientConfiguration.setMaxConnections(100);
            clientConfiguration.setConnectionTimeout(60 * 1000);
            clientConfiguration.setSocketTimeout(120000);
            sS3FrankfurtClient = new AmazonS3Client(credentials, clientConfiguration);
            // Set the region of your S3 bucket
            // 国外用法兰克福
            Region region = Region.getRegion(Regions.EU_CENTRAL_1);
            sS3FrankfurtClient.setRegion(region);
            // The endpoint is set after the region, so requests go to the host named in
            // CommonVersionDef rather than the default host for EU_CENTRAL_1.
            sS3FrankfurtClient.setEndpoint(CommonVersionDef.S3_FRANKFURT_ENDPOINT);
        }
        return sS3FrankfurtClient;
    }

    /**
     * 判断是否为国内ip
     */
    public static boolean isChinaIp(Context context) {
        // The region info is the JSON string a previous getIpData call saved; an empty value means
        // it has not been fetched successfully yet.
        String json = CommonSettingUtil.getInstance(context).getIpInfo();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                // Only the "region" field decides. {"region":"eu-central-1"} returns false, while
                // "cn-north-1", an empty value or a missing field (getString throws and the
                // exception is caught below) all fall through to true.
                String city = object.getString("region");
                if (!TextUtils.isEmpty(city) && !city.equals("cn-north-1")) {
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // The fetch is asynchronous, so this call still answers true; later calls see the
            // saved JSON once the request has succeeded.
            getIpData(context);
        }
        // China is the default answer for an empty cache, unparseable JSON or a China region.
        return true;
    }

    public static void getIpData(final Context context) {
        // Sends a GET tagged "getIp" to the service's region query and keeps the raw body for
        // isChinaIp to parse.
        String url = CommonVersionDef.SERVICEURL + "common/queryRegion.do";
        CommonSynoriaHttpUtils.executeGet(url, "getIp", new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Only a successful 200 response is saved. On any other outcome nothing is stored,
                // so the next isChinaIp call with an empty cache starts another fetch.
                if (response.isSuccessful() && response.code() == 200) {
                    CommonSettingUtil.getInstance(context).saveIpInfo(response.body());
                }
            }
        });
    }

    /**
     * 获取亚马逊s3的client，中国
     */
    public static AmazonS3Client getChinaS3Client() {
        // Same lazy pattern as getFrankfurtS3Client, but with the key pair from
        // GetAmazonS3Key(true), the CN_NORTH_1 region and the China endpoint.
        if (sS3ChinaClient == null) {
            AmazonKey amazonKey = JniMethods.GetAmazonS3Key(true);
            String accessKey = amazonKey.getAccessKey();
            String secretKey = amazonKey.getSecretKey();
            BasicAWSCredentials credentials = new BasicAWSCredentials(accessKey, secretKey);
            ClientConfiguration clientConfiguration = new ClientConfiguration();
            clientConfiguration.setMaxConnections(100);
            clientConfiguration.setConnectionTimeout(60 * 1000);
            clientConfiguration.setSocketTimeout(120 * 1000);
            sS3ChinaClient = new AmazonS3Client(credentials, clientConfiguration);
            // Set the region of your S3 bucket
            Region beijingRegion = Region.getRegion(Regions.CN_NORTH_1);
            sS3ChinaClient.setRegion(beijingRegion);
            sS3ChinaClient.setEndpoint(CommonVersionDef.S3_CHINA_ENDPOINT);
        }
        return sS3ChinaClient;
    }


    /**
     * 上传文件
     */
    public static String uploadFile(Context context, String fileName, File file, String s3FileSavePath, long userId) {
        // Blocking upload under the key userId/s3FileSavePath/fileName. Returns the object's http
        // URL, or null when the file is missing, when getUrl returns null or when an exception is
        // thrown. putObject runs on the calling thread, so callers must stay off Android's main
        // thread.
        String s3Url = null;
        if (file == null || !file.exists()) {
            return s3Url;
        }
        long currTime = System.currentTimeMillis();
        Tools.addDebuglogFile("start upload", "S3UploadFileLog.txt");
        Debuglog.i("S3UploadFileLog", "start upload");
        try {
            // The region picks both the client and the bucket, and the returned URL names the same
            // bucket the object was put into.
            if (isChinaIp(context)) {
                // The getter performs the same null check, so this guard only skips a redundant
                // call.
                if (sS3ChinaClient == null) {
                    sS3ChinaClient = getChinaS3Client();
                }
                sS3ChinaClient.putObject(
                        "resource.storage.example",
                        userId + "/" + s3FileSavePath + "/" + fileName,
                        file
                );
                // Only the null check uses the result of getUrl; the returned string is assembled
                // by hand from the same bucket and key.
                URL url = sS3ChinaClient.getUrl("resource.storage.example", userId + "/" + s3FileSavePath + "/" + fileName);
                if (url != null) {
                    s3Url = "http://resource.storage.example/" + userId + "/" + s3FileSavePath + "/" + fileName;
                }
            } else {
                if (sS3FrankfurtClient == null) {
                    sS3FrankfurtClient = getFrankfurtS3Client();
                }
                sS3FrankfurtClient.putObject(
                        "resourceeu.storage.example", userId + "/" + s3FileSavePath + "/" + fileName,
                        file
                );
                URL url = sS3FrankfurtClient.getUrl("resourceeu.storage.example", userId + "/" + s3FileSavePath + "/" + fileName);
                if (url != null) {
                    s3Url = "http://resourceeu.storage.example/" + userId + "/" + s3FileSavePath + "/" + fileName;
                }
            }
            // Elapsed time, size, network info and URL go to S3UploadFileLog.txt; reaching this
            // line means putObject did not throw.
            Tools.addDebuglogFile("end success upload use time=" + (System.currentTimeMillis() - currTime) + ",fileSize=" + file.length() + ",networkinfo=" + Tools.getNetworkInfo(CommonApplication.getContext()) + ",url=" + s3Url, "S3UploadFileLog.txt");

        } catch (Exception e) {
            // Any failure, including network errors from putObject, is logged with its message and
            // swallowed, and s3Url is returned as it stood.
            e.printStackTrace();
            Tools.addDebuglogFile("end failed use time=" + (System.currentTimeMillis() - currTime) + ",exception=" + e.getMessage(), "S3UploadFileLog.txt");
        }
        return s3Url;
    }


    /**
     * 上传文件
     */
    public static String uploadFile(Context context, File file, String s3FileSavePath, long userId) {
        // Same blocking flow as the overload above, but the object name is the file's own name
        // prefixed with the current millisecond count, so repeated uploads of one file get
        // distinct keys.
        String s3Url = null;
        if (file == null || !file.exists()) {
            return s3Url;
        }
        long currTime = System.currentTimeMillis();
        // Start and end entries in HttpFile.txt carry the save path, file name and size, so the
        // lines for one upload can be matched.
        Tools.addDebuglogFile(s3FileSavePath + ",start upload filename=" + file.getName() + ",size=" + file.length() + ",networkInfo=" + Tools.getNetworkInfo(context), "HttpFile.txt");
        try {
            // Read once so the put, getUrl and returned URL share a name. If it reads 123 and the
            // file is clip.mp4 under path "video" for user 42, the key is "42/video/123clip.mp4".
            long name = System.currentTimeMillis();
            if (isChinaIp(context)) {
                if (sS3ChinaClient == null) {
                    sS3ChinaClient = getChinaS3Client();
                }
                sS3ChinaClient.putObject(
                        "resource.storage.example",
                        userId + "/" + s3FileSavePath + "/" + name + file.getName(),
                        file
                );
                URL url = sS3ChinaClient.getUrl("resource.storage.example", userId + "/" + s3FileSavePath + "/" + name + file.getName());
                if (url != null) {
                    s3Url = "http://resource.storage.example/" + userId + "/" + s3FileSavePath + "/" + name + file.getName();
                }
            } else {
                if (sS3FrankfurtClient == null) {
                    sS3FrankfurtClient = getFrankfurtS3Client();
                }
                sS3FrankfurtClient.putObject(
                        "resourceeu.storage.example", userId + "/" + s3FileSavePath + "/" + name + file.getName(),
                        file
                );
                URL url = sS3FrankfurtClient.getUrl("resourceeu.storage.example", userId + "/" + s3FileSavePath + "/" + name + file.getName());
                if (url != null) {
                    s3Url = "http://resourceeu.storage.example/" + userId + "/" + s3FileSavePath + "/" + name + file.getName();
                }
            }
            Tools.addDebuglogFile(s3FileSavePath + ",end upload success filename=" + file.getName() + ",use time=" + (System.currentTimeMillis() - currTime) + "ms,size=" + file.length() + ",url=" + s3Url + ",networkinfo=" + Tools.getNetworkInfo(CommonApplication.getContext()), "HttpFile.txt");
        } catch (Exception e) {
            e.printStackTrace();
            Tools.addDebuglogFile(s3FileSavePath + ",end upload failed filename=" + file.getName() + ",use time=" + (System.currentTimeMillis() - currTime) + "ms,size=" + file.length() + ",error msg=" + e.getMessage() + "," + Tools.getNetworkInfo(context), "HttpFile.txt");
        }
        return s3Url;

    }

    /**
     * 获取需要的常用文件 上传到S3
     */
    public static Map<String, String> uploadFiles(Context context, Map<String, File> files, String s3FileSavePath, long userId) {
        Debuglog.i("S3UploadFileLog", "china start upload");


        // Stays null until the first URL is produced, so a null return can mean a null input, a
        // missing file, an exception before any success or no URL at all.
        Map<String, String> staticCallbackData = null;
        if (files == null) {
            return staticCallbackData;
        }
        try {
            if (isChinaIp(context)) {
                Debuglog.i("S3UploadFileLog", "china");
                if (sS3ChinaClient == null) {
                    sS3ChinaClient = getChinaS3Client();
                }
                // Entries are uploaded one at a time in the map's own iteration order, each with a
                // blocking putObject.
                Iterator ite = files.entrySet().iterator();
                while (ite.hasNext()) {
                    Map.Entry<String, File> entry = (Map.Entry<String, File>) ite.next();
                    if (entry.getValue() == null || !entry.getValue().exists()) {
                        // A null or missing file anywhere aborts the whole call with null and
                        // discards URLs already collected, although those objects remain uploaded.
                        return null;
                    }
                    // Read once per entry and used for both the origin_ object name and that
                    // entry's elapsed-time log line.
                    long currTime = System.currentTimeMillis();
                    Tools.addDebuglogFile("start upload", "S3UploadFileLog.txt");
                    URL url1 = null;
                    // The entry keyed "fullPath.jpg" is stored as origin_<millis>.jpg, and every
                    // other entry keeps its file name. For example, currTime 123, user 42 and path
                    // "p" give "42/p/origin_123.jpg".
                    if (entry.getKey().equals("fullPath.jpg")) {
                        sS3ChinaClient.putObject(
                                "resource.storage.example", userId + "/" + s3FileSavePath + "/origin_" + currTime + ".jpg",
                                entry.getValue()
                        );
                        url1 = sS3ChinaClient.getUrl("resource.storage.example", userId + "/" + s3FileSavePath + "/origin_" + currTime + ".jpg");
                    } else {
                        sS3ChinaClient.putObject(
                                "resource.storage.example", userId + "/" + s3FileSavePath + "/" + entry.getValue().getName(),
                                entry.getValue()
                        );
                        url1 = sS3ChinaClient.getUrl("resource.storage.example", userId + "/" + s3FileSavePath + "/" + entry.getValue().getName());
                    }
                    // Stays empty when getUrl returned null, and the log lines then show that
                    // empty value.
                    String url = "";
                    if (url1 != null) {
                        if (staticCallbackData == null) {
                            staticCallbackData = new HashMap<>();
                        }
                        if (entry.getKey().equals("fullPath.jpg")) {
                            url = "http://resource.storage.example/" + userId + "/" + s3FileSavePath + "/origin_" + currTime + ".jpg";
                        } else {
                            url = "http://resource.storage.example/" + userId + "/" + s3FileSavePath + "/" + entry.getValue().getName();
                        }
                        // Results are keyed by the same map keys as the input, so callers look up
                        // URLs with the keys they passed in.
                        staticCallbackData.put(entry.getKey(), url);
                    }
                    long timeMinus = System.currentTimeMillis() - currTime;
                    Tools.addDebuglogFile("end success upload use time=" + timeMinus + ",fileSize=" + entry.getValue().length() + ",url=" + url + ",networkinfo=" + Tools.getNetworkInfo(CommonApplication.getContext()), "S3UploadFileLog.txt");
                    Debuglog.i("S3UploadFileLog", "china end success upload use time=" + timeMinus + ",fileSize=" + entry.getValue().length() + ",url=" + url);
                }
            } else {
                Debuglog.i("S3UploadFileLog", "frank");
                // Unlike the China branch this always calls the getter, which returns the cached
                // client after the first build.
                sS3FrankfurtClient = getFrankfurtS3Client();
                Iterator ite = files.entrySet().iterator();
                while (ite.hasNext()) {
                    Map.Entry<String, File> entry = (Map.Entry<String, File>) ite.next();
                    if (entry.getValue() == null || !entry.getValue().exists()) {
                        return null;
                    }
                    long currTime = System.currentTimeMillis();
                    Tools.addDebuglogFile("start upload", "S3UploadFileLog.txt");
                    Debuglog.i("S3UploadFileLog", "frank start upload");
                    URL url1 = null;
                    if (entry.getKey().equals("fullPath.jpg")) {
                        sS3FrankfurtClient.putObject(
                                "resourceeu.storage.example", userId + "/" + s3FileSavePath + "/origin_" + currTime + ".jpg",
                                entry.getValue()
                        );
                        url1 = sS3FrankfurtClient.getUrl("resourceeu.storage.example", userId + "/" + s3FileSavePath + "/origin_" + currTime + ".jpg");
                    } else {
                        sS3FrankfurtClient.putObject(
                                "resourceeu.storage.example", userId + "/" + s3FileSavePath + "/" + entry.getValue().getName(),
                                entry.getValue()
                        );
                        url1 = sS3FrankfurtClient.getUrl("resourceeu.storage.example", userId + "/" + s3FileSavePath + "/" + entry.getValue().getName());
                    }
                    String url = "";
                    if (url1 != null) {
                        if (staticCallbackData == null) {
                            staticCallbackData = new HashMap<>();
                        }
                        if (entry.getKey().equals("fullPath.jpg")) {
                            url = "http://resourceeu.storage.example/" + userId + "/" + s3FileSavePath + "/origin_" + currTime + ".jpg";
                        } else {
                            url = "http://resourceeu.storage.example/" + userId + "/" + s3FileSavePath + "/" + entry.getValue().getName();
                        }
                        staticCallbackData.put(entry.getKey(), url);
                    }
                    long timeMinus = System.currentTimeMillis() - currTime;
                    Tools.addDebuglogFile("end success upload use time=" + timeMinus + ",fileSize=" + entry.getValue().length() + ",url=" + url + ",networkinfo=" + Tools.getNetworkInfo(CommonApplication.getContext()), "S3UploadFileLog.txt");
                    Debuglog.i("S3UploadFileLog", "frank end success upload use time=" + timeMinus + ",fileSize=" + entry.getValue().length() + ",url=" + url);
                }
            }
            // Logs the input map of files, not the resulting URLs.
            Debuglog.i("uploadFile", "url=" + files.toString());
        } catch (Exception e) {
            // An exception ends the loop, and the partial map of URLs gathered so far is still
            // returned.
            e.printStackTrace();
            Tools.addDebuglogFile("end failed,exception=" + e.getMessage(), "S3UploadFileLog.txt");
        }
        return staticCallbackData;
    }

    /**
     * Shared by every TransferUtility-based method. The China branches create it only when it is
     * null, while the Frankfurt branches also recreate it when sTransferUtilityFrankfurt is false.
     */
    private static TransferUtility sTransferUtility;
    /**
     * Set to true each time a Frankfurt branch builds sTransferUtility; nothing in this class sets
     * it back to false.
     */
    private static boolean sTransferUtilityFrankfurt;

    public static TransferObserver transferUtiluploadFile(final Context context, String key, File file, final String s3FileSavePath, final long userId, final MyTransferListener listener) {
        // Starts a new background upload under userId/s3FileSavePath/key and forwards the
        // transfer's callbacks to listener, adding the branch taken and the full object key.
        // Returns the observer, or null if setup threw.
        TransferObserver observer = null;
        try {
            if (isChinaIp(context)) {
                if (sTransferUtility == null) {
                    sS3ChinaClient = getChinaS3Client();
                    sTransferUtility = new TransferUtility(sS3ChinaClient, context);
                }
                // upload queues the transfer and returns at once, unlike the putObject paths
                // above; the observer's id is what later resume or cancel calls need.
                observer = sTransferUtility.upload("resource.storage.example", userId + "/" + s3FileSavePath + "/" + key, file);
                // Copied into a final local so the anonymous listener can rebuild the key the file
                // was uploaded under.
                final String fileKey = key;
                observer.setTransferListener(new TransferListener() {
                    @Override
                    public void onStateChanged(int id, TransferState transferState) {
                        if (listener != null) {
                            // Example: userId 42, path "video" and key "a.mp4" give updateKey
                            // "42/video/a.mp4" with isChina true.
                            listener.onStateChanged(id, transferState, true, userId + "/" + s3FileSavePath + "/" + fileKey);
                        }
                    }

                    @Override
                    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                        if (listener != null) {
                            listener.onProgressChanged(id, bytesCurrent, bytesTotal);
                        }
                    }

                    @Override
                    public void onError(int id, Exception e) {
                        if (listener != null) {
                            listener.onError(id, e);
                        }
                    }
                });
            } else {

                // Rebuilt when none exists or when a China branch built the current one, so
                // Frankfurt uploads use a utility backed by the Frankfurt client.
                if (sTransferUtility == null || !sTransferUtilityFrankfurt) {
                    sS3FrankfurtClient = getFrankfurtS3Client();
                    sTransferUtility = new TransferUtility(sS3FrankfurtClient, context);
                    sTransferUtilityFrankfurt = true;
                }
                observer = sTransferUtility.upload("resourceeu.storage.example", userId + "/" + s3FileSavePath + "/" + key, file);
                final String fileKey = key;
                observer.setTransferListener(new TransferListener() {
                    @Override
                    public void onStateChanged(int id, TransferState transferState) {
                        if (listener != null) {
                            // isChina is false here, which tells the listener which bucket the key
                            // belongs to.
                            listener.onStateChanged(id, transferState, false, userId + "/" + s3FileSavePath + "/" + fileKey);
                        }
                    }

                    @Override
                    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                        if (listener != null) {
                            listener.onProgressChanged(id, bytesCurrent, bytesTotal);
                        }
                    }

                    @Override
                    public void onError(int id, Exception e) {
                        if (listener != null) {
                            listener.onError(id, e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return observer;
    }

    public static TransferObserver transferUtiluploadFile(final Context context, int observerId, String key, File file, final String s3FileSavePath, final long userId, final MyTransferListener listener) {
        // Resumes an earlier transfer by id where possible, and otherwise starts a fresh upload as
        // the overload above does.
        Debuglog.i("uploadvideo", " observerId=" + observerId);
        TransferObserver observer = null;
        try {
            if (isChinaIp(context)) {
                if (sTransferUtility == null) {
                    sS3ChinaClient = getChinaS3Client();
                    sTransferUtility = new TransferUtility(sS3ChinaClient, context);
                }
                observer = sTransferUtility.getTransferById(observerId);
                // A missing or cancelled transfer is replaced by a new upload; any other state
                // keeps the existing observer and its original object key.
                if (observer == null || TransferState.CANCELED.equals(observer.getState())) {
                    observer = sTransferUtility.upload("resource.storage.example", userId + "/" + s3FileSavePath + "/" + key, file);
                } else {
                    // In the China branch every state other than COMPLETED is resumed. A COMPLETED
                    // transfer is left alone and only receives the new listener.
                    if (!TransferState.COMPLETED.equals(observer.getState())) {
                        sTransferUtility.resume(observerId);
                    }
                }
                final String fileKey = key;
                observer.setTransferListener(new TransferListener() {
                    @Override
                    public void onStateChanged(int id, TransferState transferState) {
                        if (listener != null) {
                            listener.onStateChanged(id, transferState, true, userId + "/" + s3FileSavePath + "/" + fileKey);
                        }
                    }

                    @Override
                    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                        if (listener != null) {
                            listener.onProgressChanged(id, bytesCurrent, bytesTotal);
                        }
                    }

                    @Override
                    public void onError(int id, Exception e) {
                        if (listener != null) {
                            listener.onError(id, e);
                        }
                    }
                });
            } else {

                if (sTransferUtility == null || !sTransferUtilityFrankfurt) {
                    sS3FrankfurtClient = getFrankfurtS3Client();
                    sTransferUtility = new TransferUtility(sS3FrankfurtClient, context);
                    sTransferUtilityFrankfurt = true;
                }
                observer = sTransferUtility.getTransferById(observerId);
                if (observer == null || TransferState.CANCELED.equals(observer.getState())) {
                    observer = sTransferUtility.upload("resourceeu.storage.example", userId + "/" + s3FileSavePath + "/" + key, file);
                } else {
                    // The Frankfurt branch resumes only these four states; COMPLETED and any other
                    // state, such as FAILED, keep the observer without a resume call.
                    if (TransferState.PAUSED.equals(observer.getState()) || TransferState.WAITING.equals(observer.getState()) || TransferState.WAITING_FOR_NETWORK.equals(observer.getState()) || TransferState.IN_PROGRESS.equals(observer.getState())) {
                        sTransferUtility.resume(observerId);
                    }
                }
                final String fileKey = key;
                observer.setTransferListener(new TransferListener() {
                    @Override
                    public void onStateChanged(int id, TransferState transferState) {
                        if (listener != null) {
                            listener.onStateChanged(id, transferState, false, userId + "/" + s3FileSavePath + "/" + fileKey);
                        }
                    }

                    @Override
                    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                        if (listener != null) {
                            listener.onProgressChanged(id, bytesCurrent, bytesTotal);
                        }
                    }

                    @Override
                    public void onError(int id, Exception e) {
                        if (listener != null) {
                            listener.onError(id, e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return observer;
    }


    public static TransferObserver transferUtiluploadFile(final Context context, Map<String, TransferObserver> observerMap, String key, int observerId, String prefix, String extension, File file, final String s3FileSavePath, final long userId, final MyTransferListener listener) {
        // Keeps a per-caller observer cache: observerMap, keyed by key, is checked before
        // observerId. A fresh object name is generated for new uploads, and completion or failure
        // is logged to HttpFile.txt with the elapsed time.
        final long startUploadTime = System.currentTimeMillis();
        // file must be non-null, because its name and size are read here, before the try block.
        Tools.addDebuglogFile(s3FileSavePath + ",start upload filename=" + file.getName() + ",size=" + file.length() + ",networkInfo=" + Tools.getNetworkInfo(context), "HttpFile.txt");
        Debuglog.i("uploadvideo", " observerId=" + observerId);
        TransferObserver observer = null;
        // New object name is prefix + millis + extension. For example, "v_", 123 and ".mp4" give
        // "v_123.mp4" and the key "42/video/v_123.mp4" for user 42 and path "video". The name is
        // unused when an existing transfer is reused.
        String fileName = prefix + System.currentTimeMillis() + extension;
        try {
            if (isChinaIp(context)) {
                if (sTransferUtility == null) {
                    sS3ChinaClient = getChinaS3Client();
                    sTransferUtility = new TransferUtility(sS3ChinaClient, context);
                }
                observer = observerMap.get(key);
                if (observer != null) {
                    // A cached observer takes precedence over observerId, and its earlier listener
                    // is removed first so it stops receiving this transfer's events.
                    observer.cleanTransferListener();
                } else {
                    observer = sTransferUtility.getTransferById(observerId);
                }
                final boolean isReupload;
                if (observer == null || TransferState.CANCELED.equals(observer.getState())) {
                    observer = sTransferUtility.upload("resource.storage.example", userId + "/" + s3FileSavePath + "/" + fileName, file);
                    // Only fresh uploads are stored in observerMap, replacing a cancelled observer
                    // under the same key.
                    observerMap.put(key, observer);
                    isReupload = false;
                } else {
                    Debuglog.i("uploadName", " s3=" + observer.getAbsoluteFilePath() + ",key=" + observer.getKey());
                    if (!TransferState.COMPLETED.equals(observer.getState())) {
                        // resume uses the observerId argument, not the id of an observer taken
                        // from observerMap, so the two must refer to the same transfer.
                        sTransferUtility.resume(observerId);
                    } else {
                        if (listener != null) {
                            // A finished transfer is reported to the listener as COMPLETED at
                            // once, with its stored key.
                            listener.onStateChanged(observerId, TransferState.COMPLETED, true, observer.getKey());
                        }
                    }
                    isReupload = true;
                }
                // Taken from the observer, so a resumed transfer reports the key it was first
                // uploaded under rather than the newly generated fileName.
                final String fileKey = observer.getKey();
                observer.setTransferListener(new TransferListener() {
                    @Override
                    public void onStateChanged(int id, TransferState transferState) {
                        // Completion is logged either as a new file or as a continuation of an
                        // earlier upload, depending on isReupload.
                        if (transferState == TransferState.COMPLETED) {
                            String re = "上传的一个新文件";
                            if (isReupload) {
                                re = "是接着上次继续上传";
                            }
                            Tools.addDebuglogFile(s3FileSavePath + ",end upload success filename=" + file.getName() + ",use time=" + (System.currentTimeMillis() - startUploadTime) + "ms,size=" + file.length() + "," + re + ",networkInfo=" + Tools.getNetworkInfo(context), "HttpFile.txt");
                        }
                        if (listener != null) {
                            listener.onStateChanged(id, transferState, true, fileKey);
                        }
                    }

                    @Override
                    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                        if (listener != null) {
                            listener.onProgressChanged(id, bytesCurrent, bytesTotal);
                        }
                    }

                    @Override
                    public void onError(int id, Exception e) {
                        Tools.addDebuglogFile(s3FileSavePath + ",end upload failed filename=" + file.getName() + ",use time=" + (System.currentTimeMillis() - startUploadTime) + "ms,size=" + file.length() + ",+error msg=" + e.getMessage() + ",networkInfo=" + Tools.getNetworkInfo(context), "HttpFile.txt");
                        if (listener != null) {
                            listener.onError(id, e);
                        }
                    }
                });
            } else {
                if (sTransferUtility == null || !sTransferUtilityFrankfurt) {
                    sS3FrankfurtClient = getFrankfurtS3Client();
                    sTransferUtility = new TransferUtility(sS3FrankfurtClient, context);
                    sTransferUtilityFrankfurt = true;
                }
                observer = observerMap.get(key);
                if (observer != null) {
                    observer.cleanTransferListener();
                } else {
                    observer = sTransferUtility.getTransferById(observerId);
                }
                // Fixed at false in this branch, so every completion here is logged as a new file.
                final boolean isReupload = false;
                if (observer == null || TransferState.CANCELED.equals(observer.getState())) {
                    observer = sTransferUtility.upload("resourceeu.storage.example", userId + "/" + s3FileSavePath + "/" + fileName, file);
                    observerMap.put(key, observer);
                } else {
                    // Same four resumable states as the Frankfurt branch of the id-based overload;
                    // a COMPLETED transfer is reported to the listener right away.
                    if (TransferState.PAUSED.equals(observer.getState()) || TransferState.WAITING.equals(observer.getState()) || TransferState.WAITING_FOR_NETWORK.equals(observer.getState()) || TransferState.IN_PROGRESS.equals(observer.getState())) {
                        sTransferUtility.resume(observerId);
                    } else if (TransferState.COMPLETED.equals(observer.getState())) {
                        if (listener != null) {
                            listener.onStateChanged(observerId, TransferState.COMPLETED, true, observer.getKey());
                        }
                    }
                }
                final String fileKey = observer.getKey();
                observer.setTransferListener(new TransferListener() {
                    @Override
                    public void onStateChanged(int id, TransferState transferState) {
                        if (transferState == TransferState.COMPLETED) {
                            String re = "上传的一个新文件";
                            if (isReupload) {
                                re = "是接着上次继续上传";
                            }
                            Tools.addDebuglogFile(s3FileSavePath + ",end upload success filename=" + file.getName() + ",use time=" + (System.currentTimeMillis() - startUploadTime) + "ms,size=" + file.length() + "," + re + ",networkInfo=" + Tools.getNetworkInfo(context), "HttpFile.txt");
                        }
                        if (listener != null) {
                            // Events from this branch carry isChina false.
                            listener.onStateChanged(id, transferState, false, fileKey);
                        }
                    }

                    @Override
                    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                        if (listener != null) {
                            listener.onProgressChanged(id, bytesCurrent, bytesTotal);
                        }
                    }

                    @Override
                    public void onError(int id, Exception e) {
                        Tools.addDebuglogFile(s3FileSavePath + ",end upload failed filename=" + file.getName() + ",use time=" + (System.currentTimeMillis() - startUploadTime) + "ms,size=" + file.length() + ",+error msg=" + e.getMessage() + ",networkInfo=" + Tools.getNetworkInfo(context), "HttpFile.txt");
                        if (listener != null) {
                            listener.onError(id, e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return observer;
    }

    public static TransferObserver transferUtilUploadImage(final Context context, int observerId, String extension, File file, final String s3FileSavePath, final long userId, final boolean isOriginal, final UploadImageListener listener) {
        // Uploads an image to the newresource buckets, resuming a previous transfer when
        // observerId names one, and reports the final http URL through UploadImageListener.
        final long startUploadTime = System.currentTimeMillis();
        Tools.addDebuglogFile(s3FileSavePath + ",start upload filename=" + file.getName() + ",size=" + file.length() + ",networkInfo=" + Tools.getNetworkInfo(context), "HttpFile.txt");
        Debuglog.i("uploadImage", " observerId=" + observerId);
        TransferObserver observer = null;
        try {
            if (isChinaIp(context)) {
                if (sTransferUtility == null) {
                    sS3ChinaClient = getChinaS3Client();
                    sTransferUtility = new TransferUtility(sS3ChinaClient, context);
                }
                // observerId 0 means there is no earlier transfer, so no lookup is made and a
                // fresh upload starts.
                if (observerId != 0) {
                    observer = sTransferUtility.getTransferById(observerId);
                }
                // 再次上传的时候把之前的文件监听去掉
                if (observer != null) {
                    // The previous call's listener is removed so only the listener set below
                    // receives events for this transfer.
                    observer.cleanTransferListener();
                }
                final boolean isResumeUpload;
                if (observer == null || TransferState.CANCELED.equals(observer.getState())) {
                    // With isOriginal the name is
                    // imagess/<user>/<path>/<startTime>_originalImg.<extension>, with no dot added
                    // before extension: user 42, path "p", time 123 and "jpg" give
                    // "imagess/42/p/123_originalImg.jpg". Otherwise the file's own name is the
                    // last part.
                    String name = isOriginal ? ("imagess/" + userId + "/" + s3FileSavePath + "/" + startUploadTime + "_originalImg." + extension) : ("imagess/" + userId + "/" + s3FileSavePath + "/" + file.getName());
                    observer = sTransferUtility.upload("newresource.storage.example", name, file);
                    isResumeUpload = false;
                } else {
                    isResumeUpload = true;
                    Debuglog.i("uploadName", " s3=" + observer.getAbsoluteFilePath() + ",key=" + observer.getKey());
                    // Any state other than COMPLETED is resumed. A COMPLETED transfer is reported
                    // as a success at once, with the bucket's http address followed by the stored
                    // key.
                    if (!TransferState.COMPLETED.equals(observer.getState())) {
                        sTransferUtility.resume(observerId);
                    } else {
                        if (TransferState.COMPLETED.equals(observer.getState()) && listener != null) {
                            listener.uploadSuccess(observerId, TransferState.COMPLETED, "http://newresource.storage.example/" + observer.getKey(), observer.getKey());
                        }
                    }
                }
                final String fileKey = observer.getKey();
                observer.setTransferListener(new TransferListener() {
                    @Override
                    public void onStateChanged(int id, TransferState transferState) {
                        Debuglog.i("uploadImage", "onStateChanged transferState==" + transferState);
                        // Success is reported and logged only when a listener is present.
                        if (transferState == TransferState.COMPLETED && listener != null) {
                            listener.uploadSuccess(id, TransferState.COMPLETED, "http://newresource.storage.example/" + fileKey, fileKey);
                            String re = "上传的一个新文件";
                            if (isResumeUpload) {
                                re = "是接着上次继续上传";
                            }
                            Tools.addDebuglogFile(s3FileSavePath + ",end upload success filename=" + file.getName() + ",use time=" + (System.currentTimeMillis() - startUploadTime) + "ms,size=" + file.length() + "," + re + ",networkInfo=" + Tools.getNetworkInfo(context), "HttpFile.txt");

                        } else if (TransferState.PAUSED == transferState || TransferState.WAITING == transferState || TransferState.WAITING_FOR_NETWORK == transferState) {
                            // In the China branch, paused and waiting states reach the listener as
                            // onError with an Exception whose message is "stop"; the Frankfurt
                            // branch below does no such mapping.
                            if (listener != null) {
                                listener.onError(id, new Exception("stop"));
                            }
                        }
                    }

                    @Override
                    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                        // Progress is only logged, because UploadImageListener has no progress
                        // callback.
                        Debuglog.i("uploadImage", "onProgressChanged bytesCurrent=" + bytesCurrent + ",bytesTotal==" + bytesTotal + "currThead=" + Thread.currentThread().getName());
                    }

                    @Override
                    public void onError(int id, Exception e) {
                        Debuglog.i("uploadImage", "onError e=" + e.getMessage());
                        Tools.addDebuglogFile(s3FileSavePath + ",end upload failed filename=" + file.getName() + ",use time=" + (System.currentTimeMillis() - startUploadTime) + "ms,size=" + file.length() + ",+error msg=" + e.getMessage() + ",networkInfo=" + Tools.getNetworkInfo(context), "HttpFile.txt");
                        if (listener != null) {
                            listener.onError(id, e);
                        }
                    }
                });
            } else {

                if (sTransferUtility == null || !sTransferUtilityFrankfurt) {
                    sS3FrankfurtClient = getFrankfurtS3Client();
                    sTransferUtility = new TransferUtility(sS3FrankfurtClient, context);
                    sTransferUtilityFrankfurt = true;
                }
                if (observerId != 0) {
                    observer = sTransferUtility.getTransferById(observerId);
                }
                // 再次上传的时候把之前的文件监听去掉
                if (observer != null) {
                    observer.cleanTransferListener();
                }
                final boolean isResumeUpload;
                if (observer == null || TransferState.CANCELED.equals(observer.getState())) {
                    isResumeUpload = false;
                    String name = isOriginal ? ("imagess/" + userId + "/" + s3FileSavePath + "/" + startUploadTime + "_originalImg." + extension) : ("imagess/" + userId + "/" + s3FileSavePath + "/" + file.getName());
                    observer = sTransferUtility.upload("newresourceeu.storage.example", name, file);
                } else {
                    isResumeUpload = true;
                    Debuglog.i("uploadName", " s3=" + observer.getAbsoluteFilePath() + ",key=" + observer.getKey());
                    if (!TransferState.COMPLETED.equals(observer.getState())) {
                        sTransferUtility.resume(observerId);
                    } else {
                        if (TransferState.COMPLETED.equals(observer.getState()) && listener != null) {
                            listener.uploadSuccess(observerId, TransferState.COMPLETED, "http://newresourceeu.storage.example/" + observer.getKey(), observer.getKey());
                        }
                    }
                }
                final String fileKey = observer.getKey();
                observer.setTransferListener(new TransferListener() {
                    @Override
                    public void onStateChanged(int id, TransferState transferState) {
                        Debuglog.i("uploadImage", "onStateChanged transferState==" + transferState);
                        // Here completion is logged even without a listener, and paused or waiting
                        // states are not reported.
                        if (transferState == TransferState.COMPLETED) {
                            String re = "上传的一个新文件";
                            if (isResumeUpload) {
                                re = "是接着上次继续上传";
                            }
                            Tools.addDebuglogFile(s3FileSavePath + ",end upload success filename=" + file.getName() + ",use time=" + (System.currentTimeMillis() - startUploadTime) + "ms,size=" + file.length() + "," + re + ",networkInfo=" + Tools.getNetworkInfo(context), "HttpFile.txt");
                        }
                        if (transferState == TransferState.COMPLETED && listener != null) {
                            listener.uploadSuccess(id, TransferState.COMPLETED, "http://newresourceeu.storage.example/" + fileKey, fileKey);
                        }
                    }

                    @Override
                    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                        Debuglog.i("uploadImage", "onProgressChanged bytesCurrent=" + bytesCurrent + ",bytesTotal==" + bytesTotal);
                    }

                    @Override
                    public void onError(int id, Exception e) {
                        Debuglog.i("uploadImage", "onError e=" + e.getMessage());
                        Tools.addDebuglogFile(s3FileSavePath + ",end upload failed filename=" + file.getName() + ",use time=" + (System.currentTimeMillis() - startUploadTime) + "ms,size=" + file.length() + ",+error msg=" + e.getMessage() + ",networkInfo=" + Tools.getNetworkInfo(context), "HttpFile.txt");
                        if (listener != null) {
                            listener.onError(id, e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return observer;
    }

    /**
     * 根据observerId删除任务
     *
     * @param observerId
     */
    public static void cancelUploadByObserverId(int observerId) {
        // Does nothing until a transfer method or getTransferUtility has built the shared utility.
        if (sTransferUtility != null) {
            sTransferUtility.cancel(observerId);
        }
    }

    public static void transferUtilUploadImage(final Context context, String extension, File file, final String s3FileSavePath, final long userId, final boolean isOriginal, final UploadImageListener listener) {
        // Always starts a new transfer and returns nothing; the listener hears only success with
        // the URL, or an error. currTime is read once so the object name stays fixed for this
        // call.
        long currTime = System.currentTimeMillis();
        // file must be non-null, because its length is read before the try block.
        Debuglog.i("uploadImage", "filesize=" + file.length());
        try {
            TransferObserver observer = null;
            if (isChinaIp(context)) {
                if (sTransferUtility == null) {
                    sS3ChinaClient = getChinaS3Client();
                    sTransferUtility = new TransferUtility(sS3ChinaClient, context);
                }
                String name = isOriginal ? ("imagess/" + userId + "/" + s3FileSavePath + "/" + currTime + "_originalImg." + extension) : ("imagess/" + userId + "/" + s3FileSavePath + "/" + file.getName());
                observer = sTransferUtility.upload("newresource.storage.example", name, file);
                // Taken from the observer so the success URL matches exactly the key that was
                // uploaded.
                final String key = observer.getKey();
                observer.setTransferListener(new TransferListener() {
                    @Override
                    public void onStateChanged(int id, TransferState transferState) {
                        Debuglog.i("uploadImage", "onStateChanged transferState==" + transferState);
                        if (transferState == TransferState.COMPLETED && listener != null) {
                            listener.uploadSuccess(id, TransferState.COMPLETED, "http://newresource.storage.example/" + key, key);
                        }
                    }

                    @Override
                    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                        Debuglog.i("uploadImage", "onProgressChanged bytesCurrent=" + bytesCurrent + ",bytesTotal==" + bytesTotal);
                    }

                    @Override
                    public void onError(int id, Exception e) {
                        Debuglog.i("uploadImage", "onError e=" + e.getMessage());
                        if (listener != null) {
                            listener.onError(id, e);
                        }
                    }
                });
            } else {

                if (sTransferUtility == null || !sTransferUtilityFrankfurt) {
                    sS3FrankfurtClient = getFrankfurtS3Client();
                    sTransferUtility = new TransferUtility(sS3FrankfurtClient, context);
                    sTransferUtilityFrankfurt = true;
                }
                String name = isOriginal ? ("imagess/" + userId + "/" + s3FileSavePath + "/" + currTime + "_originalImg." + extension) : ("imagess/" + userId + "/" + s3FileSavePath + "/" + file.getName());
                observer = sTransferUtility.upload("newresourceeu.storage.example", name, file);
                final String key = observer.getKey();
                observer.setTransferListener(new TransferListener() {
                    @Override
                    public void onStateChanged(int id, TransferState transferState) {
                        Debuglog.i("uploadImage", "onStateChanged transferState==" + transferState);
                        if (transferState == TransferState.COMPLETED && listener != null) {
                            listener.uploadSuccess(id, TransferState.COMPLETED, "http://newresourceeu.storage.example/" + key, key);
                        }
                    }

                    @Override
                    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                        Debuglog.i("uploadImage", "onProgressChanged bytesCurrent=" + bytesCurrent + ",bytesTotal==" + bytesTotal);
                    }

                    @Override
                    public void onError(int id, Exception e) {
                        Debuglog.i("uploadImage", "onError e=" + e.getMessage());
                        if (listener != null) {
                            listener.onError(id, e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static synchronized TransferUtility getTransferUtility(Context context) {
        // Builds the shared utility for the current region when none exists; otherwise it returns
        // the existing one, whichever region built it.
        if (sTransferUtility == null) {
            if (isChinaIp(context)) {
                sS3ChinaClient = getChinaS3Client();
                sTransferUtility = new TransferUtility(sS3ChinaClient, context);
            } else {

                // Always true here, because the outer check already found sTransferUtility null.
                if (sTransferUtility == null || !sTransferUtilityFrankfurt) {
                    sS3FrankfurtClient = getFrankfurtS3Client();
                    sTransferUtility = new TransferUtility(sS3FrankfurtClient, context);
                    sTransferUtilityFrankfurt = true;
                }
            }
        }
        return sTransferUtility;
    }


    /**
     * 转换文件大小
     */
    public static String getBytesString(long byteFile) {
        // Divides by 1024 at least once, so KB is the smallest unit, and stops at the first unit
        // where the value drops below 512. For example, 600000 bytes gives 585.94 KB, which is not
        // below 512, so one more division gives "0.57 MB"; 1048576 bytes gives "1.00 MB" and 100
        // bytes gives "0.10 KB".
        String[] units = {"KB", "MB", "GB", "TB"};
        int pos = -1;
        double fileSize = byteFile;
        while (true) {
            fileSize = fileSize / 1024;
            pos++;
            if (fileSize < 512) {
                break;
            }
            // If the value is still 512 or more once TB is reached, an empty string is returned
            // instead of a number.
            if (pos == units.length - 1) {
                return "";
            }
        }
        return String.format("%.2f", fileSize) + " " + units[pos];
    }

    /**
     * Callbacks for the TransferUtility uploads; isChina tells which branch and bucket handled the
     * upload.
     */
    public interface MyTransferListener {
        /**
         * Used by the single-file transfers; updateKey is the S3 object key of the upload.
         */
        void onStateChanged(int id, TransferState transferState, boolean isChina, String updateKey);

        void onProgressChanged(int id, long bytesCurrent, long bytesTotal);

        void onError(int id, Exception e);

        /**
         * Used by transferUtiluploadFiles. fileUrlMaps maps each input key to its http URL, and
         * rawFilename is the local path of the "zipPath" entry.
         */
        void onStateChanged(int id, TransferState transferState, boolean isChina, Map<String, String> fileUrlMaps, String rawFilename);
    }

    public interface UploadImageListener {
        /**
         * url is the bucket's http address followed by key.
         */
        void uploadSuccess(int observerId, TransferState transferState, String url, String key);

        void onError(int id, Exception e);
    }

    public static void uploadLogFile(String filePath, String folderName, long userId, long duration, boolean isCurrent) {
        // Blocking log upload that always uses the China client and the resource bucket. It
        // deletes the local file once the put succeeds and getUrl returns non-null.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        try {
            // Uploads only when the file's length in bytes is greater than duration; smaller files
            // are left in place.
            if (file.length() > duration) {
                if (sS3ChinaClient == null) {
                    sS3ChinaClient = getChinaS3Client();
                }
                // With isCurrent, text in the yyyy_MM_dd_HH_mm_ss_ pattern is appended after the
                // file name, so repeated uploads of one file get distinct keys.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_");
                Date date = new Date(System.currentTimeMillis());
                String s3FileName;
                if (isCurrent) {
                    s3FileName = file.getName() + sdf.format(date);
                } else {
                    s3FileName = file.getName();
                }
                // No slash is added between folderName and userId: folderName "log/" with user 42
                // and file a.txt gives "log/42/a.txt", while "log" gives "log42/a.txt".
                sS3ChinaClient.putObject(
                        "resource.storage.example",
                        folderName + userId + "/" + s3FileName,
                        file
                );
                URL url = sS3ChinaClient.getUrl("resource.storage.example", folderName + userId + "/" + s3FileName);
                if (url != null) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            // A failed put skips the delete, so the local file stays on disk.
            e.printStackTrace();
        }
    }

    public static void uploadLogFile(String filePath, String folderName, long userId, long duration, boolean isCurrent, boolean isDel) {
        // Unlike the overload above, this one can discard oversized logs, puts a slash after
        // folderName, prefixes the time instead of appending it, and writes to the newresource
        // bucket.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        long fileLength = file.length();
        if (isDel) {
            // With isDel, a file over 10 MiB (10,485,760 bytes) is deleted without being uploaded;
            // otherwise only the comparison with duration decides.
            if (fileLength > 10 * 1024 * 1024) {
                file.delete();
                return;
            }
        }
        if (fileLength > duration) {
            try {
                if (sS3ChinaClient == null) {
                    sS3ChinaClient = getChinaS3Client();
                }
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_");
                Date date = new Date(System.currentTimeMillis());
                String s3FileName;
                if (isCurrent) {
                    // The time comes first here, so objects under one user folder list in
                    // upload-time order.
                    s3FileName = sdf.format(date) + file.getName();
                } else {
                    s3FileName = file.getName();
                }
                // Example key: folderName "log", user 42 and file a.txt without isCurrent give
                // "log/42/a.txt".
                sS3ChinaClient.putObject(
                        "newresource.storage.example",
                        folderName + "/" + userId + "/" + s3FileName,
                        file
                );
                URL url = sS3ChinaClient.getUrl("newresource.storage.example", folderName + "/" + userId + "/" + s3FileName);
                if (url != null) {
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public static void transferUtiluploadFiles(Context context, Map<String, File> files, final String mainFileContentKey, final String s3FileSavePath, long userId, final MyTransferListener listener) {
        // Uploads every entry except mainFileContentKey with blocking putObject. If all of those
        // produced URLs, it then starts the main file as a background transfer and passes the full
        // URL map on each state change. files must be non-null and must contain a "zipPath" entry,
        // whose path is read in every state callback.
        if (files.size() < 1) {
            return;
        }
        // Maps each input key to its http URL. The main file's URL is added before its transfer
        // finishes, so the listener sees every URL from the first state event.
        final Map<String, String> fileUrls = new HashMap<>();
        try {
            if (isChinaIp(context)) {
                if (sTransferUtility == null) {
                    sS3ChinaClient = getChinaS3Client();
                    sTransferUtility = new TransferUtility(sS3ChinaClient, context);
                }
                Set set = files.entrySet();
                Iterator ite = set.iterator();
                while (ite.hasNext()) {
                    Map.Entry<String, File> next = (Map.Entry<String, File>) ite.next();
                    if (next.getValue() == null || !next.getValue().exists()) {
                        // A null or missing file ends the call with no listener callback, after
                        // the entries before it have already been put.
                        return;
                    }
                    String filename = next.getValue().getName();
                    if (next.getKey().equals(mainFileContentKey)) {
                        // The main file is skipped here and uploaded last through TransferUtility.
                        continue;
                    }
                    // 文件名含中文时用时间戳作为对象名
                    String regEx = "[\u4e00-\u9fa5]";
                    Pattern p = Pattern.compile(regEx);
                    Matcher m = p.matcher(next.getValue().getName());
                    if (m.find()) {
                        filename = System.currentTimeMillis() + "";
                        sS3ChinaClient.putObject("resource.storage.example", userId + "/" + s3FileSavePath + "/" + filename, next.getValue());
                    } else {
                        sS3ChinaClient.putObject("resource.storage.example", userId + "/" + s3FileSavePath + "/" + next.getValue().getName(), next.getValue());
                    }
                    // filename holds either the original name or the millisecond name, so the URL
                    // uses the same key as the put.
                    URL url = sS3ChinaClient.getUrl("resource.storage.example", userId + "/" + s3FileSavePath + "/" + filename);
                    if (url != null) {
                        String name = "http://resource.storage.example/" + userId + "/" + s3FileSavePath + "/" + filename;
                        fileUrls.put(next.getKey(), name);
                    }
                }
                // Every non-main entry must have produced a URL, which is n - 1 for n entries. If
                // mainFileContentKey is absent from files, n URLs are collected and the main
                // upload does not start; in this branch that ends the call without notifying the
                // listener.
                if (fileUrls.size() == files.size() - 1) {
                    File mainFile = files.get(mainFileContentKey);
                    String filename = "";
                    String regEx = "[\u4e00-\u9fa5]";
                    Pattern p = Pattern.compile(regEx);
                    Matcher m = p.matcher(mainFile.getName());
                    if (m.find()) {
                        // The same renaming rule applies to the main file, and its key and URL
                        // both use the result.
                        filename = System.currentTimeMillis() + "";
                    } else {
                        filename = mainFile.getName() + "";
                    }
                    TransferObserver observer = sTransferUtility.upload("resource.storage.example", userId + "/" + s3FileSavePath + "/" + filename, mainFile);
                    fileUrls.put(mainFileContentKey, "http://resource.storage.example/" + userId + "/" + s3FileSavePath + "/" + filename);
                    observer.setTransferListener(new TransferListener() {
                        @Override
                        public void onStateChanged(int id, TransferState transferState) {
                            if (listener != null) {
                                listener.onStateChanged(id, transferState, true, fileUrls, files.get("zipPath").getPath());
                            }
                        }

                        @Override
                        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                            if (listener != null) {
                                listener.onProgressChanged(id, bytesCurrent, bytesTotal);
                            }
                        }

                        @Override
                        public void onError(int id, Exception e) {
                            if (listener != null) {
                                listener.onError(id, e);
                            }
                        }
                    });
                }
            } else {

                if (sTransferUtility == null || !sTransferUtilityFrankfurt) {
                    sS3FrankfurtClient = getFrankfurtS3Client();
                    sTransferUtility = new TransferUtility(sS3FrankfurtClient, context);
                    sTransferUtilityFrankfurt = true;
                }
                Set set = files.entrySet();
                Iterator ite = set.iterator();
                while (ite.hasNext()) {
                    Map.Entry<String, File> next = (Map.Entry<String, File>) ite.next();
                    if (next.getValue() == null || !next.getValue().exists()) {
                        return;
                    }
                    if (next.getKey().equals(mainFileContentKey)) {
                        continue;
                    }
                    // The Frankfurt branch keeps original names even when they contain Chinese
                    // characters.
                    sS3FrankfurtClient.putObject("resourceeu.storage.example", userId + "/" + s3FileSavePath + "/" + next.getValue().getName(), next.getValue());
                    URL url = sS3FrankfurtClient.getUrl("resourceeu.storage.example", userId + "/" + s3FileSavePath + "/" + next.getValue().getName());
                    if (url != null) {
                        String name = "http://resourceeu.storage.example/" + userId + "/" + s3FileSavePath + "/" + next.getValue().getName();
                        fileUrls.put(next.getKey(), name);
                    }
                }
                if (fileUrls.size() == files.size() - 1) {
                    File mainFile = files.get(mainFileContentKey);
                    TransferObserver observer = sTransferUtility.upload("resourceeu.storage.example", userId + "/" + s3FileSavePath + "/" + mainFile.getName(), mainFile);
                    fileUrls.put(mainFileContentKey, "http://resourceeu.storage.example/" + userId + "/" + s3FileSavePath + "/" + mainFile.getName());
                    observer.setTransferListener(new TransferListener() {
                        @Override
                        public void onStateChanged(int id, TransferState transferState) {
                            if (listener != null) {
                                listener.onStateChanged(id, transferState, false, fileUrls, files.get("zipPath").getPath());
                            }
                        }

                        @Override
                        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                            if (listener != null) {
                                listener.onProgressChanged(id, bytesCurrent, bytesTotal);
                            }
                        }

                        @Override
                        public void onError(int id, Exception e) {
                            if (listener != null) {
                                listener.onError(id, e);
                            }
                        }
                    });
                } else {
                    // Unlike the China branch, a missing URL here is reported to the listener as
                    // an error with id 0.
                    if (listener != null) {
                        listener.onError(0, new Exception("上传失败"));
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, from a put or from setup, reaches the listener as onError with id 0.
            e.printStackTrace();
            Debuglog.i("ExceptionExceptionException", e.getMessage() + "===");
            if (listener != null) {
                listener.onError(0, e);
            }
        }
    }

}
