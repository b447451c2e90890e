/*
 * Collects a topic title and text, checks that both are non-blank, and posts them with the stored
 * userName and accessToken through SubmitDiscussionAsynctask. The task shows a progress overlay
 * while it runs. On success it shows a toast and pops the screen; on failure it shows a warning
 * dialog. onDestroyView cancels the task if the screen is left first.
 */
package com.syrozo.kumaraswamy.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.syrozo.kumaraswamy.LandingScreenTemp;
import com.syrozo.kumaraswamy.R;
import com.syrozo.kumaraswamy.utils.Constants;
import com.syrozo.kumaraswamy.utils.MessagePostAsynctask;
import com.syrozo.kumaraswamy.utils.URLS;
import com.syrozo.kumaraswamy.utils.Utils;

import java.util.HashMap;


/**
 * Form for a new discussion topic, pushed by LandingScreenTemp.changeToSubmitDiscussion. After a
 * successful post it pops itself, and the list below creates its view again and reloads page 1.
 */
public class DiscussionSubmission extends Fragment {

    TextView titleInfoTV, discussionInfoTV, progressTV;
    EditText titleET, discussionET;
    Button submitBtn;
    RelativeLayout progressLayout;

    /**
     * Read once in onCreateView from the same preferences file and keys as Accounts, with the same
     * guest defaults.
     */
    SharedPreferences sharedpreferences;
    String accessToken, userName;
    /**
     * Kept only so onDestroyView can cancel a post that is still running.
     */
    SubmitDiscussionAsynctask submitDiscussionTask;

    Typeface type, type_bold;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_discussion_submission, container, false);

        // A screen view is sent each time the view is created.
        Tracker t = GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);
        t.setScreenName(Constants.ANALYTICS_TEST + " DiscussionSubmission");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        if (Constants.SHOW_LOG) {
            Log.e(Constants.TAG, Constants.APP_PACKAGE_NAME + ".fragments - DiscussionSubmission");
        }

        // Created before the setTypeface calls below, which would otherwise get no custom font.
        type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Bold.ttf");

        titleInfoTV = (TextView) rootView.findViewById(R.id.titleInfoTV);
        titleInfoTV.setTypeface(type);
        titleET = (EditText) rootView.findViewById(R.id.titleET);
        titleET.setTypeface(type);
        discussionInfoTV = (TextView) rootView.findViewById(R.id.discussionInfoTV);
        discussionInfoTV.setTypeface(type);
        discussionET = (EditText) rootView.findViewById(R.id.discussionET);
        discussionET.setTypeface(type);
        submitBtn = (Button) rootView.findViewById(R.id.submitBtn);
        submitBtn.setTypeface(type_bold);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progressLayout);
        progressTV = (TextView) rootView.findViewById(R.id.progressTV);
        progressTV.setTypeface(type);
        progressTV.setText(getString(R.string.loading));

        sharedpreferences = getActivity().getSharedPreferences("HDKumaraswamyPrefs", Context.MODE_PRIVATE);
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        userName = sharedpreferences.getString("username", "GUEST");

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks run, so an empty title and an empty text show their errors together.
                boolean flag = true;
                // Trimmed, so input made only of whitespace counts as empty, and the trimmed text
                // is what gets sent.
                String title = titleET.getText().toString().trim();
                String discussion = discussionET.getText().toString().trim();
                if (title.length() == 0) {
                    flag = false;
                    titleET.setError(getString(R.string.valEnterTitle));
                }
                if (discussion.length() == 0) {
                    flag = false;
                    discussionET.setError(getString(R.string.valEnterDescription));
                }
                if (flag) {
                    ((LandingScreenTemp) getActivity()).hideKeyboard();
                    // The arguments are the URL, title and text, in the order pairs reads them.
                    submitDiscussionTask = new SubmitDiscussionAsynctask(getActivity());
                    submitDiscussionTask.execute(URLS.SUBMIT_DISCUSSION_URL, title, discussion);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Like the other pushed screens: the screen below resets the burger icon and unlocks the
        // drawer when it comes back.
        LandingScreenTemp.IS_BACK_FROM_LEVEL2 = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cancel(true) interrupts a post still running, and the cancelled task does not get
        // onPostExecute.
        if (submitDiscussionTask != null) {
            submitDiscussionTask.cancel(true);
        }
    }

    /**
     * The click only dismisses the Dialog stored as the OK view's tag.
     */
    private void showWarning(String msg) {
        TextView ok = Utils.warningAlertDialog(getActivity(), msg);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog d = (Dialog) v.getTag();
                d.dismiss();
            }
        });
    }

    /**
     * params[0] is the URL, [1] the title and [2] the discussion text.
     */
    public class SubmitDiscussionAsynctask extends MessagePostAsynctask {

        SubmitDiscussionAsynctask(Context context) {
            super(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressLayout.setVisibility(View.VISIBLE);
        }

        /**
         * Both identity fields come from onCreateView. params[0], the URL, is not part of the
         * form.
         */
        @Override
        protected HashMap<String, String> pairs(String... params) {
            HashMap<String, String> nameValuePairs = new HashMap<String, String>();
            nameValuePairs.put("userName", userName);
            nameValuePairs.put("accessToken", accessToken);
            nameValuePairs.put("title", params[1]);
            nameValuePairs.put("discussion", params[2]);
            return nameValuePairs;
        }

        @Override
        protected void onPostExecute(String sresult) {
            progressLayout.setVisibility(View.GONE);
            // On SUCCESS the toast uses the task's mContext, and popBackStack removes this screen.
            // On any error the screen stays open with the typed text, so the user can submit
            // again.
            switch (getResult()) {
                case SUCCESS:
                    Toast.makeText(mContext, getString(R.string.discussionSubmitSuccessMsg), Toast.LENGTH_SHORT).show();
                    getActivity().getSupportFragmentManager().popBackStack();
                    break;
                case PHP_ERROR:
                    // The match ignores case. Logout happens before the message is shown.
                    if (sresult.equalsIgnoreCase("Access Token invalid")) {
                        Utils.logout(getActivity());
                    }
                    showWarning(sresult);
                    break;
                case NO_NETWORK_CONNECTION:
                    showWarning(Constants.NO_NETWORK_CONNECTION);
                    break;
                case SERVER_CONNECTION_ERROR:
                    showWarning(Constants.SERVER_CONNECTION_ERROR);
                    break;
                case TIME_OUT_ERROR:
                    showWarning(Constants.TIME_OUT_ERROR);
                    break;
            }
        }
    }
}
