/*
 * Binds trip POI beans to numbered rows showing a title, a summary, a rating, like, read and
 * review counts, the distance from the map position read at construction, and a picture. Dashed
 * lines link neighbouring rows: the top line is hidden on the first row and the bottom line on the
 * last. The picture comes from an online URL, from a local zip file with a default drawable as
 * fallback, or from a brand icon when there is no picture id. Tapping the picture or the content
 * area converts the whole list and the tapped bean into info-bar beans and passes them to
 * SearchLogic. showDelDialog opens a confirmation dialog that closes on either of its buttons.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.map.Utils;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.synoria.views.DelDialog;
import com.synoria.worldlist.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class TripListAdapter extends BaseAdapter
{

	private List<TripPoiInfoBean> mList;
	private LayoutInflater mInflater;
	private Context mContext;
	private float centerx;
	private float centery;
	private BitmapUtils bitmapUtils;

	/**
	 * Reads the map center once for distance text and configures BitmapUtils with the photo path;
	 * the from argument is not kept.
	 */
	public TripListAdapter(Context context, List<TripPoiInfoBean> list, String from)
	{
		mContext = context;
		mList = list;
		mInflater = LayoutInflater.from(context);
		MPoint centerPoint = CTopWnd.GetPosition();
		centerx = centerPoint.x;
		centery = centerPoint.y;
		
		String photoPath = Tools.getPhotoPath(context);
		bitmapUtils = Utils.configBitmapUtil(context, bitmapUtils, true, photoPath);
	}

	public void setData(List<TripPoiInfoBean> list)
	{
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// The count is read straight from the list, so the constructor and setData need a non-null
		// list.
		return mList.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Rows are bound by indexing mList directly in getView, not through getItem or getItemId.
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// Child views are looked up only for a newly inflated row, and the holder stored as the
		// view's tag is reused afterwards.
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_trip_layout, null);
			holder.tripName = (TextView) convertView.findViewById(com.login.R.id.textview_title);
			holder.descView = (TextView) convertView.findViewById(com.login.R.id.textview_content);

			holder.timeView = (TextView) convertView.findViewById(com.login.R.id.textview_time);
			holder.distanceView = (TextView) convertView.findViewById(com.login.R.id.textview_distance);
			holder.tripImg = (CircleImageView) convertView.findViewById(R.id.img);
			holder.contentLayout = convertView.findViewById(R.id.layout_fooptprint_info);

			// imgLayout resolves the same id as tripImg, so the click listener set on imgLayout
			// responds to taps on the circular image itself.
			holder.imgLayout = convertView.findViewById(R.id.img);
			holder.likeNumber = (TextView)convertView.findViewById(com.login.R.id.textview_like);
			holder.readNumber =(TextView)convertView.findViewById(com.login.R.id.textview_read);
			holder.avisNumber =(TextView)convertView.findViewById(com.login.R.id.textview_avis); 
			holder.textNumber = (TextView)convertView.findViewById(R.id.text_number);
			holder.ratingBar =(RatingBar)convertView.findViewById(com.login.R.id.footprint_rating);
			holder.bottomDividerLine = convertView.findViewById(R.id.item_divider);
			holder.bottomDashLine = convertView.findViewById(R.id.bottom_dashline);
			holder.topDashLine = convertView.findViewById(R.id.top_dashline);
			holder.likeLayout = convertView.findViewById(com.login.R.id.layout_like);
			holder.readLayout = convertView.findViewById(com.login.R.id.layout_read);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.fillView(mList.get(position), position);
		return convertView;

	}

	class ViewHolder
	{
		TextView tripName;
		TextView descView;
		TextView timeView;
		TextView distanceView;
		CircleImageView tripImg;
		View imgLayout;
		TextView likeNumber;
		TextView readNumber;
		TextView avisNumber;
		TextView textNumber;
		RatingBar ratingBar;
		View contentLayout;
		View bottomDividerLine;
		View bottomDashLine;
		View topDashLine;
		View likeLayout;
		View readLayout;
		
		private void fillView(final TripPoiInfoBean bean , int position)
		{
			// With three rows, row 0 shows only the bottom line, row 1 shows both lines and row 2
			// shows only the top line; a single row hides both.
			if (position == 0)
			{
				topDashLine.setVisibility(View.GONE);
			}else{
				topDashLine.setVisibility(View.VISIBLE);
			}
			if (position == mList.size()-1)
			{
				bottomDashLine.setVisibility(View.GONE);
			}else{
				bottomDashLine.setVisibility(View.VISIBLE);
			}
			tripName.setText(bean.name);
			timeView.setVisibility(View.GONE);
			// A count of -1 marks a missing value and hides its layout, while 0 is still shown.
			// The same rule applies to read and review counts.
			if (bean.m_nLikeNumber != -1)
			{
				likeNumber.setText(bean.m_nLikeNumber+"");
				likeLayout.setVisibility(View.VISIBLE);
			}else{
				likeLayout.setVisibility(View.GONE);
			}
			if (bean.m_nReadNumber != -1)
			{
				readLayout.setVisibility(View.VISIBLE);
				readNumber.setText(bean.m_nReadNumber+"");
			}else{
				readLayout.setVisibility(View.GONE);
			}
			if (bean.m_nReviewNumber != -1)
			{
				// The review count is followed directly by the localized sAvis string.
				avisNumber.setText(bean.m_nReviewNumber+mContext.getString(com.login.R.string.sAvis));
				avisNumber.setVisibility(View.VISIBLE);
			}else{
				avisNumber.setVisibility(View.GONE);
			}
			// Positions 0 to 8 show "#1" to "#9"; from position 9 on, the number is shown without
			// the '#', for example "10".
			if (position+1<10)
			{
				textNumber.setText("#"+(position+1));
			}else{
				textNumber.setText((position+1)+"");
			}
			ratingBar.setRating(bean.m_fRank);
			// A null or empty summary clears the text, so a recycled row does not keep the
			// previous row's summary.
			if (!TextUtils.isEmpty(bean.m_strSummary))
			{
				descView.setText(bean.m_strSummary.trim());
			}else{
				descView.setText("");
			}
			String dis = SearchLogic.getInstance().getDis(bean.pointx, bean.pointy, centerx, centery);
			distanceView.setText(dis);
			long picId=bean.m_lPicId;
			// For a non-zero picture id, isOnline chooses between the online URL and the local
			// zip, and a failed zip read shows z_poi_image. For a zero id, the brand icon is
			// loaded with a null BitmapUtils.
			if (picId != 0)
			{
				if (bean.isOnline)
				{
					String picName = bean.m_lPicId+"";
					String picUrl = Tools.getOnlinePicUrl(bean.m_sOnlineRelativePath, picName,true);
					bitmapUtils.display(tripImg, picUrl);
				}else{
					String zipPath = bean.m_sZipFullPath;
					float density = mContext.getResources().getDisplayMetrics().density;
					// Density is truncated to an int, for example 2.75 becomes 2, before it is
					// used to pick the zip picture.
					Bitmap mBitmap = Tools.getZipPicByZipPath(picId, zipPath, (int)density);
					if(mBitmap != null)
					{
						tripImg.setImageBitmap(mBitmap);
					}else{
						tripImg.setImageDrawable(mContext.getResources().getDrawable(com.login.R.drawable.z_poi_image));
					}
				}
			}else{
				int brandId = bean.m_OrigPoitype;
				int type = 1;
				String imgName = Tools.getPoiTypeImgId2(brandId, type);
				PoiLogic.getInstance().displayPoiBrandPic(mContext, imgName, null, tripImg ,true);
			}
			// mContext is cast to Activity here, so the adapter must be built with an Activity.
			// Both handlers convert the full list and the tapped bean under the sMyTrip label and
			// pass 1 and -1.
			imgLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SearchLogic.getInstance().clickItemIntentLogic((Activity)mContext, PoiLogic.getInstance().tripPoiInfo2InfoBarList(mList,mContext.getString(com.login.R.string.sMyTrip)), PoiLogic.getInstance().tripPoiInfo2InfoBar(bean,mContext.getString(com.login.R.string.sMyTrip)),
							1,-1);
				}
			});
			// The content area uses the same arguments as the image but opens the full POI
			// information instead.
			contentLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity)mContext, PoiLogic.getInstance().tripPoiInfo2InfoBarList(mList,mContext.getString(com.login.R.string.sMyTrip)), PoiLogic.getInstance().tripPoiInfo2InfoBar(bean,mContext.getString(com.login.R.string.sMyTrip)),
							1,-1);
				}
			});
		}
	}
	/**
	 * Titles the dialog with the sDelete string. The delete and cancel buttons both just dismiss
	 * it, and any other view id leaves it open.
	 */
	public void showDelDialog(final int position)
	{
		final  DelDialog delDialog = new DelDialog(mContext);
		delDialog.showDelDialog(mContext.getString(com.login.R.string.sDelete), new DelDialog.DelDialogCallback() {
			
			@Override
			public void onClickBack(int viewId) {
				if (viewId == R.id.del_view)
				{
					delDialog.dismiss();

				}
				else if(viewId == com.login.R.id.cancel_view)
				{
					delDialog.dismiss();
				}
			}
		});
	}
}
