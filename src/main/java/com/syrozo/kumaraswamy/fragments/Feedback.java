/*
 * A feedback form. Each time the view is created it sends an analytics screen hit, applies the
 * Lato fonts and wires the send button. The button trims the typed text and marks an empty message
 * on the field; otherwise it opens a mail compose screen with the feedback address, subject and
 * message, or shows a short toast when no app can take it. onResume sets up the LandingScreenTemp
 * toolbar and drawer selection for this screen, and it restores the burger icon and unlocks the
 * drawer when returning from a level-2 screen or a notification.
 */
package com.syrozo.kumaraswamy.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.syrozo.kumaraswamy.LandingScreenTemp;
import com.syrozo.kumaraswamy.R;
import com.syrozo.kumaraswamy.utils.Constants;

/**
 * Feedback form. The backend has no feedback script, so send hands the message to a mail app.
 */
public class Feedback extends Fragment {

    TextView feedbackInfoTV;
    EditText feedbackET;
    Button sendBtn;

    Typeface type, type_bold;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_feedback, container, false);

        // A fresh tracker is built on every view creation, so coming back to this screen from the
        // back stack records another screen view.
        Tracker t = GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);
        t.setScreenName(Constants.ANALYTICS_TEST + " Feedback");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        if (Constants.SHOW_LOG) {
            Log.e(Constants.TAG, Constants.APP_PACKAGE_NAME + ".fragments - Feedback");
        }

        // Both typefaces are read from assets before the views are looked up, because the lookups
        // below apply them straight away.
        type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Bold.ttf");

        feedbackInfoTV = (TextView) rootView.findViewById(R.id.feedbackInfoTV);
        feedbackInfoTV.setTypeface(type);
        feedbackET = (EditText) rootView.findViewById(R.id.feedbackET);
        feedbackET.setTypeface(type);
        sendBtn = (Button) rootView.findViewById(R.id.sendBtn);
        sendBtn.setTypeface(type_bold);

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty: "   " becomes "" with
                // length 0, so the field shows an error and no intent is built.
                String message = feedbackET.getText().toString().trim();
                if (message.length() == 0) {
                    feedbackET.setError(getString(R.string.valEnterFeedback));
                    return;
                }
                // ACTION_SENDTO with a mailto: address is answered only by mail apps.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedbackEmail)));
                // The subject and text extras prefill the mail app's compose screen; the user
                // still sends it from there.
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedbackSubject));
                intent.putExtra(Intent.EXTRA_TEXT, message);
                // startActivity throws ActivityNotFoundException when nothing answers the intent,
                // and catching it here keeps the click from crashing the app.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), getString(R.string.noMailApp), Toast.LENGTH_SHORT).show();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast throws ClassCastException if this fragment is hosted by any other activity.
        LandingScreenTemp activity = (LandingScreenTemp) getActivity();
        // These are the same toolbar flags the submit-content screen passes.
        activity.toolbarIconsVisibility(true, false, false, false, true);
        activity.setDRAWER_POSITION(R.id.nav_feedback);
        activity.changeToolBarTitle(getString(R.string.ic_menu_feedback));
        // Both static flags are reset together, so the burger icon and drawer unlock are applied
        // once per return and not on every later resume.
        if (LandingScreenTemp.IS_BACK_FROM_LEVEL2 || LandingScreenTemp.IS_BACK_FROM_NOTIFICATION) {
            LandingScreenTemp.IS_BACK_FROM_LEVEL2 = false;
            LandingScreenTemp.IS_BACK_FROM_NOTIFICATION = false;
            activity.changeBurgerMenu(1.0f, 0.0f);
            activity.unlockDrawer();
        }
    }
}
