package com.synoria.chat.adapters;

public abstract class BaseAdapterWithTransferUtility extends android.widget.BaseAdapter {
}
