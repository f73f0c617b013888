/*
 * Full-screen activity that shows one promotional image; tapping the image opens the store page
 * for a package, and tapping the close view finishes the activity. The image address and package
 * name come from the launching intent's "img" and "src" extras, otherwise from the field defaults,
 * and they are saved in instance state so a recreated activity shows the same ad. onCreate opens a
 * progress dialog and starts PosterLoadTask, which binds the views and downloads the bitmap in the
 * background, then shows it and dismisses the dialog in onPostExecute.
 */
package com.beldezo.ios.helpers.ads;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.vera.iphone.lockscreen.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class Interstitial extends Activity implements View.OnClickListener {

    Boolean showAd = true;
    ImageView closeButton;
    ImageView adView;
    Bitmap bitmap;
    String imageUrl = "http://images.example/ios8finger.jpg";
    String packageName = "com.example.fingerprint";
    ProgressDialog progressDialog;
    String placeholder = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interstitial);
        Log.e("ON CREATE","INTER");
        // A fresh launch reads the intent extras; a recreated activity reads the values written by
        // onSaveInstanceState, so rotation keeps the same ad.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras != null) {
                imageUrl = extras.getString("img");
                // getString gives null for a missing key, so extras without "img" or "src" replace
                // the defaults with null.
                packageName = extras.getString("src");
            }
        } else {
            imageUrl = savedInstanceState.getString("img");
            packageName = savedInstanceState.getString("src");
        }

        PosterLoadTask loadTask = new PosterLoadTask(this);
        setProgressBarIndeterminateVisibility(true);
        // The dialog stays open until showImage dismisses it after the download finishes.
        progressDialog = ProgressDialog.show(this, "Please wait", "Loading");
        // The download reads the imageUrl field, not this argument.
        loadTask.execute(new String[]{""});
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("img", imageUrl);
        outState.putString("src", packageName);
    }

    /*
        init the views and onclick listeners
     */
    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.ivexit);
        adView = (ImageView) findViewById(R.id.ivinterstitialad);
        closeButton.setOnClickListener(this);
        adView.setOnClickListener(this);
    }

    /*
        onClick method to handle button click events
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.ivexit:
                finish();
                break;
            // The activity finishes after opening the store, so returning does not show the ad
            // again.
            case R.id.ivinterstitialad:
                openMarket();
                finish();
                break;
            default:
                break;
        }
    }

    /*
        startup the app market
     */
    private void openMarket(){
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + packageName)));
    }

    /**
     * Class to load ad image in background
     */
    class PosterLoadTask extends AsyncTask {

        Context context;

        @Override
        protected Object doInBackground(Object[] params) {
            return downloadImage((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result){
            showImage((String) result);
        }

        public PosterLoadTask(Context context) {
            this.context = context;
        }

        /**
         * Binds the views first, so adView exists when showImage runs. On a bad address or a read
         * error, the activity is finished, but "0" is still returned and showImage still runs.
         */
        protected String downloadImage(String... text) {
            Log.e("ASYNC","ASYNC");
            initViews();
            try {
                URL url = new URL(imageUrl);

                URLConnection connection = url.openConnection();
                InputStream inputStream = connection.getInputStream();
                // decodeStream gives null when the data is not an image; setImageBitmap(null) then
                // leaves the view empty.
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();


            } catch (MalformedURLException e) {
                e.printStackTrace();
                finish();

            } catch (IOException e) {
                e.printStackTrace();
                finish();
            }

            // The value is constant; onPostExecute only uses the call as a signal that the
            // download has ended.
            return "0";
        }

        /**
         * Runs on the UI thread through onPostExecute, so touching views and the dialog here is
         * allowed.
         */
        protected void showImage(String result){
            setProgressBarIndeterminateVisibility(false);
                adView.setImageBitmap(bitmap);
            Log.e("ASYNC","ASYNC");
            progressDialog.dismiss();
        }
    }
}
