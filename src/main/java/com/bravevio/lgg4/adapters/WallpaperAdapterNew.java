/*
 * Backs a RecyclerView with a list of image URLs. RecyclerView asks getItemCount for the size,
 * onCreateViewHolder inflates one ImageView cell, and onBindViewHolder hands the URL at the bound
 * position to Picasso, which fills that cell's ImageView.
 */
package com.bravevio.lgg4.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravevio.lgg4.wallpp.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * One image cell a URL; Picasso loads the image at the cell's position.
 */
public class WallpaperAdapterNew extends RecyclerView.Adapter<WallpaperAdapterNew.ViewHolder> {

    /**
     * Kept by reference, not copied, so later changes to the caller's list show here once
     * RecyclerView is told of them.
     */
    private ArrayList<String> mUrls;
    private Context mContext;

    public WallpaperAdapterNew(ArrayList<String> urls, Context context) {
        mUrls = urls;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast needs item_wallpaper's root view to be an ImageView; any other root throws
        // ClassCastException here.
        return new ViewHolder((ImageView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_wallpaper, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // When a holder is recycled, Picasso cancels the earlier request aimed at the same
        // ImageView, so a stale image never lands in a reused cell.
        Picasso.with(mContext).load(mUrls.get(position)).into(holder.mImageView);
    }

    @Override
    public int getItemCount() {
        return mUrls.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView mImageView;

        ViewHolder(ImageView imageView) {
            super(imageView);
            mImageView = imageView;
        }
    }
}
