/*
 * Shows one gallery image with its title in a WebView, built from arguments the caller sets. The
 * title and the image address are escaped into a small HTML page, and a shared loading indicator
 * is shown. The WebViewClient hides the indicator once the page finishes or fails. Arguments must
 * be set before the view is built, since they are read directly.
 */
package com.garrirel.lapsurg.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.garrirel.lapsurg.R;
import com.garrirel.lapsurg.util.Common;
import com.garrirel.lapsurg.util.CustomImageVIew;

public class GalleryPicDetailsFragment extends Fragment {

    WebView webView;
    TextView txtTitle;
    JsonObject jsonObject;

    String title, date, id, nid,msg, name, phone, email, desc, image_url;

    CustomImageVIew img;
    private FragmentActivity context;

    private String htmlString="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.press_details_fragment, null);
        webView=view.findViewById(R.id.lapWebView);
        context = getActivity();
        jsonObject = new JsonObject();
        Log.e("details gopal", "fragemnte");
        Log.e("data", "" + getArguments().getString("nid"));

        // The image value becomes the src of an img tag, so it has to be an address the WebView
        // can load.
        String img = getArguments().getString("image");

        // server values are escaped before being placed into the page markup
        htmlString="<h1 style=\"font-size:45px;margin-top:50px;\">"+TextUtils.htmlEncode(String.valueOf(getArguments().getString("title")))+"</h1><br/>";
        // String.valueOf turns a missing value into the text null before escaping, so the page
        // then shows or requests that text.
        htmlString=htmlString+"<center><img src=\""+TextUtils.htmlEncode(String.valueOf(img))+"\" /></center>";

        // Paired with hideProgress in the client callbacks below; if neither callback fires, the
        // indicator stays.
        Common.showLoading(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // A wide viewport with overview mode scales the 45px heading and the image to the screen
        // width; zoom works by pinch, with the on-screen buttons hidden.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        webView.loadData(htmlString,"text/html", "UTF-8");
        Log.e("html string",htmlString);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                Common.hideProgress(context);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Hides the indicator on a load error as well as on finish.
                Common.hideProgress(context);
            }
        });

        return view;
    }
}
