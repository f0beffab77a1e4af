package com.QuareZa.Activities;

import android.os.Bundle;

import com.QuareZa.Framework.ActivityBase;
import com.QuareZa.R;

/**
 * Tells the user to connect to the internet.
 */
public class NoInternetActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nointernet);
    }
}
