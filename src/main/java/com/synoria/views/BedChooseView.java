/*
 * Shows up to eight bed-type choices as radio buttons in one RadioGroup inflated from
 * view_bed_choose, and reports the chosen BedTypeBean to a registered listener. setBedList stores
 * the list, then fills the buttons in list order, showing each one and checking the one whose id
 * matches the given type. The group's change listener maps the checked button back to the list
 * entry at the same index. The list therefore has to be set before any button gets checked.
 */
package com.synoria.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.common.beans.hotelbean.BedTypeBean;
import com.synoria.worldlist.R;

import java.util.List;

public class BedChooseView extends LinearLayout {

    private Context mContext;
    private RadioGroup radioGroup;
    /**
     * rb_1 to rb_8 in the inflated layout; button n stands for the list entry at index n-1, both
     * in setBedList and in the change listener.
     */
    private RadioButton radioButton1;
    private RadioButton radioButton2;
    private RadioButton radioButton3;
    private RadioButton radioButton4;
    private RadioButton radioButton5;
    private RadioButton radioButton6;
    private RadioButton radioButton7;
    private RadioButton radioButton8;

    public BedChooseView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Entries behind the buttons, kept so the change listener can look them up by index; null
     * until setBedList runs.
     */
    private List<BedTypeBean> mList;

    public BedChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BedChooseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        // Inflated without a parent, so the root's XML layout params are not used; the
        // MATCH_PARENT params are supplied when the view is added at the end.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_bed_choose, null);
        radioGroup = view.findViewById(R.id.radioGroup);
        radioButton1 = view.findViewById(R.id.rb_1);
        radioButton2 = view.findViewById(R.id.rb_2);
        radioButton3 = view.findViewById(R.id.rb_3);
        radioButton4 = view.findViewById(R.id.rb_4);
        radioButton5 = view.findViewById(R.id.rb_5);
        radioButton6 = view.findViewById(R.id.rb_6);
        radioButton7 = view.findViewById(R.id.rb_7);
        radioButton8 = view.findViewById(R.id.rb_8);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Stays null when the checked id matches none of the eight buttons, e.g. -1 after
                // the group is cleared, and that null is still passed to the listener.
                BedTypeBean bedTypeBean = null;
                if (i == R.id.rb_1) {
                    bedTypeBean = mList.get(0);
                } else if (i == R.id.rb_2) {
                    bedTypeBean = mList.get(1);
                } else if (i == R.id.rb_3) {
                    bedTypeBean = mList.get(2);
                } else if (i == R.id.rb_4) {
                    bedTypeBean = mList.get(3);
                } else if (i == R.id.rb_5) {
                    bedTypeBean = mList.get(4);
                } else if (i == R.id.rb_6) {
                    bedTypeBean = mList.get(5);
                } else if (i == R.id.rb_7) {
                    bedTypeBean = mList.get(6);
                } else if (i == R.id.rb_8) {
                    bedTypeBean = mList.get(7);
                }
                if (onBedSelectListener != null) {
                    onBedSelectListener.bedSelected(bedTypeBean);
                }
            }
        });
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Entries past the eighth get no button, and buttons beyond the list's size are left as they
     * were. A null selectedBedType checks nothing unless an entry's id is also null, since
     * TextUtils.equals treats two nulls as equal.
     */
    public void setBedList(List<BedTypeBean> bedList, String selectedBedType) {
        // Stored before the loop because setChecked(true) on a grouped button fires the group's
        // change listener, which reads this list. For example, if selectedBedType equals the id of
        // entry 2, radioButton3 is checked and the listener reports mList.get(2).
        this.mList = bedList;

        for (int i = 0; i < bedList.size(); i++) {
            // i + 1 is the button number: index 0 fills rb_1 and index 7 fills rb_8.
            switch (i + 1) {
                case 1:
                    radioButton1.setChecked(TextUtils.equals(bedList.get(i).getId(), selectedBedType));
                    radioButton1.setVisibility(VISIBLE);
                    radioButton1.setText(bedList.get(i).getDescription());
                    break;
                case 2:
                    radioButton2.setChecked(TextUtils.equals(bedList.get(i).getId(), selectedBedType));
                    radioButton2.setVisibility(VISIBLE);
                    radioButton2.setText(bedList.get(i).getDescription());

                    break;
                case 3:
                    radioButton3.setChecked(TextUtils.equals(bedList.get(i).getId(), selectedBedType));
                    radioButton3.setVisibility(VISIBLE);
                    radioButton3.setText(bedList.get(i).getDescription());
                    break;
                case 4:
                    radioButton4.setChecked(TextUtils.equals(bedList.get(i).getId(), selectedBedType));
                    radioButton4.setVisibility(VISIBLE);
                    radioButton4.setText(bedList.get(i).getDescription());
                    break;
                case 5:
                    radioButton5.setChecked(TextUtils.equals(bedList.get(i).getId(), selectedBedType));
                    radioButton5.setVisibility(VISIBLE);
                    radioButton5.setText(bedList.get(i).getDescription());
                    break;
                case 6:
                    radioButton6.setChecked(TextUtils.equals(bedList.get(i).getId(), selectedBedType));
                    radioButton6.setVisibility(VISIBLE);
                    radioButton6.setText(bedList.get(i).getDescription());
                    break;
                case 7:
                    radioButton7.setChecked(TextUtils.equals(bedList.get(i).getId(), selectedBedType));
                    radioButton7.setVisibility(VISIBLE);
                    radioButton7.setText(bedList.get(i).getDescription());
                    break;
                case 8:
                    radioButton8.setChecked(TextUtils.equals(bedList.get(i).getId(), selectedBedType));
                    radioButton8.setVisibility(VISIBLE);
                    radioButton8.setText(bedList.get(i).getDescription());
                    break;
            }
        }

    }

    public interface onBedSelectListener {
        void bedSelected(BedTypeBean bedType);
    }

    /**
     * Optional; when it is null, selections are ignored.
     */
    private onBedSelectListener onBedSelectListener;

    public void setOnBedSelectListener(BedChooseView.onBedSelectListener onBedSelectListener) {
        this.onBedSelectListener = onBedSelectListener;
    }
}
