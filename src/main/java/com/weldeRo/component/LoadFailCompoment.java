/*
 * Drives a load-failure panel found under the given root view: a message text, plus a reload area
 * with a progress bar. setShowFailInfo sets the message. setOnScreenClikListener makes a tap
 * anywhere on the root run the caller's retry listener, optionally replacing the message with the
 * reload indicator first.
 */
package com.weldeRo.component;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateRen.application.R;

public class LoadFailCompoment {
    public static final int T_NETFAIL = 1;
    public static final int T_NULL = 2;
    
    private View rootView; 
    private TextView infoTv;
    private RelativeLayout reloadLayout;
    private ProgressBar loadPb;
    
    public LoadFailCompoment(View rootView){
        this.rootView = rootView;
       infoTv = (TextView) rootView.findViewById(R.id.loadFailInfoTv);
       reloadLayout = (RelativeLayout) rootView.findViewById(R.id.reloadLayout);
       loadPb = (ProgressBar) rootView.findViewById(R.id.reloadPb);
    }
    
    public void setOnScreenClikListener(final OnClickListener listener, final boolean showLoading){
        rootView.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The swap happens before the caller's listener runs, so the indicator is already
                // showing when the retry starts. Nothing in this class switches the message back
                // afterwards.
                if(showLoading){
                    reloadLayout.setVisibility(View.VISIBLE);
                    infoTv.setVisibility(View.GONE);
                }
                listener.onClick(v);
                
            }
        });
    }
    
    public void setShowFailInfo(String info){
        infoTv.setText(info);
    }
    
}
