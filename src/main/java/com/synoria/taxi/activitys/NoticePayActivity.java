/*
 * Confirms payment for the order passed in the intent: it shows the current payment mode, requires
 * the agreement checkbox and then pays as a driver or as a passenger. onCreate builds the views,
 * then reads the order, user id and balance, then picks the displayed mode, and initPayment
 * depends on that order. The mode can be changed through PaymentModeSelectActivity and comes back
 * in onActivityResult. On a successful payment the notice preference and default payment are
 * stored, balance payments also update the local balance, a result code is set and the screen
 * closes.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.buz.login.activitys.UserAgreementActivity;
import com.synoria.db.PaymentOperDb;
import com.synoria.map.BaseActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.bean.DefaultPaymentModeBean;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.taxi.bean.OrderInfoBean;
import com.synoria.taxi.bean.ProductPriceBean;
import com.synoria.taxi.bean.TradeOrderBean;
import com.synoria.taxi.logic.PaymentLogic;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.UnitConvert;
import com.synoria.views.StarCheckBox;
import com.synoria.worldlist.R;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

public class NoticePayActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Used as the result code, not a request code, when the driver payment succeeds.
	 */
	private final int REQUEST_PAY_CODE=301;
	/**
	 * Result code set after a successful passenger payment, so the caller can tell it apart from
	 * the driver case.
	 */
	private final int REQUEST_CODE_PASSENGER_PAY=402; //乘客在订单创建后支付
	private LinearLayout  noticeLayout,agreeAndIsShowLayout;
	private TextView showFirstClick,textAgree;
	private View showSelectPayLayout,payBtn;
	private View notShowLayout,agreeLayout;
	private TextView payBy;
	private StarCheckBox notShowCheck,agreeCheck;
	private Context context;
	private boolean isDriver;
	private OrderBean orderBean;
	private long userId;
	/**
	 * Read once in getIntentData and not refreshed afterwards; every threshold check in this class
	 * compares it with 1.0.
	 */
	private float balance;	
	/**
	 * Stays null when no default is stored and the balance is at least 1; onClick then treats null
	 * as balance mode (style 1).
	 */
	private DefaultPaymentModeBean payBean;
	private int flag = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taxi_notice_pay);
		initView();
		// Must run after initView and before initPayment, which needs userId and balance from it.
		getIntentData();
		// Sets the starting orientation of both layouts; portrait() and landscape() apply the same
		// pairs when they are invoked later.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			noticeLayout.setOrientation(LinearLayout.VERTICAL);
			agreeAndIsShowLayout.setOrientation(LinearLayout.VERTICAL);
		}else{
			noticeLayout.setOrientation(LinearLayout.HORIZONTAL);
			agreeAndIsShowLayout.setOrientation(LinearLayout.HORIZONTAL);
		}
		initPayment();
	}

	private void getIntentData() {
		isDriver = SettingUtil.getInstance().isDriverUI();
		Intent intent=getIntent();
		orderBean=(OrderBean) intent.getSerializableExtra("orderBean");
		userId=SettingUtil.getInstance().getUserId();
		balance=PaymentOperDb.getInstance().getBalance(userId);
	}

	private void initView() {
		context = this;
		TextView topBarTitle = (TextView) findViewById(com.login.R.id.top_bar_title);
		topBarTitle.setText(com.login.R.string.sPay);
		showFirstClick=(TextView) findViewById(R.id.first_click);
		if(SettingUtil.getInstance().isDriverUI()){
			showFirstClick.setVisibility(View.VISIBLE);
		} else {
			showFirstClick.setVisibility(View.GONE);
		}
		showSelectPayLayout=findViewById(R.id.pay_select_layout);
		noticeLayout=(LinearLayout) findViewById(R.id.notice_layout);
		agreeAndIsShowLayout=(LinearLayout) findViewById(R.id.agree_isshow_layout);
		showSelectPayLayout.setOnClickListener(this);
		payBtn=findViewById(R.id.pay_btn);
		payBtn.setOnClickListener(this);
		findViewById(com.login.R.id.btnBack).setOnClickListener(this);
		notShowLayout=findViewById(R.id.not_show_layout);
		notShowLayout.setOnClickListener(this);
		agreeLayout=findViewById(R.id.agree_layout);
		agreeLayout.setOnClickListener(this);
		notShowCheck=(StarCheckBox) findViewById(R.id.not_show_check);
		agreeCheck=(StarCheckBox) findViewById(R.id.agree_check);
		agreeCheck.setChecked(true);
		payBy=(TextView) findViewById(R.id.pay_by);
		textAgree=(TextView) findViewById(R.id.txt_agree);
		textAgree.setOnClickListener(this);
	}
	private void initPayment()
	{
		payBean = PaymentOperDb.getInstance().getDefaultPayment(userId, true);
		// No stored default: a balance of 1 or more shows the balance and leaves payBean null; a
		// lower balance, e.g. 0.5, creates a style 3 bean with an empty account and id 0, shown
		// through getShowString.
		if (payBean == null)
		{
			if (balance >= 1.0f)
			{
				payBy.setText(getResources().getString(com.login.R.string.sBalance) + "  " + balance + " " +
						UnitConvert.getPriceUnit(2));
				return;
			} else
			{
				payBean = new DefaultPaymentModeBean();
				payBean.setAccountNumber("");
				payBean.setUserId(userId);
				payBean.setAccuontId(0);
				payBean.setStyle(3);
				payBean.setId(0);
			}

		} else if (payBean.getStyle() == 1)
		{
			// A stored balance-mode default with less than 1 shows the balance with a "not enough"
			// note and returns, keeping that bean so the pay button will refuse it.
			if (balance < 1.0f)
			{
				payBy.setText(getResources().getString(com.login.R.string.sBalance) + "  " + balance + " " +
						UnitConvert.getPriceUnit(2) + "(" + getString(com.login.R.string.sBalanceNotEnough) + ")");
				return;
			}
		}
		payBy.setText(getShowString(payBean));
	}
	@Override
	protected void onResume(){
		super.onResume();
	}

	@Override
	public void portrait(){
		super.portrait();
		noticeLayout.setOrientation(LinearLayout.VERTICAL);
		agreeAndIsShowLayout.setOrientation(LinearLayout.VERTICAL);
	}

	@Override
	public void landscape(){
		super.landscape();
		noticeLayout.setOrientation(LinearLayout.HORIZONTAL);
		agreeAndIsShowLayout.setOrientation(LinearLayout.HORIZONTAL);

	}
	
	/**
	 * Style 1 shows the balance label and amount, styles 3 and 4 show only the style name, and any
	 * other style adds the account's display number.
	 */
	public String getShowString(DefaultPaymentModeBean paymentModeBean)
	{
		String paymentModeString = "";
		if (paymentModeBean.getStyle() == 1)
		{
			paymentModeString = getResources().getString(com.login.R.string.sBalance) + "   " + balance;
		}else if(paymentModeBean.getStyle() == 3 || paymentModeBean.getStyle() == 4)
		{
			paymentModeString = getString(paymentModeBean.getStyleString());
		}else
		{
			paymentModeString = getString(paymentModeBean.getStyleString())+"   "+paymentModeBean.getNumberDisplay();
		}
		return paymentModeString;
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == com.login.R.id.btnBack){
			finish();
		}else if(id == R.id.pay_btn){
			// Nothing is paid unless the agreement box is checked; it starts checked in initView.
			if (agreeCheck.isChecked()) {
				// Null here means balance mode was implied by initPayment, so a style 1 bean is
				// made for this user.
				if(payBean==null)
				{
					payBean=new DefaultPaymentModeBean();
					payBean.setUserId(userId);
					payBean.setStyle(1);
				}
				// Balance payments need at least 1.0; e.g. a balance of 0.8 only shows the toast.
				if(payBean.getStyle()==1&&balance<1.0f)
				{
					Toast.makeText(this, getString(com.login.R.string.sBalanceNotEnough), Toast.LENGTH_SHORT).show();
				}
				else
				{
					// Without an "orderBean" extra the pay button does nothing after the checks
					// above.
					if(orderBean!=null)
					{
						if(isDriver)
						{
							// For styles 3, 4 and 5 the driver path builds a TradeOrderBean
							// holding one OrderInfoBean with product type 101, target user 1,
							// currency 0, and one ProductPriceBean for this order id at 0.01, with
							// total and receipt also 0.01.
							if(payBean.getStyle() == 3||payBean.getStyle() == 4||payBean.getStyle()==5)
							{
                                DialogShowLogic.showDialog(NoticePayActivity.this,getString(com.login.R.string.sProcessing),false);
								TradeOrderBean bean=new TradeOrderBean();
								bean.setPayType(payBean.getStyle());
								bean.setUseCurrency(0);
								bean.setUserId(SettingUtil.getInstance().getUserId());
								
								OrderInfoBean infoBean=new OrderInfoBean();
								infoBean.setCurrency(0);
								infoBean.setToUserId(1);
								infoBean.setProductType(101);
								
								ProductPriceBean priceBean=new ProductPriceBean(orderBean.getOrderId(), 0.01f, 1);
								List<ProductPriceBean> list=new ArrayList<ProductPriceBean>();
								list.add(priceBean);
								infoBean.setProductInfor(list);
								infoBean.setReceiptAmount(0.01f);
								infoBean.setTotalAmount(0.01f);
								List<OrderInfoBean> orderInfoBeans=new ArrayList<OrderInfoBean>();
								orderInfoBeans.add(infoBean);
								bean.setOrderInfor(orderInfoBeans);
							} else
							{
								// Any other driver style, including balance, goes through
								// payOrder.
								payOrder();
							}
						}
						else
						{
                            DialogShowLogic.showDialog(NoticePayActivity.this,getString(com.login.R.string.sProcessing),false);
							PaymentLogic.passengerPayForCreateOrder(NoticePayActivity.this,orderBean,new HttpServicesImp.HttpRequestCallBack() {
								@Override
								public void onSuccess(String data, boolean bResultStatus) {
									if (bResultStatus) {
										// Stores the inverse of the "do not show" box, so checking
										// it saves false.
										SettingUtil.getInstance().saveIsShowNoticepay(context, !notShowCheck.isChecked());
										if(payBean!=null)
										{
											PaymentOperDb.getInstance().updateDefualtPayment(payBean);
										}
										if(payBean.getStyle()==1)
										{
											// Balance-mode payments also change the locally stored
											// balance through upDateBalance.
											PaymentOperDb.getInstance().upDateBalance(userId, 1.0f, 0);
										}
										setResult(REQUEST_CODE_PASSENGER_PAY);
										finish();
									}
								}

								@Override
								public void onFailure(HttpException error, String msg) {
								}
							});
						}
					}
				}
			} else {
				Toast.makeText(this, context.getText(com.login.R.string.sAlertAgreeTerms), Toast.LENGTH_SHORT).show();
			}
		} else if(id==R.id.not_show_layout){
			// Tapping the whole row flips the checkbox, so the box does not need to be hit
			// directly.
			if(notShowCheck.isChecked()){
				notShowCheck.setChecked(false);
			} else {
				notShowCheck.setChecked(true);
			}
		} else if(id==R.id.agree_layout){
			if(agreeCheck.isChecked()){
				agreeCheck.setChecked(false);
			} else {
				agreeCheck.setChecked(true);
			}
		}else if(id == R.id.pay_select_layout){
			// A balance below 1 passes isBalanceClickabel false to the selector; isShowBalance is
			// always true, and the current bean, defaulting to style 1, is sent as "data" under
			// request code 200.
			Intent intent=new Intent();
			if(balance < 1.0f)
			{
				intent.putExtra("isBalanceClickabel", false);
			}else
			{
				intent.putExtra("isBalanceClickabel", true);
			}
			intent.putExtra("isShowBalance", true);
			intent.setClass(this, PaymentModeSelectActivity.class);
			if(payBean==null)
			{
				payBean=new DefaultPaymentModeBean();
				payBean.setUserId(userId);
				payBean.setStyle(1);
			}
			intent.putExtra("data", payBean);
			startActivityForResult(intent,200);
		}
		else if(id==R.id.txt_agree)
		{
			// Request code 5 has no branch in onActivityResult, so returning from the agreement
			// screen changes nothing here.
			startActivityForResult(new Intent(context, UserAgreementActivity.class), 5);
		}
	}

	/**
	 * Runs the driver payment for orderBean; on success it saves the notice preference, sets
	 * result 301, stores the default mode, updates the balance for style 1 and closes, and the
	 * progress dialog is dismissed on success, on a false status and on failure.
	 */
	private void payOrder() {
		PaymentLogic.driverPayForTakeOrder(this, orderBean,new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String data, boolean bResultStatus) {
                if (bResultStatus) {
                    SettingUtil.getInstance().saveIsShowNoticepay(context, !notShowCheck.isChecked());
                    setResult(REQUEST_PAY_CODE);
					if(payBean!=null)
					{
						PaymentOperDb.getInstance().updateDefualtPayment(payBean);
					}
					if(payBean.getStyle()==1)
					{
						PaymentOperDb.getInstance().upDateBalance(userId, 1.0f, 0);
					}
                    finish();
                }
                DialogShowLogic.dimissDialog();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                DialogShowLogic.dimissDialog();
            }
        });
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 200 with result 300 and non-null data changes the mode; a missing "payment"
		// extra sets payBean to null and returns with the label unchanged, so the pay button then
		// falls back to style 1.
		if(requestCode==200)
		{
			if(resultCode==300)
			{
				if(data!=null)
				{
					payBean=(DefaultPaymentModeBean) data.getSerializableExtra("payment");
					if(payBean==null)
					{
						return;
					}
					payBy.setText(getShowString(payBean));
				}
			}
		}
	}

}
