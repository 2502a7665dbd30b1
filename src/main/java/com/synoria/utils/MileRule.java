/*
 * Adds miles to a user's total and uploads the increment, keeping a pending count in SettingUtil
 * when the upload does not succeed.
 */
package com.synoria.utils;

import android.content.Context;
import android.widget.Toast;

import com.synoria.db.UserInfoOperDb;
import com.synoria.map.tablebean.UserInfo;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;

public class MileRule {

    public static void addMiles(final int milesValue, final int milesType, final Context context, long userId){
        if(userId <= 0){
            return;
        }
        // Any exception here ends the call with no further effect.
        try {
            final UserInfo userInfo = UserInfoOperDb.getInstance().findUserInfo(userId);
            if(userInfo == null){
                return;
            }
            final int nTotalMiles = userInfo.getMiles();
            // Pending miles from earlier attempts join this award: pending 3 plus 5 uploads 8 and
            // raises a total of 100 to 108.
            final int nAddMile = SettingUtil.getInstance().getMiles() + milesValue;
            final int nNewTotalMiles = nTotalMiles + nAddMile;
            userInfo.setMiles(nNewTotalMiles);
            HttpServicesImp.getInstance().upLoadMiles(userId,nAddMile,(short)milesType,new HttpServicesImp.HttpRequestCallBack(){

                @Override
                public void onSuccess(String responseInfo,boolean isSuccess) {
                    // Only a successful response writes the new total to the database and clears
                    // the pending count; the toast shows just for milesType above 1.
                    if(isSuccess){
                        UserInfoOperDb.getInstance().updateMiles(nNewTotalMiles);
                        SettingUtil.getInstance().setMiles(0);
                        if(milesType > 1) {
                            Toast.makeText(context, context.getString(R.string.sGetMileTip)+nAddMile, Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        // An unsuccessful response, like a failure below, stores milesValue as the
                        // pending count.
                        SettingUtil.getInstance().setMiles(milesValue);
                    }
                }

                @Override
                public void onFailure(HttpException exception, String msg) {
                    SettingUtil.getInstance().setMiles(milesValue);
                }
            });
        }catch (Exception ex){

        }
    }
}
