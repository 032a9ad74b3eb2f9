/*
 * Fragment for the challenge list page. It inflates a layout holding a ListView, declares an
 * adapter for that list, and on attach puts an add button in the host's menu. Pressing the button
 * opens PublishChallengeWindow. The host activity must be a HomePageWindow, because both the menu
 * setup and the click handler cast the attached activity to that type.
 */
package com.weldeRo.aboutWar;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.weldeRo.application.ModuleFragment;
import com.weldeRo.home.HomePageWindow;
import com.drateRen.application.R;

public class ChallengeFragment extends ModuleFragment {
    private ListView mChallengePros;


    public ChallengeFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_challenge, container, false);
        // The list view is only looked up here; this method sets no adapter on it.
        mChallengePros = (ListView) inflate.findViewById(R.id.challengeProject_lv);
        return inflate;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((HomePageWindow) mAttachActivity).setMenu(R.drawable.guest_add_focus, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomePageWindow) mAttachActivity).switchActivity(PublishChallengeWindow.class, null);
            }
        });
    }

    @Override
    public String getTheme() {
        return "约战";
    }

    /**
     * List adapter for the challenge projects. As written it reports a count of 0 and returns no
     * item, id or view, so any list bound to it shows no rows.
     */
    private class ChallengeProAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            return null;
        }
    }

    @Override
    public View getMainFace() {
        return null;
    }

    @Override
    public void onModuleStart() {
    }
}
