/*
 * Shows a row of up to eight lane images and picks one of three guidance backgrounds. initView
 * inflates driveway_view and keeps each slot's container and image in two parallel arrays indexed
 * 0 to 7; setDrivewayImg fills slots from picture names and hides the rest, and setDrivewayBg
 * swaps the background.
 */
package com.synoria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

public class DrivewayView extends LinearLayout
{
	private Context mContext;
	private View [] drivewayLLs;
	private ImageView[] drivewayImgs;
	
	public DrivewayView(Context context)
	{
		super(context);
		initView(context);
	}	 
	
	public DrivewayView(Context context, AttributeSet attrs) { 
		super(context, attrs);  
		initView(context);
	}
	
	private void initView(Context context)
	{
		this.mContext = context;
		drivewayLLs = new View[8];
		drivewayImgs= new ImageView[8];
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View contentView = inflater.inflate(R.layout.driveway_view, null);
		this.addView(contentView);
		drivewayLLs[0] = contentView.findViewById(R.id.ll_driveway_1);
		drivewayLLs[1] = contentView.findViewById(R.id.ll_driveway_2);
		drivewayLLs[2] = contentView.findViewById(R.id.ll_driveway_3);
		drivewayLLs[3] = contentView.findViewById(R.id.ll_driveway_4);
		drivewayLLs[4] = contentView.findViewById(R.id.ll_driveway_5);
		drivewayLLs[5] = contentView.findViewById(R.id.ll_driveway_6);
		drivewayLLs[6] = contentView.findViewById(R.id.ll_driveway_7);
		drivewayLLs[7] = contentView.findViewById(R.id.ll_driveway_8);
		
		drivewayImgs[0] = (ImageView) contentView.findViewById(R.id.driveway_img_1);
		drivewayImgs[1] = (ImageView) contentView.findViewById(R.id.driveway_img_2);
		drivewayImgs[2] = (ImageView) contentView.findViewById(R.id.driveway_img_3);
		drivewayImgs[3] = (ImageView) contentView.findViewById(R.id.driveway_img_4);
		drivewayImgs[4] = (ImageView) contentView.findViewById(R.id.driveway_img_5);
		drivewayImgs[5] = (ImageView) contentView.findViewById(R.id.driveway_img_6);
		drivewayImgs[6] = (ImageView) contentView.findViewById(R.id.driveway_img_7);
		drivewayImgs[7] = (ImageView) contentView.findViewById(R.id.driveway_img_8);
		
	}
	
	public void setDrivewayImg(String []strImgs)
	{
		// strImgs gives one name per slot in order, so it must hold at most eight names to stay
		// inside the arrays.
		int length = strImgs.length;
		for(int i=0; i<length; i++)
		{
			// Each name is trimmed by Tools.cutPicName and looked up as a drawable in the app
			// package; getIdentifier returns 0 when no such drawable exists, so that slot keeps
			// its old image and visibility.
			int id = getResources().getIdentifier(Tools.cutPicName(strImgs[i]), "drawable", mContext.getPackageName());
			if(id > 0)
			{
				drivewayImgs[i].setImageResource(id);
				drivewayLLs[i].setVisibility(View.VISIBLE);
			}
		}
		
		// Slots past the given names are hidden, e.g. three names leave slots 3 to 7 GONE.
		for(int i=length; i<8; i++)
		{
			drivewayLLs[i].setVisibility(View.GONE);
		}
	}
	
	public void setDrivewayBg(int bgIndex)
	{
		// 0, 1 and 2 choose the ordinary, highway and fast-speed backgrounds; any other index
		// leaves the current background unchanged.
		if(bgIndex==0)
		{
			this.setBackground(mContext.getResources().getDrawable(com.login.R.drawable.bg_nav_guidance_ordinary));
		}
		else if(bgIndex==1)
		{
			this.setBackground(mContext.getResources().getDrawable(com.login.R.drawable.bg_nav_guidance_highway));
		}
		else if(bgIndex==2)
		{
			this.setBackground(mContext.getResources().getDrawable(com.login.R.drawable.bg_nav_guidance_fastspeed));
		}
	}
}
