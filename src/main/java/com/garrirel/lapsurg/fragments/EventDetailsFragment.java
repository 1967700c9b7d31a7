/*
 * Concatenates the arguments into HTML in a fixed order (an h1 title, a date paragraph, a centred
 * full-width img for each "imageList" URL, then the description) and passes the string to loadData
 * as UTF-8 text/html.
 */
package com.garrirel.lapsurg.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garrirel.lapsurg.R;

/**
 * Shows one event: its title, date, images and description from the arguments, as one HTML page
 * in a WebView.
 */
public class EventDetailsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.press_details_fragment, null);
        WebView webView = view.findViewById(R.id.lapWebView);
        // The arguments and "imageList" must be present, since both are read without a null check;
        // a missing title or date shows as the text "null" through String.valueOf, and a missing
        // description is appended as "null" by string concatenation.
        Bundle args = getArguments();

        // The title, date and image URLs are escaped; the description is HTML and goes in as it is.
        String htmlString = "<h1>" + TextUtils.htmlEncode(String.valueOf(args.getString("title"))) + "</h1>";
        htmlString = htmlString + "<p>" + TextUtils.htmlEncode(String.valueOf(args.getString("date"))) + "</p>";
        for (String image : args.getStringArrayList("imageList")) {
            htmlString = htmlString + "<center><img width=\"100%\" src=\"" + TextUtils.htmlEncode(image) + "\" /></center>";
        }
        htmlString = htmlString + args.getString("description");
        webView.loadData(htmlString, "text/html", "UTF-8");
        return view;
    }
}
