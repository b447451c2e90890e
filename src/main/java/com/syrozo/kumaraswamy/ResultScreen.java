/*
 * Displays a result message given as HTML in the "resultMessage" extra, with an OK button below
 * it. The OK button, the toolbar Up arrow and the Back key all lead to backpressed, which opens
 * the dashboard at the "fragmentPos" position and closes this screen.
 */
package com.syrozo.kumaraswamy;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.syrozo.kumaraswamy.utils.Activity_Start;
import com.syrozo.kumaraswamy.utils.Constants;

public class ResultScreen extends AppCompatActivity {
	private Toolbar mToolbar;
	String resultMessage;
	private ActionBar actionBar;
	Boolean onPauseFlag=false;
	TextView resultInfoTV;
	Button okBtn;
	int fragmentPos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result_screen);
		// Both extras are required; without any extras getExtras() returns null and these calls
		// throw.
		resultMessage = getIntent().getExtras().getString("resultMessage");
		fragmentPos = getIntent().getExtras().getInt("fragmentPos");
		Tracker tracker = GoogleAnalytics.getInstance(this).newTracker(Constants.ANALYTICS_ID);
		tracker.setScreenName(Constants.ANALYTICS_TEST+" ResultScreen");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		if(Constants.SHOW_LOG)
			Log.d(Constants.TAG, Constants.APP_PACKAGE_NAME + " - ResultScreen");
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		setUpActionBar();
		resultInfoTV = (TextView) findViewById(R.id.resultInfoTV);
		okBtn = (Button) findViewById(R.id.req_submitBtn);
		// Html.fromHtml renders simple markup, so the message may contain tags such as bold or
		// line breaks.
		resultInfoTV.setText(Html.fromHtml(resultMessage));
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ResultScreen.this.backpressed();
			}
		});
	}
	public void setUpActionBar() {
		actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	    case android.R.id.home:
			backpressed();
	        break;
	    default:
	        break;
		}

		// Returns true for every item, including ones this switch does not handle.
		return true;
	}
		
	@Override
	public void onBackPressed()
	{
		// super.onBackPressed already finishes the activity; backpressed then starts the
		// dashboard, and its extra finish() has no further effect.
		super.onBackPressed();
		backpressed();
	}
	@Override
	protected void onPause() {
		super.onPause();		
		onPauseFlag = true;
	}
	@Override
	public void onDestroy() {
	    super.onDestroy();
	}

	/**
	 * Opens the dashboard at the position given by the caller, then closes this screen.
	 */
	public void backpressed() {
		Activity_Start.dashboard(ResultScreen.this, fragmentPos);
		finish();
	}
}
