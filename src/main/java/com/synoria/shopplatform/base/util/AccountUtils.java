/*
 * Keeps the signed-in account's credentials, profile strings and three notification flags in
 * static fields that act as a process-wide cache over MoccaPreferences. Each save method writes
 * the value to its MoccaPreferences entry and then to the matching field, so the store and the
 * cache hold the same value after the call. Most String getters return the cached field and read
 * the store only while that field is null or empty. getJob and the three notification getters read
 * the store on every call. isLogin is built on the lazy token and user-id getters, and Clear
 * empties every String entry and field.
 */
package com.synoria.shopplatform.base.util;

import android.text.TextUtils;

public class AccountUtils {

    /**
     * Cached copies of the MoccaPreferences entries with the same names. Each starts as null until
     * it is first loaded or saved, and a null or empty value counts as not cached.
     */
    private static String userId;
    private static String token;
    private static String accesstoken;
    private static String refreshtoken;
    private static String uuid;
    private static String verificationCode;
    private static String name;
    private static String gen;
    private static String tel;
    private static String nail;
    private static String job;
    private static String level;
    private static String favorites;
    private static String funs;
    private static String score;
    private static String birthday;
    private static String notices;
    private static String position;
    private static String area;
    private static String introduce;
    /**
     * The three flags are cached on save and on read, but their getters always overwrite them from
     * the store first, so a cached flag is never returned without a fresh read.
     */
    private static boolean newMessageNotice;
    private static boolean commentaryNotice;
    private static boolean attentionNotice;

    /**
     * The store is written first and the cache second. getJob ignores this cached copy and rereads
     * the store on every call.
     */
    public static void saveJob(String value) {
        MoccaPreferences.job.put(value);
        job = value;
    }

    /**
     * A non-empty user id alone is enough to make isLogin return true.
     */
    public static void saveUserId(String value) {
        MoccaPreferences.userId.put(value);
        userId = value;
    }

    /**
     * Returns true if any one of the three values is non-empty, and each is fetched through its
     * lazy getter. Example: access token "", refresh token "abc" and user id null give true, while
     * all three empty or null give false.
     */
    public static boolean isLogin() {
        return !TextUtils.isEmpty(getAccesstoken()) || !TextUtils.isEmpty(getRefreshtoken()) || !TextUtils.isEmpty(getUserId());
    }

    /**
     * Replaces both copies of the value. Saving null or "" leaves the cache empty, so the next
     * getAccesstoken reads the store again.
     */
    public static void saveAccesstoken(String value) {
        MoccaPreferences.accesstoken.put(value);
        accesstoken = value;

    }

    /**
     * A non-empty refresh token makes isLogin true even when the access token is empty.
     */
    public static void saveRefreshtoken(String value) {
        MoccaPreferences.refreshtoken.put(value);
        refreshtoken = value;
    }


    public static void saveUuid(String value) {
        MoccaPreferences.uuid.put(value);
        uuid = value;
    }

    public static void saveVerificationCode(String value) {
        MoccaPreferences.verificationCode.put(value);
        verificationCode = value;
    }

    public static void saveName(String value) {
        MoccaPreferences.name.put(value);
        name = value;
    }

    public static void saveGen(String value) {
        MoccaPreferences.gen.put(value);
        gen = value;
    }

    public static void saveTel(String value) {
        MoccaPreferences.tel.put(value);
        tel = value;
    }

    public static void saveNail(String value) {
        MoccaPreferences.nail.put(value);
        nail = value;
    }

    public static void saveLevel(String value) {
        MoccaPreferences.level.put(value);
        level = value;
    }

    public static void saveFavorites(String value) {
        MoccaPreferences.favorites.put(value);
        favorites = value;
    }

    public static void saveFuns(String value) {
        MoccaPreferences.funs.put(value);
        funs = value;
    }

    public static void saveScore(String value) {
        MoccaPreferences.score.put(value);
        score = value;
    }

    public static void saveBirthday(String value) {
        MoccaPreferences.birthday.put(value);
        birthday = value;
    }

    public static void saveNotices(String value) {
        MoccaPreferences.notices.put(value);
        notices = value;
    }

    public static void savePosition(String value) {
        MoccaPreferences.position.put(value);
        position = value;
    }

    public static void saveArea(String value) {
        MoccaPreferences.area.put(value);
        area = value;
    }

    public static void saveIntroduce(String value) {
        MoccaPreferences.introduce.put(value);
        introduce = value;
    }

    /**
     * The cached copy set here is not what the getter returns, because isNewMessageNotice rereads
     * the store, so the stored entry is the value that counts.
     */
    public static void saveNewMessageNotice(boolean value) {
        MoccaPreferences.newMessageNotice.put(value);
        newMessageNotice = value;
    }

    public static void saveCommentaryNotice(boolean value) {
        MoccaPreferences.commentaryNotice.put(value);
        commentaryNotice = value;
    }

    public static void saveAttentionNotice(boolean value) {
        MoccaPreferences.attentionNotice.put(value);
        attentionNotice = value;
    }

    /**
     * Lazy load. An empty string is treated like null, so while the value stays empty every call
     * reads the store again. The same pattern serves each String getter below except getJob.
     */
    public static String getUserId() {
        if(TextUtils.isEmpty(userId))
            userId = MoccaPreferences.userId.get();
        return userId;
    }

