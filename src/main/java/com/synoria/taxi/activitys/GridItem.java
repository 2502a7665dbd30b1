/*
 * A checkable grid cell that inflates avatar_gv_item and swaps the background of its image between
 * selected and normal drawables to match its checked state.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.synoria.worldlist.R;

class GridItem extends RelativeLayout implements Checkable {  
    private boolean isChecked = false;  
	  
	private ImageView image;
	
    public GridItem(Context context) {  
        super(context);  
        LayoutInflater.from(context).inflate(R.layout.avatar_gv_item, this);  
        image = (ImageView) findViewById(R.id.gv_item);
    }

    public boolean isChecked() {  
        return isChecked;  
    }  
  
    /**
     * Updates the background together with the flag so the drawn state always matches isChecked().
     */
    public void setChecked(boolean checked) {  
        this.isChecked = checked;  
        if(isChecked)
		{
        	image.setBackgroundResource(R.drawable.boobuz_selected_bg);
		}
        else
        	image.setBackgroundResource(R.drawable.boobuz_bg);
    }  
  
    /**
     * Flips the flag and redraws the background the same way setChecked does.
     */
    public void toggle() {
        this.isChecked = !isChecked;  
        if(isChecked)
		{
        	image.setBackgroundResource(R.drawable.boobuz_selected_bg);
		}
        else
        	image.setBackgroundResource(R.drawable.boobuz_bg);
    }  
    
    /**
     * Sets the image content, not the background, so the selection highlight stays in place.
     */
    public void setBg(int resid)
    {
    	if(image!=null)
    		image.setImageResource(resid);
    	
    }
}
