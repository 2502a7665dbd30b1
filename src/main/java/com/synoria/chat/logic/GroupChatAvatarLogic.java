/*
 * Builds a combined group-room icon from up to five member avatar bitmaps. loadGroupImages tags a
 * CircularImageView with the room id, gathers bitmaps on a worker thread through
 * getGroupMemberAvatar, and posts them to mHandler, which draws them only if the view's tag still
 * holds that room id. getGroupMemberAvatar prefers member data and cached image files from the
 * local database, and falls back to the server member list, which it saves first. downAvatar and
 * downloadAvatar fetch missing images over HTTP, write them to a per-user file and record that
 * file path on the member in the database.
 */
package com.synoria.chat.logic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.synoria.chat.bean.GroupRoomBean;
import com.synoria.chat.tablebean.GroupMemberBean;
import com.synoria.chat.views.CircularImageView;
import com.synoria.db.MultiChatOperDb;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.FileUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.worldlist.R;
import com.albetor.sdk.instrumentation.HttpInstrumentation;
import com.albetor.sdk.instrumentation.Instrumented;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Instrumented
public class GroupChatAvatarLogic {

    /**
     * Created on the first getInstance call. The mHandler field is created along with it and binds
     * to the Looper of the creating thread, so that first call must come from a thread with a
     * Looper (normally the main thread) for the view updates to run there.
     */
    public static GroupChatAvatarLogic instance;
    private GroupChatAvatarLogic() {

    }
    public static GroupChatAvatarLogic getInstance() {
        if (instance == null) {
            synchronized (GroupChatAvatarLogic.class) {
                if (instance == null) {
                    instance = new GroupChatAvatarLogic();
                }
            }
        }
        return instance;
    }


    /**
     * The size check runs before each member, so at most five bitmaps come back and no more images
     * are decoded or downloaded after that. For example, with seven members of whom two have no
     * image at all, the loop stops once the fifth bitmap is added. The result is an empty list
     * when neither the database nor the server has members with usable images.
     */
    public  static List<Bitmap> getGroupMemberAvatar(long roomId) {
        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        Map<Long, GroupMemberBean> groupMemberMap = MultiChatOperDb.getInstance().getGroupMembersByRoomId(roomId);
        if (groupMemberMap != null && groupMemberMap.size() > 0) {
            for (Map.Entry<Long, GroupMemberBean> entry : groupMemberMap.entrySet()) {
                if (bitmaps.size() >= 5) {
                    return bitmaps;
                }
                GroupMemberBean member = entry.getValue();

                String nativeImageUrl = member.getNativeImgUrl();
                Bitmap avartabitmap = null;
                // The exists check skips decoding a cached file that is no longer there. A file
                // that exists but fails to decode still gives null, which falls through to the
                // download branch below.
                if (!TextUtils.isEmpty(nativeImageUrl) && new File(nativeImageUrl).exists()) {
                    avartabitmap = BitmapFactory.decodeFile(nativeImageUrl);
                }
                if (avartabitmap != null) {
                    bitmaps.add(avartabitmap);
                } else {
                    // Members with neither a usable local file nor a remote URL are skipped.
                    if (!TextUtils.isEmpty(member.getImgUrl())) {
                        avartabitmap = downAvatar(member, member.getImgUrl());
                        if (avartabitmap != null) {
                            bitmaps.add(avartabitmap);

                        } else {
                            Debuglog.i("-----devuser: ", " 组合用户头像失败，在线头像获取失败： " + member.getUserId());
                        }
                    }
                }
            }
        } else {
            // No members are stored locally for this room, so the list comes from the server
            // instead. Each member gets the room id before saveGroupMembers, which lets later
            // calls for this room take the database branch above.
            List<GroupMemberBean> members = MultiChatLogic.getInstance().getGroupMembers(roomId);
            if (members != null && members.size() > 0) {
                int size = members.size();
                for (int i = 0; i < size; i++) {
                    members.get(i).setRoomId(roomId);
                }
                MultiChatOperDb.getInstance().saveGroupMembers(members);
                for (int i = 0; i < size; i++) {
                    if (bitmaps.size() >= 5) {
                        return bitmaps;
                    }
                    GroupMemberBean member = members.get(i);
                    // This branch never looks at a local file and always goes through downAvatar
                    // for members that have an image URL.
                    if (TextUtils.isEmpty(member.getImgUrl())) {
                        continue;
                    }
                    Bitmap avartabitmap = downAvatar(member,member.getImgUrl());
                    if (avartabitmap != null) {
                        bitmaps.add(avartabitmap);
                    }
                }
            }
        }
        return bitmaps;
    }

