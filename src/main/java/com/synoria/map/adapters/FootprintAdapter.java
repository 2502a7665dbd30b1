/*
 * Binds a list of FootprintBean items to rows that show the owner's name and avatar, the distance
 * from the map centre, the creation time and a grid of the item's pictures. The map centre is read
 * once in the constructor, so distances use the position from when the adapter was built, not
 * later map moves. getView reuses rows through ViewHolder, and its fillView rebinds every field
 * and click listener for the current item. A tap on the avatar or the info area converts the whole
 * data list and the tapped bean with PoiLogic and passes them to SearchLogic with the row
 * position.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.common.jnibean.MPoint;
import com.synoria.map.bean.FootprintBean;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.synoria.worldlist.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class FootprintAdapter extends BaseAdapter{
	private Context context;
	private List<FootprintBean> datas;
	private LayoutInflater inflater;
	private BitmapUtils bitmapUtils;
	private float centerx;//屏幕中心位置经度
	private float centery;//屏幕中心位置纬度
	/**
	 * Captures the map centre and builds one BitmapUtils that all rows share, cached under a
	 * subfolder of the app's external files directory. The loading and failure placeholders follow
	 * DateUtils.isDayNight() as it stands at construction time.
	 */
	public FootprintAdapter(Context context,List<FootprintBean> datas) {
		this.context=context;
		this.datas=datas;
		this.inflater=LayoutInflater.from(context);
		MPoint centerMap=CTopWnd.GetPosition();
		centerx = centerMap.x;
		centery = centerMap.y;	
		bitmapUtils=new BitmapUtils(context,Tools.getCachePath(context.getExternalFilesDir(null).getAbsolutePath() + "/boobuz/"));
		if(DateUtils.isDayNight()){
			bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
		}else{
			bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto_night);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto_night);
		}
	}
	@Override
	public int getCount() {
		// A null list gives zero rows, so the list shows as empty instead of failing.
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
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder=null;
		// A row is inflated only when there is none to recycle. The holder is kept as the view's
		// tag, so a recycled row skips the findViewById lookups.
		if(convertView==null){
			convertView=inflater.inflate(R.layout.item_footprint_list, null);
			holder=new ViewHolder();
			holder.imageView=(CircleImageView) convertView.findViewById(R.id.imageview_avart);
			holder.owerTv=(TextView) convertView.findViewById(R.id.textview_owner);
			holder.distanceTv=(TextView) convertView.findViewById(R.id.textview_distance);
			holder.infoLayout=convertView.findViewById(R.id.layout_info);
			holder.gridView=(GridView) convertView.findViewById(R.id.gridview);
			holder.timeTv=(TextView) convertView.findViewById(R.id.textview_time);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		holder.fillView(datas.get(position),position);
		return convertView;
	}
	
	public class ViewHolder{
		public CircleImageView imageView;
		public GridView gridView;
		public View infoLayout;
		public TextView owerTv;
		public TextView distanceTv;
		public TextView timeTv;
		public void fillView(final FootprintBean bean,final int position){
	        Configuration mConfiguration = context.getResources().getConfiguration(); //获取设置的配置信息
	        int ori = mConfiguration.orientation; //获取屏幕方向
	        // In landscape the grid gets eight columns and in portrait five. Any other orientation
	        // keeps the count the grid already had.
	        if(ori == Configuration.ORIENTATION_LANDSCAPE){
	        	gridView.setNumColumns(8);
	        }else if(ori == Configuration.ORIENTATION_PORTRAIT){
	        	gridView.setNumColumns(5);
	        }
			// SearchLogic formats the distance between the bean's point and the centre captured in
			// the constructor.
			String disStr = SearchLogic.getInstance().getDis(bean.getPtX(), bean.getptY(), centerx, centery);
			distanceTv.setText(disStr);
			timeTv.setText(Tools.getShowTimeString(context, bean.getCreateTime()/1000));

			// The owner text is cleared explicitly, so a recycled row never keeps the previous
			// item's name.
			if(!TextUtils.isEmpty(bean.getUserName())){				
				owerTv.setText(bean.getUserName());
			}else{
				owerTv.setText("");
			}
			// The placeholder is set again on every bind, because a recycled row may still show
			// another user's avatar. When the bean has no avatar, the placeholder stays.
			if(DateUtils.isDayNight()){
				imageView.setImageResource(R.drawable.login_nophoto);
			} else {
				imageView.setImageResource(R.drawable.login_nophoto_night);
			}
			if(!TextUtils.isEmpty(bean.getAvatar())){
				bitmapUtils.display(imageView, bean.getAvatar());
			}
			// The picture adapter caps the grid at five cells. With five portrait columns that
			// fills one row; with eight landscape columns, three columns stay empty.
			FootprintPicAdapter picAdapter=new FootprintPicAdapter(context,bean.getPicts(),5);
			gridView.setAdapter(picAdapter);
			// The grid is made non-clickable, unpressed and disabled, so it only displays pictures
			// and does not act on item touches.
			gridView.setClickable(false);
			gridView.setPressed(false);
			gridView.setEnabled(false);
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Both listeners pass the full datas list, the tapped bean and this row's
					// position. The avatar passes false to footList2InfoBarList and calls
					// clickItemIntentLogic, while the info area passes true and calls
					// clickItemShowFullPoiInfo.
					SearchLogic.getInstance().clickItemIntentLogic((Activity)context, PoiLogic.getInstance().footList2InfoBarList(datas,false), PoiLogic.getInstance().footprint2InfoBar(bean), 1, position);
				}
			});
			infoLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity)context, PoiLogic.getInstance().footList2InfoBarList(datas,true), PoiLogic.getInstance().footprint2InfoBar(bean), 1, position);
				}
			});
		}
	}

	
}
