/*
 * Screen that lists other apps from the server in a RecyclerView that switches between a
 * one-column list and a two-column grid. onCreate builds an empty list shared with the adapter and
 * then enqueues a Retrofit call through OtherAppsApi. A response with a body appends the items and
 * hides the progress bar; a failure or an empty body shows a toast and closes the screen. The
 * options menu button changes the span count and the adapter's list mode together and animates its
 * icon.
 */
package com.beldezo.ios.helpers.ads;

import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.graphics.drawable.AnimatedVectorDrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.vera.iphone.lockscreen.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.util.ArrayList;

public class OtherAppsActivity extends AppCompatActivity {

    //list of apps displayed in App List
    ArrayList<AppInfo> apps;
    //recycler view to display list of apps
    RecyclerView recyclerView;
    //progress bar used for downloading data
    ProgressBar progressBar;
    //layout manager used to switch between grid and list mode
    GridLayoutManager layoutManager;
    //adapter used to display items
    OtherAppsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_apps_activity);

        //toolbar title
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Other apps");
        setSupportActionBar(toolbar);

        // Setting the status bar colour needs Lollipop; older devices keep the default bars.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorAccent)));
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }

        progressBar = (ProgressBar) findViewById(R.id.progress);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // The longer change animation makes the list/grid switch visible when items are notified
        // as changed.
        recyclerView.getItemAnimator().setChangeDuration(400);
        // Span count 1 means list mode, matching the adapter's initial listMode of true; the two
        // are always changed together.
        layoutManager = new GridLayoutManager(this, 1);

        recyclerView.setLayoutManager(layoutManager);
        // The adapter keeps this same list instance, so items added here are what it displays
        // after a notify.
        apps = new ArrayList<>();
        adapter = new OtherAppsAdapter(apps, this);
        recyclerView.setAdapter(adapter);

        //fetch app list from server
        new Retrofit.Builder()
                .baseUrl("http://promo.example/inzynierka/ads/")
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(OtherAppsApi.class)
                .listOtherApps()
                .enqueue(new Callback<ArrayList<AppInfo>>() {
                    @Override
                    public void onResponse(Call<ArrayList<AppInfo>> call, Response<ArrayList<AppInfo>> response) {
                        Log.e("OtherAppsActivity", "onResponse: " + response.body());
                        // an error status has no body: handled as a failed call
                        if (response.body() == null) {
                            onFailure(call, new IOException("HTTP " + response.code()));
                            return;
                        }
                        // The callback is delivered on the main thread, so the adapter and the
                        // progress bar can be updated directly; the bar is hidden only on success.
                        apps.addAll(response.body());
                        adapter.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);

                    }

                    @Override
                    public void onFailure(Call<ArrayList<AppInfo>> call, Throwable t) {
                        Log.e("OtherAppsActivity", "onFailure: " + t);
                        Toast.makeText(OtherAppsActivity.this, "Check Internet connection.", Toast.LENGTH_LONG).show();
                        OtherAppsActivity.this.finish();
                    }
                });
    }

    /*
        method to create options menu containing the grid/list button
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_otherapps, menu);
        return true;
    }

    /*
        method to handle options menu item clicks
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == R.id.action_list_to_grid) {
            // The menu icon must be an Animatable drawable, or this cast throws. Taps are ignored
            // while the animation runs, so the icon and the span count stay in step.
            if (!((Animatable) item.getIcon()).isRunning()) {
                // Example: span count 1 (list) becomes 2 with listMode false, and the icon plays
                // the grid-to-list animation; the next tap reverses all three.
                if (layoutManager.getSpanCount() == 1) {
                    item.setIcon(AnimatedVectorDrawableCompat.create(this, R.drawable.avd_grid_to_list));
                    layoutManager.setSpanCount(2);
                    adapter.setListMode(false);
                } else {
                    item.setIcon(AnimatedVectorDrawableCompat.create(this, R.drawable.avd_list_to_grid));
                    layoutManager.setSpanCount(1);
                    adapter.setListMode(true);
                }
                ((Animatable) item.getIcon()).start();
                // Rebinds the existing items so the change animation plays with the new span
                // count.
                adapter.notifyItemRangeChanged(0, adapter.getItemCount());
            }
            handled = true;
            // Setting the adapter again drops the recycled holders, so onCreateViewHolder inflates
            // the layout for the new mode; this also runs when the tap was ignored.
            recyclerView.setAdapter(adapter);
        }
        else{
            // Items other than the layout toggle get the default handling.
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }


}
