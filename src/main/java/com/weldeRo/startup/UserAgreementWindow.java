/*
 * Shows the bundled userAgreement.html asset in a WebView. A loading face stays up until the page
 * finishes and is then swapped for the normal content. Link navigation inside the page is blocked,
 * and the back icon closes the activity.
 */
package com.weldeRo.startup;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weldeRo.application.UnifiedStyleActivity;
import com.drateRen.application.R;

public class UserAgreementWindow extends UnifiedStyleActivity{


    private WebView mShower;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_useragreement_layout);
        mShower= (WebView) findViewById(R.id.userAgreeWV);
        // Registers the loading, failure and content views with the base class, so showLoadingFace
        // and showNormalFace can switch between them.
        setViews(findViewById(R.id.getNearLoadingLayout),findViewById(R.id.getNearFailLayout),mShower);
        showLoadingFace("正在加载...");
        mShower.loadUrl(" file:///android_asset/"+"userAgreement.html");
        mShower.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Swaps the loading face for the page once loading completes.
                showNormalFace();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself. Nothing else opens
                // it, so tapped links go nowhere.
                return true;//防止重定向
            }
        });
        customActionbar();
    }

    /**
     * 自定义actionbar
     */
    private void customActionbar() {
        setTitle("用户协议");
    }

    @Override
    public void iconClickEvent() {
        super.iconClickEvent();
        // Closes the screen after the superclass has handled the click.
        finish();
    }
}
