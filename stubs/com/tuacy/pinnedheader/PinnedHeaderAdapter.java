// Stands in for tuacy's com.tuacy.pinnedheader.PinnedHeaderAdapter (PinnedHeaderRecyclerView, not served): an adapter that names the
// rows that pin to the top as section headers.
package com.tuacy.pinnedheader;

import android.support.v7.widget.RecyclerView;

public abstract class PinnedHeaderAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /** True when the row at position is a header that pins to the top while its section scrolls. */
    public abstract boolean isPinnedPosition(int position);
}
