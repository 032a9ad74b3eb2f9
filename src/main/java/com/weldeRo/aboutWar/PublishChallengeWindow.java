/*
 * Activity where the user publishes a challenge: it shows the publish layout under a fixed title
 * and closes when the title-bar icon is clicked.
 */
package com.weldeRo.aboutWar;

import android.os.Bundle;

import com.weldeRo.application.UnifiedStyleActivity;
import com.drateRen.application.R;

public class PublishChallengeWindow extends UnifiedStyleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publishchallenge_layout);
        setTitle("发布约战");
    }

    @Override
    public void iconClickEvent() {
        super.iconClickEvent();
        // Runs after the base class's icon handling, so the base behaviour still happens before
        // the activity closes.
        finish();
    }
}
