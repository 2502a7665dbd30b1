/*
 * Builds one column of the step chart: a bar whose height is a percentage of a fixed maximum, an
 * index label, and a superscript text that only the highlighted column shows. The caller creates
 * the view and calls fillValue once with the column's data before adding it to a container.
 */
package com.synoria.lvtusport;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.utils.Debuglog;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

//运动步数柱状图中的单列View
public class SportColumnChartView extends LinearLayout {

    private TextView indexTv;
    private View chartProgress;
    private TextView superscriptTv;

    /**
     * Full bar height in dp. It is turned into pixels by Tools.dp2Px each time a bar is sized, so
     * 100 percent fills exactly this height.
     */
    private int columChatMaxHeight=60;

    public SportColumnChartView(Context context) {
        super(context);
        initView(context);
    }

    public SportColumnChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SportColumnChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Weight 1 gives every column added to a LinearLayout container an equal share of its free
        // space.
        LayoutParams linearLayout = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout.weight = 1;
        setLayoutParams(linearLayout);
        View view = LayoutInflater.from(context).inflate(R.layout.sport_column_chat_view, this, false);
        indexTv = view.findViewById(R.id.index_tv);
        chartProgress = view.findViewById(R.id.progress);
        superscriptTv = view.findViewById(R.id.superscript_tv);
        addView(view);
    }

    public void fillValue(boolean isToday,String superscriptStr,String indexTvStr, int progressNum){
        // Only the highlighted column shows its superscript and a background behind its index.
        // Other columns clear the background with resource 0 and hide the superscript with GONE,
        // so it takes no space.
        if(isToday){
            superscriptTv.setVisibility(VISIBLE);
            superscriptTv.setText(superscriptStr);
            indexTv.setBackgroundResource(R.drawable.bg_sport_today);
            indexTv.setTextColor(getResources().getColor(com.login.R.color.white));
        }else {
            superscriptTv.setVisibility(GONE);
            indexTv.setBackgroundResource(0);
            indexTv.setTextColor(getResources().getColor(com.login.R.color.category_out));
        }

        ViewGroup.LayoutParams params = chartProgress.getLayoutParams();
        // If Tools.dp2Px returns 120 for 60 and progressNum is 50, the bar is 120 / 100 * 50 = 60
        // px tall. A progressNum of 0 gives a bar of zero height.
        params.height=(int)(Tools.dp2Px(getContext(),columChatMaxHeight)*1.0f/100*progressNum);
        chartProgress.setLayoutParams(params);
        chartProgress.setBackgroundColor(Color.rgb(34, 178, 241));

        Debuglog.i("degress","progress="+progressNum);
        chartProgress.setVisibility(View.VISIBLE);
        indexTv.setText(indexTvStr);
    }

}
