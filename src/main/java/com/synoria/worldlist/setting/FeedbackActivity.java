/*
 * Collects feedback text and contact details, checks their length, and sends them to a server on a
 * worker thread. When Submit is tapped, the click handler stores the version-prefixed text and the
 * email in fields, shows a spinner, and starts the runnable. The runnable calls
 * addOneFeedbackToServer, which turns the server reply into an "itype" message for the handler.
 * The handler runs on the main thread: it closes the spinner and then either thanks the user and
 * finishes or shows a server-error toast.
 */
package com.synoria.worldlist.setting;

import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.map.BaseActivity;
import com.synoria.utils.Debuglog;
import com.synoria.worldlist.R;
import com.synoria.worldlist.ServerConnection;
import com.synoria.worldlist.vo.FeedbackVo;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {
    private EditText content;
    private EditText emails;
    private Button submitButton;
    private ProgressDialog myProDialog;
    private TextView headtitle;
    private String mContent;
    private String mEmail;
    /**
     * Created during activity construction on the main thread, so handleMessage can touch views
     * and dialogs; each message must carry an "itype" string.
     */
    Handler handler = new Handler(){
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            // myProDialog is always set here, because proDialog runs before the worker thread
            // starts.
            myProDialog.cancel();
            if(msg.getData().getString("itype").equals("success")){
                Toast.makeText(FeedbackActivity.this, getString(R.string.thanks_feedback), Toast.LENGTH_LONG).show();
                FeedbackActivity.this.finish();
        }else{
                Toast.makeText(FeedbackActivity.this,getString(R.string.internal_server_error), Toast.LENGTH_LONG).show();
            }
        }
    };
    /**
     * Reads mEmail and mContent, which the click handler writes before it starts the thread.
     */
    Runnable runnable = new Runnable(){
        public void run(){
            FeedbackVo feedback = new FeedbackVo(mEmail,mContent);
            addOneFeedbackToServer(feedback);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);
        content = (EditText)findViewById(R.id.feedback_content);
        emails = (EditText)findViewById(R.id.feedback_emails);
        submitButton = (Button)findViewById(R.id.feedback_submit_Button);
        headtitle = (TextView)findViewById(R.id.top_bar_title);
        headtitle.setText(getString(R.string.feedback));
        submitButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Used as the version label if the package lookup fails.
                String btnText = "unknow version";
                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    btnText = pInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // With versionName "3.1" and the text "Crash" the sent content is "Android
                // 3.1\nCrash".
                mContent = "Android "+btnText+"\n"+content.getText().toString();
                mEmail = emails.getText().toString();
                // validate measures the raw fields, so the version prefix does not count toward
                // the 500-character limit.
                if(validate()){
                    proDialog();
                    new Thread(runnable).start();
                }
            }
        });

        ImageView back = (ImageView) findViewById(R.id.btnBack);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                FeedbackActivity.this.finish();
            }
        });
    }

    public void proDialog(){
        myProDialog = new ProgressDialog(FeedbackActivity.this);
        myProDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        myProDialog.setMessage(getString(R.string.loading));
        myProDialog.setIndeterminate(false);
        // The back key can cancel the spinner, but touching outside it cannot.
        myProDialog.setCancelable(true);
        myProDialog.show();
        myProDialog.setCanceledOnTouchOutside(false);
    }
    
    /**
     * Runs on the worker thread and blocks on the connection. A "fail" reply or unparsable JSON
     * becomes "fail"; otherwise the server's itype is passed on as is, and only "success" closes
     * the screen.
     */
    public void addOneFeedbackToServer(FeedbackVo fvo) {
        String result = ServerConnection.connect("http://feedback.app-service.example/feedback", fvo);

        Message msg = new Message();
        Bundle data = new Bundle();
        if(result!=null && !result.equals("fail")) {
            try {
                JSONObject json = new JSONObject(result);
                if (json.getString("itype").equals("success")) {
                    data.putString("itype", json.getString("itype"));
                    msg.setData(data);
                    handler.sendMessage(msg);
                }
                else {
                    data.putString("itype", json.getString("itype"));
                    msg.setData(data);
                    handler.sendMessage(msg);
                }
            } catch (JSONException e) {
                data.putString("itype", "fail");
                msg.setData(data);
                handler.sendMessage(msg);
                Debuglog.i("FeedbackActivity----->", e.toString());
            }
        }else if(result!=null) {
            data.putString("itype", "fail");
            msg.setData(data);
            handler.sendMessage(msg);
        }
        
    }
    
    /**
     * Checks run in order: empty content, empty contact, content over 500 characters, contact over
     * 100. So content of 600 characters with an empty contact shows the missing-contact toast
     * first.
     */
    public boolean validate(){
        int contentLen = content.getText().length();
        int emailLen = emails.getText().length();
        if(contentLen == 0){
            Toast.makeText(FeedbackActivity.this, getString(R.string.enter_feedback),  Toast.LENGTH_LONG).show();
            return false;
        }else if(emailLen == 0){
            Toast.makeText(FeedbackActivity.this, getString(R.string.enter_contactinfo), Toast.LENGTH_LONG).show();
            return false;
        }else if(contentLen > 500 ){
            Toast.makeText(FeedbackActivity.this, getString(R.string.content_toolong), Toast.LENGTH_LONG).show();
            return false;
        }else if(emailLen > 100){
            Toast.makeText(FeedbackActivity.this, getString(R.string.contact_toolong), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }
    
    
    private static final String urlstr = "http://feedback.app-service.example/feedback";

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen at once, whether or not a submission is running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }
}
