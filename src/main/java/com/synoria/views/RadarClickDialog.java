/*
 * Bottom-anchored, full-width dialog that shows an image found by name, a title and two vote
 * options with their counts. The starting selection comes from LikeDisLikeBean; once either option
 * is selected, both are locked. A click on an unselected dialog raises the displayed count by one,
 * marks the choice, locks both options and sends the vote for poiId through
 * CTopWnd.SendLikeDisLike.
 */
package com.synoria.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.LikeDisLikeBean;
import com.synoria.utils.Tools;
import com.login.R;

public class RadarClickDialog extends Dialog implements View.OnClickListener{
	private ImageView correctImg;
	private ImageView unCorrectImg;
	private TextView correctView;
	private TextView incorrectView;
	private View correctClickView;
	private View unCorrectClickView;
	/**
	 * When null, neither option starts selected and the counts keep their layout text, which
	 * onClick later parses as an integer.
	 */
	private LikeDisLikeBean likeDisLikeBean;
	private String picName;
	private String title;
	private int poiId;

	public RadarClickDialog(Context context,LikeDisLikeBean likeDisLikeBean,String picName,String title,int poiId) {
		super(context, R.style.customDialog);
		this.likeDisLikeBean = likeDisLikeBean;
		this.picName = picName;
		this.title = title;
		this.poiId = poiId;
		init(context);
    }
	
	private void init(Context context){
		View dialogView = LayoutInflater.from(context).inflate(com.synoria.worldlist.R.layout.nav_traffic_sign_judgement, null);

		Window window = getWindow();  
		// Bottom gravity, zero decor padding and a width equal to the display width make the
		// dialog span the screen. This casts context to Activity.
		window.setGravity(Gravity.BOTTOM);  
        window.getDecorView().setPadding(0, 0, 0, 0);  
        //设置窗口宽度为充满全屏  
        window.setWindowAnimations(R.style.dialogAnim); 
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高  
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值  
        p.width = d.getWidth();
        getWindow().setAttributes(p);
		// Dialog.findViewById searches the content view, so the lookups below must come after this
		// call.
		setContentView(dialogView);
		correctImg = (ImageView) findViewById(com.synoria.worldlist.R.id.correct_img);
		unCorrectImg = (ImageView) findViewById(com.synoria.worldlist.R.id.incorrect_img);
		correctView = (TextView) findViewById(com.synoria.worldlist.R.id.correct_text_view);
		incorrectView = (TextView) findViewById(com.synoria.worldlist.R.id.incorrect_text_view);

		ImageView radarImg = (ImageView) findViewById(com.synoria.worldlist.R.id.radar_img);
		int picId = Tools.getPoiImageByName(context.getResources(), picName, context.getPackageName());
		// An id of 0 means no image matched picName, and the layout's image is kept.
		if(picId != 0){
			radarImg.setImageResource(picId);
		}
		((TextView)findViewById(com.synoria.worldlist.R.id.radar_title)).setText(title);
		correctClickView = dialogView.findViewById(com.synoria.worldlist.R.id.correct_view);
		correctClickView.setOnClickListener(this);
		unCorrectClickView = dialogView.findViewById(com.synoria.worldlist.R.id.incorrect_view);
		unCorrectClickView.setOnClickListener(this);
		if(likeDisLikeBean == null){
			return ;
		}
		// bLikeByMe is checked first, so if both flags are true the correct option wins.
		if(likeDisLikeBean.bLikeByMe){
			correctImg.setSelected(true);
			unCorrectImg.setSelected(false);
			correctClickView.setClickable(false);
            unCorrectClickView.setClickable(false);
		}else if(likeDisLikeBean.bUnlikedByMe){
			unCorrectImg.setSelected(true);
			correctImg.setSelected(false);
			correctClickView.setClickable(false);
            unCorrectClickView.setClickable(false);
		}
		// Counts are written even when nothing is selected; onClick reads these texts back as the
		// current totals.
		correctView.setText(likeDisLikeBean.nLikeNum + "");
		incorrectView.setText(likeDisLikeBean.nUnlikeNum + "");
	}
	public void showDialog(){
		show();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == com.synoria.worldlist.R.id.correct_view) {
				// Any existing selection makes the click a no-op, so each dialog sends at most one
				// vote from this branch.
				if(unCorrectImg.isSelected() || correctImg.isSelected()){
					return;
				}
				if(correctView == null){
					return;
				}
				// The count is parsed from the displayed text; "4" becomes 5. Non-numeric text
				// throws NumberFormatException.
				int correctNum = Integer.parseInt(correctView.getText().toString().trim());
				correctNum++;
				correctView.setText(correctNum + "");
				correctImg.setSelected(true);
				correctClickView.setClickable(false);
				unCorrectClickView.setClickable(false);
				// The vote is sent after the UI update, with no rollback in this class.
				CTopWnd.SendLikeDisLike(true,poiId);
		} else if (id == com.synoria.worldlist.R.id.incorrect_view) {
				// An existing selection locks both options and returns without sending anything.
				if(unCorrectImg.isSelected()){
					correctClickView.setClickable(false);
					unCorrectClickView.setClickable(false);
					return;
				}
				if(correctImg.isSelected()){
					correctClickView.setClickable(false);
					unCorrectClickView.setClickable(false);
					return;
				}
				if(incorrectView == null){
					return;
				}
				// Mirrors the correct branch: parse, increment and display, for example "0"
				// becomes 1, then lock both options and send false.
				int incorrectNum = Integer.parseInt(incorrectView.getText().toString().trim());
				incorrectNum++;
				incorrectView.setText(incorrectNum + "");
				unCorrectImg.setSelected(true);
				correctClickView.setClickable(false);
				unCorrectClickView.setClickable(false);
				CTopWnd.SendLikeDisLike(false,poiId);
		}
	}
}
