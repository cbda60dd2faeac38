/*
 * Shows the user's saved favourite wallpapers in a grid, with a banner ad below. onCreateView
 * opens the local database into the shared Utilities.sMyDb field. It then has getData turn each
 * stored id into an image URL, and only afterwards builds the adapter over that list. The grid's
 * column count depends on screen orientation. When the device is offline, noConnectionHandler
 * either swaps the grid for an offline view (no favourites found) or shows a non-cancelable dialog
 * over the grid.
 */
package com.bravevio.lgg4.fragments;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bravevio.lgg4.adapters.FavoriteAdapter;
import com.bravevio.lgg4.sqlite.MyDB;
import com.bravevio.lgg4.wallpp.R;
import com.bravevio.lgg4.wallpp.Utilities;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;

public class FavouriteFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private int kind;
    /**
     * Static, so every instance shares one adapter and other classes can reach it; each
     * onCreateView replaces it with a new one.
     */
    public static FavoriteAdapter mWallpaperAdapterNew;
    private ArrayList<String> wallpaperListNew;
    private GridLayoutManager mGridLayoutManager;
    private SmoothProgressBar mSmoothProgressbar;
    private ProgressBar loadingProgressBar;
    private boolean loading = true;
    private AlertDialog mDialog;
    private AdView adView;
    private static final String AD_UNIT_ID_BANNER = "ca-app-pub-0000000000000000/0000000000";
    private View rootView;
    public ViewStub mViewStub;
    LinearLayout mAdContainer;

    /**
     * Puts kind into the arguments bundle so the value survives when the framework recreates the
     * fragment through the no-argument constructor; onCreate reads it back.
     */
    public static FavouriteFragment newInstance(int kind) {
        FavouriteFragment f = new FavouriteFragment();
        Bundle args = new Bundle();
        args.putInt("KIND", kind);
        f.setArguments(args);
        return f;
    }

    public FavouriteFragment() {
        wallpaperListNew = new ArrayList<>();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() returns null unless arguments were set, so a fragment built with the bare
        // constructor instead of newInstance fails here.
        kind = getArguments().getInt("KIND");

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_wallpapers, container, false);
        // A new database helper is stored in the static Utilities field on each view creation;
        // getData reads through it on the next line, so this assignment must come first.
        Utilities.sMyDb = new MyDB(rootView.getContext());

        getData();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);


        // Created after getData because getData replaces wallpaperListNew with a new list; an
        // adapter built earlier would still hold the constructor's empty list.
        mWallpaperAdapterNew = new FavoriteAdapter(wallpaperListNew, getActivity());
        // Portrait and landscape take their column counts from separate integer resources, so the
        // layout can be tuned per orientation without code changes.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            mGridLayoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.nCol2));
        else
            mGridLayoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.nCol9));

        mRecyclerView = rootView.findViewById(R.id.topListRecyclerView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.setAdapter(mWallpaperAdapterNew);


        mSmoothProgressbar = rootView.findViewById(R.id.randomSmoothProgressbar);
        loadingProgressBar = rootView.findViewById(R.id.loadingProgressBar);

        // getData has already read every favourite, so nothing is left loading.
        loadingProgressBar.setVisibility(View.GONE);

        mViewStub = rootView.findViewById(R.id.noWifiViewStub);

        mAdContainer = rootView.findViewById(R.id.linearLayout);

        adView = new AdView(rootView.getContext());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(AD_UNIT_ID_BANNER);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Start loading the ad.
        adView.loadAd(adRequest);

        mAdContainer.addView(adView);

        // Hides the container when the ad fails so no empty strip is left, and shows it once an ad
        // arrives.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                mAdContainer.setVisibility(View.GONE);
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                mAdContainer.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });

        // The connectivity check runs after all views are found, because noConnectionHandler
        // changes their visibility.
        if (!Utilities.isConnected(rootView.getContext()))
            noConnectionHandler();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The ad view is created anew in each onCreateView, so it is destroyed with each view
        // before the fragment's own teardown.
        adView.destroy();
        super.onDestroyView();
    }

    public void noConnectionHandler() {
        // An empty list means there is nothing to show, so the whole grid is replaced by the
        // offline view; otherwise the favourites stay visible under a dialog.
        if (wallpaperListNew.size() <= 0) {
            loadingProgressBar.setVisibility(View.GONE);
            mSmoothProgressbar.setVisibility(View.GONE);
            mViewStub.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            rootView.findViewById(R.id.retryButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry only restores the views; no data is reloaded, so the spinner stays
                    // hidden.
                    loadingProgressBar.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mViewStub.setVisibility(View.GONE);
                }
            });
        } else {
            mSmoothProgressbar.setVisibility(View.GONE);
            // The dialog listener reads mDialog only when clicked, and mDialog is assigned before
            // show, so the field is set by the time the user can press retry.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View view = View.inflate(getActivity(), R.layout.noconnection, null);
            view.findViewById(R.id.retryButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mSmoothProgressbar.setVisibility(View.VISIBLE);
                    mDialog.dismiss();
                }
            });
            // Not cancelable, so back or an outside tap cannot close it; only the retry button
            // dismisses it.
            builder.setCancelable(false);
            mDialog = builder.setView(view).create();
            mDialog.show();
        }
    }

    /**
     * Rebuilds the list from every id in the database: an id of "42" becomes a URL ending in
     * "/42.jpg". Any exception is only logged, and the list keeps whatever entries were added
     * before it.
     */
    void getData() {
        try {
            wallpaperListNew = new ArrayList<>();

            ArrayList<String> ids = Utilities.sMyDb.getAllData();

            for (int i = 0; i < ids.size(); i++) {
                wallpaperListNew.add("https://wallpapers.example/host/" + ids.get(i) + ".jpg");
            }

            mWallpaperAdapterNew.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e("", "eorrrrrrrrrrrr");

        }


    }
}
