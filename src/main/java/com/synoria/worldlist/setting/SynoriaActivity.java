/*
 * Collects a name, location and optional recommended user for the device id passed in the
 * launching intent, checks them, and posts them to the server on a background thread while a
 * spinner that cannot be dismissed is shown. The worker thread builds the request from fields
 * captured at click time and calls addOneParticipantToServer, which hands any reply other than
 * "fail" to parseJson. Results reach the UI as handler messages carrying an "itype" key; the
 * handler closes the spinner and shows a toast. On success parseJson also opens
 * MyAttendInfoActivity with the entered strings and finishes this screen.
 */
package com.synoria.worldlist.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.Utils;
import com.synoria.worldlist.R;
import com.synoria.worldlist.ServerConnection;
import com.synoria.worldlist.vo.WorldActivityVo;

import org.json.JSONException;
import org.json.JSONObject;

public class SynoriaActivity extends Activity {

	private EditText attendUserName;
	private EditText attendLocation;
	private EditText recommendUser;
    private Button ReturnButton;
    private Button btnsubmit;
    private String deviceid;
    private String usernamestr;
    private String locationstr;
    private String recommendnamestr;
    /**
     * Endpoint is the configured server host followed by the attendActivity action path.
     */
    private String urlstr = Utils.serverHost+"worldActivity!attendActivity";
    private ProgressDialog myProDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.synoria_activity);
        
        TextView tvTitle = (TextView)findViewById(R.id.mytitle);
        tvTitle.setText(R.string.AttendActivityTitle);
        
        btnsubmit = (Button)findViewById(R.id.attendTheActivity);
        attendUserName = (EditText)findViewById(R.id.attendUserName);
        attendLocation  = (EditText)findViewById(R.id.attendLocation);
        recommendUser = (EditText)findViewById(R.id.recommendUser);
        deviceid = getIntent().getStringExtra("deviceid");
    	
    	
        btnsubmit.setOnClickListener(new Button.OnClickListener(){			
			@Override
			public void onClick(View v) 
			{				
				// The strings are copied into fields on the UI thread before the worker starts,
				// because the worker thread reads these fields rather than the views.
				usernamestr = attendUserName.getText().toString();
				locationstr = attendLocation.getText().toString();
				recommendnamestr = recommendUser.getText().toString();
			    if(validate())
			    {
	                // The dialog is created before the thread starts, so myProDialog is already
	                // set when the handler or the error path cancels it.
	                proDialog();
		            new Thread(runnable).start();
			    }
			}
		});
    
        ReturnButton = (Button)this.findViewById(R.id.erlinyoubackActivityButton);
        ReturnButton.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
	      });
    }
    
    public void proDialog()
	{
    	myProDialog = new ProgressDialog(this);
		myProDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置风格为圆形进度条
		myProDialog.setMessage("加载中...");
		myProDialog.setIndeterminate(false);// 设置进度条是否为不明确
		myProDialog.setCancelable(false);// 设置进度条是否可以按退回键取消
		myProDialog.show();
		myProDialog.setCanceledOnTouchOutside(false);
	}
    
   /**
    * Returns true only if every check passes, testing in order: an empty location, then an empty
    * name, then any field longer than 100 characters. The first failing check shows its toast and
    * stops. For example, a name of 101 characters with a location of 1 character reaches the third
    * branch. An empty recommended user is allowed.
    */
   public  boolean validate()
   {
	   boolean  result = false;
	   int UNL = attendUserName.getText().length();
	   int ALL = attendLocation.getText().length();
	   int RU =  recommendUser.getText().length();
	   
	   if(ALL==0)
	   {
		  showtoast("请输入你所在区域");
	   }
	   else if(UNL ==0){
		   showtoast("请输入你的名字");
	   }
	   else if(UNL>100 || ALL>100||(RU >0&&RU> 100))
	   {
		   showtoast("您输入的字符太长");
	   }
	   else 
	   {
		   result = true;
	   }
	   return result;
   }
   
   public void addOneParticipantToServer(WorldActivityVo worldactivtyVo ){
	   
	   // Runs on the worker thread. The literal reply "fail" counts as a failed request, and any
	   // other reply is parsed as JSON.
	   String ret = ServerConnection.connect(urlstr, worldactivtyVo);
	   if (!ret.equals("fail")) {
	   	parseJson(ret);
	   } else {			    	  
	      	Message m = new Message();
	      	Bundle b = new Bundle();
	      	b.putString("itype", "fail");
	      	m.setData(b);
	      	handler.sendMessage(m);
	   }
   }
   
   /**
    * Runs on the worker thread and expects a JSON object with an "itype" field. If the field is
    * missing or the text is not JSON, a JSONException is thrown, and that path closes the dialog
    * itself, because no handler message is sent.
    */
   public void parseJson(String result)
   {  
	   JSONObject jsonObjs;
	try 
	{
		jsonObjs = new JSONObject(result);
		if (jsonObjs.getString("itype").equals("success")) 
		{
		   	 Message m = new Message();
		   	 Bundle b = new Bundle();
		   	 b.putString("itype", jsonObjs.getString("itype"));
		   	 m.setData(b);
		   	 handler.sendMessage(m);
		   
		   	 // These extra keys must match the ones MyAttendInfoActivity reads.
		   	 Intent intent = new Intent();
		   	 intent.putExtra("username",usernamestr);
		   	 intent.putExtra("recommendeduser",recommendnamestr);
		   	 intent.putExtra("location",locationstr);
		   	
		   	intent.setClass(this,MyAttendInfoActivity.class);
		   	startActivity(intent);	  
		   	finish();
		} 
		else
		{
			 Message m = new Message();
			 Bundle b = new Bundle();
			 // Any itype other than "success" is passed along unchanged, and the handler treats it
			 // as a failure.
			 b.putString("itype", jsonObjs.getString("itype"));
			 m.setData(b);
			 handler.sendMessage(m);
			 Log.i("tag----->", jsonObjs.getString("itype").toString());
			 
		}
		} catch (JSONException e) {
		// called from the worker thread, so the UI work goes to the main thread
		runOnUiThread(new Runnable() {
			public void run() {
				myProDialog.cancel();
				showtoast("程序内部错误!");
			}
		});
		}
   }
   
   /**
    * This is created during activity construction on the main thread, so the default Handler
    * constructor binds it to the main looper. Worker-thread results therefore touch the dialog and
    * toasts here.
    */
   Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			myProDialog.cancel();//停止加载动画
			// Both "fail" from addOneParticipantToServer and any server itype other than "success"
			// lead to the failure toast.
			if (b.getString("itype").equals("success")){
				showtoast("提交成功");
			}
			else{
				showtoast("提交失败");
			}
		}
	};
   
	Runnable runnable = new Runnable() {
		public void run() 
		{
			WorldActivityVo worldactivityVo = new WorldActivityVo();
			// deviceid comes from the launching intent, and the other three values are the strings
			// captured in the submit click handler.
			worldactivityVo.setDeviceid(deviceid);
			worldactivityVo.setLocation(locationstr);
			worldactivityVo.setRecommendeduser(recommendnamestr);
			worldactivityVo.setUsername(usernamestr);
			addOneParticipantToServer(worldactivityVo);
		}
	    };
	    
	    /**
	     * Callers must be on the main thread; worker-side code reaches it through the handler or
	     * runOnUiThread.
	     */
	    public void showtoast(String str)
	    {
	    	Toast text = Toast.makeText(this, str, Toast.LENGTH_SHORT);
			text.show();
	    }
}
