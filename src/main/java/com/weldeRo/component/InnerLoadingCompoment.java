/*
 * Wraps the inline loading overlay under a given root view so that callers can dismiss it with
 * hideLoadingLayout, which sets it to GONE so it stops taking layout space.
 */
package com.weldeRo.component;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.drateRen.application.R;

public class InnerLoadingCompoment {
    private View rootView;
    private RelativeLayout loadLayout;
    private ProgressBar loadingPb;
    
    
    public InnerLoadingCompoment(View v){
        rootView = v;
        loadLayout = (RelativeLayout) rootView.findViewById(R.id.innerLoadingLayout);
        loadingPb = (ProgressBar) rootView.findViewById(R.id.loadingPb);
    }
    
    public void hideLoadingLayout(){
        loadLayout.setVisibility(View.GONE);
    }
}
