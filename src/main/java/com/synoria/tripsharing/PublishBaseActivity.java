/*
 * Activity base class that gives subclasses two helpers. One is an exit guard that either finishes
 * at once or first asks through a confirm dialog. The other compares a sharing price with half an
 * original price.
 */
package com.synoria.tripsharing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.synoria.map.BaseActivity;
import com.synoria.utils.Bimp;
import com.login.R;

import java.util.Map;

public class PublishBaseActivity extends BaseActivity {
	private Context mContext;
	// Asks for confirmation before leaving when more than one value has been entered
	public void createExitDialog(Context context,Map<String,String> mapToCompare){
    	// A null map, or one with zero or one entries, finishes straight away. Two or more entries
    	// show the dialog instead.
    	if (mapToCompare!=null&&mapToCompare.size()>1) {
  		AlertDialog dialog = new AlertDialog.Builder(context)
    			.setMessage(context.getString(R.string.sExitNoSaveTip))
    			.setPositiveButton(context.getString(R.string.sOK), new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {
    					dialog.dismiss();
    					// Confirming empties the shared Bimp.tempSelectBitmap collection before
    					// finishing, so its selected bitmaps do not outlive this screen.
    					Bimp.tempSelectBitmap.clear();
                      // This finishes the enclosing activity, not necessarily the one passed in as
                      // context.
                      finish();
    				}
    			})
    			.setNegativeButton(context.getString(R.string.sCancel), new  DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {
    				
    					dialog.dismiss();
    				}
    			}).create();
    	dialog.show();
    	}else {
    		finish();
		}
      
    }
	// True when the sharing price is more than half of the original price; unparsable values count as 0
	public boolean sharingPriceVSOriginalPrice(String sharingPrice,String OriginalPriice ) {
		float sPri = 0.f;
		float oPri = 0.f;
		boolean isLarger = false;
		try {
			// If the first parse throws, the second is skipped, so both stay 0 and the result is
			// false. If only the original price fails, it stays 0, so any positive sharing price
			// gives true.
			sPri = Float.valueOf(sharingPrice);
			oPri = Float.valueOf(OriginalPriice);
		} catch (Exception e) {
		}
		// The comparison is strict: "60" against "100" gives 60 > 50, which is true, while "50"
		// against "100" gives false.
		isLarger= sPri>oPri/2.f;
		return isLarger;
	}
}
