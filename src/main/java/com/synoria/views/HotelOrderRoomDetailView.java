/*
 * Builds one room's block in a hotel order summary. The constructor stores the room number, the
 * confirmation, order and itinerary beans and the cancel flag, then runs initView and initData in
 * that order. initView inflates the layout and may wire a cancellation link; initData writes into
 * the TextViews that initView looked up, so it depends on initView having run first. Tapping the
 * link starts HotelCancellationActivity with the room number and all three beans as extras.
 */
package com.synoria.views;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.map.HotelCancellationActivity;
import com.synoria.map.bean.ExpediaOrderBean;
import com.synoria.map.bean.HotelConfirmationBean;
import com.synoria.map.bean.ItineraryBean;
import com.synoria.worldlist.R;

public class HotelOrderRoomDetailView extends LinearLayout {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Used as given, with no offset: it appears in the room title and is sent to the cancellation
     * screen as the "roomNumber" extra.
     */
    private int roomNumber;
    private HotelConfirmationBean hotelConfirmationBean;
    private View view;

    private TextView statusValueTv;
    private TextView refundableValueTv;
    private TextView smokingValueTv;
    private TextView roomTypeValueTv;
    private TextView roomNameTv;
    private TextView reservedForValueTv;
    private View requestCancellation;

    private ExpediaOrderBean expediaOrderBean;
    /**
     * When false, the cancellation link keeps the visibility the layout gives it and gets no click
     * handler.
     */
    private boolean showCancelButton;
    private ItineraryBean itineraryBean;

    public HotelOrderRoomDetailView(Context context, int index , HotelConfirmationBean hotelConfirmationBean,ExpediaOrderBean expediaOrderBean,ItineraryBean itineraryBean  ,boolean showCancelButton) {
        super(context);
        mContext = context;
        this.roomNumber = index;
        this.hotelConfirmationBean = hotelConfirmationBean;
        this.expediaOrderBean = expediaOrderBean;
        this.showCancelButton = showCancelButton;
        this.itineraryBean = itineraryBean;
        initView();
        initData();
    }

    public void initView(){
        mInflater = LayoutInflater.from(mContext);
        // Inflated without a parent and added to this LinearLayout at the end of initView, so the
        // inflate call does not apply layout params from the XML root.
        view = mInflater.inflate(R.layout.hotel_order_room_detail_view,null);
        roomNameTv = (TextView)view.findViewById(R.id.tv_room_xxx);
        roomTypeValueTv = (TextView)view.findViewById(R.id.tv_room_type_value);
        smokingValueTv = (TextView)view.findViewById(R.id.tv_smoking_value);
        reservedForValueTv = (TextView)view.findViewById(R.id.tv_reserved_for_value);
        statusValueTv = (TextView)view.findViewById(R.id.tv_status_value);
        refundableValueTv = (TextView)view.findViewById(R.id.tv_refundable_value);
        requestCancellation = view.findViewById(R.id.ll_request_cancellation);
        // The link is made visible only when the caller asks for it and the status check below
        // passes; otherwise this method leaves it untouched.
        if (showCancelButton){
            // cancelled ("CX") and "DT" bookings can no longer be cancelled
            if (!hotelConfirmationBean.getStatus().equals("CX") && !hotelConfirmationBean.getStatus().equals("DT")) {
                requestCancellation.setVisibility(View.VISIBLE);
                requestCancellation.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        // putExtra accepts the beans here only because each is Parcelable or
                        // Serializable, since those are the object overloads Intent offers.
                        intent.setClass(mContext, HotelCancellationActivity.class);
                        intent.putExtra("roomNumber", roomNumber);
                        intent.putExtra("ExpediaOrderBean", expediaOrderBean);
                        intent.putExtra("HotelConfirmationBean", hotelConfirmationBean);
                        intent.putExtra("ItineraryBean", itineraryBean);
                        mContext.startActivity(intent);
                    }
                });
            }
        }
        addView(view);
    }

    public void initData(){
        // The localized room word, a space, then the number: index 2 shows that word followed by "
        // 2".
        roomNameTv.setText(mContext.getString(com.login.R.string.sRoom) +" " +roomNumber);
        roomTypeValueTv.setText(hotelConfirmationBean.getRoomDescription());
        smokingValueTv.setText(hotelConfirmationBean.getSmokingStringResource());
        reservedForValueTv.setText(getNameReservedForAndNumber());
        // Refundability comes from the first rate info alone, so the rate list needs at least one
        // entry.
        refundableValueTv.setText(hotelConfirmationBean.getRateInfos().getRateInfo().get(0).getRefundAble());
        // getBookingStatus yields a string resource id; with a confirmation number the line reads
        // status text, a comma, a space, then the number.
        if (hotelConfirmationBean.getConfirmationNumber() != null) {
            statusValueTv.setText(mContext.getString(hotelConfirmationBean.getBookingStatus()) + "," + " " + hotelConfirmationBean.getConfirmationNumber());
        }else{
            statusValueTv.setText(mContext.getString(hotelConfirmationBean.getBookingStatus()));
        }
    }

    /**
     * Joins the first reservation guest's first and last name with the party size. For 2 adults
     * and 1 child the result is the name, ", ", sSeveralAdults formatted with 2, ", ", then
     * s1Child. For 1 adult and no children it returns right after the s1Adult text.
     */
    public String getNameReservedForAndNumber(){
        StringBuffer buffer = new StringBuffer();
        buffer.append(hotelConfirmationBean.getReservationGuest().get(0).getFirstName() + " " + hotelConfirmationBean.getReservationGuest().get(0).getLastName() + ", ");
        int adultNumber = hotelConfirmationBean.getNumberOfAdults();
        if (adultNumber == 1){
            buffer.append(mContext.getString(com.login.R.string.s1Adult));
        }else{
            // Any adult count other than 1 uses the plural string, which gets the count as its
            // only format argument.
            buffer.append(String.format(mContext.getString(com.login.R.string.sSeveralAdults),adultNumber));
        }

        int childrenNumber = hotelConfirmationBean.getNumberOfChildren();
        if (childrenNumber == 0){
            return buffer.toString();
        }else{
            buffer.append(", ");
            if ( childrenNumber == 1){
                buffer.append(mContext.getString(com.login.R.string.s1Child));
            }else{
                buffer.append(String.format(mContext.getString(com.login.R.string.sSeveralChildren),childrenNumber));
            }
        }
        return buffer.toString();
    }
}
