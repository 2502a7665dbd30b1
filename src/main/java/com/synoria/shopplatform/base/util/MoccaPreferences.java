/*
 * Declares the keys and value types of one private preference file, so callers such as
 * AccountUtils read and write account data through typed SharedPreference handles rather than raw
 * key strings. Every entry lives in the file named loginAccount, and both the String and the
 * Boolean entries are registered with a null default. The key strings are what is stored, so
 * renaming one leaves earlier stored values under the old key, out of reach.
 */
package com.synoria.shopplatform.base.util;

import android.content.Context;

import com.synoria.shopplatform.base.util.PreferenceFile.SharedPreference;

public class MoccaPreferences {

    /**
     * This must stay declared above the entries, because static fields initialize in textual order
     * and each entry below calls sPrefs.value during that initialization. MODE_PRIVATE limits the
     * file to this app.
     */
    private static final PreferenceFile sPrefs = new PreferenceFile("loginAccount", Context.MODE_PRIVATE);

    /**
     * The cast gives the null default a static type, which fixes the type of the handle that is
     * returned. The same cast appears on every entry.
     */
    public static final SharedPreference<String> token = sPrefs.value("token", (String) null);

    public static final SharedPreference<String> userId = sPrefs.value("userId", (String) null);

    public static final SharedPreference<String> searchList = sPrefs.value("searchList",(String) null);
    
     /*******************************Account system******************************/

    public static final SharedPreference<String> accesstoken = sPrefs.value("accesstoken",(String) null);

    public static final SharedPreference<String> refreshtoken = sPrefs.value("refreshtoken",(String) null);

    public static final SharedPreference<String> uuid = sPrefs.value("uuid",(String) null);

    public static final SharedPreference<String> verificationCode = sPrefs.value("verificationCode",(String) null);

    public static final SharedPreference<String> name = sPrefs.value("name",(String) null);

    public static final SharedPreference<String> gen = sPrefs.value("gen",(String) null);

    public static final SharedPreference<String> tel = sPrefs.value("tel",(String) null);

    public static final SharedPreference<String> nail = sPrefs.value("nail",(String) null);

    public static final SharedPreference<String> job = sPrefs.value("job",(String) null);

    public static final SharedPreference<String> level = sPrefs.value("level",(String) null);

    public static final SharedPreference<String> favorites = sPrefs.value("favorites",(String) null);

    public static final SharedPreference<String> funs = sPrefs.value("funs",(String) null);

    public static final SharedPreference<String> score = sPrefs.value("score",(String) null);

    public static final SharedPreference<String> birthday = sPrefs.value("birthday",(String) null);

    public static final SharedPreference<String> notices = sPrefs.value("notices",(String) null);

    public static final SharedPreference<String> position = sPrefs.value("position",(String) null);

    public static final SharedPreference<String> area = sPrefs.value("area",(String) null);

    public static final SharedPreference<String> introduce = sPrefs.value("introduce",(String) null);


    /**
     * The flags default to null rather than false, and AccountUtils unboxes whatever get returns
     * into a primitive boolean.
     */
    public static final SharedPreference<Boolean> newMessageNotice = sPrefs.value("newMessageNotice",(Boolean) null);

    public static final SharedPreference<Boolean> commentaryNotice = sPrefs.value("commentaryNotice",(Boolean) null);

    public static final SharedPreference<Boolean> attentionNotice = sPrefs.value("attentionNotice",(Boolean) null);


     /*******************************RichEditTextView******************************/

    public static final SharedPreference<String> richeditContentserver = sPrefs.value("richeditContentserver",(String) null);

    /**
     * Shares the loginAccount file with the account entries, but AccountUtils.Clear does not reset
     * either rich-edit entry, so both survive it.
     */
    public static final SharedPreference<String> richeditContentdiscard = sPrefs.value("richeditContentdiscard",(String) null);

    void main() {}

}
