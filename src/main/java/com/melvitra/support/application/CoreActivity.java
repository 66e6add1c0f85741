package com.melvitra.support.application;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base activity: hands itself to the application's navigator when it is created and whenever it
 * comes to the front again, so navigation always runs through the activity in front.
 */
public abstract class CoreActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((CoreApplication) getApplication()).uiNavigator().setActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((CoreApplication) getApplication()).uiNavigator().setActivity(this);
    }
}
