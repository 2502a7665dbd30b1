/*
 * Backs a view of photos taken from two sources in sequence: first the entries of photoIDs, then
 * the PhotoInfo items. For an ID entry it shows a day or night placeholder. BitmapUtils then loads
 * the full picture from an online URL built from a relative path, while an ImageDownloadTask reads
 * a picture from a zip path on a background thread. A successful online load hides the thumbnail
 * view. Both async paths compare the view's tag with the position so that results for a recycled
 * view are dropped. For each ID entry, the per-position setters take priority over the single
 * fallback strings, and these are read on every getView call.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.synoria.map.Utils;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.List;

public class ImageAdapter extends BaseAdapter 
{
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Single relative path used for every ID entry when onlinePaths is null.
	 */
	private String OnlineRelativePathString;
	/**
	 * Zip path used for every ID entry when paths is null.
	 */
	private String zipFullPath;
	private BitmapUtils bUtils;
	/** local */  
	private String[] paths;
	private long[] photoIDs;
	/** online */ 
	private List<PhotoInfo> linePictures;
	/**
	 * Indexed by the same position as photoIDs.
	 */
	private String[] onlinePaths;
	private int packageId;

	public void setOnlineRelativePathString(String onlineRelativePathString) {
		OnlineRelativePathString = onlineRelativePathString;
	}

	public void setOnlinePaths(String[] onlinePaths) {
		this.onlinePaths = onlinePaths;
	}

	public ImageAdapter(Context context, long[] photoIDs,
			List<PhotoInfo> linePictures, int packageId2) {
		super();
		this.context = context;
		this.photoIDs = photoIDs;
		this.packageId = packageId2;
		mInflater = LayoutInflater.from(context); 
		// bUtils is still null here, so the helper receives null, and its return value is the
		// loader getView uses.
		bUtils = Utils.configBitmapUtil(context, bUtils,true, Tools.getPhotoPath(context));
		this.linePictures = linePictures;
	}


	public void setZipFullPath(String zipFullPath) {
		this.zipFullPath = zipFullPath;
	}

	public void setPaths(String[] paths) {
		this.paths = paths;
	}	

	@Override
	public int getCount() 
	{
		// IDs come first, then PhotoInfo items; e.g. 3 IDs and 2 infos give 5 rows.
		return  (photoIDs==null?0:photoIDs.length) + (linePictures==null?0:linePictures.size());
	}

	@Override
	public Object getItem(int position) 
	{
		// With 3 IDs, position 4 maps to linePictures index 1.
		if(position < (photoIDs==null?0:photoIDs.length))
		{
			return photoIDs[position];
		}
		else
		{
			return linePictures.get(position - (photoIDs==null?0:photoIDs.length));
		}
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.show_image_item, null);
			holder.pictureImg = (ImageView) convertView.findViewById(R.id.show_image);
			holder.playImg = (ImageView)convertView.findViewById(R.id.imageview_play_video);
			holder.thumbnailImg = (ImageView)convertView.findViewById(R.id.show_image_thumb);
			convertView.setTag(holder);
		}
		else 
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Visibility is reset on every bind because a recycled view may have been set up for the
		// other kind of entry.
		holder.pictureImg.setVisibility(View.VISIBLE);
		holder.thumbnailImg.setVisibility(View.GONE);
		
		// Tagging both views with the position lets the async callbacks tell whether the view
		// still shows this entry.
		holder.pictureImg.setTag(position);
		holder.thumbnailImg.setTag(position);
		if(position < (photoIDs==null?0:photoIDs.length)) 
		{
			holder.pictureImg.setVisibility(View.GONE);
			holder.thumbnailImg.setVisibility(View.VISIBLE);
			holder.playImg.setVisibility(View.GONE);
			// true selects poiphoto_loading_s, false the _night variant.
			if (DateUtils.isDayNight()) {
				holder.pictureImg.setImageDrawable(context.getResources().getDrawable(com.login.R.drawable.poiphoto_loading_s));
				holder.thumbnailImg.setImageDrawable(context.getResources().getDrawable(com.login.R.drawable.poiphoto_loading_s));
			} else {
				holder.pictureImg.setImageDrawable(context.getResources().getDrawable(com.login.R.drawable.poiphoto_loading_s_night));
				holder.thumbnailImg.setImageDrawable(context.getResources().getDrawable(com.login.R.drawable.poiphoto_loading_s_night));
			}
			final ImageView thumbImageView = holder.thumbnailImg;
			/** online: load the full picture from the "s/" directory */
            String onlineRelativePathString = onlinePaths==null ? OnlineRelativePathString : onlinePaths[position];
            String dir = "";
			
			try {
				// Drops the last character and appends "s/", e.g. "a/b/" becomes "a/bs/"; a null
				// or empty path throws, which is swallowed and leaves dir as "".
				dir = onlineRelativePathString.substring(0, onlineRelativePathString.length()-1) + "s/";
			} catch (Exception e) {
			}
			
            bUtils.display(holder.pictureImg, Tools.getOnlinePicUrl(dir, ""+photoIDs[position], false), new BitmapLoadCallBack<ImageView>() {

				
				@Override
				public void onLoadCompleted(ImageView container, String uri,
						Bitmap bitmap, BitmapDisplayConfig config,
						BitmapLoadFrom from) {
					// The bitmap is shown only if it is non-null and the container's tag still
					// equals this row's position.
					if(bitmap != null && ((Integer)container.getTag()).intValue()== position)
						{
							thumbImageView.setVisibility(View.GONE);
							container.setVisibility(View.VISIBLE) ;
							container.setImageBitmap(bitmap);
						}

				}

				
				// On failure the thumbnail view and its placeholder stay visible.
				@Override
				public void onLoadFailed(ImageView arg0, String arg1, Drawable arg2) {
				}
			});
            /***offline */
            String zipPath = paths==null ?zipFullPath : paths[position];
            // Each bind of an ID entry starts a new task; the view passed in is the thumbnail
            // view, not pictureImg.
            ImageDownloadTask imageDownloadTask = new ImageDownloadTask(holder.thumbnailImg, photoIDs[position], zipPath);
			imageDownloadTask.execute(position);
		} 
		else
		{
			PhotoInfo info = linePictures.get(position - (photoIDs==null?0:photoIDs.length));
			// The play icon shows only when the entry has a non-empty video URL.
			if(!TextUtils.isEmpty(info.getVideoUrl()))
				holder.playImg.setVisibility(View.VISIBLE);
			else
				holder.playImg.setVisibility(View.GONE);
			// Info entries use only pictureImg; the thumbnail view stays hidden from the reset
			// above.
			bUtils.display(holder.pictureImg, info.getThumUrl());
		}
		return convertView;
	}

	class ViewHolder 
	{
		ImageView pictureImg;
		ImageView thumbnailImg;
		ImageView playImg;
	}
	
	
	/**
	 * Reads one photo by ID from a zip path off the main thread and sets it on the given view if
	 * that view still shows the same position.
	 */
	class ImageDownloadTask extends AsyncTask<Integer, Integer, Bitmap> 
	{
		private ImageView pitureImg;
		private String path = null;
		private Long picId = null;
		private Integer position = null;

		public ImageDownloadTask(ImageView pitureImg, Long picId, String path)
		{
			super();
			this.path = path;
			this.pitureImg = pitureImg;
			this.picId = picId;
		}

		@Override
		protected Bitmap doInBackground(Integer... params)
		{
			try
			{
				position = params[0];
				// Density is truncated to int, e.g. 1.5 becomes 1 and 3.0 stays 3.
				return Tools.getZipPicByZipPath(picId, path,(int)(context.getResources().getDisplayMetrics().density));			
			}
			catch (Exception e)
			{
				// Any failure results in null, which onPostExecute ignores.
				e.printStackTrace();
			}
			return null;
		}

		@Override 
		protected void onPostExecute(Bitmap result) 
		{
			super.onPostExecute(result);
			// Integer.equals compares the view's tag with the position recorded in doInBackground,
			// so a view rebound to another row keeps its newer content.
			if(pitureImg.getTag() != null && pitureImg.getTag().equals(position) && result!=null)
			{
				pitureImg.setImageBitmap(result);
			}			
		}
		 
	}
}
