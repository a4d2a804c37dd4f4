/*
 * Hosts a local HTML page in a WebView and pushes the current records into it as JSON.
 * onCreateView configures the WebView, exposes JsInterface to scripts under the name android, and
 * loads index.html from the app assets. initData only stores the records. updateUI calls init,
 * which turns the records into a JSONArray and calls the page's webview.setDatas function with it.
 * updateUI therefore has to run after onCreateView has created mWebView.
 */
package com.alritor.piletester.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alritor.piletester.R;
import com.alritor.piletester.data.vo.DataViewData;

import org.json.JSONArray;

public class DataViewMap extends BaseFragment{
    private DataViewData dataViewData;
    private WebView mWebView;
    private WebSettings mWebSettings;
    private JsInterface jsInterface = new JsInterface();
	public DataViewMap() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    final View view = inflater.inflate(R.layout.view_data_map, container, false);
	    mWebView = (WebView) view.findViewById(R.id.wv_data_map);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setSupportMultipleWindows(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setSupportZoom(true);
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebSettings.setDomStorageEnabled(true);
        mWebView.addJavascriptInterface(jsInterface, "android");
	    mWebView.loadUrl("file:android_asset/index.html");
	    // Below KitKat the single-column layout is applied again. From KitKat on, remote WebView
	    // debugging is switched on, and overview mode and the wide viewport are applied again.
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            if (!mWebView.getSettings().getLayoutAlgorithm().equals(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)) {
                mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            }
        } else {
            WebView.setWebContentsDebuggingEnabled(true);
            if (!mWebView.getSettings().getLoadWithOverviewMode()) {
                mWebView.getSettings().setLoadWithOverviewMode(true);
            }
            if (!mWebView.getSettings().getUseWideViewPort()) {
                mWebView.getSettings().setUseWideViewPort(true);
            }
        }
		return view;
	}
    
    /**
     * Does nothing without records or when they produce no JSONArray. Otherwise the array's text
     * is placed directly into a javascript: URL as the argument of setDatas.
     */
    private void init() {
        if (dataViewData == null) return;
        JSONArray jsonArray = dataViewData.makeDataToJsonArray();
        if (jsonArray == null) return;
        mWebView.loadUrl("javascript:webview.setDatas(" + jsonArray + ")");
    }
    
	@Override
	public void updateUI() {
        init();
	}

	/**
	 * Stores the records; the page shows them only after the next updateUI.
	 */
	public void initData(String currentProject, DataViewData dataViewData) {
        this.dataViewData = dataViewData;
	}

	@Override
	public void clearUI() {
	}

    @Override
    public void onBack() {
    }

    class JsInterface {
        @JavascriptInterface
        public void receiveString(String modelName) {
        }
    }
}
