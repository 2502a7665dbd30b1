/*
 * Builds a narrow alphabet index bar: a ListView whose letter rows split the height evenly, plus a
 * centred TextView overlay added to the Activity's decor view. Touching a row shows its letter in
 * the overlay and passes it to OnTouchingLetterChangedListener; a Handler hides the overlay 500 ms
 * after the last touch. The adapter is replaced whenever the size changes or setHeight runs, and
 * the touch listener maps y to a row through whichever adapter is current. The overlay lives in
 * the window rather than in this view, so attach and detach add and remove it there.
 */
package com.synoria.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

public class LetterListView extends LinearLayout {
    private Context mContext;
	private char[] letters = { '↑', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I',
			'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V','W', 'X', 'Y', 'Z' };
	private Paint paint = new Paint();
	private TextView overlayView;
	private boolean onTapFlag = false;
	private int onFlingIndex = -1;
	private Bitmap flingBitmap;
	private ListView mLetterListView;
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private Handler handler = new Handler();
	private OverlayThread overlayThread = new OverlayThread();
	private LetterAdapter mLetterAdapter;
	private boolean bVertical;
	private boolean isFragment;
	

	public LetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setup();
	}
	
	public LetterListView(Context context) {
		super(context);
		mContext = context;
		setup();
	}

	private void setup() {
		initOverlayView();
		initLetterList();

		this.setBackgroundColor(Color.TRANSPARENT);

	}

	private void initLetterList() {
		mLetterListView = (ListView) LayoutInflater.from(mContext).inflate(R.layout.letter_list_letter, null, false);
		mLetterListView.setOnTouchListener(mLetterOnTouchListener);
		// The bar is 25 dp wide, fills the height and has a layout weight of 5.
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(Tools.dip2px(mContext, 25), -1, 5);
		addView(mLetterListView, llParams);
	}
	
	private TextView initOverlayView() {
		overlayView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.letter_list_position, null, false);
		overlayView.setVisibility(View.GONE);
		// Requires an Activity context; the overlay is centred over the whole window.
		ViewGroup view_parent = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
		Tools.dip2px(getContext(), 70);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		view_parent.addView(overlayView, lp);
		return overlayView;
	}

	public void showOverlayView(String letter){
		overlayView.setText(letter);
		overlayView.setVisibility(View.VISIBLE);
		// Cancelling the pending hide before posting a new one restarts the 500 ms delay on each
		// touch, so the letter stays visible while the finger moves.
		handler.removeCallbacks(overlayThread);
		// 延迟500毫秒后执行，让overlay为不可见
		handler.postDelayed(overlayThread, 500);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Rows follow the inner height less padding. This adapter and the one from setHeight
		// replace each other, so whichever call comes last decides the row size.
		mLetterAdapter = new LetterAdapter(h-getPaddingTop()-getPaddingBottom(), bVertical);
		mLetterListView.setAdapter(mLetterAdapter);
	}
	

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (overlayView.getParent() == null) {
			((ViewGroup) ((Activity) getContext()).getWindow().getDecorView()).addView(overlayView);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		ViewGroup overlayParent = (ViewGroup) overlayView.getParent();
		// While the activity is destroyed the decor view is walking its children to detach them,
		// and removing one then breaks that walk; the overlay goes with the window anyway.
		if (overlayParent != null && !((Activity) getContext()).isDestroyed()) {
			overlayParent.removeView(overlayView);
		}
		super.onDetachedFromWindow();
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}
	

	private class OverlayThread implements Runnable {
		public void run() {
			overlayView.setVisibility(View.GONE);
		}
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(Character letter);
	}
	
	/**
	 * Replaces the adapter with one sized for the given height. isFragment is stored after the
	 * adapter is built; getView reads it only when rows are created.
	 */
	public void setHeight(int height, boolean bVertical1, boolean isFragment){
		bVertical = bVertical1;
		mLetterAdapter = new LetterAdapter(height, bVertical);
		mLetterListView.setAdapter(mLetterAdapter);
		this.isFragment = isFragment;
	}

	private class LetterAdapter extends BaseAdapter {
		private char[] letterArray;
		private int itemHeight;
		private boolean bVertical;
		/**
		 * Twenty-eight entries: the arrow, A to Z and '#'. The row count and row height both come
		 * from this string.
		 */
		private final String LETTER_STR = "↑ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
		
		
		public LetterAdapter(int heght, boolean bVertical){
			letterArray = LETTER_STR.toCharArray();
			// Integer division: a height of 560 px gives 20 px rows, and any remainder is left
			// blank below the last row.
			itemHeight = heght/letterArray.length;
			this.bVertical = bVertical;
		}

		@Override
		public int getCount() {
			return letterArray.length;
		}

		@Override
		public Object getItem(int position) {
			return letterArray[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Colour, gravity, text size and height are set only when a row is first created;
			// reused rows keep them and only their text changes.
			if(convertView==null){
				convertView = new TextView(getContext());
				TypedArray typedArray;
				typedArray = ThemeChangeLogic.getViewTyped((Activity)mContext);
				((TextView)convertView).setTextColor(typedArray.getColor(R.styleable.theme_global_text_color, Color.BLACK));
				((TextView)convertView).setGravity(Gravity.CENTER);
				typedArray.recycle();
				// Text size is 5 dp inside a fragment and 7 dp otherwise when not vertical; when
				// vertical it is 11 dp inside a fragment, else the TextView default.
				if(!bVertical){
					if(isFragment){
						((TextView)convertView).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 5);
					}else{
						((TextView)convertView).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
					}
					
				}else {
					if(isFragment){
						((TextView)convertView).setTextSize(TypedValue.COMPLEX_UNIT_DIP,11);
					}
				}
				convertView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
			}
			((TextView)convertView).setText(String.valueOf(letterArray[position]));
			return convertView;
		}
		
		/**
		 * 根据点击的位置找到item中哪一个item，注意只找到item，没有判断是否点击到了拖拽点
		 * @param y 表示相对于该view的坐标，
		 * @return 未找到返回-1，否则返回点的是哪一个item
		 */
		public int getTouchPoistion(int y){
			// With 20 px rows, y = 45 gives row 2, 'B'. Division truncates toward zero, so y from
			// -19 to 19 maps to row 0, and a y at or past the last row's end gives -1.
			int position = y/itemHeight;
			if(position>=0&&position<getCount()){
				return position;
			}
			return -1;
		}
		
	}
	
	
	private OnTouchListener mLetterOnTouchListener = new OnTouchListener() {
		
		// Reports the row under the finger on every touch event, not only the first, so dragging
		// along the bar reports each row it passes. Row 0 gives the arrow and later rows give
		// their letter, '#' included; a position of -1 leaves the event unhandled.
		public boolean onTouch(View v, MotionEvent event) {
			int y = (int)event.getY();
			final int pos = mLetterAdapter.getTouchPoistion(y);
			if(pos==0){//↑箭头
				showOverlayView("↑");
				if(null != onTouchingLetterChangedListener){
					onTouchingLetterChangedListener.onTouchingLetterChanged('↑');
				}
				
				return true;
			}else if(pos==mLetterAdapter.getCount()){
				if(null != onTouchingLetterChangedListener){
					onTouchingLetterChangedListener.onTouchingLetterChanged('#');
				}
				
				return true;
			}else if(pos>0){
				char letter = (Character)mLetterAdapter.getItem(pos);
				showOverlayView(String.valueOf(letter));
				if(null != onTouchingLetterChangedListener){
					onTouchingLetterChangedListener.onTouchingLetterChanged(letter);
				}
				
				return true;
			}
			
			return false;
		}
	};

}
