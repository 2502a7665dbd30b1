/*
 * Shows one booking question passed in by the caller and returns the user's answer as an activity
 * result. The ViatorBookingQuestions extra supplies the title, subtitle, prefilled answer and
 * hint. Submitting non-empty text finishes with RESULT_OK, "questionId" and "questionStr"; empty
 * input shows a toast and keeps the screen open.
 */
package com.synoria;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.synoria.map.BaseActivity;
import com.synoria.map.bean.ViatorBookingQuestions;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

public class ViatorQuestionActivity extends BaseActivity {

	
	private String text;
	private Context mContext;
	ViatorBookingQuestions bookingQuestions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Must run before the views are filled; with no "question" extra, bookingQuestions stays
		// null and the getTitle call below throws.
		getIntentData();
		setContentView(R.layout.activity_viator_question);
		TextView title = (TextView) findViewById(com.login.R.id.top_bar_title);
		title.setText(bookingQuestions.getTitle());
		TextView question_title = (TextView) findViewById(R.id.question_title);
		question_title.setText(bookingQuestions.getSubTitle());
		final EditText questionInput = (EditText) findViewById(R.id.question_input);
		text = bookingQuestions.getAnswer();
		// A stored answer is shown for editing, and the message text shows as the hint when the
		// field is empty.
		if (!TextUtils.isEmpty(text)) {
			questionInput.setText(text);
		}
		questionInput.setHint(bookingQuestions.getMessage());
		View submit = findViewById(R.id.question_submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String questionInputText = questionInput.getText().toString();
				questionInputText = questionInputText.toString();
				// Empty input keeps the activity open and sets no result.
				if (TextUtils.isEmpty(questionInputText)) {
					Tools.showToast(mContext.getString(com.login.R.string.sPleaseFillIn));
					return;
				}
				// The caller reads the answer back in onActivityResult under these two keys.
				Intent intent = new Intent();
				intent.putExtra("questionId", bookingQuestions.getQuestionId());
				intent.putExtra("questionStr", questionInputText);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		
	}

	public void getIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			bookingQuestions = (ViatorBookingQuestions) intent
					.getSerializableExtra("question");
		}
	}
	
}
