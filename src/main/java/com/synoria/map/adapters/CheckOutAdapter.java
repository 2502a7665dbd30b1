/*
 * Feeds a checkout list with two kinds of rows, hotel rooms and Viator bookings, picked per item
 * from the bean's type. getView asks getItemViewType for the row kind. The matching create method
 * then inflates a new layout, binds its views into a holder and calls that holder's fillView with
 * the item's CheckOutBean. Each fillView shows prices in the current currency through
 * Tools.setPrice and builds one name-entry row per adult. Those guest rows write typed names, and
 * for hotels the chosen bed types, straight back into the beans' guest lists, so the list passed
 * to the constructor holds the guest details entered on screen.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.beans.hotelbean.BedTypeBean;
import com.common.beans.hotelbean.Surcharge;
import com.synoria.bean.viator.ViatorCartBean;
import com.synoria.map.TbWebViewActivity;
import com.synoria.map.Utils;
import com.synoria.map.bean.CheckOutBean;
import com.synoria.map.bean.GuestInfoBean;
import com.synoria.map.bean.HotelPeopleSetBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.BedChooseView;
import com.synoria.worldlist.R;
import com.lidroid.xutils.BitmapUtils;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class CheckOutAdapter extends BaseAdapter {
    /**
     * Number of row layouts reported by getViewTypeCount. The list view expects every type id to
     * lie from 0 up to this count minus one, and both constants below fall in that range.
     */
    private final int typeCount;
    /**
     * Row type returned for any bean whose type is not 1. getView matches it through the literal
     * case 1, so the constant and that case label must change together.
     */
    private final int TYPE_VIATOR;
    /**
     * Row type for beans of type 1, matched in getView through the literal case 0.
     */
    private final int TYPE_HOTEL;
    /**
     * Image loader set up in the constructor and used by hotel rows to show the room picture from
     * its URL.
     */
    private BitmapUtils bitmapUtils;
    /**
     * Items shown, in list order. The guest rows edit the GuestInfoBean objects inside these beans
     * in place rather than copies of them.
     */
    private List<CheckOutBean> datas;
    private Context mContext;
    public CheckOutAdapter(Context context, List<CheckOutBean> infoList) {
        typeCount = 2;
        TYPE_VIATOR = 1;
        TYPE_HOTEL = 0;
        this.datas = infoList;
        this.mContext = context;
        // Configures the loader with the photo path from Tools. Hotel rows call display on it, so
        // it must be set before the first getView.
        bitmapUtils = Utils.configBitmapUtil(mContext, bitmapUtils, true, Tools.getPhotoPath(context));
    }


    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks getItem and getView for no position,
        // even though those methods have no null check of their own.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id shifts whenever items before it are
        // added or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // bean type 1 is a hotel, everything else a viator item
        if(datas.get(position).getType() == 1){
            return TYPE_HOTEL;
        }
        return TYPE_VIATOR;
    }

    @Override
    public int getViewTypeCount() {
        return typeCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The case labels are the literal values of TYPE_HOTEL and TYPE_VIATOR. Any other value
        // would fall through and return convertView unchanged, but getItemViewType returns only
        // these two.
        switch (getItemViewType(position)){
            case 0:
                return createHotelView(convertView, position);
            case 1:
                return createViatorItemView(convertView, position);
        }

        return convertView;
    }

    /**
     * Inflates a fresh Viator layout on every call and ignores the recycled convertView, so each
     * call binds a new holder and stores it as the view's tag.
     */
    private View createViatorItemView(View convertView, int position) {
        ViatorViewHolder viatorViewHolder = new ViatorViewHolder();

        convertView = LayoutInflater.from(mContext).inflate(R.layout.item_check_out_viator, null);

        viatorViewHolder.nameTv = (TextView) convertView.findViewById(R.id.textview_name);

        viatorViewHolder.taxFeeValueTv = (TextView) convertView.findViewById(R.id.textview_tax_price);

        viatorViewHolder.totalVauleTv = (TextView) convertView.findViewById(R.id.textview_total_price);

        viatorViewHolder.travelDateLayout = convertView.findViewById(R.id.layout_travel_date);

        viatorViewHolder.optionLayout = convertView.findViewById(R.id.layout_options);
        viatorViewHolder.optionTv = (TextView) convertView.findViewById(R.id.textview_options);

        viatorViewHolder.childTv = (TextView) convertView.findViewById(R.id.textview_child_price);
        viatorViewHolder.adultTv = (TextView) convertView.findViewById(R.id.textview_adult_price);

        viatorViewHolder.travelDateTv = (TextView) convertView.findViewById(R.id.textview_travel_date);

        viatorViewHolder.dateBirthLayout = convertView.findViewById(R.id.layout_date_birth);
        viatorViewHolder.additionalRequestLayout = convertView.findViewById(R.id.layout_additional_request);

        viatorViewHolder.poiImg = (ImageView) convertView.findViewById(R.id.img);

        viatorViewHolder.ageBandLayout = (LinearLayout) convertView.findViewById(R.id.layout_age_band);

        // The gift text view id comes from the com.login resources, not this module's R, while its
        // surrounding layout id comes from this module.
        viatorViewHolder.giftTv = (TextView) convertView.findViewById(com.login.R.id.textview_boobuz_gift);
        viatorViewHolder.giftLL = (LinearLayout) convertView.findViewById(R.id.layout_boobuz_gift);
        viatorViewHolder.peopleInfoLayout = (LinearLayout)convertView.findViewById(R.id.layout_people_info);
        convertView.setTag(viatorViewHolder);

        CheckOutBean checkOutBean = datas.get(position);
        // fillView reads the bean at this position and also attaches name fields that write into
        // that bean's guest list.
        viatorViewHolder.fillView(checkOutBean);
        return convertView;
    }

    /**
     * Like the Viator path, inflates a new hotel layout on each call instead of reusing
     * convertView. fillView adds child rows to empty containers, which relies on this fresh
     * layout.
     */
    private View createHotelView(View convertView, int position) {
        convertView = LayoutInflater.from(mContext).inflate(R.layout.item_check_out_hotel, null);
        HotelViewHolder hotelViewHolder = new HotelViewHolder();
        hotelViewHolder.nameTv = (TextView) convertView.findViewById(R.id.textview_name);
        hotelViewHolder.addressTv = (TextView) convertView.findViewById(R.id.textview_address);
        hotelViewHolder.totalVauleTv = (TextView) convertView.findViewById(R.id.textview_total_price);
        hotelViewHolder.adultLayout = convertView.findViewById(R.id.layout_adult_price);
        hotelViewHolder.childLayout = convertView.findViewById(R.id.layout_child_price);
        hotelViewHolder.checkInLayout = convertView.findViewById(R.id.layout_checkIn);
        hotelViewHolder.checkOutLayout = convertView.findViewById(R.id.layout_checkOut);
        hotelViewHolder.averageLayout = convertView.findViewById(R.id.layout_average_price);
        hotelViewHolder.roomLayout = convertView.findViewById(R.id.layout_rooms);
        hotelViewHolder.nightLayout = convertView.findViewById(R.id.layout_nights);
        hotelViewHolder.checkInTv = (TextView) convertView.findViewById(R.id.textview_checkIn);
        hotelViewHolder.checkOutTv = (TextView) convertView.findViewById(R.id.textview_checkOut);
        hotelViewHolder.averagePriceTv = (TextView) convertView.findViewById(R.id.textview_average_price);
        hotelViewHolder.roomTv = (TextView) convertView.findViewById(R.id.textview_rooms);
        hotelViewHolder.roomAreaTv = (TextView) convertView.findViewById(R.id.textview_roomarea);
        hotelViewHolder.nightCountTv = (TextView) convertView.findViewById(R.id.textview_night_title);
        hotelViewHolder.nightPriceTv = (TextView) convertView.findViewById(R.id.textview_night_price);
        hotelViewHolder.hotelPickUpLayout = convertView.findViewById(R.id.layout_hotel_pick_up);
        hotelViewHolder.dateBirthLayout = convertView.findViewById(R.id.layout_date_birth);
        hotelViewHolder.additionalRequestLayout = convertView.findViewById(R.id.layout_additional_request);
        hotelViewHolder.poiImg = (ImageView) convertView.findViewById(R.id.img);
        hotelViewHolder.addressLayout = convertView.findViewById(R.id.layout_address);
        // The check-in and check-out captions are set here from localized strings followed by a
        // colon and a space. fillView fills in the date values next to them.
        TextView tv = (TextView) convertView.findViewById(R.id.checkin);
        tv.setText(mContext.getString(com.login.R.string.sHotelCheckIn) + ": ");
        tv = (TextView) convertView.findViewById(R.id.checkout);
        tv.setText(mContext.getString(com.login.R.string.sHotelCheckOut) + ": ");
        hotelViewHolder.giftTv = (TextView) convertView.findViewById(com.login.R.id.textview_boobuz_gift);
        hotelViewHolder.peopleInfoLayout = (LinearLayout)convertView.findViewById(R.id.layout_people_info);
        hotelViewHolder.roomGroupTv = (TextView) convertView.findViewById(R.id.textview_roomgroup);
        hotelViewHolder.roomTypeTv = (TextView) convertView.findViewById(R.id.textview_room_name);
        hotelViewHolder.bedTypeTv = (TextView) convertView.findViewById(R.id.textview_bed_name);
        hotelViewHolder.freeCancelLayout = convertView.findViewById(R.id.layout_free_cancel);
        hotelViewHolder.surChargeLayout = (LinearLayout)convertView.findViewById(R.id.layout_surcharge);
        hotelViewHolder.payLaterTv = (TextView) convertView.findViewById(R.id.textview_pay_later);

        hotelViewHolder.instructionLayout = convertView.findViewById(R.id.layout_checkin_instructions);
        hotelViewHolder.freeCancelClickLayout = convertView.findViewById(R.id.layout_free_cancellation);
        hotelViewHolder.noteLayout = convertView.findViewById(R.id.layout_room_note);
        hotelViewHolder.payLaterLayout = convertView.findViewById(R.id.layout_pay_later);
        hotelViewHolder.giftLL = (LinearLayout)convertView.findViewById(R.id.layout_boobuz_gift);
        CheckOutBean checkOutBean = datas.get(position);
        // Everything that depends on the item, including listeners and guest rows, is set up by
        // fillView.
        hotelViewHolder.fillView(checkOutBean);
        return convertView;
    }

    /**
     * Holds the views of one hotel row and fills them from a CheckOutBean. Its fillView appends
     * surcharge and guest rows without clearing their containers first, so it is meant to run once
     * on a newly inflated row.
     */
    public class HotelViewHolder{

        public TextView nameTv;

        public TextView addressTv;

        public TextView totalVauleTv;

        public View adultLayout;

        public View childLayout;

        public View checkInLayout;

        public View checkOutLayout;

        public View averageLayout;

        public View roomLayout;

        public View nightLayout;

        public TextView checkInTv;

        public TextView checkOutTv;

        public TextView averagePriceTv;

        public TextView roomTv;

        public TextView roomAreaTv;

        public TextView nightCountTv;

        public TextView nightPriceTv;

        public View dateBirthLayout;

        public View additionalRequestLayout;

        public ImageView poiImg;

        public View addressLayout;

        public View hotelPickUpLayout;

        public TextView giftTv;

        public LinearLayout peopleInfoLayout;

        public TextView roomGroupTv;

        public LinearLayout surChargeLayout;

        public TextView roomTypeTv;

        public TextView bedTypeTv;

        public View freeCancelLayout;

        public TextView payLaterTv;

        public View instructionLayout;

        public View freeCancelClickLayout;

        public View noteLayout;

        public LinearLayout giftLL;

        public  View payLaterLayout;

        /**
         * Sets each part of the row from the bean in turn: picture, room group, bed types,
         * surcharges, cancellation and instruction links, guest rows, dates, prices and room area.
         * The anonymous listeners keep a reference to the bean, so later taps and edits act on
         * that same object.
         */
        public void fillView(final CheckOutBean bean){

            // With a room URL the shared loader displays it into poiImg. Without one the default
            // room drawable is set directly.
            if(bean.getRoomUrl() != null){
                bitmapUtils.display(poiImg,bean.getRoomUrl());
            }else{
                poiImg.setImageResource(com.login.R.drawable.defaultroom);
            }

            // A missing room group falls back to the string "2" before Tools turns it into people
            // sets. Only the first set is described below, and the label is hidden when Tools
            // returns null or an empty list.
            final List<HotelPeopleSetBean> peopleSetBeens = Tools.getPeoleListByRooms(bean.getRoomGroup() == null?"2":bean.getRoomGroup());
            if(peopleSetBeens == null || peopleSetBeens.size() == 0){
                roomGroupTv.setVisibility(View.GONE);
            }else {
                HotelPeopleSetBean hotelPeopleSetBean = peopleSetBeens.get(0);
                StringBuffer sb = new StringBuffer();
                int adultCount = hotelPeopleSetBean.getAdultCount();
                // Singular and plural use separate strings, and the plural takes the count as a
                // format argument. For example, 3 adults passes 3 into sSeveralAdults.
                if (adultCount == 1) {
                    sb.append(mContext.getString(com.login.R.string.s1Adult));
                } else {
                    sb.append(String.format(mContext.getString(com.login.R.string.sSeveralAdults), adultCount));
                }
                int childCount = hotelPeopleSetBean.getChildCount();
                // Children are added only when there are any. The text gets a comma, the child
                // text, and then the bean's child ages in parentheses. For example, 2 adults and 1
                // child give the adults text, ", ", the one-child text and "(ages)".
                if (childCount != 0) {
                    sb.append(", ");
                    if (childCount == 1) {
                        sb.append(mContext.getString(com.login.R.string.s1Child));
                    } else {
                        sb.append(String.format(mContext.getString(com.login.R.string.sSeveralChildren), childCount));
                    }
                    sb.append("(" + hotelPeopleSetBean.getChildAge() + ")");
                }
                roomGroupTv.setText(sb.toString());
                roomGroupTv.setVisibility(View.VISIBLE);
            }

            final List<BedTypeBean> bedTypeBeanList = bean.getBedTypeBeanList();
            // Bed descriptions are joined with the localized "or" between neighbours. Three types
            // read as "A or B or C", and a single type is shown alone.
            if(bedTypeBeanList != null && bedTypeBeanList.size() != 0){
                bedTypeTv.setVisibility(View.VISIBLE);
                StringBuffer descriptionSb = new StringBuffer();
                for(int i =0;i<bedTypeBeanList.size();i++){
                    BedTypeBean bedTypeBean = bedTypeBeanList.get(i);
                    descriptionSb.append(bedTypeBean.getDescription());
                    if(i != bedTypeBeanList.size() - 1){
                        descriptionSb.append(" " + mContext.getString(com.login.R.string.sOr) + " ");
                    }
                }
                bedTypeTv.setText(descriptionSb.toString());

                // The room note is shown only when there is more than one bed type to choose from.
                // When there are no bed types, the note keeps the visibility it was inflated with.
                if(bedTypeBeanList.size() != 1){
                    noteLayout.setVisibility(View.VISIBLE);
                }else {
                    noteLayout.setVisibility(View.GONE);
                }
            }else {

                bedTypeTv.setVisibility(View.GONE);
            }

            final List<Surcharge> surchargeList = bean.getSurchargeList();
            if(surchargeList != null && surchargeList.size() != 0){
                surChargeLayout.setVisibility(View.VISIBLE);

                // Each surcharge becomes its own inflated row added to surChargeLayout. The row's
                // title margin is cleared and its amount is left-aligned so it lines up with the
                // rest of the card.
                for(int i =0;i<surchargeList.size();i++){
                    Surcharge surcharge = surchargeList.get(i);
                    View surchargeItemView = LayoutInflater.from(mContext).inflate(R.layout.item_surcharge, null);

                    TextView titleTv = (TextView) surchargeItemView.findViewById(com.login.R.id.textview_title);
                    LinearLayout.LayoutParams titleViewParams = (LinearLayout.LayoutParams) titleTv.getLayoutParams();
                    titleViewParams.leftMargin = 0;
                    titleTv.setLayoutParams(titleViewParams);

                    TextView contentTV = (TextView) surchargeItemView.findViewById(com.login.R.id.textview_content);
                    contentTV.setGravity(Gravity.LEFT);

                    // Known surcharge types map to localized labels. Any other type keeps the
                    // empty string, so that row shows only its amount.
                    String typeStr = "";
                    switch (surcharge.getType()){
                        case "Tax":
                            typeStr = mContext.getString(com.login.R.string.sTax);
                            break;
                        case "ServiceFee":
                            typeStr = mContext.getString(com.login.R.string.sServiceFee);
                            break;
                        case "SalesTax":
                            typeStr = mContext.getString(com.login.R.string.sSalesTax);
                            break;
                        case "ExtraPersonFee":
                            typeStr = mContext.getString(com.login.R.string.sExtraPersonFee);
                            break;
                        case "HotelOccupancyTax":
                            typeStr = mContext.getString(com.login.R.string.sHotelOccupancyTax);
                            break;
                        case "PropertyFee":
                            typeStr = mContext.getString(com.login.R.string.sPropertyFee);
                            break;
                        case "TaxAndServiceFee":
                            typeStr = mContext.getString(com.login.R.string.sTaxRecoveryChargeAndServiceFee);
                            break;
                    }
                    titleTv.setText(typeStr);
                    // The surcharge amount is shown in the current currency with the same flags
                    // used for every price in this adapter.
                    Tools.setPrice(mContext,contentTV,surcharge.getAmount(), UnitConvert.getCurrentCurrency(),false,true,true);
                    surChargeLayout.addView(surchargeItemView);


                }
            }else {
                surChargeLayout.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(bean.getRoomName())){
                roomTypeTv.setText(bean.getRoomName());
                roomTypeTv.setVisibility(View.VISIBLE);
            }else {
                roomTypeTv.setVisibility(View.GONE);
            }

            // Free cancellation shows its badge. The tappable policy link appears only when there
            // is policy text to open.
            if(bean.isbFreeCancel()){
                freeCancelLayout.setVisibility(View.VISIBLE);
                freeCancelClickLayout.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(bean.getCancellationPolicyStr())){
                    // A tap opens TbWebViewActivity with a localized title, the display-only flag
                    // set and the cancellation policy passed as text.
                    freeCancelClickLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent newIntent = new Intent(mContext, TbWebViewActivity.class);
                            newIntent.putExtra("title", mContext.getString(com.login.R.string.sCancelPolicy));
                            newIntent.putExtra("isOnlyDisplay",true);
                            newIntent.putExtra("text",bean.getCancellationPolicyStr());
                            mContext.startActivity(newIntent);
                        }
                    });
                    freeCancelClickLayout.setVisibility(View.VISIBLE);

                }else {
                    freeCancelClickLayout.setVisibility(View.GONE);
                }
            }else {
                freeCancelLayout.setVisibility(View.GONE);
                freeCancelClickLayout.setVisibility(View.GONE);
            }


            // The check-in instruction link follows the same pattern: it is visible and tappable
            // only when the instruction text is non-empty.
            if(!TextUtils.isEmpty(bean.getCheckInInstructionStr())){
                instructionLayout.setVisibility(View.VISIBLE);
                instructionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent newIntent = new Intent(mContext, TbWebViewActivity.class);
                        newIntent.putExtra("title",mContext.getString(com.login.R.string.sCheckInInstruction));
                        newIntent.putExtra("text",bean.getCheckInInstructionStr());
                        newIntent.putExtra("isOnlyDisplay", true);
                        mContext.startActivity(newIntent);
                    }
                });
            }else {
                instructionLayout.setVisibility(View.GONE);
            }




            // Builds one name row per adult. guestList must hold at least getAdultCount entries,
            // because entry i is read for each adult index.
            final List<GuestInfoBean> guestList = bean.getGuestList();
            for(int i=0;i< bean.getAdultCount();i++){
                final GuestInfoBean guestInfoBean =guestList.get(i);
                // p is a final copy of the loop index, so the anonymous watchers can reach this
                // guest's entry in the list.
                final int p = i;
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_people_info, null);
                EditText firstNameEt = (EditText) view.findViewById(R.id.edittext1);
                firstNameEt.setHint(com.login.R.string.sFirstName);
                firstNameEt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        // Every change writes the whole field text into the guest bean, so the
                        // bean always matches what is on screen.
                        guestList.get(p).setFirstName(s.toString());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                EditText lastNameEt = (EditText) view.findViewById(R.id.edittext2);
                lastNameEt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Same write-back as for the first name, into the same guest entry.
                        guestList.get(p).setLastName(s.toString());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                lastNameEt.setHint(com.login.R.string.sLastName);

                // Stored names are put into the fields after the watchers are attached. The
                // watchers therefore fire once and write the same value back, which leaves the
                // bean unchanged.
                if(!TextUtils.isEmpty(guestInfoBean.getFirstName())){
                    firstNameEt.setText(guestInfoBean.getFirstName());
                }
                if(!TextUtils.isEmpty(guestInfoBean.getLastName())){
                    lastNameEt.setText(guestInfoBean.getLastName());
                }
                // With several bed types, each guest gets a chooser that starts on the guest's
                // stored type, or the first type if none. A selection is stored on that guest's bean.
                if(bedTypeBeanList != null && bedTypeBeanList.size() > 1){
                    final BedChooseView bedChooseView = (BedChooseView) view.findViewById(R.id.bedchooseview);
                    bedChooseView.setVisibility(View.VISIBLE);
                    if(guestInfoBean.getBedTypeBean() != null){
                        bedChooseView.setBedList(bedTypeBeanList,guestInfoBean.getBedTypeBean().getId());
                    }else{
                        bedChooseView.setBedList(bedTypeBeanList,bedTypeBeanList.get(0).getId());
                        guestInfoBean.setBedTypeBean(bedTypeBeanList.get(0));
                    }

                    bedChooseView.setOnBedSelectListener(new BedChooseView.onBedSelectListener() {
                        @Override
                        public void bedSelected(BedTypeBean bedType) {
                            guestInfoBean.setBedTypeBean(bedType);
                        }
                    });
                }else if(bedTypeBeanList != null && bedTypeBeanList.size() == 1){
                    // With exactly one bed type there is no chooser, and the guest simply gets
                    // that type. With no bed types, the guest's stored type is left as it is.
                    guestList.get(i).setBedTypeBean(bedTypeBeanList.get(0));
                }


                TextView numberTV = (TextView) view.findViewById(com.login.R.id.textview_title);

                // Guest rows are numbered from 1 through the sRoomGuestNumber format, so the third
                // adult is passed 3.
                numberTV.setText(String.format(mContext.getString(com.login.R.string.sRoomGuestNumber),i+1));
                peopleInfoLayout.addView(view);
            }


            nameTv.setText(bean.getTitle());
            addressTv.setText(bean.getAddress());

            // Check-in and check-out values are both formatted with the TIME_FORMAT_TWO pattern
            // from DateUtils.
            checkInTv.setText(DateUtils.getTimeStr(bean.getCheckIn(), DateUtils.TIME_FORMAT_TWO));
            checkOutTv.setText(DateUtils.getTimeStr(bean.getCheckOut(), DateUtils.TIME_FORMAT_TWO));

            // operation 1 adds the two values
            Tools.setPrice(mContext,averagePriceTv, Tools.operFloat(bean.getPrice(),bean.getGrossProfitOnline(),1), UnitConvert.getCurrentCurrency(),false,true,true);
            // The room count is shown as plain text. It also multiplies the prices below, once per
            // room.
            roomTv.setText(bean.getCount()+"");

            int nightCount = bean.getNights();
            // Exactly one night uses the singular string, formatted with 1. Any other count,
            // including 0, uses the plural string with that count.
            if(nightCount == 1){
                nightCountTv.setText(String.format(mContext.getString(com.login.R.string.sNightStayWithColon),1));
            }else {
                nightCountTv.setText(String.format(mContext.getString(com.login.R.string.sNightsStayWithColon),nightCount));
            }
            // Pay-now rows charge everything up front. The per-night price is price plus gross
            // profit, the nights line is that times nights times rooms, and the total adds the tax
            // fee once per room. For example, price 100, gross profit 10, 2 nights, 1 room and tax
            // fee 15 give 110 per night, 220 for the nights and 15 + 200 + 20 = 235 in total.
            if(bean.isbPayNow()) {
                giftLL.setVisibility(View.GONE);
                Tools.setPrice(mContext,averagePriceTv, Tools.operFloat(bean.getGrossProfitOnline(),bean.getPrice(),1), UnitConvert.getCurrentCurrency(),false,true,true);
                Tools.setPrice(mContext,nightPriceTv, Tools.operFloat(bean.getGrossProfitOnline(),bean.getPrice(),1) * bean.getNights() * bean.getCount(), UnitConvert.getCurrentCurrency(),false,true,true);
                float totalPrice = bean.getTaxFeePrice() * bean.getCount() + bean.getPrice() * bean.getNights() * bean.getCount() + bean.getGrossProfitOnline() * bean.getNights() * bean.getCount();
                Tools.setPrice(mContext,totalVauleTv, totalPrice, UnitConvert.getCurrentCurrency(),false,true,true);
                payLaterLayout.setVisibility(View.GONE);
            }else {
                // Pay-later rows show the pay-later price per night and multiply it by nights and
                // rooms. The amount due now is shown as 0, and the full sum moves to the pay-later
                // line. For example, pay-later price 110, 2 nights, 1 room and tax fee 15 give 220
                // for the nights, 0 now and 235 later.
                Tools.setPrice(mContext,averagePriceTv, bean.getPayLaterPrice(), UnitConvert.getCurrentCurrency(),false,true,true);
                Tools.setPrice(mContext,nightPriceTv, bean.getPayLaterPrice() * bean.getNights() * bean.getCount(), UnitConvert.getCurrentCurrency(),false,true,true);
                float totalPrice = bean.getTaxFeePrice() * bean.getCount() + bean.getPayLaterPrice() * bean.getNights() * bean.getCount();
                Tools.setPrice(mContext,totalVauleTv, 0, UnitConvert.getCurrentCurrency(),false,true,true);
                // The pay-later sum is formatted with the current currency unit through
                // UnitConvert rather than Tools.setPrice.
                payLaterTv.setText(UnitConvert.getShowPriceWithUnit(totalPrice, UnitConvert.getCurrentCurrency(),true,true));
                payLaterLayout.setVisibility(View.VISIBLE);
                giftLL.setVisibility(View.GONE);
            }

            // The room area line is shown only when the bean has non-empty area text.
            if(!TextUtils.isEmpty(bean.getRoomArea())){
                roomAreaTv.setVisibility(View.VISIBLE);
                roomAreaTv.setText(bean.getRoomArea());
            }else {
                roomAreaTv.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Holds the views of one Viator row. Unlike the hotel holder, its fillView clears the guest
     * and age-band containers before adding rows, so filling it again does not stack duplicates.
     */
    public class ViatorViewHolder{

        public TextView nameTv;

        public TextView taxFeeValueTv;

        public TextView totalVauleTv;

        public View travelDateLayout;

        public TextView childTv;

        public TextView adultTv;

        public TextView travelDateTv;

        public View dateBirthLayout;

        public View additionalRequestLayout;

        public ImageView poiImg;

        public LinearLayout ageBandLayout;

        public View optionLayout;

        public TextView optionTv;

        public TextView giftTv;
        public LinearLayout giftLL;
        public LinearLayout peopleInfoLayout;

        /**
         * Fills the picture, guest rows, title, travel date, option and one row per age band. The
         * total and the tax line are taken from the bean's booking total.
         */
        public void fillView(CheckOutBean checkOutBean){

            long pictureId = checkOutBean.getPictureId();
            // A picture id of 0 means no image is loaded. poiImg also keeps its current image when
            // the zip lookup returns no bitmap.
            if(pictureId != 0){
                String path = checkOutBean.getPath();
                // The screen density is cut down to an int before it is passed on, so 2.75 becomes
                // 2 and 1.5 becomes 1.
                int density = (int)mContext.getResources().getDisplayMetrics().density;
                Bitmap bitmap = Tools.getZipPicByZipPath(pictureId, path, density);
                if(bitmap != null){
                    poiImg.setImageBitmap(bitmap);
                }
            }

            final List<GuestInfoBean> guestList = checkOutBean.getGuestList();
            // Clearing first keeps a repeated fill from leaving the previous guest rows in place.
            peopleInfoLayout.removeAllViews();
            // As in the hotel row, guestList needs at least getAdultCount entries, and each
            // watcher writes back into entry p.
            for(int i=0;i< checkOutBean.getAdultCount();i++){
                final GuestInfoBean guestInfoBean =guestList.get(i);
                final int p = i;
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_people_info, null);
                EditText firstNameEt = (EditText) view.findViewById(R.id.edittext1);
                firstNameEt.setHint(com.login.R.string.sFirstName);
                firstNameEt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        guestList.get(p).setFirstName(s.toString());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                EditText lastNameEt = (EditText) view.findViewById(R.id.edittext2);
                lastNameEt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        guestList.get(p).setLastName(s.toString());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                lastNameEt.setHint(com.login.R.string.sLastName);

                if(!TextUtils.isEmpty(guestInfoBean.getFirstName())){
                    firstNameEt.setText(guestInfoBean.getFirstName());
                }
                if(!TextUtils.isEmpty(guestInfoBean.getLastName())){
                    lastNameEt.setText(guestInfoBean.getLastName());
                }


                TextView numberTV = (TextView) view.findViewById(com.login.R.id.textview_title);

                // Viator guest rows are titled with the sAdult string, a space and the 1-based
                // index, with no format string.
                numberTV.setText(mContext.getString(com.login.R.string.sAdult) +" "+(i+1));
                peopleInfoLayout.addView(view);
            }

            nameTv.setText(checkOutBean.getTitle());

            // Cleared here, and the age-band rows are added again further down.
            ageBandLayout.removeAllViews();

            travelDateTv.setText(DateUtils.getTimeStr(checkOutBean.getTravelDate(), DateUtils.TIME_FORMAT_TWO));

            // An empty option shows the localized default label instead of blank text.
            if(TextUtils.isEmpty(checkOutBean.getOption())){
                optionTv.setText(com.login.R.string.sDefault);
            }else{
                optionTv.setText(checkOutBean.getOption());
            }

            Map<Long, ViatorCartBean> viatorCartBeanMap = checkOutBean.getViatorCartBeanMap();
            if(viatorCartBeanMap != null){
                // Adds one row per cart entry, in the order of the map's key set. Each row shows
                // the band name, a unit price and the quantity. A null map leaves the section
                // empty.
                for(Long key: viatorCartBeanMap.keySet()){
                    ViatorCartBean viatorCartBean = checkOutBean.getViatorCartBeanMap().get(key);
                    View ageView = LayoutInflater.from(mContext).inflate(R.layout.item_checkout_age_band, null);

                    TextView titleTV = (TextView) ageView.findViewById(com.login.R.id.textview_title);
                    TextView contentTv = (TextView) ageView.findViewById(com.login.R.id.textview_content);

                    titleTV.setText(viatorCartBean.getBandName() + ": ");
                    // operation 3 multiplies the two values
                    float showPrice = Tools.getPriceByUnit(Tools.operFloat(viatorCartBean.getPrice(),0.9f, 3),1);
                    // showPrice is the cart price times 0.9, passed through Tools.getPriceByUnit,
                    // so 50 becomes 45 before that call. It is then formatted to two decimals, and
                    // if formatting throws, the price text stays empty.
                    String priceText = "";
                    try{
                        priceText = new DecimalFormat("0.00").format(showPrice);
                    }catch (Exception e){

                    }
                    // The row reads as the price, the currency unit, " * " and the quantity, for
                    // example 45.00, the unit, then " * 2".
                    contentTv.setText(priceText + " " + Tools.getShowUnit() + " * " + viatorCartBean.getCount());

                    ageBandLayout.addView(ageView);
                }
            }

            // The total comes straight from the bean and is not summed from the age-band rows
            // above.
            float totalPrice = checkOutBean.getViatorBookingTotalPrice();
            // The gift section is hidden for every Viator row.
            giftLL.setVisibility(View.GONE);
            Tools.setPrice(mContext,totalVauleTv, totalPrice, UnitConvert.getCurrentCurrency(),false,true,true);
            // The tax and fee line is the total times 0.1, so a total of 200 shows 20, formatted
            // like the total.
            Tools.setPrice(mContext,taxFeeValueTv, Tools.operFloat(totalPrice,0.1f,3), UnitConvert.getCurrentCurrency(),false,true,true);

        }
    }
}
