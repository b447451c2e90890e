/*
 * Shows a splash screen for about two seconds, then chooses the next screen from flags stored in
 * "HDKumaraswamyPrefs". While the timer runs, onCreate applies the saved language to the app's
 * resources. When the timer ends, startLandingScreenActivity opens the intro slider, the login
 * screen or the dashboard, and onDestroy cancels the timer so nothing opens after the splash is
 * gone.
 */
package com.syrozo.kumaraswamy;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.syrozo.kumaraswamy.utils.Activity_Start;
import com.syrozo.kumaraswamy.utils.Constants;

import java.util.Locale;

@SuppressWarnings("ALL")
public class Splash extends Activity {

	/**
	 * Splash length in milliseconds, handed to MyCount.
	 */
	protected int splashTime = 2000;
	boolean loggedInFlag, loginShown, isFirstTime, isEnglishSelected;
	String selectedLanguage;
	private Locale myLocale;
	private MyCount splashtimer;

	Intent myIntent;
	SharedPreferences sharedpreferences;


	ProgressBar splashProgressBar;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		splashProgressBar = (ProgressBar) findViewById(R.id.splashprogress);

		sharedpreferences = getSharedPreferences("HDKumaraswamyPrefs", MODE_PRIVATE);
		// Defaults treat a fresh install as a first launch with no login, and the language as "kn"
		// with English unselected.
		loggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
		isFirstTime = sharedpreferences.getBoolean("firstTime", true);

		loginShown = sharedpreferences.getBoolean("loginShown", false);
		isEnglishSelected = sharedpreferences.getBoolean("isEnglishSelected", false);
		selectedLanguage = sharedpreferences.getString("languageName", "kn");
		Tracker splashName = GoogleAnalytics.getInstance(this).newTracker(Constants.ANALYTICS_ID);
		splashName.setScreenName(Constants.ANALYTICS_TEST + " Splash");
		splashName.send(new HitBuilders.ScreenViewBuilder().build());
		// Ticks every 100 ms, but onTick does nothing, so only onFinish matters.
		splashtimer = new MyCount(splashTime, 100);
		splashtimer.start();
		changeLanguage(selectedLanguage, isEnglishSelected);
	}

	public void setUpActionBar() {

	}

	public void setUpMaterialMenu() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the splash; onDestroy then cancels the timer, so the next screen never
		// opens.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this cancel, onFinish would still start the next screen after the splash was
		// closed.
		splashtimer.cancel();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the login flag so the routing choice uses the latest value.
		loggedInFlag = sharedpreferences.getBoolean("loggedIn", false);

	}

	private class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}


		@Override
		public void onFinish() {
			startLandingScreenActivity();
		}

		@Override
		public void onTick(long millisUntilFinished) {


		}

	}

	/*
	 * Opens the intro slider on first launch, the login screen once for users
	 * who are not logged in, and the dashboard otherwise.
	 */
	public void startLandingScreenActivity() {
		// Trace: firstTime false, loginShown false and loggedIn false stores loginShown true and
		// opens login; on the next launch loginShown is true, so the dashboard opens even without
		// a login.
		if (isFirstTime == false) {
			if (loginShown == true || (loggedInFlag)) {
				Activity_Start.dashboard(Splash.this, 1);
				return;
			} else {
				sharedpreferences = getSharedPreferences("HDKumaraswamyPrefs", MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedpreferences.edit();
				editor.putBoolean("loginShown", true);
				// commit() writes at once, so the flag is saved before the login screen starts.
				editor.commit();
				Activity_Start.login(this, 1);
				return;
			}
		} else {
			Activity_Start.initialSliderActivity(Splash.this);
		}
	}

	/**
	 * Sets the JVM default locale and this app's resource configuration, so strings loaded
	 * afterwards use the given language. Both values are then written back to preferences.
	 */
	public void changeLanguage(String lang, boolean isEnglishSelected) {

		myLocale = new Locale(lang);
		Locale.setDefault(myLocale);
		Configuration config = new Configuration();
		config.locale = myLocale;
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		SharedPreferences.Editor editor = sharedpreferences.edit();
		editor.putBoolean("isEnglishSelected", isEnglishSelected);
		editor.putString("languageName", lang);
		editor.apply();
		if (Constants.SHOW_LOG)
			Log.e(Constants.TAG, "changeLanguage() " + Locale.getDefault());
	}
}
