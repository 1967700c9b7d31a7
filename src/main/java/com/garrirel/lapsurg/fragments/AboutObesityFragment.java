/*
 * Shows one bundled HTML page in a WebView, chosen by the integer "type" argument. onCreateView
 * inflates the layout, reads the argument and maps it to an asset URL, then loadWebView sets up
 * the WebView and loads that page.
 */
package com.garrirel.lapsurg.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.garrirel.lapsurg.R;

/**
 * Show bariatric info details
 */
public class AboutObesityFragment extends Fragment {

    /**
     * WebView from the layout; loadWebView sets up its settings again before every load.
     */
    private WebView link;
    private FragmentActivity context;
    private final String OBESITY = "file:///android_asset/newhtml/obesity.html";
    private final String FAQ = "file:///android_asset/newhtml/faq.html";
    private final String GBYPASS = "file:///android_asset/static/bypass.html";
    private final String GSLEEVY = "file:///android_asset/static/sleeve.html";
    private final String SUPPORT = "file:///android_asset/newhtml/support.html";
    private final String FACILITY = "file:///android_asset/newhtml/Facilities.html";
    private final String WEIGHT_REGAIN = "file:///android_asset/newhtml/Weight regain after bariatric surgery.html";
    /**
     * Stays -1 when there are no arguments, and a bundle without a "type" key gives 0 from getInt;
     * in both cases no branch matches and the WebView stays empty.
     */
    private int type = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_obesity_layout,
                null);
        context = getActivity();
        link = (WebView) view.findViewById(R.id.webContent);

        Bundle bundle = getArguments();
        if(bundle!=null){
            type = bundle.getInt("type");
        }
        // Each value from 1 to 7 selects one page; e.g. type 3 loads the sleeve page from the
        // static folder rather than newhtml.
        if(type==1){
            loadWebView(OBESITY);
        }else if(type==2){
            loadWebView(GBYPASS);
        }
        else if(type==3){
            loadWebView(GSLEEVY);
        }
        else if(type==4){
            loadWebView(FAQ);
        }
        else if(type==5){
            loadWebView(SUPPORT);
        }
        else if(type==6){
            loadWebView(FACILITY);
        }
        else if(type==7){
            loadWebView(WEIGHT_REGAIN);
        }
        return view;
    }

    private void loadWebView(String url){
        // JavaScript runs in the bundled pages; the wide viewport with overview mode opens a page
        // laid out for a wider screen zoomed out to fit the view's width.
        link.getSettings().setJavaScriptEnabled(true);
        link.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        link.getSettings().setUseWideViewPort(true);
        link.getSettings().setLoadWithOverviewMode(true);
        link.loadUrl(url);
    }
}
