// Stands in for SmartRefreshLayout 1.1's com.scwang.smartrefresh.header.MaterialHeader (not served): a header that only shows a
// spinner while refreshing.
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.internal.InternalClassics;

public class MaterialHeader extends InternalClassics implements RefreshHeader {

    public MaterialHeader(Context context) {
        this(context, null);
    }

    public MaterialHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleText.setVisibility(GONE);
    }

    @Override
    protected CharSequence titleFor(RefreshState state) {
        return null;
    }
}
