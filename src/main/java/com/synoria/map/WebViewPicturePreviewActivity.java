package com.synoria.map;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.synoria.views.HackyViewPager;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Full-screen pager over the pictures of a web page. "files" holds the pictures' URLs in page
 * order, "position" the one that was tapped and "title" the page title shown in the top bar. Each
 * picture can be zoomed; a tap on it closes the screen.
 */
public class WebViewPicturePreviewActivity extends BaseActivity implements View.OnClickListener {
	private HackyViewPager mPager;
	private TextView indexTv;
	private List<String> files = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_picture_preview);
		getIntentData();
		initView();
	}

	@SuppressWarnings("unchecked")
	private void getIntentData() {
		List<String> list = (List<String>) getIntent().getSerializableExtra("files");
		if (list != null) {
			files.addAll(list);
		}
	}

	private void initView() {
		findViewById(R.id.btnBack).setOnClickListener(this);
		TextView titleTv = (TextView) findViewById(R.id.top_bar_title);
		String title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			titleTv.setText(title);
		}
		indexTv = (TextView) findViewById(R.id.index_tv);
		mPager = (HackyViewPager) findViewById(R.id.view_pager);
		mPager.setAdapter(new PicturePagerAdapter());
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// A position outside the list falls back to the first picture.
		int position = getIntent().getIntExtra("position", 0);
		if (position < 0 || position >= files.size()) {
			position = 0;
		}
		mPager.setCurrentItem(position, false);
		showIndex(position);
	}

	/**
	 * "3/7" for the third of seven pictures; nothing when the list is empty.
	 */
	private void showIndex(int position) {
		if (files.isEmpty()) {
			indexTv.setText("");
		} else {
			indexTv.setText((position + 1) + "/" + files.size());
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			finish();
		}
	}

	private class PicturePagerAdapter extends PagerAdapter {
		private final Map<View, PhotoViewAttacher> attachers = new HashMap<View, PhotoViewAttacher>();

		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(container.getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			RequestOptions options = new RequestOptions().placeholder(R.drawable.bg_transparent_pic).error(R.drawable.bg_transparent_pic);
			Glide.with(WebViewPicturePreviewActivity.this).load(files.get(position)).apply(options).into(imageView);
			PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
			attachers.put(imageView, attacher);
			attacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				@Override
				public void onViewTap(View view, float x, float y) {
					finish();
				}
			});
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			PhotoViewAttacher attacher = attachers.remove(object);
			if (attacher != null) {
				attacher.cleanup();
			}
			container.removeView((View) object);
		}
	}
}
