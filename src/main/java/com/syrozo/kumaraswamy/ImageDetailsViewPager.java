/*
 * Pages through a list of image paths in a ViewPager, starting at the pos extra, with dot tabs
 * that follow the page. The list is copied once in onCreate from the static list kept by
 * NewsDetailsFragment, so that list has to be filled before this screen opens.
 */
package com.syrozo.kumaraswamy;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.syrozo.kumaraswamy.adapter.ImageDetailsPagerAdapter;
import com.syrozo.kumaraswamy.fragments.newsDetails.NewsDetailsFragment;

import java.util.ArrayList;

public class ImageDetailsViewPager extends AppCompatActivity {
	
	private Toolbar mToolbar;
	private ActionBar actionBar;
	ArrayList<String> arrImage = new ArrayList<>();
	int pos, activityCode;
	ViewPager viewPager; 
	ImageDetailsPagerAdapter pagerAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_details_view_pager);
		pos = getIntent().getExtras().getInt("pos");
		activityCode = getIntent().getExtras().getInt("activityCode");
		mToolbar = (Toolbar)  findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		setUpActionBar();
		
		arrImage = new ArrayList<>();
		// Only activityCode 11006 fills the list; any other code leaves the pager with no pages.
		// addAll copies the entries into a new list, so later adds or removes on the static list
		// do not reach the adapter.
		if(activityCode == 11006) arrImage.addAll(NewsDetailsFragment.arrNewsImg);
		
		pagerAdapter = new ImageDetailsPagerAdapter(this, arrImage);
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);
		// Set after the adapter, so pos refers to a page that exists.
		viewPager.setCurrentItem(pos);
		
		 TabLayout tabLayout = (TabLayout) findViewById(R.id.tabDots);
         tabLayout.setupWithViewPager(viewPager);
	}
	
	public void setUpActionBar(){
        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {

            switch (item.getItemId()) {
            // With no break, home falls through into the empty default. The method returns true
            // for every item, so no item reaches the superclass handler.
            case android.R.id.home :  finish();
            default :
            }
            return true;
    }

}
