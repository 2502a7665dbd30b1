/*
 * Lets a seller define up to three option levels for a product, turns every combination of their
 * values into a row with price, discount and stock, and hands the rows back. The level values live
 * in ets1, ets2 and ets3, each edited through an EditTextAdapter grid in the list header. Every
 * delete or edit of a value calls forData, which rebuilds the combination strings and reconciles
 * them with the ProductDetail rows that MultiplePriceAdapter shows. initData must run before
 * initView, because the adapters are built around lists it fills. On send, rows are checked and
 * returned as the activity result or as an EventBus event.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.map.BaseActivity;
import com.synoria.map.adapters.PhotoGridViewAdapter;
import com.synoria.map.bean.ImageItem;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.image.LocalImageListActivity;
import com.synoria.taxi.bean.MultiplePriceEvent;
import com.synoria.taxi.bean.ProductDetail;
import com.synoria.utils.Bimp;
import com.synoria.utils.Tools;
import com.synoria.views.CustomGridView;
import com.synoria.worldlist.R;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class MultiplePriceActivity1 extends BaseActivity implements View.OnClickListener
{
	private Context context = this;
	private CustomGridView gv_level1, gv_level2, gv_level3;
	/**
	 * Each level list is passed by reference to its EditTextAdapter, so edits made in a grid
	 * change these lists directly, and forData reads them from here.
	 */
	private List<String> ets1 = new ArrayList<String>();
	private List<String> ets2 = new ArrayList<String>();
	private List<String> ets3 = new ArrayList<String>();
	/**
	 * One row per option combination, keyed by size_desc, which holds the combination's values
	 * joined with ';'. initData replaces this list with the incoming extra, which can be null.
	 */
	private List<ProductDetail> list = new ArrayList<ProductDetail>();
	private EditTextAdapter adapter1, adapter2, adapter3;
	private ProductDetail p;
	private ListView lv_multiple;
	private TextView send_btn,txt_level1,txt_level2,txt_level3,sLevelTip;
	private View headerView;
	private MultiplePriceAdapter multiplePriceAdapter;
	/**
	 * levels is rebuilt on every forData call; oldLevels holds the row keys from before a
	 * reconcile and is cleared at its end.
	 */
	private List<String> levels = new ArrayList<String>();
	private List<String> oldLevels = new ArrayList<String>();
	private Intent intent;
	/**
	 * True while an option field has focus or right after an add. While it is true,
	 * MultiplePriceAdapter.getView does not pull focus back into a price, discount or stock field.
	 */
	private boolean isClearFoucus;
	private GridView mGridView;
	private List<ImageItem> localImgList = new LinkedList<ImageItem>();
	private List<ImageItem> selectImgList = new LinkedList<ImageItem>();
	private List<PhotoInfo> onlineImgList = new LinkedList<PhotoInfo>();
	private PhotoGridViewAdapter photoAdapter;
	private int maxProductPhotos = 10;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multiple_price);

		initData();
		initView();
	}

	private void initView()
	{
		TextView topTitle = (TextView) findViewById(com.login.R.id.top_bar_title);
		topTitle.setText(com.login.R.string.sPriceAndOption);

		lv_multiple = (ListView) findViewById(R.id.lv_multiple);
		sLevelTip = (TextView) findViewById(R.id.sLevelTip);
		headerView = LayoutInflater.from(context).inflate(R.layout.product_multiple_option, null);
		multiplePriceAdapter = new MultiplePriceAdapter();
		lv_multiple.setAdapter(multiplePriceAdapter);

		lv_multiple.addHeaderView(headerView);
		txt_level1 = (TextView) headerView.findViewById(R.id.txt_level1);
		txt_level2 = (TextView) headerView.findViewById(R.id.txt_level2);
		txt_level3 = (TextView) headerView.findViewById(R.id.txt_level3);
		txt_level1.setText(getString(com.login.R.string.sOption)+ ' ' + 1);
		txt_level2.setText(getString(com.login.R.string.sOption)+ ' ' + 2);
		txt_level3.setText(getString(com.login.R.string.sOption)+ ' ' + 3);

		gv_level1 = (CustomGridView) headerView.findViewById(R.id.gv_level1);
		adapter1 = new EditTextAdapter(context, ets1, "gv_level1");
		gv_level1.setAdapter(adapter1);

		gv_level2 = (CustomGridView) headerView.findViewById(R.id.gv_level2);
		adapter2 = new EditTextAdapter(context, ets2, "gv_level2");
		gv_level2.setAdapter(adapter2);

		gv_level3 = (CustomGridView) headerView.findViewById(R.id.gv_level3);
		adapter3 = new EditTextAdapter(context, ets3, "gv_level3");
		gv_level3.setAdapter(adapter3);
		send_btn = (TextView) findViewById(com.login.R.id.send_btn);
		send_btn.setVisibility(View.VISIBLE);
		
		mGridView = (GridView) findViewById(R.id.grid_view);
		if(Tools.isLandscape(this))
			mGridView.setNumColumns(7);
		else
			mGridView.setNumColumns(4);
		photoAdapter = new PhotoGridViewAdapter(context, selectImgList, onlineImgList);
		// The photo limit is reduced by the number of online photos and clamped at zero; for
		// example, 12 online photos give 10 - 12 = -2, which becomes 0.
		int count;
		if(maxProductPhotos - onlineImgList.size() >= 0)
			count = maxProductPhotos - onlineImgList.size();
		else
			count = 0;
        photoAdapter.setMaxCount(count);
        mGridView.setAdapter(photoAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				// The limit is recomputed at click time and published through
				// Bimp.CAN_ADD_MAX_COUNT for the picker screen to read.
				int onlineSize = 0;
				if(onlineImgList == null)
					onlineSize = 0;
				else
					onlineSize = onlineImgList.size();
				int maxCount = 0;
				if(maxProductPhotos - onlineSize >= 0)
					maxCount = maxProductPhotos - onlineSize;
				else
					maxCount = 0;
				Bimp.CAN_ADD_MAX_COUNT = maxCount;
				// The last cell is the add cell and opens the local picker. Any other cell opens
				// the viewer with its position and the online photo list.
				if(position == photoAdapter.getCount()-1)
				{
				Intent intent = new Intent(context,LocalImageListActivity.class);
				startActivity(intent);
				overridePendingTransition(com.login.R.anim.activity_translate_in, com.login.R.anim.activity_translate_out);
				}
				else
				{
					Intent intent = new Intent(context, PoiPhotoImpreActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("onlinePhotos", (Serializable)onlineImgList);
					startActivity(intent);
				}
			}
        	
        });
        
		clickListener();
		
	}

	private void initData()
	{
		intent = getIntent();
		list = (List<ProductDetail>) intent.getSerializableExtra("productDetails");

		if(list != null)
		{
			for (int i = 0; i < list.size(); i++)
			{
				// Segment 0 of each key goes to level 1, segment 1 to level 2 and segment 2 to
				// level 3, with repeats skipped. For example, "Red;L" and "Blue;L" give ets1 [Red,
				// Blue] and ets2 [L]. Segments past the third are ignored.
				String[] str = list.get(i).getSize_desc().split(";");
				for (int j = 0; j < str.length; j++)
				{
					if (j == 0 && !ets1.contains(str[j]))
						ets1.add(str[j]);
					if (j == 1 && !ets2.contains(str[j]))
						ets2.add(str[j]);
					if (j == 2 && !ets3.contains(str[j]))
						ets3.add(str[j]);
				}
			}
		}
	}

	private void clickListener()
	{
		headerView.findViewById(R.id.level1_add).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Refused when one more value in this level would push the combination count over
				// 50.
				if (isMaxLength("ets1"))
					Tools.showToast(com.login.R.string.sOptionMaximum);
				else {
					// Keeps the refresh that follows from moving focus back into a price row.
					isClearFoucus = true;
					// A level may hold only one blank value, so the blank has to be filled in
					// before another can be added. Blank values produce no rows in forData.
					if (!ets1.contains("")) {
						ets1.add("");
						adapter1.notifyDataSetChanged();
					} else
						Tools.showToast(com.login.R.string.sOptionNotEmpty);
				}
			}
		});
		headerView.findViewById(R.id.level2_add).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (isMaxLength("ets2"))
					Tools.showToast(com.login.R.string.sOptionMaximum);
				else {
					isClearFoucus = true;
					if (!ets2.contains("")) {
						ets2.add("");
						adapter2.notifyDataSetChanged();
					} else
						Tools.showToast(com.login.R.string.sOptionNotEmpty);
				}
			}
		});
		headerView.findViewById(R.id.level3_add).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (isMaxLength("ets3"))
					Tools.showToast(com.login.R.string.sOptionMaximum);
				else {
					isClearFoucus = true;
					if (!ets3.contains("")) {
						ets3.add("");
						adapter3.notifyDataSetChanged();
					} else
						Tools.showToast(com.login.R.string.sOptionNotEmpty);
				}
			}
		});
		send_btn.setOnClickListener(this);
	}

	/**
	 * Renders one level's values as editable fields with a delete icon. The gv string names the
	 * grid that getCount shows or hides.
	 */
	class EditTextAdapter extends BaseAdapter
	{
		private List<String> ets;
		private String gv;
		public EditTextAdapter(Context context, List<String> ets, String gv)
		{
			this.ets = ets;
			this.gv = gv;
		}

		@Override
		public int getCount() {
			// Each notifyDataSetChanged makes the grid call getCount, so the grid is hidden
			// exactly while its list is empty.
			if(ets.size() > 0)
			{
				if (gv.equals("gv_level1"))
					gv_level1.setVisibility(View.VISIBLE);
				if (gv.equals("gv_level2"))
					gv_level2.setVisibility(View.VISIBLE);
				if (gv.equals("gv_level3"))
					gv_level3.setVisibility(View.VISIBLE);
			}
			else{
				if (gv.equals("gv_level1"))
					gv_level1.setVisibility(View.GONE);
				if (gv.equals("gv_level2"))
					gv_level2.setVisibility(View.GONE);
				if (gv.equals("gv_level3"))
					gv_level3.setVisibility(View.GONE);
			}
			return ets.size();
		}

		@Override
		public String getItem(int position) {
			return ets.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// A fresh view is inflated on every call and convertView is ignored, so listeners are
			// never stacked on a reused field.
			View view = LayoutInflater.from(context).inflate(R.layout.cancel_edittext, null);
			ImageView cancel = (ImageView) view.findViewById(R.id.et_cancel);
			EditText et = (EditText) view.findViewById(R.id.et);
			et.setHint(getString(com.login.R.string.sOption));

			et.setText(ets.get(position));
			cancel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The position was fixed when the view was built. Removing the value and
					// notifying redraws the grid so positions line up again, and forData then
					// drops every row that used the removed value.
					ets.remove(position);
					notifyDataSetChanged();

					forData(ets1, ets2, ets3);
				}
			});

			et.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
										  int count) {}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {}

				@Override
				public void afterTextChanged(Editable s) {
					// If the position no longer exists, set throws; the exception is ignored and
					// forData still runs.
					try
					{
						ets.set(position, s.toString());
					} catch (Exception e) {}

					forData(ets1, ets2, ets3);
				}
			});

			et.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					if (hasFocus) {
						isClearFoucus = true;
					} else {
						isClearFoucus = false;
					}
				}
			});
			// Because the watcher is already attached here, this setText fires afterTextChanged,
			// which stores the same value and runs forData.
			if(ets.get(position) != null)
				et.setText(ets.get(position));
			return view;
		}
	}

	/**
	 * Counts the combinations that would exist if the named level gained one value, with each
	 * empty level counted as 1. For example, with 5 values in ets1 and 10 in ets2, adding to ets2
	 * gives 5 * 11 * 1 = 55, which is over 50, so the add is refused.
	 */
	public boolean isMaxLength(String et)
	{
		int size1 = ets1.size();
		int size2 = ets2.size();
		int size3 = ets3.size();

		if(size1 == 0)
			size1 = 1;
		if(et.equals("ets1"))
			size1++;
		if(size2 == 0)
			size2 = 1;
		if(et.equals("ets2"))
			size2++;
		if(size3 == 0)
			size3 = 1;
		if(et.equals("ets3"))
			size3++;

		int length = size1 * size2 * size3;

		if(length > 50)
			return true;
		else
			return false;
	}

	/**
	 * Builds the product of the three levels. An empty level is padded to size 1 so the loops
	 * still run, and the size() != 0 checks keep get() from being called on it. Blank values are
	 * skipped and a trailing ';' is trimmed. For example, ets1 [Red, Blue], ets2 [] and ets3 [S]
	 * give "Red;S" and "Blue;S". A combination that is entirely blank yields an empty string and
	 * is dropped.
	 */
	private void forData(List<String> ets1, List<String> ets2, List<String> ets3)
	{
		levels.clear();
		StringBuffer sb = new StringBuffer();
		int size1 = ets1.size();
		int size2 = ets2.size();
		int size3 = ets3.size();
		if(size1 == 0)
			size1 = 1;
		if(size2 == 0)
			size2 = 1;
		if(size3 == 0)
			size3 = 1;
		for (int i = 0; i < size1; i++)
		{
			for (int j = 0; j < size2; j++)
			{
				for (int k = 0; k < size3; k++) {
					sb.delete(0, sb.length());
					if(ets1.size()!=0&&!ets1.get(i).equals(""))
						sb.append(ets1.get(i)+";");
					if(ets2.size()!=0&&!ets2.get(j).equals(""))
						sb.append(ets2.get(j)+";");
					if(ets3.size()!=0&&!ets3.get(k).equals(""))
						sb.append(ets3.get(k));
					if(sb.toString().endsWith(";"))
						sb.deleteCharAt(sb.length()-1);
					if(!sb.toString().isEmpty())
						levels.add(sb.toString());
				}
			}
		}

		if(list == null)
			list = new ArrayList<ProductDetail>();
		// With no rows yet, every combination becomes a new row. Otherwise rows whose key is no
		// longer produced are removed and new keys are appended, so surviving rows keep their
		// price, discount and count.
		if(list.size() == 0)
		{
			for (int i = 0; i < levels.size(); i++)
			{
				p = new ProductDetail();
				p.setSize_desc(levels.get(i));
				list.add(p);
			}
		} else {
			// The old keys are taken as a snapshot before the list is changed, so the comparisons
			// below see the state from before the edit.
			for (int i = 0; i < list.size(); i++)
				oldLevels.add(list.get(i).getSize_desc());
			for (int i = 0; i < oldLevels.size(); i++)
			{
				if (!levels.contains(oldLevels.get(i)))
				{
					for (int j = 0; j < list.size(); j++)
					{
						if (list.get(j).getSize_desc().equals(oldLevels.get(i)))
							list.remove(j);
					}
				}
			}
			for (int i = 0; i < levels.size(); i++)
			{
				if (!oldLevels.contains(levels.get(i))) {
					p = new ProductDetail();
					p.setSize_desc(levels.get(i));
					list.add(p);
				}
			}
		}

		oldLevels.clear();
		multiplePriceAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == com.login.R.id.send_btn)
		{
			// A null list closes the screen without a result. Fewer than two rows only shows the
			// minimum-options toast.
			if(list == null)
				finish();
			else if(list.size() > 1)
			{
				// The loop stops at the first row that lacks a price or a count. Only when every
				// row passes does it reach the last index and deliver the rows.
				for (int i = 0; i < list.size(); i++)
				{
					if(list.get(i).getPrice() <= 0)
					{
						Tools.showToast(com.login.R.string.sPriceNotEmpty);
						break;
					} else {
						// The quantity check uses this row's own count, so a row with zero or
						// less stock fails.
						if(list.get(i).getCount() <= 0)
						{
							Tools.showToast(com.login.R.string.sInputQuantity);
							break;
						}
					}

					if(i == list.size()-1)
					{
						// When the screen was opened with rows, they go back through setResult on
						// the same intent. Otherwise they are posted as a MultiplePriceEvent on
						// the default EventBus.
						if(intent.hasExtra("productDetails"))
						{
							intent.putExtra("productDetails", (Serializable)list);
							setResult(RESULT_OK, intent);
							finish();
						}
						else
						{
							EventBus.getDefault().post(new MultiplePriceEvent(list));
							finish();

						}
					}
				}
			} else
				Tools.showToast(com.login.R.string.sOptionMinimum);
		}
	}

	/**
	 * Shows one row per ProductDetail, with watchers that write price, discount and stock straight
	 * into the bean. index and et_type remember the last touched field so that focus can be
	 * restored after the list redraws.
	 */
	public class MultiplePriceAdapter extends BaseAdapter
	{
		private int index;
		private int et_type;//1、价格;2、折扣;3、库存

		@Override
		public int getCount() {
			// Shows the tip only when the list is empty; a null list leaves the tip as it is.
			if(list!=null)
			{
				if(list.size() > 0)
					sLevelTip.setVisibility(View.GONE);
				else
					sLevelTip.setVisibility(View.VISIBLE);
			}
			return list != null ? list.size() : 0;
		}

		@Override
		public ProductDetail getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent)
        {
			// A new holder and view are made on every call and the tag is never read back, so each
			// watcher is bound to a field of this row only.
			final ViewHolder holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.product_multiple_item, null);
			holder.level = (TextView) convertView.findViewById(R.id.txt_level);
			holder.price = (EditText) convertView.findViewById(R.id.et_price);
			holder.currencyText = (TextView) convertView.findViewById(R.id.currency_text);
			Tools.setPricePoint(holder.price);
			holder.discount = (EditText) convertView.findViewById(R.id.et_discount);
			holder.stock = (EditText) convertView.findViewById(R.id.et_stock);

			convertView.setTag(holder);
			
			String currencyUnit = Tools.getShowUnit();
			holder.currencyText.setText(currencyUnit);

			final ProductDetail bean = this.getItem(position);
			String level = bean.getSize_desc();
			if(level != null&&!level.equals(""))
				holder.level.setText(level);
			float price = bean.getPrice();
			// A zero price leaves the field empty so the hint shows. Locale.US keeps '.' as the
			// decimal mark, so 12.5 shows as "12.50".
			if(price != 0)
			{
				String priceFormat = String.format(Locale.US, "%.2f", price);
				holder.price.setText(priceFormat);
			}
			int discount = bean.getDiscount();
			// The bean stores the percentage paid, while the field shows the percentage off. For
			// example, a stored 85 shows as 15; a stored 100 gives 0 and leaves the field empty.
			discount = 100 - discount;
			if(discount !=  0)
				holder.discount.setText(""+discount);
			long stock = bean.getCount();
			if(stock != 0)
				holder.stock.setText(""+stock);

			holder.price.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
										  int count) {}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {}

				@Override
				public void afterTextChanged(Editable s) {
					// Empty text resets the price to 0. Text that does not parse is ignored, and
					// the bean keeps its last value.
					if(s.toString().length() > 0)
					{
						try
						{
							float price = Float.parseFloat(s.toString());
							bean.setPrice(price);
						} catch (Exception e) {}
					} else
						bean.setPrice(0);
				}
			});

			holder.discount.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
										  int count) {}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {}

				@Override
				public void afterTextChanged(Editable s) {
					if(s.toString().length() > 0)
					{
						try
						{
							int discount = Integer.parseInt(s.toString());
							// A value above 99 is rejected by clearing the field, which fires this
							// watcher again with empty text and sets the discount to 100. An entry
							// of 20 is stored as 80.
							if(discount > 99)
							{
								Tools.showToast(com.login.R.string.sAlertInputDiscount);
								final EditText et = holder.discount;
								et.getText().clear();
							}
							else
							{
								bean.setDiscount(100-discount);
							}
						} catch (Exception e) {}
					} else
						bean.setDiscount(100);
				}
			});

			holder.stock.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
										  int count) {}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {}

				@Override
				public void afterTextChanged(Editable s) {
					if(s.toString().length() > 0)
					{
						try {
							// Text that does not parse as an int, such as a number too large for
							// int, leaves the count unchanged.
							int stock = Integer.parseInt(s.toString());
							bean.setCount(stock);
						} catch (Exception e) {}
					} else
						bean.setCount(0);
				}
			});

			// The row and field are recorded on ACTION_UP. Returning false lets the normal touch
			// handling still place focus and the cursor.
			holder.price.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (MotionEvent.ACTION_UP == event.getAction()) {
						MultiplePriceAdapter.this.index = position;
						MultiplePriceAdapter.this.et_type = 1;
					}
					return false;
				}
			});

			holder.discount.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (MotionEvent.ACTION_UP == event.getAction()) {
						MultiplePriceAdapter.this.index = position;
						MultiplePriceAdapter.this.et_type = 2;
					}
					return false;
				}
			});

			holder.stock.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (MotionEvent.ACTION_UP == event.getAction()) {
						MultiplePriceAdapter.this.index = position;
						MultiplePriceAdapter.this.et_type = 3;
					}
					return false;
				}
			});

			// Unless an option field is active, the field type last touched loses focus in every
			// row and regains it only in the recorded row, with the cursor placed at the end of
			// its text.
			if (!isClearFoucus)
            {
				switch (et_type){
					case 1:
						holder.price.clearFocus();
						if ((this.index != -1) && (this.index == position)) {
							holder.price.requestFocus();
							holder.price.setSelection(holder.price.getText().length());
						}
						break;
					case 2:
						holder.discount.clearFocus();
						if ((this.index != -1) && (this.index == position)) {
							holder.discount.requestFocus();
							holder.discount.setSelection(holder.discount.getText().length());
						}
						break;
					case 3:
						holder.stock.clearFocus();
						if ((this.index != -1) && (this.index == position)) {
							holder.stock.requestFocus();
							holder.stock.setSelection(holder.stock.getText().length());
						}
						break;
				}
			}

			list.set(position, bean);

			return convertView;
		}

		public class ViewHolder
		{
			TextView level;
			EditText price, discount, stock;
			TextView currencyText;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Picker results build up in Bimp.tempSelectBitmap, so selectImgList is rebuilt from it on
		// every resume and copied into ProductEditActivity2.selectImgList when it is not empty.
		selectImgList.clear();
		if(localImgList.size()!=0)
		{
			Bimp.tempSelectBitmap.addAll(localImgList);
			localImgList.clear();
		}
		selectImgList.addAll(Bimp.tempSelectBitmap);

        if (selectImgList.size()>0) {
            ProductEditActivity2.selectImgList.clear();
            ProductEditActivity2.selectImgList.addAll(selectImgList);
        }

		// The photo limit is recomputed the same way as in initView, in case the online photo
		// count has changed.
		int maxCount = 0;
		if((maxProductPhotos-onlineImgList.size())<0)
			maxCount =0;
		else
			maxCount  = maxProductPhotos-onlineImgList.size();
        photoAdapter.setMaxCount(maxCount);
		photoAdapter.notifyDataSetChanged();

	}
}
