/*
 * Shows one bundled HTML page about a surgical procedure in a WebView, chosen by the integer "lap"
 * argument the caller puts in the fragment's arguments. Each number from 1 to 11 maps to one asset
 * page, and any other value or missing arguments leave the WebView empty.
 */
package com.garrirel.lapsurg.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.garrirel.lapsurg.R;

public class LapDetailFragment extends Fragment {


    private final String GALLBLADDER="file:///android_asset/newhtml/Lap Gall bladder surgery.html";
    private final String APPENDICITIS="file:///android_asset/newhtml/Laparoscopic Appendicitis Surgery.html";
    private final String GERD="file:///android_asset/newhtml/Laparoscopic surgery for GERD.html";
    private final String THOU="file:///android_asset/newhtml/Thoracoscopic surgery.html";
    private final String HERNIA="file:///android_asset/newhtml/Lap Hernia Surgery.html";
    private final String ANORECTAL="file:///android_asset/newhtml/Endoscopic Anorectal surgery.html";
    private final String Intestinal="file:///android_asset/newhtml/Laparoscopic intestinal surgery.html";
    private final String SOS="file:///android_asset/newhtml/Solid Organ Surgery.html";
    private final String SAC="file:///android_asset/newhtml/Surgery for Achalasia Cardia.html";
    private final String EndoScopic="file:///android_asset/newhtml/Endoscopic Thyroid surgery.html";
    private final String ANESTHESIA="file:///android_asset/newhtml/Anesthesia management for laparoscopic surgeries.html";
    private WebView webView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.lapdetaillayout,null);
        webView=(WebView)view.findViewById(R.id.lapWebView);
        // The "lap" argument selects which bundled surgery page to show
        if(getArguments()!=null){
            // getInt returns 0 when the key is absent, which matches no branch, so the page stays
            // blank. For example, id 5 loads the GERD page and id 10 the thoracoscopic page.
            int id=getArguments().getInt("lap");
            if(id==1){
                loadWebView(GALLBLADDER);
            }else if(id==2){
                loadWebView(HERNIA);
            }else if(id==3){
                loadWebView(ANORECTAL);
            }else if(id==7){
                loadWebView(SAC);
            }else if(id==9){
                loadWebView(SOS);
            }else if(id==8){
                loadWebView(Intestinal);
            }else if(id==6){
                loadWebView(EndoScopic);
            }else if(id==4){
                loadWebView(APPENDICITIS);
            }else if(id==5){
                loadWebView(GERD);
            }else  if(id==10){
                loadWebView(THOU);
            }else  if(id==11){
                loadWebView(ANESTHESIA);
            }
        }

        return view;
    }

    /**
     * Settings are applied before every load. Wide viewport with overview mode makes pages that
     * declare a wider width start zoomed out to fit the screen, and JavaScript is enabled so
     * scripts in the asset pages run.
     */
    private void loadWebView(String url) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.loadUrl(url);
    }
}
