/*
 * A horizontal scroller with left and right indicator views that show or hide as the content
 * reaches either end, plus scrollLeft and scrollRight for stepping by one item. setLeftView,
 * setRightView and a nonzero setItemNum must come first, because scroll callbacks touch both views
 * and each step divides by the item count. The step methods keep their position in scrollX, which
 * onScrollChanged snaps to 0 or the maximum at the ends.
 */
package com.synoria.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class CustomHorizontalScrollView extends HorizontalScrollView {
	private View leftView;
	private View rightView;
	private int itemNum;
	private int itemWidth;
	public ViewPager parentView;// 使嵌套在ViewPager中的左右滑动更流畅
	 float scrollX = 0;
	
public CustomHorizontalScrollView(Context context) {
		super(context);
}

public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int childWidth = getChildAt(0).getWidth();
		int currentLove = getScrollX();

		if(ev.getAction() == MotionEvent.ACTION_MOVE){
			if (getParent() != null) {
				// At either end of the range, drags call requestDisallowInterceptTouchEvent(false)
				// on parentView so the pager may take the gesture.
				if(childWidth-getWidth()==currentLove){
					setParentScroll();
				}
				if(currentLove==0){
					setParentScroll();
				}

			}
		}
		return super.onTouchEvent(ev);
	}
	public void setParentScroll() {
		if(parentView != null)
		parentView.requestDisallowInterceptTouchEvent(false);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		int currentLove = getScrollX();
		int childWidth = getChildAt(0).getWidth();
		if (currentLove == 0) {
			scrollX = 0;
			leftView.setVisibility(View.GONE);
			rightView.setVisibility(View.VISIBLE);
		} else if (currentLove == childWidth - getWidth()) {
		   scrollX =childWidth - getWidth();
           leftView.setVisibility(View.VISIBLE);
           rightView.setVisibility(View.GONE);
		}else{
			leftView.setVisibility(View.VISIBLE);
			rightView.setVisibility(View.VISIBLE);
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}
	
	 public void scrollLeft(){
		//imageadapter点击左
		 int x = getScrollX();
		     // Steps back by itemWidth from the live offset when there is room, and hides the left
		     // indicator if that lands on 0.
		     if(x >= itemWidth) {
                 x -= itemWidth;
                 smoothScrollTo(x, 0);
                 rightView.setVisibility(View.VISIBLE);
                }
             if(x == 0){
	            leftView.setVisibility(View.GONE);
             }
		 // Then moves scrollX back one step of child width / itemNum, floored at 0; e.g. child
		 // width 1000 and itemNum 5 give a step of 200, so 300 becomes 100. This is the last
		 // scroll target issued.
		 int i = getChildAt(0).getWidth()/itemNum;
		 scrollX = Math.max(0, scrollX - i);
		 smoothScrollTo((int)scrollX, 0);
		 if(scrollX == 0){
			leftView.setVisibility(View.GONE);
		 }
	   }
	   
	 public void scrollRight(){
		 //imageadapter点击右
		 int i = getChildAt(0).getWidth()/itemNum;
		 // Clamped to the maximum offset; e.g. child width 1000, view width 400 and step 200 take
		 // 500 to 600 rather than 700, and the right indicator hides there.
		 scrollX = Math.min(scrollX + i, Math.max(0, getChildAt(0).getWidth() - getWidth()));
		 smoothScrollTo((int)scrollX, 0);
		 leftView.setVisibility(View.VISIBLE);
		 if(scrollX ==(getChildAt(0).getWidth() - getWidth()))
		 {
			rightView.setVisibility(View.GONE);
		 }
		 
	 }	   
	 
	 public void setItemNum(int num){
		 this.itemNum = num;
	 }
	public void setItemWidth(int width) {
		this.itemWidth = width;
	}
	 
	 public void setLeftView(View view){
		 this.leftView = view;
	 }
	 public void setRightView(View view){
		 this.rightView = view;
	 }
	 
}
