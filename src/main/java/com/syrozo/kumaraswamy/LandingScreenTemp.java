/*
 * Runs the app's main screen: a drawer-driven activity that swaps fragments into one container
 * frame and keeps the toolbar title, toolbar icons, drawer lock and burger icon in step with the
 * screen shown. onCreate reads a start position from the intent extra "fragmentPos" and login,
 * profile and language values from shared preferences, then picks the first screen.
 * DRAWER_POSITION records the current screen. The menu handler compares against it to skip
 * reselection, and back handling combines it with the fragment back stack count to pop, return to
 * the dashboard, or ask before exiting. Detail screens are pushed onto the back stack with the
 * drawer locked and the icon animated to an arrow, while top-level screens replace the container
 * with no back stack entry. Public static flags let other code steer this activity, and public
 * methods let fragments change the title, icons and position.
 */
package com.syrozo.kumaraswamy;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.internal.NavigationMenuView;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrozo.kumaraswamy.fragments.AboutMeFragment;
import com.syrozo.kumaraswamy.fragments.Accounts;
import com.syrozo.kumaraswamy.fragments.Dashboard;
import com.syrozo.kumaraswamy.fragments.DiscussionList;
import com.syrozo.kumaraswamy.fragments.DiscussionSubmission;
import com.syrozo.kumaraswamy.fragments.Feedback;
import com.syrozo.kumaraswamy.fragments.LeaderDetailsFragment;
import com.syrozo.kumaraswamy.fragments.Leaders;
import com.syrozo.kumaraswamy.fragments.LoginFragment;
import com.syrozo.kumaraswamy.fragments.NotificationFragment;
import com.syrozo.kumaraswamy.fragments.SubmitContentViewPager;
import com.syrozo.kumaraswamy.fragments.VerticalViewPagerNewsList;
import com.syrozo.kumaraswamy.utils.Activity_Start;
import com.syrozo.kumaraswamy.utils.Constants;
import com.syrozo.kumaraswamy.utils.URLS;
import com.syrozo.kumaraswamy.utils.Utils;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Drawer taps and the programmatic calls from findMenuItemFromFragment and the app icon click all
 * go through the same onNavigationItemSelected routing.
 */
