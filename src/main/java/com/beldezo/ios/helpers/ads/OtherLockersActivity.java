/*
 * Full-screen pager that shows promotional images of other lockers and loads them in steps. The
 * first ImageLoadTask fetches a config whose "img" and "url" fields hold lists separated by "::",
 * then downloads images 0 through maxIndex. After that, each time the pager settles on the last
 * loaded page, reloadAds starts a new task that loads only the next image. The page listener and
 * the tasks share loadedIndex, the drawable list and the pager adapter. The select button opens
 * the store page of the target at the current page's index.
 */
package com.beldezo.ios.helpers.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.vera.iphone.lockscreen.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
    Full-screen pager promoting other lockers
 */
@SuppressLint("ShowToast")
public class OtherLockersActivity extends Activity {

    private Button selectButton;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private ViewPager viewPager;
    /**
     * Last index of the first batch: with 1, the first task loads images 0 and 1, and the pager
     * adapter is created only when loadedIndex equals this value.
     */
    int maxIndex = 1;
    /**
     * Highest loaded image index; the value 0 also sends loadImages down the first-batch path that
     * fetches the config.
     */
    int loadedIndex = 0;
    List<Drawable> drawables;
    LockerPagerAdapter pagerAdapter;
    ProgressDialog progressDialog;
    String imgUrlsText = "";
    String urlsText = "";
    String[] imageUrls = null;
    String[] targetUrls = null;
    ImageLoadTask loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        drawables = new ArrayList<>();
        // onPreExecute runs inside execute, so the progress dialog opens before the layout is set;
        // the views are used only later, in showResults.
        loadTask = new ImageLoadTask(this);
        setProgressBarIndeterminateVisibility(true);
        loadTask.execute(new String[]{""});

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_fullscreen_interstitial);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        viewPager = (ViewPager) findViewById(R.id.dialog_android_pager);
        selectButton = (Button) findViewById(R.id.dialog_android_btn_select);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    // Example: with images 0 and 1 loaded, settling on page 1 requests image 2;
                    // settling on page 0 loads nothing.
                    if (loadedIndex == viewPager.getCurrentItem()){
                        reloadAds();
                    }
                }
            }
        });
    }

    /*
        method to initialize market intent
     */
    public void openMarket(String id){
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + id)));
    }

    /*
        method to fetch other lockers config from server
     */
    @SuppressLint("NewApi")
    private void fetchConfig(){
        try{
            // The permit-all policy applies to the calling thread, which here is the load task's
            // background thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
            JSONObject json = HttpJsonUtil.fetchJson("http://promo.example/inzynierka/selfpromo/interstitiallockers.php");
            if(json != null) {
                try {
                    // If a key is missing, its text keeps its previous value, empty on the first
                    // run, and the split below then gives a single empty string.
                    imgUrlsText = json.getString("img");
                    urlsText = json.getString("url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // "a::b" splits into ["a", "b"]; the same index selects an image and its store
                // target.
                imageUrls = imgUrlsText.split("::");
                targetUrls = urlsText.split("::");
            }

        }catch(Exception e) {
            // this runs on the load task's worker thread: the toast is shown from the UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "Problem with Internet connection", Toast.LENGTH_LONG).show();
                }
            });
            OtherLockersActivity.this.finish();
        }
    }

    /**
     * Class to load ad image in background
     */
    class ImageLoadTask extends AsyncTask {

        Context context;

        @Override
        protected Object doInBackground(Object[] params) {

            return loadImages((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showResults((String) result);
        }

        public ImageLoadTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before each load; the dialog is kept in a field so showResults
            // and onPause can dismiss it.
            progressDialog = ProgressDialog.show(context, getResources().getString(R.string.please_wait), getResources().getString(R.string.loading));
        }

        protected String loadImages(String... text) {

            if(loadedIndex == 0){
                fetchConfig();
                // The bound is inclusive, so maxIndex 1 means two downloads.
                for(int i = 0; i <= maxIndex; i++) {

                    try{
                        // getContent on an HTTP address returns the response stream, which is cast
                        // here to InputStream.
                        InputStream is = (InputStream)new URL(imageUrls[i]).getContent();
                        Drawable d = Drawable.createFromStream(is, null);
                        is.close();
                        drawables.add(d);
                        // Set after each successful image, so it reaches maxIndex only when the
                        // whole first batch has loaded.
                        loadedIndex = i;
                        if(pagerAdapter != null)
                            pagerAdapter.notifyDataSetChanged();

                    }
                    catch (Exception e){
                        Log.e("OtherLockers", "doInBackground: " + e.getMessage());
                        // A failed download closes the screen.
                        OtherLockersActivity.this.finish();
                    }
                }
            }
            else if(loadedIndex+1 < imageUrls.length){
                try{
                    InputStream is = (InputStream)new URL(imageUrls[loadedIndex+1]).getContent();
                    final Drawable d = Drawable.createFromStream(is, null);
                    is.close();
                    // the pager's list changes on the UI thread, together with its notification
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            drawables.add(d);
                            if(pagerAdapter != null)
                                pagerAdapter.notifyDataSetChanged();
                        }
                    });

                    // Moves the last loaded index to the new image, so settling on that page
                    // triggers the next load.
                    loadedIndex++;
                }
                catch (Exception e){
                    Log.e("OtherLockers", "doInBackground: "+e.getMessage());
                    OtherLockersActivity.this.finish();
                }
            }

            return "0";
        }

        protected void showResults(String result) {
            try {
                setProgressBarIndeterminateVisibility(false);
                // The field is null after onPause, and that case skips the dismiss.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                Log.e("Loaded", Integer.toString(loadedIndex));
                // The adapter is built once, when the first batch is complete; later images reach
                // it through notifyDataSetChanged. With maxIndex 1, later runs leave loadedIndex
                // at 2 or above, so it is not rebuilt.
                if(loadedIndex == maxIndex){
                    Log.e("OtherLockers", "onPostExecute: " );
                    pagerAdapter = new LockerPagerAdapter(getBaseContext(), drawables);
                    viewPager.setAdapter(pagerAdapter);
                }

            } catch (IllegalArgumentException e) {
                Log.e("OtherLockers", "onPostExecute: " + e.getMessage());
                OtherLockersActivity.this.finish();
            }
            catch (Exception e){
                Log.e("OtherLockers", "onPostExecute: " + e.getMessage());
                OtherLockersActivity.this.finish();
                Toast.makeText(getApplicationContext(), "Problem with Internet connection", Toast.LENGTH_LONG).show();
            }


            // Set again after every load; the listener reads the current page when clicked, so
            // page n opens targetUrls[n].
            if (targetUrls != null && viewPager != null && targetUrls.length != 0) {
                selectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openMarket(targetUrls[viewPager.getCurrentItem()]);
                    }
                });
            }
        }
    }

    /*
        method to load the next ad when the pager settles on the last loaded page
     */
    void reloadAds(){
        setProgressBarIndeterminateVisibility(true);
        // An AsyncTask instance runs only once, so each further load needs a new one.
        loadTask = new ImageLoadTask(this);
        loadTask.execute(new String[]{""});
    }


    /*
        dismiss progress dialog on leaving the activity
     */
    @Override
    public void onPause()  {
        super.onPause();
        if (progressDialog!=null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        // Cleared so that a later showResults finds no dialog to dismiss.
        progressDialog=null;
    }
}
