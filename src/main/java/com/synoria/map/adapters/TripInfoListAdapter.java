/*
 * Binds a list of trip detail beans to list rows, showing each entry's name, its distance from the
 * map position read at construction, a day or night background and a picture. getView reuses rows
 * through a ViewHolder kept in the view's tag. It also attaches click handlers that report the row
 * position and clicked view id to the registered ClickViewListener. It then calls
 * ViewHolder.fillView, which fills the text and hands off to getTripInfo to pick the image.
 * getTripInfo sets a loading placeholder first, then shows a photo from a local zip, an online
 * photo, or a POI brand icon. The listener is called without a null check, so
 * setOnClickViewListener has to run before any row can be clicked.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.map.Utils;
import com.synoria.map.bean.TripDetailBean;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.lidroid.xutils.BitmapUtils;

import java.io.Serializable;
import java.util.List;

public class TripInfoListAdapter extends BaseAdapter
{
	/**
	 * Message code that the handler matches against msg.what before treating msg.obj as a Bitmap.
	 */
	private final int GET_IMGE = 1;
	/**
	 * Expects a Bitmap in obj and, in the data bundle, the ViewHolder under "holderview" and the
	 * row position under "position". It applies the bitmap only when the tag that getView put on
	 * tripImg still equals that position, so a recycled row never gets another row's picture.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			if (msg.what == GET_IMGE)
			{
				Bitmap bitmap = (Bitmap) msg.obj;
				Bundle bundle = msg.getData();
				ViewHolder holderView = (ViewHolder) bundle.getSerializable("holderview");
				// only apply the image if the view still shows the same position
				if (holderView.tripImg.getTag() != null && holderView.tripImg.getTag().equals(bundle.getInt("position")))
				{
					holderView.tripImg.setImageBitmap(bitmap);
				}
			}
		};
	};
	private List<TripDetailBean> mList;
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * centerx and centery are read once from CTopWnd.GetPosition in the constructor, so every
	 * distance is measured from that fixed point, even after setData.
	 */
	private float centerx;
	private float centery;
	private BitmapUtils bitmapUtils;
	/**
	 * Read once here and used only for the image background in fillView, while getTripInfo asks
	 * DateUtils.isDayNight() again on every bind.
	 */
	private boolean isDayNight;

	public TripInfoListAdapter(Context context, List<TripDetailBean> list)
	{
		mList = list;
		this.context = context;
		mInflater = LayoutInflater.from(context);
		MPoint centerPoint = CTopWnd.GetPosition();
		centerx = centerPoint.x;
		centery = centerPoint.y;
		isDayNight = DateUtils.isDayNight();
		String photoPath = Tools.getPhotoPath(context);
		bitmapUtils = Utils.configBitmapUtil(context, bitmapUtils, true, photoPath);
	}

	public void setData(List<TripDetailBean> list)
	{
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// A null list gives zero rows, so getItem and getView, which index mList directly, are not
		// reached in that case.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// Only a newly inflated row looks up its child views; the holder is stored as the view's
		// tag so that recycled rows skip findViewById.
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.tripinfo_list_item, null);
			holder.tripImg = (ImageView) convertView.findViewById(R.id.trip_img);
			holder.tripName = (TextView) convertView.findViewById(R.id.trip_name);
			holder.cityName = (TextView) convertView.findViewById(com.login.R.id.city_name);
			holder.descView = (TextView) convertView.findViewById(R.id.desc);
			holder.distanceView = (TextView) convertView.findViewById(com.login.R.id.distance);
			holder.imgLayout = (LinearLayout) convertView.findViewById(R.id.trip_img_layout);
			holder.tripImgPoi = (ImageView) convertView.findViewById(R.id.trip_img_poi);
			holder.contentlLayout = (LinearLayout) convertView.findViewById(R.id.contentLayout);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Both listeners are replaced on every bind, so the position captured in each closure
		// always matches the row currently shown rather than the row it was first inflated for.
		holder.contentlLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				clickViewListener.onClick(position, v.getId());
			}
		});

		holder.imgLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				clickViewListener.onClick(position, v.getId());
			}
		});
		// Records which position this image view belongs to, which the handler compares against
		// before setting a bitmap.
		holder.tripImg.setTag(position);
		holder.fillView(mList.get(position), position);
		return convertView;

	}



	/**
	 * Serializable so that the handler can receive it through a Bundle with getSerializable.
	 */
	public class ViewHolder implements Serializable
	{
		ImageView tripImg;
		ImageView tripImgPoi;
		TextView tripName;
		TextView cityName;
		TextView descView;
		TextView distanceView;
		LinearLayout imgLayout;
		LinearLayout contentlLayout;

		public void fillView(TripDetailBean bean, int pos)
		{
			tripName.setText(bean.getName());
			// Passes the bean's coordinates, cast to float, and the stored center to SearchLogic,
			// which returns the text shown as the distance.
			String dis = SearchLogic.getInstance().getDis((float) bean.getPointx(), (float)bean.getPointy(), centerx, centery);
			distanceView.setText(dis);
			if (isDayNight)
			{
				imgLayout.setBackgroundColor(Color.parseColor("#B4B4B4"));
			}else
			{
				imgLayout.setBackgroundColor(Color.parseColor("#464646"));
			}
			getTripInfo(bean, this, pos);
		}
	}

	private ClickViewListener clickViewListener;

	public interface ClickViewListener
	{
		public void onClick(int position, int id);
	}

	public void setOnClickViewListener(ClickViewListener listener)
	{
		clickViewListener = listener;
	}

	public void getTripInfo(TripDetailBean bean, ViewHolder holder, final int pos)
	{

		// The placeholder is set first so that a recycled row hides the previous row's picture
		// while the new one loads or downloads.
		if (DateUtils.isDayNight())
		{
			holder.tripImg.setImageResource(com.login.R.drawable.poiphoto_loading_s);
		} else
		{
			holder.tripImg.setImageResource(com.login.R.drawable.poiphoto_loading_s_night);
		}

		// A positive picture id shows the photo view; zero or a negative id shows the brand icon
		// instead, chosen from the original POI type with type 1.
		if (bean.getM_nPicId() > 0)
		{
			holder.tripImgPoi.setVisibility(View.GONE);
			holder.tripImg.setVisibility(View.VISIBLE);
		} else
		{
			holder.tripImg.setVisibility(View.GONE);
			holder.tripImgPoi.setVisibility(View.VISIBLE);
			int brandId = bean.getM_OrigPoitype();
			int type = 1;
			String imgName = Tools.getPoiTypeImgId2(brandId, type);
			PoiLogic.getInstance().displayPoiBrandPic(context, imgName, bitmapUtils, holder.tripImgPoi, true);
		}
		if (bean.getM_nPicId() > 0)
		{
			// prefer the local zip picture, fall back to the online one
			int density = (int) context.getResources().getDisplayMetrics().density;
			Bitmap mBitmap = Tools.getZipPicByZipPath(bean.getM_nPicId(), bean.getM_sZipFullPath(), density);
			if (mBitmap != null)
			{
				holder.tripImg.setImageBitmap(mBitmap);
			} else
			{
				// The picture id as a string is the file name, which is combined with the bean's
				// online relative path to build the URL that BitmapUtils loads into tripImg.
				String picName = "" + bean.getM_nPicId();
				String path = bean.getM_sOnlineRelativePath();
				String picUrl = Tools.getOnlinePicUrl(path, picName, true);
				bitmapUtils.display(holder.tripImg, picUrl);
			}
		}
	}
}
