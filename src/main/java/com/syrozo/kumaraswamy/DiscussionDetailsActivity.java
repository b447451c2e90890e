/*
 * Hosts the DiscussionDetails fragment for one discussion under a toolbar. onCreate reads the
 * discussionId and fromNotification extras, sets up the toolbar with a bold Lato title, and
 * commits the fragment into container_confirm with discussionId in its arguments. The
 * fromNotification flag is kept for the activity's lifetime and decides whether leaving opens the
 * dashboard or just finishes. Fragments can retitle the toolbar through changeToolBarTitle, which
 * works only after onCreate has set toolbarTitleTV.
 */
package com.syrozo.kumaraswamy;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import com.syrozo.kumaraswamy.fragments.DiscussionDetails;
import com.syrozo.kumaraswamy.utils.Activity_Start;
import com.syrozo.kumaraswamy.utils.Constants;

public class DiscussionDetailsActivity extends AppCompatActivity {
	private Toolbar mToolbar;
	TextView toolbarTitleTV;
	Typeface type, type_bold;
	ActionBar actionBar;
	String discussionId;
	boolean fromNotification;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discussion_details_activity);
		// getExtras() must be non-null, so the starting intent has to carry at least one extra or
		// this throws. A missing fromNotification boolean reads as false.
		discussionId = getIntent().getExtras().getString("discussionId");
		fromNotification = getIntent().getExtras().getBoolean("fromNotification");
		if (Constants.SHOW_LOG)
			Log.e(Constants.TAG, Constants.APP_PACKAGE_NAME+" - DiscussionDetailsActivity");

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		// setUpActionBar reads getSupportActionBar, so the toolbar has to be installed first or
		// actionBar would be null.
		setSupportActionBar(mToolbar);
		setUpActionBar();

		//Typeface
		type = Typeface.createFromAsset(getAssets(), "font/Lato-Regular.ttf");
		type_bold = Typeface.createFromAsset(getAssets(), "font/Lato-Bold.ttf");
		toolbarTitleTV = (TextView) mToolbar.findViewById(R.id.toolbarTitleTV);
		toolbarTitleTV.setTypeface(type_bold);
		activityFindViewById();
		toolbarTitleTV.setText(getString(R.string.details));

		Fragment fragment = new DiscussionDetails();	
		Bundle args = new Bundle();
		args.putString("discussionId", discussionId);
		fragment.setArguments(args);
		// The fragment is placed with replace and no addToBackStack, so back does not pop it and
		// goes to the activity's back handling instead.
		getSupportFragmentManager().beginTransaction().replace(R.id.container_confirm, fragment).commit();
	}

	public void setUpActionBar(){
		actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// When the screen was opened from a notification, up opens the dashboard with argument
			// 1 instead of finishing; otherwise the activity finishes and returns to its caller.
			if(fromNotification) Activity_Start.dashboard(DiscussionDetailsActivity.this, 1);
			else	finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		} 
		return result;        
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void activityFindViewById() {
	}
	
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	    // This runs after super.onBackPressed, so both the default back handling and this
	    // navigation take place.
	    if(fromNotification) Activity_Start.dashboard(DiscussionDetailsActivity.this, 1);
	    else	finish();
	}
	
	public void changeToolBarTitle(String title){
		toolbarTitleTV.setText(title);
	}

	/**
	 * Replaces the fragment in the container and adds it to the back stack,
	 * unless a fragment with the given tag already exists.
	 */
	private void replaceFragment(Fragment fragment, String newTag) {
		String backStateName =	fragment.getClass().getName();
		String fragmentTag = newTag;

		FragmentManager manager = getSupportFragmentManager();

		// If a fragment already exists under newTag, the new one is dropped and nothing changes.
		// The back-stack entry is named by the fragment's class name, not by the tag.
		if (manager.findFragmentByTag(fragmentTag) == null) {
			FragmentTransaction ft = manager.beginTransaction();
			ft.replace(R.id.container_confirm, fragment, fragmentTag);
			ft.addToBackStack(backStateName);
			ft.commit();
		}

	}

}
