/*
 * A BaseAdapter that renders ProductInfoBean rows. Each row shows a name, a description, a single
 * price or a min–max price range, and one thumbnail loaded through xUtils BitmapUtils. Views are
 * reused through a ViewHolder stored as the row's tag. The thumbnail comes from the first photo
 * when photos exist, and from the first image item otherwise.
 */
package com.synoria.taxi.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.map.Utils;
import com.synoria.map.bean.ImageItem;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.taxi.bean.ProductDetail;
import com.synoria.taxi.bean.ProductInfoBean;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.worldlist.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class DIFMAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater mInflater;
	private List<ProductInfoBean> datas;
	private BitmapUtils bUtils;
	public DIFMAdapter(Context mContext,List<ProductInfoBean> datas) {
		this.mContext=mContext;
		this.datas=datas;
		mInflater=LayoutInflater.from(mContext);
		// The bitmap cache path is built from the app's external files directory.
		bUtils = Utils.configBitmapUtil(mContext, bUtils, false, Tools.getSnapShotPath(mContext.getExternalFilesDir(null).getAbsolutePath()));
	}
	@Override
	public int getCount() {
		return datas==null?0:datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated and its child views are looked up only once; recycled rows take the
		// holder from the tag.
		if(convertView==null)
		{
			holder=new ViewHolder();
			convertView=mInflater.inflate(R.layout.product_option_item, null);
			holder.name=(TextView) convertView.findViewById(R.id.name);
			holder.des=(TextView) convertView.findViewById(R.id.descip);
			holder.price=(TextView) convertView.findViewById(R.id.price);
			holder.playImg=(ImageView) convertView.findViewById(R.id.imageview_play_video);
			holder.photo=(ImageView) convertView.findViewById(R.id.pic);
			// The price view is hidden when the row is built; its text is still filled in below.
			holder.price.setVisibility(View.GONE);
			convertView.setTag(holder);
		}
		else
			holder=(ViewHolder) convertView.getTag();
		
		ProductInfoBean bean=datas.get(position);
		if(bean!=null)
		{
			if(bean.getProductName()!=null)
				holder.name.setText(bean.getProductName());;
			if(bean.getDescription()!=null)
				holder.des.setText(bean.getDescription());
			//展示价格
			List<ProductDetail> p=bean.getProductDetails();
			// getProductDetails, getPhotos and getImages must return non-null lists, since their
			// sizes are read without a check.
			if(p.size()!=0)
			{
				if(p.size()==1)
				{
					if(!String.valueOf(p.get(0).getPrice()).equals(""))
					{
						float fPrice = p.get(0).getPrice();
						String sPrice=String.format("%.2f", fPrice);
						holder.price.setText(sPrice+" "+UnitConvert.getPriceUnit(2));
					}
				}
				else
				{
					float []prices=new float[p.size()];
					for (int j=0;j<p.size(); j++) {
						prices[j]=p.get(j).getPrice();
					}

					// This finds the lowest and highest price. Example: prices 12.5, 8 and 20 give
					// min 8 and max 20, shown as "8.00 - 20.00" plus the unit.
					float max=prices[0],min=prices[0];
					for(float f:prices)
			        {
			            if(!(max>f))
			            	max=f;
			            if(!(min<f))
			            	min=f;
			        }
					
					String sMinPrice=String.format("%.2f", min);
					String sMaxPrice=String.format("%.2f", max);
					holder.price.setText(sMinPrice + " - " +sMaxPrice+" "+UnitConvert.getPriceUnit(2));
				}
			}
			//展现图片，展现照片优先
			List<ImageItem> imageItems=  bean.getImages();
			List<PhotoInfo> PhotoInfos= bean.getPhotos();
			// Cleared first because the view may be recycled; without this, the previous row's
			// picture or play icon would stay on a row that has none.
			holder.photo.setImageDrawable(null);
			holder.playImg.setVisibility(View.GONE);
			// Photos win over image items. A photo loads its thumbnail URL and shows the play icon
			// when it has a non-empty video URL.
			if(PhotoInfos.size()!=0)
			{
				PhotoInfo photoInfo=PhotoInfos.get(0);
				String path;
				if(photoInfo.getThumUrl()!=null)
				{
					path=photoInfo.getThumUrl();
					bUtils.display(holder.photo, path);
				}
				if(!TextUtils.isEmpty(photoInfo.getVideoUrl()))
						holder.playImg.setVisibility(View.VISIBLE);	
			}
			else if(imageItems.size()!=0)
			{
				ImageItem item=imageItems.get(0);
				// For a video item the thumbnail path is used; otherwise the zip path is used.
				String path = item.isVideo() ? item.getVideoThumbPath() : item.getZipPath();
				if(!TextUtils.isEmpty(path))
				{
					bUtils.display(holder.photo, path);
				}
			}
		}
		return convertView;
	}
	/**
	 * Caches the row's child views so getView skips findViewById on reused rows.
	 */
	public class ViewHolder{
		private TextView name,des,price;
		private ImageView photo,playImg;
	}

}
