/*
 * Builds a styled dialog that cannot be cancelled, from a custom layout with a title, a message
 * and two buttons. Every setter returns this so calls chain, and each button setter wraps a
 * DialogInterface listener.
 */
package com.synoria.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.login.R;

public class CustomDialog extends Dialog {

	private TextView tvName;
	private TextView tvContent;
	private Button btnOk;
	private Button btnCancle;
	private AlertDialog dialog;
	
	
	public CustomDialog(Context context) {
		super(context, R.style.customDialog);
		initView(context);
		
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with a null root drops the root element's layout parameters. The views are
		// looked up here in the constructor, so the setters work right after construction.
		View dialogView = inflater.inflate(com.synoria.worldlist.R.layout.custom_dialog, null);
		tvName = (TextView) dialogView.findViewById(com.synoria.worldlist.R.id.name_tv);
		tvContent = (TextView) dialogView.findViewById(com.synoria.worldlist.R.id.content_tv);
		btnOk = (Button) dialogView.findViewById(com.synoria.worldlist.R.id.btn_ok);
		btnCancle = (Button) dialogView.findViewById(com.synoria.worldlist.R.id.btn_cancle);
		setContentView(dialogView);
		// The back key and outside touches cannot close it, and neither button dismisses it, so a
		// button listener has to call dismiss().
		setCancelable(false);
	}
	
	/**
	 * Takes a string resource id; a number that is not one makes setText throw.
	 */
	public CustomDialog setTitleName(int name) {
		tvName.setText(name);
		return this;
	}
	
	public CustomDialog setTip(int tip) {
		tvContent.setText(tip);
		return this;
	}
	public CustomDialog setTipStr(String tip) {
		tvContent.setText(tip);
		return this;
	}
	
	public CustomDialog setPositiveBtn(int text,
			final DialogInterface.OnClickListener clickListener) {
		btnOk.setText(text);
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					// The button's view id is passed as which, not a DialogInterface BUTTON_
					// constant. A null listener makes the click do nothing.
					clickListener.onClick(CustomDialog.this, com.synoria.worldlist.R.id.btn_ok);
				}
				
			}
		});
		return this;
	}

	public CustomDialog setNegativeBtn(int text,
			final DialogInterface.OnClickListener clickListener) {
		
		btnCancle.setText(text);
		btnCancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onClick(CustomDialog.this, com.synoria.worldlist.R.id.btn_cancle);
				}
			}
		});
		return this;
	}
   
	
}