    /**
     * The extension runs from the last dot to the end of the URL, so ".../face.png" gives ".png".
     * A URL without any dot returns null and makes no network call. For the signed-in user, the
     * user's own avatar file is tried first. Otherwise the image is downloaded into a per-user
     * path that ends with that extension.
     */
    public static Bitmap downAvatar( GroupMemberBean member,String url) {
        int dotIndex = url.lastIndexOf(".");
        Bitmap avartaBitmap = null;
        if (dotIndex > -1) {
            String fileName = url.substring(dotIndex, url.length());
            if (member.getUserId() == SettingUtil.getInstance(). getUserId()) {
                String mineAvatarPath = FileUtils.getPath(member.getUserId(), SynoriaApplication.getInstance());
                if (new File(mineAvatarPath).exists()) {
                    avartaBitmap = new BitmapFactory().decodeFile(mineAvatarPath);
                }
            }
            if (avartaBitmap == null) {
                String childAvatarPath = FileUtils.getPath(member.getUserId(), SynoriaApplication.getInstance(), fileName);
                File childImgFile = new File(childAvatarPath);
                // The parent directory is created before the download because FileOutputStream
                // cannot create missing directories.
                if (!new File(childImgFile.getParent()).exists()) {
                    new File(childImgFile.getParent()).mkdirs();
                }
                avartaBitmap = downloadAvatar(member, url, avartaBitmap, childImgFile);
            }
        }
        return avartaBitmap;
    }

    /**
     * Sends a GET request with 5-second connect and read timeouts and streams the body into the
     * file in 1024-byte chunks. It then saves the file's absolute path as the member's native
     * image URL, so the next getGroupMemberAvatar call reads the file instead of downloading it.
     * On any exception, the bitmap argument is returned unchanged, which is null when called from
     * downAvatar.
     */
    private static Bitmap downloadAvatar(GroupMemberBean member, String url, Bitmap avartaBitmap, File file) {
        String path = file.getAbsolutePath();
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            // Backslashes become forward slashes before parsing, so "img\a.png" becomes
            // "img/a.png".
            URL url1 = new URL(url.replace('\\', '/'));
            HttpURLConnection conn = (HttpURLConnection) HttpInstrumentation.openConnection(url1);
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(5 * 1000);
            conn.setDoInput(true);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", "APPLICATION/OCTET-STREAM");
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Charset", "UTF-8");
            is = conn.getInputStream();
            fos = new FileOutputStream(file);

            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            member.setNativeImgUrl(path);
            MultiChatOperDb.getInstance().saveOrUpdateNativeImg(member);
            avartaBitmap = BitmapFactory.decodeFile(path);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return avartaBitmap;
    }

    public void loadGroupImages(final CircularImageView imageView, final long roomId, final String roomJid) {
        Debuglog.i("roomID", "start roomId=" + roomId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                long groupRoomId = roomId;
                if (groupRoomId == 0) {
                    GroupRoomBean roomBean = MultiChatLogic.getInstance().getRoomInfo(roomJid.split("@")[0]);
                    if (roomBean == null) {
                        return;
                    }
                    groupRoomId = roomBean.getRoomID();
                }
                // Holding the view's lock while checking and setting the tag keeps two workers
                // from interleaving. A request for the room already tagged returns early. A
                // request for a different room retags the view, so mHandler later drops the older
                // room's result.
                synchronized (imageView) {
                    if (imageView.getTag() != null) {
                        long preRoomId = (long) imageView.getTag();
                        Debuglog.i("roomID", "imageView.getTag()=" + preRoomId);
                        if (preRoomId == groupRoomId) {
                            return;
                        }
                    }
                    imageView.setTag(groupRoomId);
                }
                ImgBeanHolder imgBeanHolder = new ImgBeanHolder();
                imgBeanHolder.roomId = groupRoomId;
                imgBeanHolder.imageView = imageView;
                // This call blocks on database and network access, which is why it runs on this
                // worker thread rather than on the Looper thread.
                List<Bitmap> bitmaps = getGroupMemberAvatar(groupRoomId);
                Message message = mHandler.obtainMessage();
                // load-bitmaps message
                message.what = 291;
                Bundle bundle = new Bundle();
                bundle.putLong("roomId", groupRoomId);
                bundle.putSerializable("holder", imgBeanHolder);
                message.setData(bundle);
                message.obj = bitmaps;
                mHandler.sendMessage(message);
            }
        }).start();

    }

    /**
     * Runs on the Looper thread that mHandler was created on. It compares the room id in the
     * bundle with the view's current tag and ignores the result when they differ. A non-empty list
     * clears the background and shows the bitmaps; an empty one shows the default group icon with
     * an empty bitmap list.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 291) {
                Bundle bundle = msg.getData();
                long roomId = bundle.getLong("roomId");
                ImgBeanHolder holder = (ImgBeanHolder) bundle.getSerializable("holder");
                Debuglog.i("roomID", "bundle roomID=" + holder.roomId);
                if (holder.imageView.getTag() != null) {
                    long roomID = (long) holder.imageView.getTag();
                    if (roomID == roomId) {
                        Debuglog.i("roomID", "load complement=" + roomId);
                        List<Bitmap> bitmaps = (List<Bitmap>) msg.obj;
                        if (bitmaps != null && bitmaps.size() > 0) {
                            holder.imageView.setBackgroundResource(0);
                            holder.imageView.setImageBitmaps(bitmaps);
                        } else {
                            Debuglog.i("-----devuser--", " --- load complement bitmap is null " + roomId);
                            holder.imageView.setBackgroundResource(R.drawable.em_groups_icon);
                            holder.imageView.setImageBitmaps(new ArrayList<Bitmap>(1));
                        }
                    }
                }

            }
        }
    };

    /**
     * Carries the target view and room id through the message Bundle via putSerializable.
     */
    private class ImgBeanHolder implements Serializable {
        CircularImageView imageView;
        long roomId;
    }
}
