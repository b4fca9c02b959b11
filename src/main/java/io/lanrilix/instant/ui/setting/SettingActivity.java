/*
 * Hosts the settings list. onCreate sets up a toolbar with an up arrow, fills the RecyclerView
 * through a SettingAdapter built on this activity, then logs an app event. onResume asks the
 * adapter to rebind every row, so the toggles read the permission and file state again after the
 * user comes back from a system settings screen.
 */
package io.lanrilix.instant.ui.setting;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.RelativeLayout;

import com.facebook.appevents.AppEventsLogger;

import io.lanrilix.instant.R;

public class SettingActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private SettingAdapter adapter;
    private RelativeLayout premiumLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initViews();
        AppEventsLogger.newLogger(this).logEvent("SettingActivity onCreate");
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishing here makes the toolbar's up arrow close this screen.
        finish();
        return super.onSupportNavigateUp();
    }

    private void initViews(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_navy_24);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.SETTING));

        recyclerView = (RecyclerView) findViewById(R.id.rcSetting);
        // The adapter casts its context to AppCompatActivity to request permissions, so it must
        // get this activity and not the application context.
        adapter = new SettingAdapter(this);
        recyclerView.setAdapter(adapter);

        premiumLayout = (RelativeLayout) findViewById(R.id.rlPremium);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing 0 for both animations turns off the transition animation when leaving.
        overridePendingTransition(0, 0);
    }

}
