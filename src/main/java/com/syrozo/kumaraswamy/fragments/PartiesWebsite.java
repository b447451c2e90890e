/*
 * Loads the web address passed in the fragment arguments under "website" into a WebView that is
 * built in code and placed inside a layout from the inflated view. Each time the view is created,
 * one analytics screen view is sent and, when logging is on, one log line is written. Links tapped
 * inside the page open in the same WebView instead of another app.
 */
package com.syrozo.kumaraswamy.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.syrozo.kumaraswamy.R;
import com.syrozo.kumaraswamy.utils.Constants;

/*
* shows a party website in a web view
* */
public class PartiesWebsite extends Fragment {
    WebView partiesWebView;
    String websiteUrl;
    ProgressBar websiteProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_partiesfacebook, container, false);
        websiteUrl = getArguments().getString("website");
        //
        // Tracker Analytics
        //
        Tracker t = (GoogleAnalytics.getInstance(getActivity())).newTracker(Constants.ANALYTICS_ID);
        t.setScreenName(Constants.ANALYTICS_TEST + " PartiesWebsite");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        //
        // log
        //
        if (Constants.SHOW_LOG) {
            Log.e(Constants.TAG, "com.syrozo.kumaraswamy.fragments - PartiesWebsite");
        }

        RelativeLayout rellayout = (RelativeLayout) rootView.findViewById(R.id.partiesweblayout);
        websiteProgress = (ProgressBar) rootView.findViewById(R.id.partiesfacebookprogress);
        partiesWebView = new WebView(getActivity());

        partiesWebView.getSettings().setJavaScriptEnabled(true);

        partiesWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
            }
        });

        partiesWebView.setWebViewClient(new WebViewClient() {
            // Returning true after calling loadUrl tells the WebView that the host has handled the
            // link, so the link still opens in this same view.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }
        });

        partiesWebView.loadUrl(websiteUrl);
        // The smallest initial scale combined with a wide viewport opens the page zoomed out to
        // its full width, and the built-in controls let the user zoom back in.
        partiesWebView.setInitialScale(1);
        partiesWebView.getSettings().setBuiltInZoomControls(true);
        partiesWebView.getSettings().setUseWideViewPort(true);
        rellayout.addView(partiesWebView);

        return rootView;
    }
}
