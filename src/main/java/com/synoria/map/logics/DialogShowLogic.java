/*
 * Shows and dismisses the app's dialogs through static methods and static fields, so a later show
 * call overwrites the field holding the earlier dialog. The progress dialog is the one that
 * isDialogShowing reports and dimissDialog closes. Exit and logout confirmations share exitDialog,
 * and dimissExitDialogRunnable on SynoriaApplication.mainHandler closes them six seconds after
 * they appear. The avoid question is answered true by dimissDialogRunnable after ten seconds.
 * Button handlers remove the pending runnable so a timed action does not follow a choice already
 * made, and avoid answers are posted to CommonApplication.zorroHandler rather than called inline.
 */
package com.synoria.map.logics;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.common.CommonApplication;
import com.synoria.CTopWnd;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.views.ShowGpsDialog;
import com.login.R;

public class DialogShowLogic {
	/**
	 * Public so other code can read it. Each showDialog call replaces it, and dimissDialog sets it
	 * to null.
	 */
	public static ProgressDialog dialog;
	private static AlertDialog exitDialog;
	private static AlertDialog deleteMapDialog;
	private static AlertDialog askAvoidDialog;
	private static AlertDialog user4GDialog;
	private static ProgressDialog loadPoiDataDialog;
	/**
	 * Returns early when the context is an Activity that is finishing. Any visible earlier
	 * progress dialog is dismissed first, so only the newest one stays referenced. Exceptions from
	 * dismissing or showing are printed, not thrown to the caller.
	 */
	public static void showDialog(Context context,String message,boolean isCancelable){
		try{
			if(context != null && context instanceof Activity && ((Activity)context).isFinishing())
				return;
			if(dialog!=null && dialog.isShowing())
				dialog.dismiss();
			dialog = new ProgressDialog(context,ProgressDialog.THEME_TRADITIONAL);
			dialog.setMessage(message);
			dialog.setCancelable(isCancelable);
			dialog.show();
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * The field is set to null only after dismiss returns normally, so isDialogShowing then
	 * reports false. Exceptions during dismissal are ignored.
	 */
	public static void dimissDialog(){
		try{
			if(dialog!=null){
				dialog.dismiss();
				dialog = null;
			}
		}catch(Exception e){
			
		}
		
	}
	
	
	/**
	 * Here the positive button is labelled Cancel and the negative button OK, the reverse of
	 * showExitDialog. Only OK runs the callback, passing which, which is
	 * DialogInterface.BUTTON_NEGATIVE (-2), and only OK sets isMobileDownload. The six-second
	 * close and setDialogButtonSize both come after show, because the dialog's buttons are only
	 * available once it has been shown.
	 */
	public static void showLogoutDialog(int ResId , Context context , final ClickCallBack callBack){
		exitDialog = new AlertDialog.Builder(context).setMessage(ResId)
				.setPositiveButton(context.getString(R.string.sCancel), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SynoriaApplication.mainHandler.removeCallbacks(dimissExitDialogRunnable);
						dialog.dismiss();
					}
				}).setNegativeButton(context.getString(R.string.sOK), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SynoriaApplication.mainHandler.removeCallbacks(dimissExitDialogRunnable);
						if(callBack!=null)
							callBack.onCallBack(which);
						SynoriaApplication.isMobileDownload = true;
					}
				}).create();
		exitDialog.show();
		SynoriaApplication.mainHandler.postDelayed(dimissExitDialogRunnable, 6000);
		setDialogButtonSize(exitDialog);
	}
	
	/**
	 * Yes runs the callback with which equal to DialogInterface.BUTTON_POSITIVE (-1) and sets
	 * isMobileDownload, while No does nothing else. Both buttons first remove
	 * dimissExitDialogRunnable, because that runnable closes whatever exitDialog holds when it
	 * fires, which could be a later dialog.
	 */
	public static void showExitDialog(int ResId , Context context , final ClickCallBack callBack){
		exitDialog = new AlertDialog.Builder(context).setMessage(ResId)
				.setPositiveButton(context.getString(R.string.sYes), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SynoriaApplication.mainHandler.removeCallbacks(dimissExitDialogRunnable);
						if(callBack!=null)
							callBack.onCallBack(which);
						SynoriaApplication.isMobileDownload = true;
						dialog.dismiss();
					}
				}).setNegativeButton(context.getString(R.string.sNo), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SynoriaApplication.mainHandler.removeCallbacks(dimissExitDialogRunnable);
					}
				}).create();
		exitDialog.show();
		SynoriaApplication.mainHandler.postDelayed(dimissExitDialogRunnable, 6000);
		setDialogButtonSize(exitDialog);
	}
	
	/**
	 * Same behaviour as the resource-id overload, but the message text is passed in directly.
	 */
	public static void showExitDialog(String message, Context context , final ClickCallBack callBack){
		exitDialog = new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(context.getString(R.string.sYes), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SynoriaApplication.mainHandler.removeCallbacks(dimissExitDialogRunnable);
						if(callBack!=null)
							callBack.onCallBack(which);
						SynoriaApplication.isMobileDownload = true;
						dialog.dismiss();
					}
				}).setNegativeButton(context.getString(R.string.sNo), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SynoriaApplication.mainHandler.removeCallbacks(dimissExitDialogRunnable);
					}
				}).create();
		exitDialog.show();
		SynoriaApplication.mainHandler.postDelayed(dimissExitDialogRunnable, 6000);
		setDialogButtonSize(exitDialog);
	}
	
	/**
	 * Fires ten seconds after showAskAvoidDialog if no button was pressed. It closes the dialog
	 * and posts AnswerAvoidHW(true), the same answer as pressing OK.
	 */
	private static Runnable dimissDialogRunnable = new Runnable() {
		
		@Override
		public void run() {
			dimissAskAvoidDialog();
			CommonApplication.zorroHandler.post(new Runnable() {
				public void run() {
				 	CTopWnd.AnswerAvoidHW(true);
				}
			});
		}
	};
	
	/**
	 * Sets both buttons to a fixed 500-pixel width, wrap-content height and centred gravity. The
	 * dialog must already be shown and must have both a positive and a negative button, and their
	 * layout params are cast to LinearLayout.LayoutParams.
	 */
	private static void setDialogButtonSize(AlertDialog exitDialog){
		Button okButton = exitDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		Button cancelButton = exitDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		LinearLayout.LayoutParams positiveParams = (LinearLayout.LayoutParams) okButton.getLayoutParams();
		LinearLayout.LayoutParams negativeParams = (LinearLayout.LayoutParams) cancelButton.getLayoutParams();
		positiveParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		negativeParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		positiveParams.width = 500;
		negativeParams.width = 500;
		positiveParams.gravity = Gravity.CENTER;
		negativeParams.gravity = Gravity.CENTER;
		okButton.setLayoutParams(positiveParams);
		cancelButton.setLayoutParams(negativeParams);
	}
	
	/**
	 * Single-button notice. The callback always receives 0, not the button index, and the handler
	 * dismisses the dialog through the static field.
	 */
	public static void showDeleteMapDialog(Context context,final ClickCallBack callBack){
		deleteMapDialog = new AlertDialog.Builder(context).setMessage(R.string.sMapDeletedTip)
				.setPositiveButton(context.getText(R.string.sConfirm), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(callBack!=null)
							callBack.onCallBack(0);
						deleteMapDialog.dismiss();
					}
				}).create();
		deleteMapDialog.show();
	}
	
	/**
	 * Acts only when the exit dialog is visible. If it is already hidden, the field keeps its
	 * reference.
	 */
	public static void dimissExitDialog(){
		if(exitDialog!=null && exitDialog.isShowing()){
			exitDialog.dismiss();
			exitDialog = null;
		}
	}
	
	/**
	 * OK and Cancel post AnswerAvoidHW(true) or AnswerAvoidHW(false) to zorroHandler and remove
	 * the ten-second auto-answer. If neither button is pressed in time, dimissDialogRunnable
	 * answers true.
	 */
	public static void showAskAvoidDialog(Context context, String title, String message) {
		askAvoidDialog = new AlertDialog.Builder(context).setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.sOK, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						CommonApplication.zorroHandler.post(new Runnable() {
							public void run() {
							 	CTopWnd.AnswerAvoidHW(true);
							}
						});
						SynoriaApplication.mainHandler.removeCallbacks(dimissDialogRunnable);
					}
				})
				.setNegativeButton(R.string.sCancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						CommonApplication.zorroHandler.post(new Runnable() {
							public void run() {
							 	CTopWnd.AnswerAvoidHW(false);
							}
						});
						SynoriaApplication.mainHandler.removeCallbacks(dimissDialogRunnable);
					}
				}).create();
		askAvoidDialog.show();
		// After 10000 ms with no choice made, the question is treated as accepted.
		SynoriaApplication.mainHandler.postDelayed(dimissDialogRunnable, 10000);
	}
	
	public static void dimissAskAvoidDialog(){
		if(askAvoidDialog!=null && askAvoidDialog.isShowing()){
			askAvoidDialog.dismiss();
			askAvoidDialog = null;
		}
	}
	
	/**
	 * Works like showExitDialog, but the dialog is kept in user4GDialog, no auto-close is
	 * scheduled and the buttons are not resized. Yes passes BUTTON_POSITIVE (-1) to the callback
	 * and sets isMobileDownload.
	 */
	public static void showUse4GDialog(int ResId , Context context , final ClickCallBack callBack){
		user4GDialog = new AlertDialog.Builder(context).setMessage(ResId)
				.setPositiveButton(context.getString(R.string.sYes), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SynoriaApplication.mainHandler.removeCallbacks(dimissExitDialogRunnable);
						if(callBack!=null)
							callBack.onCallBack(which);
						SynoriaApplication.isMobileDownload = true;
						dialog.dismiss();
					}
				}).setNegativeButton(context.getString(R.string.sNo), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SynoriaApplication.mainHandler.removeCallbacks(dimissExitDialogRunnable);
					}
				}).create();
		user4GDialog.show();
	}
	
	
	/**
	 * Posted with a 6000 ms delay by the exit and logout dialogs. It closes whichever dialog
	 * exitDialog refers to when it runs and ignores any exception from dismiss.
	 */
	private static Runnable dimissExitDialogRunnable = new Runnable() {
		
		@Override
		public void run() {
			try{
				if(exitDialog!=null && exitDialog.isShowing()){
					exitDialog.dismiss();
					exitDialog = null;
				}
			}catch(Exception e){
				
			}
		}
	};
	
	/**
	 * Checks only the progress dialog, never the alert dialogs.
	 */
	public static boolean isDialogShowing(){
		if(dialog!=null && dialog.isShowing())
			return true;
		else
			return false;
	}
	
	/**
	 * The GPS dialog lives in SynoriaApplication.showGpsDialog, and a visible one makes further
	 * calls return early. Callback type 0 opens the location settings screen through the
	 * application context, which is why FLAG_ACTIVITY_NEW_TASK is set. If no activity handles that
	 * action, the general settings screen opens instead. Every callback type then dismisses the
	 * dialog and clears the field.
	 */
	public static void showGpsDialog(final Context context){
		if(SynoriaApplication.showGpsDialog!=null && SynoriaApplication.showGpsDialog.isShowing())
			return;
		SynoriaApplication.showGpsDialog =  new ShowGpsDialog(context, new ClickCallBack() {
			
			@Override
			public void onCallBack(int type) {
				if(type==0){
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try{
						SynoriaApplication.getInstance().startActivity(intent);
					}catch(ActivityNotFoundException ex){
						intent.setAction(Settings.ACTION_SETTINGS);
						SynoriaApplication.getInstance().startActivity(intent);
					}
				}
				SynoriaApplication.showGpsDialog.dismiss();
				SynoriaApplication.showGpsDialog = null;
			}
		});
		SynoriaApplication.showGpsDialog.show();
	}
	/**
	 * This dialog is not kept in any field. OK hands the context to Tools.openLocation, and both
	 * buttons dismiss the dialog.
	 */
	public static void showAskOpenLocationDialog(final Context context, String msg){
		new AlertDialog.Builder(context).setTitle(R.string.sTip)
		.setMessage(msg)
		.setPositiveButton(R.string.sOK, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Tools.openLocation(context);
						dialog.dismiss();
					}
				})
				.setNegativeButton(R.string.sCancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}
}
