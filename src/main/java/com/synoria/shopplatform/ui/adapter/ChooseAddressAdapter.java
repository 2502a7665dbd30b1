package com.synoria.shopplatform.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.worldlist.R;

import java.util.List;

/**
 * The delivery addresses to choose from: name, phone and address of each.
 */
public class ChooseAddressAdapter extends RecyclerView.Adapter<ChooseAddressAdapter.AddressViewHolder> {
    private final Context context;
    private final List<Address> data;

    public ChooseAddressAdapter(Context context, List<Address> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AddressViewHolder(LayoutInflater.from(context).inflate(R.layout.item_choose_address, parent, false));
    }

    @Override
    public void onBindViewHolder(AddressViewHolder holder, int position) {
        Address address = data.get(position);
        holder.name.setText(address.name);
        holder.phone.setText(address.phone);
        holder.address.setText(address.address);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    static class AddressViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView phone;
        final TextView address;

        AddressViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_address_name);
            phone = (TextView) itemView.findViewById(R.id.tv_address_phone);
            address = (TextView) itemView.findViewById(R.id.tv_address_detail);
        }
    }

    /** A delivery address: the receiver, the phone number and the address. */
    public static class Address {
        private final String name;
        private final String phone;
        private final String address;

        public Address(String name, String phone, String address) {
            this.name = name;
            this.phone = phone;
            this.address = address;
        }
    }
}
