/*
 * Shows a list of products. Each row has the name, the description, a price line and one
 * thumbnail. Whether the price line is shown depends on VersionDef.ENABLE_PRODUCT_PRICE_PAYMENT,
 * checked when a row is inflated. The price is converted by the product's currency and shows
 * either the single price or a min–max range across the product's details. For the thumbnail, the
 * first online photo is preferred over the first local image, and a play overlay marks online
 * videos.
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
import com.synoria.utils.VersionDef;
import com.synoria.worldlist.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class ProductAdapter extends BaseAdapter{

	private Context mContext;
	private List<ProductInfoBean> datas;
	private LayoutInflater mInflater;
	private BitmapUtils bUtils;
	
	
	public ProductAdapter(Context context, List<ProductInfoBean> datas) {
		mContext = context;
		this.datas = datas;
		mInflater = LayoutInflater.from(mContext);
		bUtils= Utils.configBitmapUtil(mContext, bUtils, false,Tools.getPhotoPath(mContext));
	}

	/**
	 * Replaces the list and redraws. A null list shows no rows, because getCount treats it as
	 * empty.
	 */
	public void setProducts(List<ProductInfoBean> datas) {
		this.datas = datas;
		notifyDataSetChanged();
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
		if(convertView==null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.product_option_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.des = (TextView) convertView.findViewById(R.id.descip);
			// The price view's id comes from a different resource package than the other views in
			// the row.
			holder.price = (TextView) convertView.findViewById(com.login.R.id.price);
			holder.playImg = (ImageView) convertView.findViewById(R.id.imageview_play_video);
			holder.photo = (ImageView) convertView.findViewById(R.id.pic);
			// Price visibility is decided once per inflated row. Reused rows keep the setting they
			// were created with.
			if(!VersionDef.ENABLE_PRODUCT_PRICE_PAYMENT){
				holder.price.setVisibility(View.GONE);
			}else{
				holder.price.setVisibility(View.VISIBLE);
			}
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		ProductInfoBean bean = datas.get(position);
		if(bean != null){
			if(bean.getProductName()!=null){
				holder.name.setText(bean.getProductName());
			}
			if(bean.getDescription()!=null){
				holder.des.setText(bean.getDescription());
			}

			List<ProductDetail> priceList = bean.getProductDetails();
			int currency = bean.getCurrency();
			if(priceList.size() != 0){
				if(priceList.size()==1){
					if(!String.valueOf(priceList.get(0).getPrice()).equals("")) {
						// The single price is converted with getPriceByUnit for this product's
						// currency, formatted by Tools.operFloat, and suffixed with the unit from
						// Tools.getShowUnit.
						String price = Tools.operFloat(Tools.getPriceByUnit(priceList.get(0).getPrice(), currency) + "", "0", 1);
						holder.price.setText(price + " " + Tools.getShowUnit());
					}
				}else{
					// Copies the prices, then finds min and max in one pass. Example: prices 12.5,
					// 8 and 20 give min 8 and max 20, which are shown as "min - max unit" after
					// conversion and formatting.
					float[] intStr = new float[priceList.size()];
					for (int j = 0; j < priceList.size(); j++) {
						float priceFloaat = priceList.get(j).getPrice();
						intStr[j] = priceFloaat;
					}
					float max = intStr[0];
					float min = intStr[0];
					for (float m : intStr) {
						if(min > m){
							min = m;
						}
						if(max < m){
							max = m;
						}
					}
					String maxPrice = Tools.operFloat(Tools.getPriceByUnit(max, currency)+"", "0", 1);
					String minPrice = Tools.operFloat(Tools.getPriceByUnit(min, currency)+"", "0", 1);
					holder.price.setText(minPrice +" - "+maxPrice+" "+Tools.getShowUnit());
				}
				
			}
			
			List<ImageItem> imgList = bean.getImages();
			List<PhotoInfo> linePhotoUrl = bean.getPhotos();
			// Clears the overlay and image before loading, so a reused row never shows the
			// previous product's picture while nothing new is loaded.
			holder.playImg.setVisibility(View.GONE);
			holder.photo.setImageDrawable(null);
			// Online photos take precedence. The first one supplies the thumbnail, and a non-empty
			// video URL turns on the play overlay.
			if(linePhotoUrl != null && linePhotoUrl.size() != 0){
				PhotoInfo photoInfo = linePhotoUrl.get(0);
				if(photoInfo.getThumUrl() != null){
					bUtils.display(holder.photo, photoInfo.getThumUrl());
				}
				if(!TextUtils.isEmpty(photoInfo.getVideoUrl())){
					holder.playImg.setVisibility(View.VISIBLE);
				}
			}else if(imgList != null && imgList.size() != 0){
				ImageItem imageItem = imgList.get(0);
				String path;
				if(imageItem.isVideo()){
					path = imageItem.getVideoThumbPath();
				}else {
					path = imageItem.getZipPath();
				}
				if(!TextUtils.isEmpty(path)){
					bUtils.display(holder.photo, path);
				}
			}
		}
		return convertView;
	}
	
	public class ViewHolder{
		private TextView name;
		private TextView des;
		private ImageView photo;
		private ImageView playImg;
		private TextView price;
	}

}