public class LandingScreenTemp extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Holds the application context rather than the activity, so this static field does not keep
     * the activity instance alive.
     */
    public static Context mContext;

    DrawerLayout mDrawerLayout;
    private Toolbar mToolbar;

    NavigationView navigationView;
    SharedPreferences sharedpreferences;

    /**
     * Current screen marker. It is usually a menu item id, but it can also be the login layout id,
     * 4005 for back-stacked detail screens, -1 for news lists, or any value that fragments pass
     * through setDRAWER_POSITION or updateDrawerPos.
     */
    int DRAWER_POSITION = 1;

    TextView navFullname,toolbarTitleTV,actionNotificationTV;
    boolean loggedInFlag,isVerifiedMobileNumber;

    String firstName,proPicURL;
    LinearLayout headerProfileLayout;
    RelativeLayout actionNotificationLayout;
    /**
     * Stores the last value passed to changeNotificationCount.
     */
    int notificationCount = 0;

    public static boolean IS_BACK_FROM_NOTIFICATION = false;
    public static boolean IS_BACK_FROM_LEVEL2 = false;
    /**
     * When set, the toolbar navigation icon relaunches the dashboard instead of opening the drawer
     * or going back, and that use clears the flag.
     */
    public static boolean IS_BACK_FROM_RESULT_SCREEN = false;
    /**
     * Set from outside to make the next onResume reload the drawer header from preferences.
     * onCreate clears it because it already fills the header itself.
     */
    public static boolean isCallingOnResume = false;

    /**
     * Loaded once in onCreate and reused by the language and exit dialogs.
     */
    Typeface type,type_bold;

    FloatingActionButton fab;

    ImageView userProfilePic,politicianImg;
    ImageView action_moveTopImg;
    /**
     * Kept as a field so changeBurgerMenu can drive its slide offset and morph the icon between
     * burger and arrow.
     */
    ActionBarDrawerToggle toggle;

    ImageView action_language;
    /**
     * Mirrors the "isEnglishSelected" preference, whose default false means Kannada, and decides
     * which radio button starts checked in languageDialog.
     */
    boolean isEnglishSelected;
    String selectedLanguage;

    private Locale myLocale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing_screen);

        // The launching intent must carry extras. A missing "fragmentPos" key reads as 0, and 0
        // falls through to the plain dashboard below.
        DRAWER_POSITION  = getIntent().getExtras().getInt("fragmentPos");

        // Cleared on a fresh start because the header is filled from preferences further down in
        // this method.
        isCallingOnResume = false;
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        toolbarTitleTV = (TextView)mToolbar.findViewById(R.id.toolbarTitleTV);
        type = Typeface.createFromAsset(getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getAssets(), "font/Lato-Bold.ttf");

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        navigationView = (NavigationView) findViewById(R.id.nav_view);

        // Navigation Drawer
        View header                 = navigationView.getHeaderView(0);
        navFullname                 = (TextView) header.findViewById(R.id.usernameTV);
        userProfilePic              = (ImageView) header.findViewById(R.id.profileImageView);
        headerProfileLayout         = (LinearLayout)header.findViewById(R.id.headerProfileLayout);

        actionNotificationLayout= (RelativeLayout) mToolbar.findViewById(R.id.actionNotificationLayout);
        politicianImg           = (ImageView)mToolbar.findViewById(R.id.politicianImg);
        action_moveTopImg       = (ImageView)mToolbar.findViewById(R.id.action_moveTopImg);
        action_language         = (ImageView)mToolbar.findViewById(R.id.action_language);
        actionNotificationTV    = (TextView) mToolbar.findViewById(R.id.notificationTV);
        fab                     = (FloatingActionButton) findViewById(R.id.fab);

        mContext                = getApplicationContext();

        // Links the toolbar icon to the drawer. onDrawerSlide is overridden so that any drag of
        // the drawer also closes the soft keyboard.
        toggle = new ActionBarDrawerToggle(this,
                mDrawerLayout, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            /* Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            /* Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // A focused view is needed to get the window token that hideSoftInputFromWindow
                // takes.
                if (getCurrentFocus()!=null) {
                    // Hide the keyboard while the drawer slides
                    InputMethodManager inputMethodManager = (InputMethodManager) LandingScreenTemp.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(LandingScreenTemp.this.getCurrentFocus().getWindowToken(), 0);
                }

            }
        };
        mDrawerLayout.addDrawerListener(toggle);
        // syncState after the listener is attached makes the icon match the drawer's current open
        // or closed state.
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);

        // All persisted state in this class comes from this private preferences file, through the
        // keys proPic, fullName, loggedIn, isPhoneVerified, isEnglishSelected and languageName.
        sharedpreferences = getSharedPreferences("HDKumaraswamyPrefs", Context.MODE_PRIVATE);

        proPicURL       = sharedpreferences.getString("proPic","");
        // "GUEST" is what the drawer header shows when no name has been saved.
        firstName       = sharedpreferences.getString("fullName","GUEST");
        loggedInFlag    = sharedpreferences.getBoolean("loggedIn",false);
        isVerifiedMobileNumber = sharedpreferences.getBoolean("isPhoneVerified",false);
        isEnglishSelected = sharedpreferences.getBoolean("isEnglishSelected",false);
        selectedLanguage = sharedpreferences.getString("languageName","kn");

        DRAWER_POSITION  = getIntent().getExtras().getInt("fragmentPos");

        // Picks the first screen. A promotional notification opens the dashboard with its payload,
        // 11003 and 11004 go through the menu handler to discussion and submit news, the news-list
        // constant selects news, and anything else opens an empty dashboard.
        if(DRAWER_POSITION == Constants.GO_TO_PROMO_NOTIFICATION){
            String targetId     = getIntent().getExtras().getString("targetId");
            String message      = getIntent().getExtras().getString("description");
            String titlegcm		=getIntent().getExtras().getString("title");
            String sample_url	=getIntent().getExtras().getString("imagePath");
            int gcmType         = getIntent().getExtras().getInt("gcmType");

            // This must be set before changeToDashboard, which copies the notification fields into
            // the fragment arguments only while showDialog is true.
            Constants.showDialog = true;
            changeToDashboard(message,titlegcm,sample_url,targetId,gcmType);
        }else if(DRAWER_POSITION == 11003){
            // Goes through the menu handler so that titles and login checks match a drawer tap.
            // The handler skips only when DRAWER_POSITION equals the item id, and here it still
            // holds the start value.
            findMenuItemFromFragment(R.id.nav_discussion);
        }else if(DRAWER_POSITION == 11004){
            findMenuItemFromFragment(R.id.nav_submitNews);
        }else if(DRAWER_POSITION == Constants.GO_TO_VERTICAL_NEWS_LIST){
            findMenuItemFromFragment(R.id.nav_news);
        }
        else{
            changeToDashboard("","","","",0);
        }

        // updateNavigationProfileLayout, called just below, sets this title again from string
        // resources.
        if(loggedInFlag){
            navigationView.getMenu().findItem(R.id.nav_logout).setTitle("Logout");
        }
        else{
            navigationView.getMenu().findItem(R.id.nav_logout).setTitle("Login");
        }

        updateNavigationProfileLayout(firstName,proPicURL);

        // Disable scrollbar
        disableNavigationViewScrollbars(navigationView);

        // Checks About first so the drawer shows it as selected, then runs the same handler as a
        // drawer tap. If About is already current, the handler only closes the drawer.
        politicianImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigationView.getMenu().findItem(R.id.nav_about).setChecked(true);
                onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_about));
            }
        });

        // Replaces the toggle's default click, which toggles the drawer, so the icon can also act
        // as back while fragments sit on the back stack.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(Constants.SHOW_LOG){
                    Log.e(Constants.TAG,"mToolbar.setNavigationOnClickListener");
                }

                onToolbarIconPressed();
            }
        });

        actionNotificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeToNotificationsFragment();
            }
        });

        action_moveTopImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Valid only while the container holds a VerticalViewPagerNewsList, because the
                // cast fails otherwise. Every toolbarIconsVisibility call in this class passes
                // false for this button.
                VerticalViewPagerNewsList fragment = (VerticalViewPagerNewsList)getSupportFragmentManager().findFragmentById(R.id.container_frame);
                fragment.moveToTop();
                Toast.makeText(LandingScreenTemp.this, getString(R.string.moveToTop), Toast.LENGTH_SHORT).show();
            }
        });

        headerProfileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
                // Login state is read from preferences again on each tap instead of using the
                // onCreate value, because login or logout may have happened since then.
                loggedInFlag = sharedpreferences.getBoolean("loggedIn",false);
                if(loggedInFlag){
                    changeToProfile();
                }
                else{
                    // 11002 reaches LoginFragment unchanged as its "displayPos" argument.
                    changeToLoginFragment(11002);
                }
            }
        });

        action_language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                languageDialog();
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read again per tap for the same reason as the header click: the onCreate value
                // may be stale.
                loggedInFlag = sharedpreferences.getBoolean("loggedIn", false);

                if (loggedInFlag) {
                    changeToSubmitDiscussion();
                } else {
                    // Guests get a login prompt instead of the discussion form.
                    Utils.loginAlertDialog(LandingScreenTemp.this, Constants.AC_NO_CLEAR,type,type_bold);
                }
            }
        });
    }

    /**
     * GONE rather than INVISIBLE, so the layout gives the toolbar's space back to the content.
     */
    public void setToolbarVisibility(boolean isShow){
        if(isShow){
            mToolbar.setVisibility(View.VISIBLE);
        }else{
            mToolbar.setVisibility(View.GONE);
        }
    }

    /**
     * Each flag controls one view, with true showing it and false setting GONE so it takes no
     * space. The parameters run notification, move-to-top, language, fab, app icon, which differs
     * from the order of the checks below.
     */
    public void toolbarIconsVisibility(boolean showNotification,boolean showMoveToTop,boolean showLanguageIcon, boolean isShowFabIcon,boolean showAppIcon){
        if(showNotification){
            actionNotificationLayout.setVisibility(View.VISIBLE);
        }
        else{
            actionNotificationLayout.setVisibility(View.GONE);
        }

        if(showMoveToTop){
            action_moveTopImg.setVisibility(View.VISIBLE);
        }
        else{
            action_moveTopImg.setVisibility(View.GONE);
        }

        if(showAppIcon){
            politicianImg.setVisibility(View.VISIBLE);
        }
        else{
            politicianImg.setVisibility(View.GONE);
        }

        if(showLanguageIcon){
            action_language.setVisibility(View.VISIBLE);
        }
        else{
            action_language.setVisibility(View.GONE);
        }

        if(isShowFabIcon){
            fab.setVisibility(View.VISIBLE);
        }else{
            fab.setVisibility(View.GONE);
        }
    }

    /**
     * Zero hides the badge rather than showing "0". Any other value, negative ones included, is
     * shown as text, so 3 shows "3".
     */
    public void changeNotificationCount(int count){
        notificationCount = count ;
        if(count == 0){
            actionNotificationTV.setVisibility(View.GONE);
        }
        else{
            actionNotificationTV.setVisibility(View.VISIBLE);
            actionNotificationTV.setText("" + count);
        }
    }

    /**
     * Builds a two-choice dialog. The saved language is checked before the listeners are attached,
     * so that initial setChecked does not trigger a language switch.
     */
    public void languageDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_language_list);

        TextView languageTV = (TextView) dialog.findViewById(R.id.languageTV);
        languageTV.setTypeface(type);

        RadioButton engLanguageRadioBtn = (RadioButton) dialog.findViewById(R.id.engLanguageRadioBtn);
        engLanguageRadioBtn.setTypeface(type);

        RadioButton kaLanguageRadioBtn = (RadioButton) dialog.findViewById(R.id.kaLanguageRadioBtn);
        kaLanguageRadioBtn.setTypeface(type);

        if(isEnglishSelected){
            engLanguageRadioBtn.setChecked(true);
        }else{
            kaLanguageRadioBtn.setChecked(true);
        }

        engLanguageRadioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The dialog closes on any check change, but only a button becoming checked
                // switches the language.
                dialog.dismiss();
                if(isChecked){
                    isEnglishSelected = true;
                    Toast toast =Toast.makeText(LandingScreenTemp.this, getString(R.string.english),Toast.LENGTH_SHORT);
                    toast.show();
                    // Writes the preference and locale first, so the relaunched dashboard inflates
                    // with the new language.
                    changeLanguage("en", isEnglishSelected);
                    Activity_Start.dashboard(LandingScreenTemp.this,1);
                }
            }
        });

        kaLanguageRadioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dialog.dismiss();
                if(isChecked){
                    isEnglishSelected = false;
                    Toast toast =Toast.makeText(LandingScreenTemp.this, getString(R.string.kannada),Toast.LENGTH_SHORT);
                    toast.show();
                    changeLanguage("kn", isEnglishSelected);
                    Activity_Start.dashboard(LandingScreenTemp.this,1);
                }
            }
        });

        dialog.show();
    }

    /**
     * Changes the process default locale and this activity's resources, then saves both the flag
     * and the language code. Views that are already inflated keep their old text until they are
     * recreated, which is why both dialog listeners relaunch the dashboard after this call.
     */
    public void changeLanguage(String lang, boolean isEnglishSelected) {
        myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        // This fresh Configuration defines only the locale, and updateConfiguration merges just
        // the defined fields into the current resources.
        Configuration config = new Configuration();
        config.locale = myLocale;
        getResources().updateConfiguration(config,getResources().getDisplayMetrics());
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean("isEnglishSelected",isEnglishSelected);
        editor.putString("languageName",lang);
        // apply writes to disk in the background. The in-memory preference values change at once,
        // so later reads in this process see them.
        editor.apply();
        if(Constants.SHOW_LOG) {
            Log.e(Constants.TAG, "changeLanguage() " + Locale.getDefault());
        }
    }

    /**
     * The order of checks matters: an open drawer closes first, then any back stack entry is
     * popped, then with an empty stack a non-home screen falls back to the dashboard. Only the
     * dashboard asks before exiting. For example, from login (DRAWER_POSITION is the login layout
     * id, stack empty) back opens the dashboard, and a second back shows the exit dialog.
     */
    @Override
    public void onBackPressed() {

        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
        else{
            if (getSupportFragmentManager().getBackStackEntryCount() >= 1) {
                super.onBackPressed();
            }
            else{
                if (DRAWER_POSITION != R.id.nav_home) {
                    changeToDashboard("","","","",0);
                }
                else{
                    exitAlert();
                }
            }
        }
    }

    /**
     * Gives the toolbar icon its behavior outside the drawer: restart the dashboard when the
     * result-screen flag is set, open the drawer when the back stack is empty, and otherwise pop
     * like system back.
     */
    public void onToolbarIconPressed() {

        if(IS_BACK_FROM_RESULT_SCREEN){
            IS_BACK_FROM_RESULT_SCREEN = false;
            Activity_Start.dashboard(this, 1);

        }else{
            if (getSupportFragmentManager().getBackStackEntryCount() < 1) {

                // Animates from arrow (1) to burger (0) before opening, undoing the arrow that
                // detail screens set through changeBurgerMenu(0, 1).
                changeBurgerMenu(1.0f, 0.0f);
                mDrawerLayout.openDrawer(GravityCompat.START);

            } else if (getSupportFragmentManager().getBackStackEntryCount() >= 1) {
                // Calling super skips this class's onBackPressed, so the drawer and dashboard
                // checks there do not run.
                super.onBackPressed();
            }
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the receiver is registered only between
        // resume and pause.
        unregisterReceiver(mMessageReceiver);
    }

    /**
     * Receives broadcasts with the action "landingScreen" while resumed. The "flag" extra must be
     * present, since equals is called on it directly.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get Data from Broadcast as String
            String flag = intent.getStringExtra("flag");
            if(flag.equals("fromMessage")){
            }
            if(flag.equals("fromNotification")){
            }
        }
    };

    protected void onResume() {
        super.onResume();

        registerReceiver(mMessageReceiver, new IntentFilter("landingScreen"));
        // Reloads only when another screen asked for it through the static flag, then clears the
        // flag so the next resume does not reload again.
        if(isCallingOnResume){
            isCallingOnResume = false;
            sharedpreferences   = getSharedPreferences("HDKumaraswamyPrefs", Context.MODE_PRIVATE);
            firstName           = sharedpreferences.getString("fullName","GUEST");
            proPicURL           = sharedpreferences.getString("proPic","");
            updateNavigationProfileLayout(firstName,proPicURL);
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Selecting the current item again only closes the drawer. Discussion and submit news
        // leave DRAWER_POSITION to their screens, which set it when they resume.
        if(DRAWER_POSITION!=id) {
            // Home clears showDialog so the dashboard gets no notification payload this time.
            if (id == R.id.nav_home) {
                Constants.showDialog = false;
                changeToDashboard("","","","",0);

            } else if (id == R.id.nav_news) {
                DRAWER_POSITION = R.id.nav_news;
                // News and party news share one fragment, told apart by the community ids "80" and
                // "75". changeToVerticalNewsListFragment then overwrites DRAWER_POSITION with -1,
                // so tapping the same item again reloads the list.
                changeToVerticalNewsListFragment("80",getString(R.string.ic_menu_news));
            } else if (id == R.id.nav_partyNews) {
                DRAWER_POSITION = R.id.nav_partyNews;
                changeToVerticalNewsListFragment("75",getString(R.string.ic_menu_party_news));
            } else if (id == R.id.nav_leaders) {
                DRAWER_POSITION = R.id.nav_leaders;
                changeToolBarTitle(getString(R.string.ic_menu_our_leaders));
                // A plain replace adds no back stack entry, so back from here goes through the
                // dashboard fallback in onBackPressed.
                getSupportFragmentManager().beginTransaction().replace(R.id.container_frame, new Leaders()).commit();
            }
            else if(id == R.id.nav_about){
                DRAWER_POSITION = R.id.nav_about;
                // DRAWER_POSITION is set before the call because changeToAboutMeFragment does not
                // set it itself.
                changeToAboutMeFragment();
            }
            else if (id == R.id.nav_discussion) {
                changeToolBarTitle(getString(R.string.ic_menu_discussion));
                getSupportFragmentManager().beginTransaction().replace(R.id.container_frame, new DiscussionList()).commit();
            }
            else if(id == R.id.nav_profile){
                // Login is checked at tap time: logged-in users get the profile, guests get the
                // login screen with 11002.
                loggedInFlag = sharedpreferences.getBoolean("loggedIn",false);
                if(loggedInFlag){
                    changeToProfile();
                }
                else{
                    changeToLoginFragment(11002);
                }
            }else if(id == R.id.nav_submitNews){
                changeToolBarTitle(getString(R.string.ic_menu_submit_content));
                loggedInFlag = sharedpreferences.getBoolean("loggedIn",false);
                if(loggedInFlag){
                    // Submitting needs a login, and guests are sent to the login screen with
                    // 11004, the same value onCreate uses to open submit news.
                    getSupportFragmentManager().beginTransaction().replace(R.id.container_frame, new SubmitContentViewPager()).commit();
                }
                else{
                    changeToLoginFragment(11004);
                }
            }
            else if(id == R.id.nav_feedback){
                DRAWER_POSITION = R.id.nav_feedback;
                changeToolBarTitle(getString(R.string.ic_menu_feedback));
                getSupportFragmentManager().beginTransaction().replace(R.id.container_frame, new Feedback()).commit();
            }
            else if (id == R.id.nav_logout) {
                loggedInFlag = sharedpreferences.getBoolean("loggedIn",false);
                if(loggedInFlag){
                    // Logout and login are delegated. Neither branch changes DRAWER_POSITION or
                    // the container here.
                    Utils.logout(this);
                }else{
                    Activity_Start.login(LandingScreenTemp.this,1);
                }
            }
        }

        // Runs for reselection too, and returning true lets the NavigationView show the tapped
        // item as selected.
        mDrawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Lets code outside the drawer switch screens through the same handler, then checks the item,
     * because the handler does not check it itself except for home.
     */
    public void findMenuItemFromFragment(int menuItem){
        onNavigationItemSelected(navigationView.getMenu().findItem(menuItem));
        navigationView.setCheckedItem(menuItem);
    }

    /**
     * Depends on the NavigationView's first child being its NavigationMenuView, the list that
     * draws the menu items.
     */
    private void disableNavigationViewScrollbars(NavigationView navigationView) {
        if (navigationView != null) {
            NavigationMenuView navigationMenuView = (NavigationMenuView) navigationView.getChildAt(0);
            if (navigationMenuView != null) {
                navigationMenuView.setVerticalScrollBarEnabled(false);
            }
        }
    }

    /**
     * Resets to the home state: drawer unlocked, home checked, notification badge and app icon
     * shown, the other icons hidden. The notification fields go into the Dashboard arguments only
     * when Constants.showDialog is true, and otherwise the bundle is empty. The replace adds no
     * back stack entry, so the dashboard becomes the root screen.
     */
    public void changeToDashboard(String description, String titlegcm, String sample_url, String targetId,int gcmType) {
        DRAWER_POSITION = R.id.nav_home;
        changeToolBarTitle(getString(R.string.ic_menu_home));
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        navigationView.setCheckedItem(R.id.nav_home);
        toolbarIconsVisibility(true,false,false,false,true);
        Bundle bundle = new Bundle();
        if(Constants.showDialog){
            bundle.putString("title", titlegcm);
            bundle.putString("description", description);
            bundle.putString("sample_url", sample_url);
            bundle.putString("targetId", targetId);
            bundle.putInt("gcmType", gcmType);
        }
        Fragment fragment = new Dashboard();
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.container_frame, fragment).commit();
    }

    public void changeToProfile() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        DRAWER_POSITION = R.id.nav_profile;
        changeToolBarTitle(getString(R.string.ic_menu_profile));
        // Does not call toolbarIconsVisibility, so the icons stay as the previous screen left
        // them.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_frame, new Accounts()).commit();
    }

    /**
     * displayPos is handed to LoginFragment unchanged: 11002 from the profile paths and 11004 from
     * submit news. DRAWER_POSITION takes the login layout id, which is not home, so back with an
     * empty stack leads to the dashboard.
     */
    public void changeToLoginFragment(int displayPos) {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        DRAWER_POSITION = R.id.loginFragmentLayout;
        changeToolBarTitle(getString(R.string.login));
        toolbarIconsVisibility(false,false,false,false,false);
        Bundle bundle = new Bundle();
        bundle.putInt("displayPos", displayPos);
        LoginFragment loginFragment = new LoginFragment();
        loginFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.container_frame, loginFragment).commit();
    }

    /**
     * Follows the same pattern as notifications and leader details: lock the drawer closed, morph
     * the icon into an arrow, hide every toolbar icon, clear the badge, then push onto the back
     * stack.
     */
    public void changeToSubmitDiscussion() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // Each back-stacked screen in this class sets 4005, and no code here compares against that
        // value directly.
        DRAWER_POSITION = 4005;
        changeBurgerMenu(0.0f, 1.0f);
        changeToolBarTitle(getString(R.string.createDiscussion));
        toolbarIconsVisibility(false,false,false,false,false);
        changeNotificationCount(0);
        Bundle bundle = new Bundle();
        Fragment submitDiscussionObj = new DiscussionSubmission();
        submitDiscussionObj.setArguments(bundle);
        // The timestamp has one-second resolution and makes each tag distinct, so
        // replaceFragment's duplicate-tag check skips a second push only when it comes within the
        // same second as the first.
        final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        replaceFragment(submitDiscussionObj,"submitDiscussionObj" + timeStamp);
    }

    /**
     * Can be called from fragments, and returns without effect when no view has focus.
     */
    public void hideKeyboard() {
        // Nothing to hide when no view has focus
        if (LandingScreenTemp.this.getCurrentFocus() == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) LandingScreenTemp.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(LandingScreenTemp.this.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Opening the notifications list also clears the badge through changeNotificationCount(0).
     */
    public void changeToNotificationsFragment() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        DRAWER_POSITION = 4005;
        changeBurgerMenu(0.0f, 1.0f);
        changeToolBarTitle(getString(R.string.notification));
        toolbarIconsVisibility(false,false,false,false,false);
        changeNotificationCount(0);
        Fragment notificationObj = new NotificationFragment();
        final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        replaceFragment(notificationObj,"notificationObj" + timeStamp);
    }

    /**
     * Has the same effect as updateDrawerPos. It lets fragments record their own screen id so the
     * reselection and back rules use it.
     */
    public void setDRAWER_POSITION(int drawerPositionNew) {
        DRAWER_POSITION = drawerPositionNew;
    }

    /**
     * The back stack entry is named after the fragment class, while the tag carries the distinct
     * string. Popping the entry reverses the replace and brings back the fragment that was in the
     * container before. When a fragment with the same tag already exists, nothing is committed.
     */
    private void replaceFragment(Fragment fragment, String newTag) {
        String backStateName = fragment.getClass().getName();
        String fragmentTag = newTag;
        FragmentManager manager = getSupportFragmentManager();

        // Add the fragment only if none with this tag exists yet
        if (manager.findFragmentByTag(fragmentTag) == null) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.replace(R.id.container_frame, fragment, fragmentTag);
            ft.addToBackStack(backStateName);
            ft.commit();
        }
    }

    /**
     * Feeds offsets from start to end into the toggle over 500 ms with deceleration. Offset 0
     * draws the burger and 1 the arrow, so (0, 1) turns the icon into a back arrow and (1, 0)
     * turns it back.
     */
    public void changeBurgerMenu(Float start, Float end) {

        ValueAnimator anim = ValueAnimator.ofFloat(start, end);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // getAnimatedValue is a Float here because the animator was built with ofFloat.
                float slideOffset = (Float) valueAnimator.getAnimatedValue();
                toggle.onDrawerSlide(mDrawerLayout, slideOffset);
            }
        });
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(500);
        anim.start();
        toggle.syncState();

    }

    public void changeToolBarTitle(String title) {
        toolbarTitleTV.setText(title);
    }

    public void updateDrawerPos(int pos) {
        DRAWER_POSITION = pos;
    }

    /**
     * Undoes the LOCK_MODE_LOCKED_CLOSED that detail screens set, for callers that return to a
     * drawer screen without going through changeToDashboard.
     */
    public void unlockDrawer(){
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Shown only from onBackPressed when the dashboard is current and the back stack is empty. Yes
     * finishes the activity, and No just closes the dialog.
     */
    public void exitAlert() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_exit);

        TextView exitTV = (TextView) dialog.findViewById(R.id.exitTV);
        exitTV.setTypeface(type);
        TextView exitInfoTV = (TextView) dialog.findViewById(R.id.exitInfoTV);
        exitInfoTV.setTypeface(type);

        TextView noTV = (TextView) dialog.findViewById(R.id.noTV);
        noTV.setTypeface(type_bold);
        TextView yesTV = (TextView) dialog.findViewById(R.id.yesTV);
        yesTV.setTypeface(type_bold);

        exitInfoTV.setText(R.string.exitAlert);

        yesTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();

            }
        });
        noTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Refreshes the drawer header. profilePic must not be null, and both "" and the literal string
     * "null" count as having no picture. Any other value is a path appended to
     * URLS.IMAGE_BASE_URL, so "a/b.jpg" loads IMAGE_BASE_URL + "a/b.jpg". The default picture
     * appears while loading and on error.
     */
    public void updateNavigationProfileLayout(String fullName, String profilePic){
        navFullname.setText(fullName);

        // Read again so the login or logout title matches the current state, not the value from
        // onCreate.
        loggedInFlag = sharedpreferences.getBoolean("loggedIn",false);
        if(loggedInFlag){
            navigationView.getMenu().findItem(R.id.nav_logout).setTitle(getString(R.string.ic_menu_logout));
        }
        else{
            navigationView.getMenu().findItem(R.id.nav_logout).setTitle(getString(R.string.ic_menu_login));
        }

        if(!profilePic.equals("") && !profilePic.equals("null")){
            Picasso.with(this)
                    .load(URLS.IMAGE_BASE_URL+profilePic)
                    .placeholder(R.mipmap.default_pic)
                    .error(R.mipmap.default_pic)
                    .into(userProfilePic);
        }
        else{
            userProfilePic.setImageResource(R.mipmap.default_pic);
        }
    }

    /**
     * The party name serves both as the toolbar title and as the "queryText" argument. The other
     * values are passed through to LeaderDetailsFragment unchanged, and the fragment is pushed on
     * the back stack like other detail screens.
     */
    public void changeToLeaderDetailsFragment(String partyName, String leaderId,String facebookId,String website,String partyLogo) {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        DRAWER_POSITION = 4005;
        changeBurgerMenu(0.0f, 1.0f);
        changeToolBarTitle(partyName);
        toolbarIconsVisibility(false,false,false,false,false);
        Bundle bundle = new Bundle();

        bundle.putString("queryText", partyName);
        bundle.putString("leaderId", leaderId);
        bundle.putString("facebookId", facebookId);
        bundle.putString("website", website);
        bundle.putString("partyLogo", partyLogo);

        Fragment leaderDetailsObj = new LeaderDetailsFragment();
        leaderDetailsObj.setArguments(bundle);
        final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        if(Constants.SHOW_LOG) {
            Log.e(Constants.TAG, " "+partyName + " "+leaderId + " "+facebookId + " "+website + " "+partyLogo);
        }
        replaceFragment(leaderDetailsObj, "leaderDetailsObj" + timeStamp);
    }

    /**
     * Uses fixed arguments under the same keys as the leader details screen, but replaces the
     * container with no back stack entry and leaves the drawer unlocked.
     */
    public void changeToAboutMeFragment(){
        changeToolBarTitle(getString(R.string.ic_menu_about));
        toolbarIconsVisibility(true,false,false,false,true);
        Bundle bundle = new Bundle();

        bundle.putString("queryText", "Arun Prakash");
        bundle.putString("leaderId", "2");
        bundle.putString("facebookId", "");
        bundle.putString("website", "https://civicportal.example/communitydetails/80");
        bundle.putString("partyLogo", "hdk_images/utils/jdsparty.png");

        Fragment aboutMeObj = new AboutMeFragment();
        aboutMeObj.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.container_frame, aboutMeObj).commit();
    }

    public void changeToVerticalNewsListFragment(String communityId, String communityName){
        changeToolBarTitle(communityName);
        // -1 matches no menu id, so the next tap on either news item reloads rather than being
        // skipped as a reselection.
        DRAWER_POSITION = -1;

        Bundle bundle1 = new Bundle();
        bundle1.putString("communityId", communityId);
        bundle1.putString("communityName", communityName);
        Fragment fragment = new VerticalViewPagerNewsList();
        fragment.setArguments(bundle1);
        getSupportFragmentManager().beginTransaction().replace(R.id.container_frame, fragment).commit();

    }

}