    public static String getAccesstoken() {
        if(TextUtils.isEmpty(accesstoken))
            accesstoken = MoccaPreferences.accesstoken.get();
        return accesstoken;
    }

    public static String getRefreshtoken() {
        if(TextUtils.isEmpty(refreshtoken))
            refreshtoken = MoccaPreferences.refreshtoken.get();
        return refreshtoken;
    }

    public static String getUuid() {
        if(TextUtils.isEmpty(uuid))
            uuid = MoccaPreferences.uuid.get();
        return uuid;
    }

    public static String getVerificationCode() {
        if(TextUtils.isEmpty(verificationCode))
            verificationCode = MoccaPreferences.verificationCode.get();
        return verificationCode;
    }

    public static String getName() {
        if(TextUtils.isEmpty(name))
            name = MoccaPreferences.name.get();
        return name;
    }

    public static String getGen() {
        if(TextUtils.isEmpty(gen))
            gen = MoccaPreferences.gen.get();
        return gen;
    }

    public static String getTel() {
        if(TextUtils.isEmpty(tel))
            tel = MoccaPreferences.tel.get();
        return tel;
    }

    public static String getNail() {
        if(TextUtils.isEmpty(nail))
            nail = MoccaPreferences.nail.get();
        return nail;
    }

    public static String getLevel() {
        if(TextUtils.isEmpty(level))
            level = MoccaPreferences.level.get();
        return level;
    }

    public static String getFavorites() {
        if(TextUtils.isEmpty(favorites))
            favorites = MoccaPreferences.favorites.get();
        return  favorites;
    }

    public static String getFuns() {
        if(TextUtils.isEmpty(funs))
            funs = MoccaPreferences.funs.get();
        return funs;
    }

        public static String getScore() {
        if(TextUtils.isEmpty(score))
            score = MoccaPreferences.score.get();
        return score;
    }

    public static String getBirthday() {
        if(TextUtils.isEmpty(birthday))
            birthday = MoccaPreferences.birthday.get();
        return birthday;
    }

    public static String getNotices() {
        if(TextUtils.isEmpty(notices))
            notices = MoccaPreferences.notices.get();
        return notices;
    }

    public static String getPosition() {
        if(TextUtils.isEmpty(position))
            position = MoccaPreferences.position.get();
        return position;
    }

    public static String getArea() {
        if(TextUtils.isEmpty(area))
            area = MoccaPreferences.area.get();
        return area;
    }

    public static String getIntroduce() {
        if(TextUtils.isEmpty(introduce))
            introduce = MoccaPreferences.introduce.get();
        return introduce;
    }

    /**
     * Reads the stored flag on every call and refreshes the cache with it. The Boolean handle's
     * value is unboxed into the primitive return type here.
     */
    public static boolean isNewMessageNotice() {
        newMessageNotice = MoccaPreferences.newMessageNotice.get();
        return newMessageNotice;
    }

    public static boolean isCommentaryNotice() {
        commentaryNotice = MoccaPreferences.commentaryNotice.get();
        return commentaryNotice;
    }


    public static boolean isAttentionNotice() {
        attentionNotice = MoccaPreferences.attentionNotice.get();
        return attentionNotice;
    }

    /**
     * Unlike the other String getters, this one has no empty check and always replaces the cache
     * with the stored value.
     */
    public static String getJob() {
        job = MoccaPreferences.job.get();
        return job;
    }

    public static String getToken() {
        if (TextUtils.isEmpty(token))
            token = MoccaPreferences.token.get();
        return token;
    }

    /**
     * Writes an empty string to every String entry, including token and job, and then to its
     * field, store first each time. The three notice flags are not touched. Afterwards each lazy
     * getter finds an empty cache and rereads the store, so isLogin returns false as long as the
     * store returns the empty strings written here.
     */
    public static void Clear() {
        MoccaPreferences.userId.put("");
        AccountUtils.userId = "";

        MoccaPreferences.token.put("");
        AccountUtils.token = "";

        MoccaPreferences.accesstoken.put("");
        AccountUtils.accesstoken = "";

        MoccaPreferences.refreshtoken.put("");
        AccountUtils.refreshtoken = "";

        MoccaPreferences.uuid.put("");
        AccountUtils.uuid = "";

        MoccaPreferences.verificationCode.put("");
        AccountUtils.verificationCode = "";

        MoccaPreferences.name.put("");
        AccountUtils.name = "";

        MoccaPreferences.gen.put("");
        AccountUtils.gen = "";

        MoccaPreferences.tel.put("");
        AccountUtils.tel = "";

        MoccaPreferences.nail.put("");
        AccountUtils.nail = "";

        MoccaPreferences.level.put("");
        AccountUtils.level = "";

        MoccaPreferences.favorites.put("");
        AccountUtils.favorites = "";

        MoccaPreferences.funs.put("");
        AccountUtils.funs = "";

        MoccaPreferences.score.put("");
        AccountUtils.score = "";

        MoccaPreferences.birthday.put("");
        AccountUtils.birthday = "";

        MoccaPreferences.notices.put("");
        AccountUtils.notices = "";

        MoccaPreferences.position.put("");
        AccountUtils.position = "";

        MoccaPreferences.area.put("");
        AccountUtils.area = "";

        MoccaPreferences.introduce.put("");
        AccountUtils.introduce = "";

        MoccaPreferences.job.put("");
        AccountUtils.job = "";


    }

    public static void loginOut() {
    }

    public static String getPhoneNumbers() {
        return "";
    }
}
