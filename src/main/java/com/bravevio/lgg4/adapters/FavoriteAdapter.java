/*
 * Shows favourite image URLs through WallpaperAdapterNew unchanged; it adds no behaviour of its
 * own.
 */
package com.bravevio.lgg4.adapters;

import android.content.Context;

import java.util.ArrayList;

public class FavoriteAdapter extends WallpaperAdapterNew {

    public FavoriteAdapter(ArrayList<String> urls, Context context) {
        super(urls, context);
    }
}
