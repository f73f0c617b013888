/*
 * RecyclerView adapter for the app list in OtherAppsActivity. When it creates holders it inflates
 * the list or grid row layout according to listMode, and it binds the title, subtitle, images and
 * click action for each row. Picasso loads the icon, background and screenshot; once the icon is
 * in place, Palette picks a vibrant colour for the row's tint and subtitle. A click opens the
 * app's store page and falls back to the web store page.
 */
package com.beldezo.ios.helpers.ads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.vera.iphone.lockscreen.R;

import java.util.ArrayList;

class OtherAppsAdapter extends RecyclerView.Adapter<OtherAppsAdapter.AppViewHolder> {

    /**
     * This is the activity's list, not a copy; additions there appear here after a notify call.
     */
    private ArrayList<AppInfo> apps;
    /**
     * Read only in createItemView, so a change affects only holders created afterwards.
     */
    private boolean listMode = true;
    private final Context context;

    /**
     * All child views are looked up once per holder, so binding does no tree search; both row
     * layouts must contain these ids.
     */
    class AppViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView subtitleView;
        ImageView iconView, backgroundView, screenView;
        View tintView;
        public AppViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            subtitleView = (TextView) itemView.findViewById(R.id.subtitle);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            backgroundView = (ImageView) itemView.findViewById(R.id.background);
            screenView = (ImageView) itemView.findViewById(R.id.screen);
            tintView = itemView.findViewById(R.id.tintView);
        }
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public OtherAppsAdapter(ArrayList<AppInfo> apps, Context context) {
        this.apps = apps;
        this.context = context;
    }

    /**
     * The layout depends only on listMode, not on viewType.
     */
    public AppViewHolder createItemView(ViewGroup parent, final int viewType) {
        View view;
        if(listMode)
            view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.otherapp_item_list, parent, false);
        else
            view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.otherapp_item_grid, parent, false);

        return new AppViewHolder(view);
    }

    public void bindItem(final AppViewHolder holder, final int position) {

        holder.titleView.setText(apps.get(position).getTitle());
        holder.subtitleView.setText(apps.get(position).getSubtitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is fixed at bind time; the app at that index is read when the click
                // happens.
                String appId = apps.get(position).getPackageName();
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + appId)));
                } catch (ActivityNotFoundException anfe) {
                    context.startActivity(
                            new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + appId)));
                }
            }
        });

        Picasso
                .with(context)
                .load(apps.get(position).getIconUrl())
                .into(holder.iconView, new Callback() {
                    @Override
                    public void onSuccess() {
                        // onSuccess runs after Picasso has set the image, so the view holds the
                        // loaded drawable, cast here to BitmapDrawable.
                        Bitmap bitmap = ((BitmapDrawable) holder.iconView.getDrawable()).getBitmap();
                        Palette palette = generatePalette(bitmap);
                        Palette.Swatch vibrantSwatch = pickVibrantSwatch(palette);

                        // icons without a vibrant colour keep the default tint
                        if (vibrantSwatch != null) {
                            // The swatch colour fills the tint view, and the swatch's title text
                            // colour keeps the subtitle readable on it.
                            holder.tintView.setBackgroundColor(vibrantSwatch.getRgb());
                            holder.subtitleView.setTextColor(vibrantSwatch.getTitleTextColor());
                        }
                    }

                    @Override
                    public void onError() {

                    }
                });

        // fit() waits until the view has been measured; centerCrop then fills it and trims the
        // overflow.
        Picasso
                .with(context)
                .load(apps.get(position).getBackgroundUrl())
                .fit()
                .centerCrop()
                .into(holder.backgroundView);

        Picasso
                .with(context)
                .load(apps.get(position).getScreenUrl())
                .fit()
                .into(holder.screenView);

        Picasso.with(context).load(apps.get(position).getBackgroundUrl()).into(new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {



            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        });

    }

    /**
     * Returns the palette's vibrant swatch, or null when the palette has none.
     */
    private Palette.Swatch pickVibrantSwatch(Palette palette) {
        Palette.Swatch vibrantSwatch = palette.getVibrantSwatch();
        if (vibrantSwatch == null) {
            return null;
        } else {
            return vibrantSwatch;
        }
    }

    public Palette generatePalette(Bitmap bitmap) {
        // generate() works synchronously, here on the thread of Picasso's success callback.
        return Palette.from(bitmap).generate();
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * Does not notify or recreate holders; the activity sets the adapter again after calling this.
     */
    public void setListMode(boolean listMode) {
        this.listMode = listMode;
    }
}
