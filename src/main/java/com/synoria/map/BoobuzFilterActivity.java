/*
 * Shows a search box prefilled from the "condition" extra and returns the typed text under the
 * same key when the search button is pressed. A task posted to CommonApplication.zorroHandler
 * reads the current position from CTopWnd, makes it the search center and current admin area, and
 * builds a "search around" title. It hands that title to mHandler, which updates nearbyTitleView
 * on the thread the handler was created on. The text watcher shows the clear button only while the
 * box holds text.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.common.jnibean.MPoint;
import com.common.CommonApplication;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

public class BoobuzFilterActivity extends BaseActivity implements View.OnClickListener{
    private ImageView deleteBtn,searchIcon;
    private TextView topTitle,nearbyTitleView;
    private EditText searchEt;
    private final int SET_NEARBY_TITLE = 1;
    /**
     * Created as the activity is constructed, so handleMessage runs on the main thread and may
     * touch views; the background task therefore passes the title here instead of setting it
     * itself.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SET_NEARBY_TITLE:
                    nearbyTitleView.setText((String)msg.obj);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boobuz_filter);

        topTitle = (TextView)findViewById(R.id.title);
        nearbyTitleView = (TextView)findViewById(R.id.nearby_title);
        topTitle.setText(R.string.sFilter);
        findViewById(R.id.back_btn).setOnClickListener(this);
        deleteBtn = (ImageView)findViewById(R.id.ivclearbutton);
        searchIcon = (ImageView)findViewById(R.id.search_icon);
        searchIcon.setVisibility(View.INVISIBLE);
        deleteBtn.setOnClickListener(this);
        searchEt =(EditText)findViewById(R.id.edittext_search);
        searchEt.addTextChangedListener(textWatcher);
        String condition = getIntent().getStringExtra("condition");
        // Setting the text fires the watcher added just above, so a non-empty condition also makes
        // the clear button visible.
        if(!TextUtils.isEmpty(condition))
            searchEt.setText(condition);
        findViewById(R.id.search_btn).setOnClickListener(this);
        findViewById(R.id.viewId).setOnClickListener(this);

        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                // The position is set as both search center and current admin before the center
                // name is read, so the title names the new center.
                MPoint pt = CTopWnd.GetPosition();
                CTopWnd.SetSearchCenter(pt.x, pt.y);
                CTopWnd.SetCurAdmin(pt.x, pt.y);
                String name = Tools.formateString(R.string.sSearchAroundxxx, CTopWnd.GetSearchCenterName());
                mHandler.sendMessage(mHandler.obtainMessage(SET_NEARBY_TITLE,name));
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the view with id viewId closes the screen just as the back button does,
            // returning no result.
            case R.id.viewId:
            case R.id.back_btn:
                finish();
                break;
            case R.id.ivclearbutton:
            {
                searchEt.setText("");
                // After clearing, the keyboard is shown again on the search box so a new condition
                // can be typed at once.
                Tools.showSoftInput(searchEt, this);
                deleteBtn.setVisibility(View.INVISIBLE);
            }
                break;
            case R.id.search_btn:
            {
                Intent intent = new Intent();
                // An empty box is still returned with RESULT_OK, as an empty condition string.
                intent.putExtra("condition",searchEt.getText().toString());
                setResult(RESULT_OK,intent);
                finish();
            }
                break;
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(s.toString())) {
                deleteBtn.setVisibility(View.VISIBLE);
            } else {
                deleteBtn.setVisibility(View.INVISIBLE);
            }
        }
    };
}
