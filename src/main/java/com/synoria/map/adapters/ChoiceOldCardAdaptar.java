/*
 * Lists saved credit cards as rows with a card image, a card name, a shortened number and a check
 * box that shows each card's checked state. Rows are reused through a ViewHolder kept in the
 * view's tag, and every field is set again on each getView.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.map.bean.CardModeBean;
import com.synoria.utils.CreditCardUtils;
import com.synoria.worldlist.R;

import java.util.ArrayList;

public class ChoiceOldCardAdaptar extends BaseAdapter {

   private Context mContext;
   private LayoutInflater mInflater;
   private ArrayList<CardModeBean.Creditcards> mCardModeList;


   public ChoiceOldCardAdaptar(Context context,ArrayList<CardModeBean.Creditcards> cardModeList){
       this.mContext = context;
       this.mCardModeList = cardModeList;
       this.mInflater = LayoutInflater.from(context);
   }

    @Override
    public int getCount() {
        // Gives the same value as size(); the list must be non-null because size() is called on it
        // directly.
        if(mCardModeList.size()<1){
            return 0;
        }else{
            return mCardModeList.size();
        }

    }

    @Override
    public Object getItem(int i) {
        return mCardModeList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder mViewHolder;
        if(view == null){
            mViewHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.choice_old_card_item,null);

            mViewHolder.imageview_card_pic = (ImageView)view.findViewById(R.id.imageview_card_pic);
            mViewHolder.textview_card_name = (TextView)view.findViewById(R.id.textview_card_name);
            mViewHolder.textview_card_no = (TextView)view.findViewById(R.id.textview_card_no);
            mViewHolder.mViewHolder = (CheckBox) view.findViewById(R.id.item_cb_section);
            view.setTag(mViewHolder);
        }else{
            mViewHolder = (ViewHolder) view.getTag();
        }

        // Both the image and the name string resource come from cardType through CreditCardUtils;
        // the name id is turned into text with the Context's resources.
        int id = CreditCardUtils.getCreditCardImageId(mCardModeList.get(i).cardType);
        mViewHolder.imageview_card_pic.setImageResource(id);

        mViewHolder.textview_card_name.setText(mContext.getResources().getString(CreditCardUtils.getCreditCardName(mCardModeList.get(i).cardType)));

        // only the first three digits of the card number are shown
        String cardNum = mCardModeList.get(i).cardNum;
        // cardNum needs at least three characters or substring throws; for example 12345678 shows
        // as 123 followed by a fixed run of asterisks, whatever the number's length.
        mViewHolder.textview_card_no.setText(cardNum.substring(0,3)+"*************");

        // Set in both branches because a recycled row's check box still holds the previous card's
        // state.
        if(mCardModeList.get(i).isChecked()){
            mViewHolder.mViewHolder.setChecked(true);
        }else{
            mViewHolder.mViewHolder.setChecked(false);
        }

        return view;
    }



    class ViewHolder{

        private ImageView imageview_card_pic;
        private TextView textview_card_name;
        private TextView textview_card_no;

        /**
         * Holds the row's CheckBox.
         */
        private CheckBox mViewHolder;

    }
}
