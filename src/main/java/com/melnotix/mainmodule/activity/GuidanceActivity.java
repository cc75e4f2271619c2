/*
 * Displays the guidance layout with an empty title and a visible back button that finishes the
 * activity. Unlike the other screens, it sets up its own views in onCreate.
 */
package com.melnotix.mainmodule.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melnotix.mainmodule.R;

public class GuidanceActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView title;
    private FrameLayout back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guidance);
        title = (TextView) findViewById(R.id.common_title_text);
        // The title is cleared on purpose, so the bar shows only the back button.
        title.setText("");
        back = (FrameLayout) findViewById(R.id.common_title_btn_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_title_btn_back) {
            finish();
        }
    }
}
