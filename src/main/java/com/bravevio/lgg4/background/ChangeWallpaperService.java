/*
 * Runs on IntentService's worker thread. It reads every favourite id from MyDB, picks one at
 * random, downloads that image synchronously with Picasso's get, and hands the bitmap to
 * WallpaperManager. With no favourites, or on a failed download, it only logs and leaves the
 * wallpaper as it was.
 */
package com.bravevio.lgg4.background;

import android.app.IntentService;
import android.app.WallpaperManager;
import android.content.Intent;
import android.util.Log;

import com.bravevio.lgg4.sqlite.MyDB;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Sets the device wallpaper to a favourite picked at random, then stops itself.
 */
public class ChangeWallpaperService extends IntentService {

    private static final String TAG = "ChangeWallpaperService";

    public ChangeWallpaperService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ArrayList<String> ids = new MyDB(this).getAllData();
        // Returning here also keeps nextInt away from a bound of 0, which would throw
        // IllegalArgumentException.
        if (ids.isEmpty()) {
            Log.i(TAG, "No favourites to set as wallpaper");
            return;
        }
        // nextInt(n) gives 0 to n-1: with the two ids abc and def the index is 0 or 1, each
        // equally likely.
        String id = ids.get(new Random().nextInt(ids.size()));
        // Picasso's get refuses to run on the main thread; the worker thread meets that rule.
        try {
            WallpaperManager.getInstance(this).setBitmap(
                    Picasso.with(this).load("https://wallpapers.example/host/" + id + ".jpg").get());
        } catch (IOException e) {
            Log.e(TAG, "Could not set wallpaper " + id, e);
        }
    }
}
