/*
 * Shows one image cell per entry of a string array of paths. Each bind first sets a placeholder,
 * then replaces it with the bitmap AsyncImageLoader returns for that path, if there is one. Cells
 * are recycled through a holder stored in the view's tag.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.synoria.map.bean.ImageBean;
import com.synoria.views.AsyncImageLoader;
import com.synoria.worldlist.R;

import java.util.List;

public class ImageGridViewAdapter extends BaseAdapter
{

	private Context context;
	private String[] fileList;
	AsyncImageLoader imageLoader;
	private List<ImageBean> imageList;

	public ImageGridViewAdapter(String[] fileList, Context context)
	{
		super();
		this.context = context;
		this.fileList = fileList;
		imageLoader = new AsyncImageLoader(context);
	}

	@Override
	public int getCount()
	{
		// Cell count is the length of fileList.
		return fileList.length;
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHoder hoder;
		if (convertView == null)
		{
			hoder = new ViewHoder();
			convertView = LayoutInflater.from(context).inflate(R.layout.show_image_item, null);
			hoder.imageView = (ImageView) convertView.findViewById(R.id.show_image);
			convertView.setTag(hoder);
		} 
		else
		{
			hoder = (ViewHoder) convertView.getTag();
		}
		String path = fileList[position];
		// The path is stored as the view tag, and the placeholder is set on every bind so that a
		// recycled cell never keeps an earlier image.
		hoder.imageView.setTag(path);
		hoder.imageView.setImageResource(com.login.R.drawable.bg);
		if (!TextUtils.isEmpty(fileList[position]))
		{
			// Only non-empty paths are loaded; a null result leaves the placeholder showing.
			Bitmap bitmap = imageLoader.loadImage(path);
			if (bitmap != null)
			{
				hoder.imageView.setImageBitmap(bitmap);
			}
		}
		return convertView;
	}

	class ViewHoder
	{
		ImageView imageView;
	}
}
