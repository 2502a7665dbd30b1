/*
 * Shows a read-only confirmation of the name, location and recommended user that SynoriaActivity
 * passes as string extras after a successful submission, and closes itself when the return button
 * is pressed.
 */
package com.synoria.worldlist.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.synoria.worldlist.R;

/**
 * Read-only summary of what was just submitted, filled from the extras that SynoriaActivity sets.
 */
public class MyAttendInfoActivity extends Activity{
    private Button ReturnButton;
	@Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.synoria_activity_myattendinfo);
        
        TextView tvTitle = (TextView)findViewById(R.id.mytitle);
        tvTitle.setText(R.string.MyAttendedActivityTitle);
        
        // Keys must match those SynoriaActivity puts.
        Intent intent = getIntent();
        String username = intent.getStringExtra("username");
        String recommendeduser = intent.getStringExtra("recommendeduser");
        String location = intent.getStringExtra("location");
    
        TextView usernametext = (TextView)findViewById(R.id.text1);
        TextView locationtext = (TextView)findViewById(R.id.text2);
        TextView recommendedusertext = (TextView)findViewById(R.id.text3);
        
        usernametext.setText(username);
        locationtext.setText(location);
        // SynoriaActivity always fills this extra from an EditText, so an optional recommended
        // user that was left blank arrives as an empty string and is shown as a placeholder label
        // instead.
        if(recommendeduser.equals(""))
        {
        	recommendeduser ="无"; 
        }
        recommendedusertext.setText(recommendeduser);
        
        // The button shares its id with the return button on SynoriaActivity's layout.
        ReturnButton = (Button)this.findViewById(R.id.erlinyoubackActivityButton);
        ReturnButton.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				
				// SynoriaActivity has already finished itself before starting this screen, so
				// closing here does not return to the submission form.
				finish();
			}
	      });
	}

}
