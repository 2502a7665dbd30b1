/*
 * Shows a fixed list of five product rows. Each row holds a title, a price text and an image URL,
 * is added to listHistor, and appears in a vertical RecyclerView through HistoricalAdapter. No
 * rows come from anywhere else. The back image finishes the activity. The clear text empties
 * listHistor and tells the adapter to redraw, so the screen stays empty until the activity is
 * created again.
 */
package com.synoria.shopplatform.ui.historical;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.shopplatform.ui.historical.adapter.HistoricalAdapter;
import com.synoria.worldlist.R;

import java.util.ArrayList;

public class HistoricalActivity extends AppCompatActivity implements View.OnClickListener {

    RecyclerView recyHistorical;
    ImageView imgBack;
    TextView tvTitle;
    TextView tvClear;
    TextView tvEdit;
    private HistoricalAdapter historicalAdapter;
    /**
     * Each entry is {title, price text, image URL}. HistoricalAdapter reads indexes 0, 1 and 2, so
     * every row needs at least three elements. The adapter is handed this same list object, which
     * is why clearing it in onClick empties the screen.
     */
    private ArrayList<String[]> listHistor=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historical);
        recyHistorical = (RecyclerView) findViewById(R.id.recy_historical);
        imgBack = (ImageView) findViewById(R.id.img_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvClear = (TextView) findViewById(R.id.tv_clear);
        tvEdit = (TextView) findViewById(R.id.tv_edit);
        imgBack.setOnClickListener(this);
        tvClear.setOnClickListener(this);
        tvEdit.setOnClickListener(this);

        // initData runs only after the views are found, because it sets the layout manager and
        // adapter on recyHistorical.
        initData();
    }

    private void initData() {
        String[] strings = new String[]{"UniscopE/优思 8S8移动联通电信全网通4G迷你安卓智能超薄超小 ", "$1106",
                "https://img.alicdn.com/bao/uploaded/i3/1702792448/O1CN01IHX5Ge1TxE5al7Epm_!!1702792448.jpg_300x300q75.jpg_.webp"};
        listHistor.add(strings);

        strings = new String[]{"[活动降800]OPPO R17新款oppor17 pro r11s 0ppor15梦境r15x opop手机oppofindx未来", "$1006",
                "https://img.alicdn.com/bao/uploaded/i4/409658261/O1CN01BH1gqQ2AtaQe9afvC_!!0-item_pic.jpg_300x300q75.jpg_.webp"};
        listHistor.add(strings);

        strings = new String[]{"男鞋夏季透气2019新款韩版潮流白色板鞋男运动潮男鞋子百搭老爹鞋", "$906",
                "https://img.alicdn.com/bao/uploaded/i2/2112874004/O1CN01AYrLw31fRsMjSratY_!!0-item_pic.jpg_300x300q75.jpg_.webp"};
        listHistor.add(strings);

        strings = new String[]{"森马黑色运动鞋男夏季透气2019新款飞织网鞋男士休闲跑步鞋子潮鞋", "$806",
                "https://img.alicdn.com/bao/uploaded/i2/2121831887/O1CN01ZjwVfu1PoHs07DJcL_!!0-item_pic.jpg_300x300q75.jpg_.webp"};
        listHistor.add(strings);

        strings = new String[]{"拖鞋女夏季女鞋子2019新款外穿可爱ins潮时尚百搭网红凉鞋凉拖鞋", "$706",
                "https://img.alicdn.com/bao/uploaded/i1/3522358203/O1CN01b84OSe2AT1QpVhSFC_!!0-item_pic.jpg_300x300q75.jpg_.webp"};
        listHistor.add(strings);


        recyHistorical.setLayoutManager(new LinearLayoutManager(HistoricalActivity.this));
        historicalAdapter = new HistoricalAdapter(listHistor);
        recyHistorical.setAdapter(historicalAdapter);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            finish();
        }else if (v.getId() == R.id.tv_clear) {
            // The list is cleared in place rather than replaced. notifyDataSetChanged then makes
            // the RecyclerView rebind against the now-empty list, leaving zero rows.
            listHistor.clear();
            historicalAdapter.notifyDataSetChanged();
        }else if (v.getId() == R.id.tv_edit) {

        }
    }
}
