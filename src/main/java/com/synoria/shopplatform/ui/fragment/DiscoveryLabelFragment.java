/*
 * Shows a two-column staggered grid of hard-coded DiscoveryLabelBean entries inside a
 * SmartRefreshLayout that uses a Material-style pull header. Callers create it through
 * newInstance, which stores two strings in the argument Bundle; onCreate reads them back into
 * fields. onCreateView inflates the layout, finds the RecyclerView and refresh container, builds
 * the item list, and hands it to a DiscoveryLabelAdapter under a StaggeredGridLayoutManager. The
 * view references live in fields that are set only once onCreateView has run.
 */
package com.synoria.shopplatform.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synoria.shopplatform.bean.DiscoveryLabelBean;
import com.synoria.shopplatform.ui.adapter.DiscoveryLabelAdapter;
import com.synoria.worldlist.R;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends the support-library Fragment, so it must be hosted by a support FragmentActivity, and
 * its views exist only between onCreateView and onDestroyView.
 */
public class DiscoveryLabelFragment extends Fragment {

    /**
     * Bundle keys used by newInstance to write the two arguments and by onCreate to read them;
     * both sides must use the same constants or the reads return null.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Copied from the argument Bundle in onCreate; they stay null when the fragment has no
     * arguments or a key was stored with a null value.
     */
    private String mParam1;
    private String mParam2;
    /**
     * Assigned in onCreateView from the inflated layout, so it is null before the first view
     * creation; package-private rather than private.
     */
    RecyclerView recycler;
    /**
     * Pull-to-refresh container wrapping the grid; it is given only a header here and no refresh
     * listener, so pulling shows the header without loading anything.
     */
    SmartRefreshLayout refresh;

