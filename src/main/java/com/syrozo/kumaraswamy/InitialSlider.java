/*
 * Two-slide intro built on AppIntro2. Done, skip and the getStarted view click all end in
 * loadMainActivity. That method records in HDKumaraswamyPrefs that the intro has been seen, then
 * opens login.
 */
package com.syrozo.kumaraswamy;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.github.paolorotolo.appintro.AppIntro2;
import com.syrozo.kumaraswamy.fragments.InitialSliderFragment;
import com.syrozo.kumaraswamy.utils.Activity_Start;

public class InitialSlider extends AppIntro2 {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addSlide(InitialSliderFragment.newInstance(R.layout.slider1));		
		addSlide(InitialSliderFragment.newInstance(R.layout.slider2));
	}
	
	private void loadMainActivity() {
		// firstTime false and loginShown true are written with commit, which writes synchronously,
		// so both flags are stored before login starts.
		SharedPreferences sharedpreferences = getSharedPreferences("HDKumaraswamyPrefs", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedpreferences.edit();
		editor.putBoolean("firstTime", false);
		editor.putBoolean("loginShown", true);
		editor.commit();
		
		Activity_Start.login(this, 1);
	}

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        loadMainActivity();
    }
    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        loadMainActivity();
    }
    
    /**
     * Its signature fits a layout android:onClick handler.
     */
    public void getStarted(View v){          
        loadMainActivity();
    }
}
