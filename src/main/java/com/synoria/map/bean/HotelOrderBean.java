/*
 * Holds one hotel booking and turns it into display text. getOrderInfo builds a multi-line summary
 * from localized labels fetched through the given Context, dates formatted in the app locale,
 * traveler counts, and a price converted to the current currency. getSimpleOrderInfo builds a
 * one-line, comma-separated version that adds the night count from getNights and the room count.
 * Both read the fields as they stand, so the setters must run before either summary is built.
 * Times are epoch milliseconds, as java.util.Date expects.
 */
package com.synoria.map.bean;

import android.content.Context;

import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.login.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HotelOrderBean implements Serializable{
    private String hotelName;
    private String roomName;
    private int adultNum;
    private int childNum;
    private long bookingDate;
    private String orderNum;
    private String reference;
    private String address;
    private int state;
    /**
     * Only this initializer assigns it in the class, and both summary methods print it.
     */
    private String phoneNumber = "+86 13000000000";
    private long checkIn;
    private long checkOut;
    /**
     * Passed through Tools.getPriceByUnit with the current currency before display, so
     * getOrderInfo prints the converted value, never this raw one.
     */
    private float price;
    /**
     * Room count printed by getSimpleOrderInfo.
     */
    private int count;

    public String getOrderInfo(Context context) {
        // Lines are joined with \n, and the last line has no trailing newline.
        StringBuffer buffer = new StringBuffer();
        buffer.append(context.getString(R.string.sAddress) + " " + address);
        buffer.append("\n");
        buffer.append(context.getString(R.string.sHotelPhoneWithColon) + " "+ phoneNumber);
        buffer.append("\n");
        // The E adds the short day-of-week name, spelled in the locale from Tools.getAppLocale;
        // one formatter serves the check-in, check-out and booking dates.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy E", Tools.getAppLocale());
        buffer.append(context.getString(R.string.sHotelCheckIn) + ": " + sdf.format(new Date(checkIn)));
        buffer.append("\n");
        buffer.append(context.getString(R.string.sHotelCheckOut) + ": " + sdf.format(new Date(checkOut)));
        buffer.append("\n");
        buffer.append(context.getString(R.string.sRoomTypeWithColon) + " " + roomName);
        buffer.append("\n");
        buffer.append(context.getString(R.string.sTravelerNumberWithColon) + " ");

        // Exactly one adult uses the fixed singular string; any other count, including 0, goes
        // through the plural format string, so 3 yields sSeveralAdults formatted with 3.
        if (adultNum == 1) {
            buffer.append(context.getString(R.string.s1Adult));
        } else {
            buffer.append(String.format(context.getString(R.string.sSeveralAdults), adultNum));
        }

        // The children part is skipped entirely at 0, so 2 adults and 0 children print only the
        // adult text; 1 child adds ", " plus s1Child.
        if (childNum != 0) {
            buffer.append(", ");

            if (childNum == 1) {
                buffer.append(context.getString(R.string.s1Child));
            } else {
                buffer.append(String.format(context.getString(R.string.sSeveralChildren), childNum));
            }
        }

        buffer.append("\n");
        // Converts price to the current currency, formats it for display, then appends the unit
        // label from Tools.getShowUnit.
        buffer.append(context.getString(R.string.sTotalWithColon) + " " + Tools.getDisplayPrice(Tools.getPriceByUnit(price, UnitConvert.getCurrentCurrency())) + " " + Tools.getShowUnit());
        buffer.append("\n");
        buffer.append(context.getString(R.string.sBookingDateWithColon) + " " + sdf.format(new Date(bookingDate)));
        buffer.append("\n");
        buffer.append(context.getString(R.string.sOrderNumberWithColon) + " " + orderNum);
        buffer.append("\n");
        buffer.append(context.getString(R.string.sProductBookingReferenceWithColon) + " " + reference);

        return buffer.toString();
    }

    public String getSimpleOrderInfo(Context context) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(roomName + ", ");
        buffer.append(context.getString(R.string.sHotelPhoneWithColon) + " " + phoneNumber);
        buffer.append(", ");
        // Unlike getOrderInfo, this pattern omits the day of the week.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Tools.getAppLocale());
        buffer.append(context.getString(R.string.sHotelCheckIn) + ": " + sdf.format(new Date(checkIn)));
        buffer.append(", ");
        buffer.append(context.getString(R.string.sHotelCheckOut) + ": " + sdf.format(new Date(checkOut)));
        buffer.append(", ");

        // Picks sNight only when getNights returns 1; because getNights never returns 0, a
        // same-day stay reads as one night.
        int night = getNights();
        if (night == 1) {
            buffer.append(night + " " + context.getString(R.string.sNight));
        } else {
            buffer.append(night + " " + context.getString(R.string.sNights));
        }
        buffer.append(", ");
        // The room label comes from the application instance rather than from the passed Context.
        if (count == 1) {
            buffer.append(count + " " + SynoriaApplication.getInstance().getString(R.string.sRoom));
        } else {
            buffer.append(count + " " + SynoriaApplication.getInstance().getString(R.string.sRoom));
        }

        return buffer.toString();
    }

    public String getHotelName() {
        return hotelName;
    }
    public void setHotelName(String hotelName) {
        this.hotelName = hotelName;
    }
    public String getRoomName() {
        return roomName;
    }
    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }
    public int getAdultNum() {
        return adultNum;
    }
    public void setAdultNum(int adultNum) {
        this.adultNum = adultNum;
    }
    public int getChildNum() {
        return childNum;
    }
    public void setChildNum(int childNum) {
        this.childNum = childNum;
    }
    public long getBookingDate() {
        return bookingDate;
    }
    public void setBookingDate(long bookingDate) {
        this.bookingDate = bookingDate;
    }
    public String getOrderNum() {
        return orderNum;
    }
    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }
    public String getReference() {
        return reference;
    }
    public void setReference(String reference) {
        this.reference = reference;
    }
    public String getAddress() {
        return address;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public int getState() {
        return state;
    }
    public void setState(int state) {
        this.state = state;
    }
    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public long getCheckIn() {
        return checkIn;
    }

    public void setCheckIn(long checkIn) {
        this.checkIn = checkIn;
    }

    public long getCheckOut() {
        return checkOut;
    }

    public void setCheckOut(long checkOut) {
        this.checkOut = checkOut;
    }

    /**
     * Days between checkOut and checkIn, rounded, so a one-hour daylight saving shift does not
     * change the count.
     */
    public int getNights(){
        // For example, 23 hours apart gives 1 and 47 hours gives 2; a negative span stays
        // negative.
        int night = (int) Math.round((checkOut - checkIn) / (1000.0 * 60 * 60 * 24));
        // A zero result is raised to 1; for example, a 6-hour span is 0.25 days, rounds to 0 and
        // becomes 1. Negative spans are left unchanged.
        if(night==0) {
            night = 1;
        }
        return night;
    }
}