    /**
     * Factory that puts both strings into a new Bundle rather than constructor parameters, because
     * the framework re-creates fragments through the public no-argument constructor and restores
     * only the arguments Bundle. Null arguments are stored as-is and later read back as null.
     */
    public static DiscoveryLabelFragment newInstance(String param1, String param2) {
        DiscoveryLabelFragment fragment = new DiscoveryLabelFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // setArguments has to run before the fragment is added to a FragmentManager; calling
        // newInstance and then adding the result keeps that order.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guards against a fragment built with the plain constructor, where getArguments returns
        // null; in that case both fields keep their default null. getArguments is called again for
        // each read instead of being held in a local.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Runs every time the view hierarchy is created, including on return from the back stack, so
     * the list and adapter below are rebuilt from scratch each time and any scroll position held
     * only in the old adapter is not carried over.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing container with attachToRoot false lets the inflater build layout params from the
        // parent while leaving the actual attach to the FragmentManager; attaching here as well
        // would add the view twice.
        View view = inflater.inflate(R.layout.fragment_discovery_label, container, false);
        // The layout must hold a RecyclerView with id recycler and a SmartRefreshLayout with id
        // refresh; a missing id yields null and the next calls throw NullPointerException, and a
        // different view type throws ClassCastException at the cast.
        recycler = (RecyclerView) view.findViewById(R.id.recycler);
        refresh = (SmartRefreshLayout) view.findViewById(R.id.refresh);
        // getActivity is non-null here because onCreateView runs only while the fragment is
        // attached; the header is built with the activity as its Context.
        refresh.setRefreshHeader(new MaterialHeader(getActivity()));
        // A fresh ArrayList filled in-line with 38 entries; nothing is loaded from storage or
        // network, and the list is passed straight to the adapter without a copy held by the
        // fragment.
        List<DiscoveryLabelBean> list = new ArrayList<>();
        // Each entry is built from seven positional arguments: an escaped string literal, two
        // image URL strings, an empty string, the double 99.99, a second escaped string literal,
        // and an int. Across all 38 entries the two string literals, the empty string and 99.99
        // repeat unchanged. Only the two URLs and the trailing int vary, and the int is always 1
        // or 2. Their meaning is defined by the DiscoveryLabelBean constructor and by how
        // DiscoveryLabelAdapter reads the fields.
        list.add(new DiscoveryLabelBean("\u621a\u8587\u621a\u8587\u621a\u8587\u7fa4", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "https://img.alicdn.com/imgextra/i4/112040746/O1CN01xvUfkO1HNhzxZKMWz_!!0-saturn_solar.jpg_220x220.jpg_.webp", "", 99.99, "\u590f\u5b63\u65b0\u6b3e\u5973\u5bbf", 1));
        list.add(new DiscoveryLabelBean("\u621a\u8587\u621a\u8587\u621a\u8587\u7fa4", "https://img.alicdn.com/imgextra/i1/106117787/O1CN01a61Uhi27OUgJdLYb3_!!0-saturn_solar.jpg_220x220.jpg_.webp", "https://img.alicdn.com/imgextra/i2/153160161/O1CN011D3mEYEX7Ktr8UQ_!!0-saturn_solar.jpg_220x220.jpg_.webp", "", 99.99, "\u590f\u5b63\u65b0\u6b3e\u5973\u5bbf", 2));
        list.add(new DiscoveryLabelBean("\u621a\u8587\u621a\u8587\u621a\u8587\u7fa4", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "", 99.99, "\u590f\u5b63\u65b0\u6b3e\u5973\u5bbf", 2));
        list.add(new DiscoveryLabelBean("\u621a\u8587\u621a\u8587\u621a\u8587\u7fa4", "https://img.alicdn.com/imgextra/i1/106117787/O1CN01a61Uhi27OUgJdLYb3_!!0-saturn_solar.jpg_220x220.jpg_.webp", "https://img.alicdn.com/imgextra/i2/124131625/O1CN0165qsGq1NsI97XsP5t_!!0-saturn_solar.jpg_220x220.jpg_.webp", "", 99.99, "\u590f\u5b63\u65b0\u6b3e\u5973\u5bbf", 1));
        list.add(new DiscoveryLabelBean("\u621a\u8587\u621a\u8587\u621a\u8587\u7fa4", "https://img.alicdn.com/imgextra/i2/153160161/O1CN011D3mEYEX7Ktr8UQ_!!0-saturn_solar.jpg_220x220.jpg_.webp", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "", 99.99, "\u590f\u5b63\u65b0\u6b3e\u5973\u5bbf", 2));
        list.add(new DiscoveryLabelBean("\u621a\u8587\u621a\u8587\u621a\u8587\u7fa4", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "", 99.99, "\u590f\u5b63\u65b0\u6b3e\u5973\u5bbf", 2));
        list.add(new DiscoveryLabelBean("\u621a\u8587\u621a\u8587\u621a\u8587\u7fa4", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "https://img.alicdn.com/imgextra/i4/131020112/O1CN01oNvGUP1ChKtQFeO3i_!!0-saturn_solar.jpg_220x220.jpg_.webp", "", 99.99, "\u590f\u5b63\u65b0\u6b3e\u5973\u5bbf", 1));
        list.add(new DiscoveryLabelBean("\u621a\u8587\u621a\u8587\u621a\u8587\u7fa4", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "", 99.99, "\u590f\u5b63\u65b0\u6b3e\u5973\u5bbf", 1));
        list.add(new DiscoveryLabelBean("\u621a\u8587\u621a\u8587\u621a\u8587\u7fa4", "https://img.alicdn.com/imgextra/i2/153160161/O1CN011D3mEYEX7Ktr8UQ_!!0-saturn_solar.jpg_220x220.jpg_.webp", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "", 99.99, "\u590f\u5b63\u65b0\u6b3e\u5973\u5bbf", 1));
        list.add(new DiscoveryLabelBean("\u621a\u8587\u621a\u8587\u621a\u8587\u7fa4", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "", 99.99, "\u590f\u5b63\u65b0\u6b3e\u5973\u5bbf", 1));
        list.add(new DiscoveryLabelBean("\u621a\u8587\u621a\u8587\u621a\u8587\u7fa4", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "https://img.alicdn.com/imgextra/i1/79260486/O1CN01hjD15F1FSd0G8fO97_!!0-saturn_solar.jpg_220x220.jpg_.webp", "", 99.99, "\u590f\u5b63\u65b0\u6b3e\u5973\u5bbf", 2));
        list.add(new DiscoveryLabelBean("\u621a\u8587\u621a\u8587\u621a\u8587\u7fa4", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "", 99.99, "\u590f\u5b63\u65b0\u6b3e\u5973\u5bbf", 1));
        list.add(new DiscoveryLabelBean("\u621a\u8587\u621a\u8587\u621a\u8587\u7fa4", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "", 99.99, "\u590f\u5b63\u65b0\u6b3e\u5973\u5bbf", 2));
        list.add(new DiscoveryLabelBean("\u621a\u8587\u621a\u8587\u621a\u8587\u7fa4", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "https://img.alicdn.com/imgextra/i1/79260486/O1CN01hjD15F1FSd0G8fO97_!!0-saturn_solar.jpg_220x220.jpg_.webp", "", 99.99, "\u590f\u5b63\u65b0\u6b3e\u5973\u5bbf", 1));
        list.add(new DiscoveryLabelBean("\u621a\u8587\u621a\u8587\u621a\u8587\u7fa4", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "", 99.99, "\u590f\u5b63\u65b0\u6b3e\u5973\u5bbf", 2));
        list.add(new DiscoveryLabelBean("\u621a\u8587\u621a\u8587\u621a\u8587\u7fa4", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "", 99.99, "\u590f\u5b63\u65b0\u6b3e\u5973\u5bbf", 1));
        list.add(new DiscoveryLabelBean("\u621a\u8587\u621a\u8587\u621a\u8587\u7fa4", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "", 99.99, "\u590f\u5b63\u65b0\u6b3e\u5973\u5bbf", 1));
        list.add(new DiscoveryLabelBean("\u621a\u8587\u621a\u8587\u621a\u8587\u7fa4", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "", 99.99, "\u590f\u5b63\u65b0\u6b3e\u5973\u5bbf", 2));
        list.add(new DiscoveryLabelBean("\u621a\u8587\u621a\u8587\u621a\u8587\u7fa4", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "", 99.99, "\u590f\u5b63\u65b0\u6b3e\u5973\u5bbf", 1));
        list.add(new DiscoveryLabelBean("\u621a\u8587\u621a\u8587\u621a\u8587\u7fa4", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "", 99.99, "\u590f\u5b63\u65b0\u6b3e\u5973\u5bbf", 1));
        list.add(new DiscoveryLabelBean("\u621a\u8587\u621a\u8587\u621a\u8587\u7fa4", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "https://img.alicdn.com/imgextra/i4/28382707/TB2uRcink9WBuNjSspeXXaz5VXa_!!0-saturn_solar.jpg_220x220.jpg_.webp", "", 99.99, "\u590f\u5b63\u65b0\u6b3e\u5973\u5bbf", 2));
        list.add(new DiscoveryLabelBean("\u621a\u8587\u621a\u8587\u621a\u8587\u7fa4", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "", 99.99, "\u590f\u5b63\u65b0\u6b3e\u5973\u5bbf", 1));
        list.add(new DiscoveryLabelBean("\u621a\u8587\u621a\u8587\u621a\u8587\u7fa4", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "", 99.99, "\u590f\u5b63\u65b0\u6b3e\u5973\u5bbf", 1));
        list.add(new DiscoveryLabelBean("\u621a\u8587\u621a\u8587\u621a\u8587\u7fa4", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "https://img.alicdn.com/imgextra/i2/153160161/O1CN011D3mEYEX7Ktr8UQ_!!0-saturn_solar.jpg_220x220.jpg_.webp", "", 99.99, "\u590f\u5b63\u65b0\u6b3e\u5973\u5bbf", 1));
        list.add(new DiscoveryLabelBean("\u621a\u8587\u621a\u8587\u621a\u8587\u7fa4", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "", 99.99, "\u590f\u5b63\u65b0\u6b3e\u5973\u5bbf", 2));
        list.add(new DiscoveryLabelBean("\u621a\u8587\u621a\u8587\u621a\u8587\u7fa4", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "", 99.99, "\u590f\u5b63\u65b0\u6b3e\u5973\u5bbf", 1));
        list.add(new DiscoveryLabelBean("\u621a\u8587\u621a\u8587\u621a\u8587\u7fa4", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "", 99.99, "\u590f\u5b63\u65b0\u6b3e\u5973\u5bbf", 2));
        list.add(new DiscoveryLabelBean("\u621a\u8587\u621a\u8587\u621a\u8587\u7fa4", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "", 99.99, "\u590f\u5b63\u65b0\u6b3e\u5973\u5bbf", 1));
        list.add(new DiscoveryLabelBean("\u621a\u8587\u621a\u8587\u621a\u8587\u7fa4", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "", 99.99, "\u590f\u5b63\u65b0\u6b3e\u5973\u5bbf", 1));
        list.add(new DiscoveryLabelBean("\u621a\u8587\u621a\u8587\u621a\u8587\u7fa4", "https://img.alicdn.com/imgextra/i2/153160161/O1CN011D3mEYEX7Ktr8UQ_!!0-saturn_solar.jpg_220x220.jpg_.webp", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "", 99.99, "\u590f\u5b63\u65b0\u6b3e\u5973\u5bbf", 1));
        list.add(new DiscoveryLabelBean("\u621a\u8587\u621a\u8587\u621a\u8587\u7fa4", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "", 99.99, "\u590f\u5b63\u65b0\u6b3e\u5973\u5bbf", 1));
        list.add(new DiscoveryLabelBean("\u621a\u8587\u621a\u8587\u621a\u8587\u7fa4", "https://img.alicdn.com/imgextra/i2/153160161/O1CN011D3mEYEX7Ktr8UQ_!!0-saturn_solar.jpg_220x220.jpg_.webp", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "", 99.99, "\u590f\u5b63\u65b0\u6b3e\u5973\u5bbf", 2));
        list.add(new DiscoveryLabelBean("\u621a\u8587\u621a\u8587\u621a\u8587\u7fa4", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "", 99.99, "\u590f\u5b63\u65b0\u6b3e\u5973\u5bbf", 1));
        list.add(new DiscoveryLabelBean("\u621a\u8587\u621a\u8587\u621a\u8587\u7fa4", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "", 99.99, "\u590f\u5b63\u65b0\u6b3e\u5973\u5bbf", 1));
        list.add(new DiscoveryLabelBean("\u621a\u8587\u621a\u8587\u621a\u8587\u7fa4", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "https://img.alicdn.com/imgextra/i2/153160161/O1CN011D3mEYEX7Ktr8UQ_!!0-saturn_solar.jpg_220x220.jpg_.webp", "", 99.99, "\u590f\u5b63\u65b0\u6b3e\u5973\u5bbf", 1));
        list.add(new DiscoveryLabelBean("\u621a\u8587\u621a\u8587\u621a\u8587\u7fa4", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "", 99.99, "\u590f\u5b63\u65b0\u6b3e\u5973\u5bbf", 1));
        list.add(new DiscoveryLabelBean("\u621a\u8587\u621a\u8587\u621a\u8587\u7fa4", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "", 99.99, "\u590f\u5b63\u65b0\u6b3e\u5973\u5bbf", 2));
        list.add(new DiscoveryLabelBean("\u621a\u8587\u621a\u8587\u621a\u8587\u7fa4", "https://img.alicdn.com/imgextra/i2/153160161/O1CN011D3mEYEX7Ktr8UQ_!!0-saturn_solar.jpg_220x220.jpg_.webp", "https://img.alicdn.com/imgextra/i4/116806834/O1CN01jsHlC120M1FZLXY6Q_!!0-saturn_solar.jpg_220x220.jpg_.webp", "", 99.99, "\u590f\u5b63\u65b0\u6b3e\u5973\u5bbf", 1));
        // Two spans stacked vertically, so items fill two columns, with each cell placed under
        // whichever column currently ends higher. Example: if item 0 is taller than item 1, item 2
        // goes under item 1 in the right column. This gives the staggered look when cells differ
        // in height. A RecyclerView lays out no children until a layout manager is set.
        recycler.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // The adapter receives the same list instance built above; any later change to that list
        // would only show after the adapter is notified.
        DiscoveryLabelAdapter adapter = new DiscoveryLabelAdapter(list);
        // Setting the adapter after the layout manager means the first layout pass already uses
        // the two-column staggered arrangement.
        recycler.setAdapter(adapter);
        // Returns the inflated root, not the RecyclerView, so the refresh container and any other
        // views in the layout become the fragment's view.
        return view;
    }

    /**
     * Only delegates to the superclass; the recycler and refresh fields are not cleared here, so
     * they still point at the destroyed views until the next onCreateView replaces them.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
