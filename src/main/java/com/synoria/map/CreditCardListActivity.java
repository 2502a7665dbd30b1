/*
 * Lists credit card types for the user to pick; tapping a row returns that CreditCardBean as the
 * "creditCardBean" extra with RESULT_OK. The isExpedia extra chooses the source. It is either the
 * list held by SynoriaApplication.getCreditCardBean() or a fixed local list of four cards: Visa,
 * Mastercard, Amex and Discover. When the application list is null or empty, a failed view
 * replaces the list, and tapping it tries the load again.
 */
package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.synoria.bean.CreditCardBean;
import com.synoria.map.adapters.CreditCardListAdapter;
import com.synoria.utils.DividerItemDecoration;
import com.synoria.utils.SynoriaApplication;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.List;

public class CreditCardListActivity extends BaseActivity implements View.OnClickListener {
    private String hotelId;
    private String supplierType;
    private RecyclerView recyclerView;
    /**
     * Backing list for the adapter; getExpediaCreditCardList replaces it, and both click handlers
     * read this field at click time.
     */
    List<CreditCardBean> creditCardBeen=new ArrayList<>();
    private CreditCardListAdapter creditCardListAdapter;
    private Context mContext;
    private View failedView;
    private View progressImg;
    /**
     * False when the extra is missing, which selects the fixed list.
     */
    private boolean isExpedia;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=this;
        setContentView(R.layout.activity_creditcard_list);
        // The extras are read first because isExpedia decides which load runs below.
        getIntentData();
        initView();
        if (isExpedia){
            getExpediaCreditCardList();
        }else {
            initViatorData();
        }
    }

    public void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            hotelId = intent.getStringExtra("hotelId");
            supplierType = intent.getStringExtra("supplierType");
            isExpedia = intent.getBooleanExtra("isExpedia",false);
        }
    }

    public void initView() {
        TextView cardTitle = (TextView) findViewById(com.login.R.id.top_bar_title);
        cardTitle.setText(mContext.getString(com.login.R.string.sCreditCardType));
        recyclerView = (RecyclerView) findViewById(R.id.creditcard_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this,1,2,true));
        creditCardListAdapter = new CreditCardListAdapter(creditCardBeen, mContext);
        recyclerView.setAdapter(creditCardListAdapter);
        creditCardListAdapter.setOnItemClickListener(new CreditCardListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent=new Intent();
                // The position indexes whatever list the field holds when the row is tapped.
                intent.putExtra("creditCardBean", creditCardBeen.get(position));
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        progressImg = findViewById(com.login.R.id.progress_img);
        failedView = findViewById(R.id.failed_layout);
        failedView.setOnClickListener(this);
    }

    /**
     * Appends to the list the adapter already holds, then notifies it; the code strings are what
     * the caller receives in each bean.
     */
    public void initViatorData() {
        CreditCardBean viaVisa = new CreditCardBean();
        viaVisa.setName(mContext.getString(com.login.R.string.sVisaCard));
        viaVisa.setCode("Visa");
        viaVisa.setResourceId(R.drawable.creditcard_vi);
        creditCardBeen.add(viaVisa);

        CreditCardBean viaMaster = new CreditCardBean();
        viaMaster.setName(mContext.getString(com.login.R.string.sMasterCard));
        viaMaster.setCode("Mastercard");
        viaMaster.setResourceId(R.drawable.creditcard_ca);
        creditCardBeen.add(viaMaster);

        CreditCardBean viaAmex = new CreditCardBean();
        viaAmex.setCode("Amex");
        viaAmex.setResourceId(R.drawable.creditcard_ax);
        viaAmex.setName(mContext.getString(com.login.R.string.sCardAmericanExpress));
        creditCardBeen.add(viaAmex);

        CreditCardBean viaDiscover = new CreditCardBean();
        viaDiscover.setCode("Discover");
        viaDiscover.setResourceId(R.drawable.creditcard_ds);
        viaDiscover.setName(mContext.getString(com.login.R.string.sCardDiscover));
        creditCardBeen.add(viaDiscover);
        creditCardListAdapter.notifyDataSetChanged();
    }
    public void getExpediaCreditCardList(){
        recyclerView.setVisibility(View.VISIBLE);
        failedView.setVisibility(View.GONE);
        // The field now points at the application's list, and a new adapter is built over it.
        creditCardBeen = SynoriaApplication.getCreditCardBean();
        creditCardListAdapter = new CreditCardListAdapter(creditCardBeen,mContext);
        recyclerView.setAdapter(creditCardListAdapter);
        // A null or empty list swaps the recycler for the failed view, while the new adapter stays
        // set.
        if (creditCardBeen==null||creditCardBeen.size()==0){
            recyclerView.setVisibility(View.GONE);
            failedView.setVisibility(View.VISIBLE);
        }
        // The click handler is set again because the adapter was replaced.
        creditCardListAdapter.setOnItemClickListener(new CreditCardListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent= new Intent();
                intent.putExtra("creditCardBean",creditCardBeen.get(position));
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        creditCardListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // A retry reloads from the application list, whichever mode the screen was opened in.
        if (v.getId()==R.id.failed_layout){
            getExpediaCreditCardList();
        }
    }
}
