/*
 * Shows a fixed set of remote wallpaper thumbnails in a grid, with a banner ad below. onCreateView
 * refills the list and wraps it in a new shared adapter. It uses a grid whose column count depends
 * on orientation, starts the ad load and then checks connectivity. When offline,
 * noConnectionHandler shows either an offline view in place of the grid or a non-cancelable retry
 * dialog, depending on whether the list is empty. onDestroyView releases the ad view made in
 * onCreateView.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bravevio.lgg4.adapters.WallpaperAdapterNew;
import com.bravevio.lgg4.wallpp.R;
import com.bravevio.lgg4.wallpp.Utilities;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;

public class WallpapersFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private int kind;
    /**
     * Static, so one adapter is shared by all instances and visible to other classes; every
     * onCreateView overwrites it with an adapter over this instance's list.
     */
    public static WallpaperAdapterNew mWallpaperAdapterNew;
    /**
     * Created once in the constructor; onCreateView empties and refills it.
     */
    private ArrayList<String> wallpaperListNew;
    private GridLayoutManager mGridLayoutManager;
    private SmoothProgressBar mSmoothProgressbar;
    private ProgressBar loadingProgressBar;
    private AlertDialog mDialog;
    private AdView adView;
    private static final String AD_UNIT_ID_BANNER = "ca-app-pub-0000000000000000/0000000000";
    private View rootView;
    public ViewStub mViewStub;
    LinearLayout mAdContainer;

    /**
     * Stores kind in the arguments bundle rather than a constructor parameter, because the
     * framework recreates fragments through the no-argument constructor and restores only the
     * arguments.
     */
    public static WallpapersFragment newInstance(int kind) {
        WallpapersFragment f = new WallpapersFragment();
        Bundle args = new Bundle();
        args.putInt("KIND", kind);
        f.setArguments(args);
        return f;
    }

    public WallpapersFragment() {
        wallpaperListNew = new ArrayList<>();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is null when the fragment was built without newInstance, so this call
        // would throw in that case.
        kind = getArguments().getInt("KIND");

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Shares its layout with FavouriteFragment, so both fragments look up the same view ids
        // below.
        rootView = inflater.inflate(R.layout.fragment_wallpapers, container, false);


        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);


        // Thirty-six fixed URLs, put back into the emptied list on every onCreateView call. After
        // this the list is never empty, so the spinner below is always hidden and
        // noConnectionHandler always takes the dialog branch.
        wallpaperListNew.clear();
        wallpaperListNew.add("https://farm9.staticflickr.com/8168/29872576776_cdaa39ac44_n.jpg");
        wallpaperListNew.add("https://farm9.staticflickr.com/8032/29613414350_6b1f7e258a_n.jpg");
        wallpaperListNew.add("https://farm9.staticflickr.com/8204/29872577566_3d4227b027_n.jpg");
        wallpaperListNew.add("https://farm8.staticflickr.com/7526/29280256674_b81f32ae02_n.jpg");
        wallpaperListNew.add("https://farm6.staticflickr.com/5767/29907795815_fd2e099d74_n.jpg");
        wallpaperListNew.add("https://farm9.staticflickr.com/8285/29613414520_f191ae4276_n.jpg");
        wallpaperListNew.add("https://farm9.staticflickr.com/8230/29613414760_21cba7a036_n.jpg");
        wallpaperListNew.add("https://farm6.staticflickr.com/5545/29613415100_88c64608af_n.jpg");
        wallpaperListNew.add("https://farm9.staticflickr.com/8125/29281294093_4f71cb3b81_n.jpg");
        wallpaperListNew.add("https://farm9.staticflickr.com/8801/29793688632_47911f14d8_n.jpg");
        wallpaperListNew.add("https://farm9.staticflickr.com/8308/29793688532_db70d8efe2_n.jpg");
        wallpaperListNew.add("https://farm9.staticflickr.com/8470/29280257074_cf2435d11d_n.jpg");
        wallpaperListNew.add("https://farm9.staticflickr.com/8512/29793689242_133bf7d5e2_n.jpg");
        wallpaperListNew.add("https://farm9.staticflickr.com/8164/29872577876_5c9188cfeb_n.jpg");
        wallpaperListNew.add("https://farm9.staticflickr.com/8539/29613415620_73733dabec_n.jpg");
        wallpaperListNew.add("https://farm6.staticflickr.com/5473/29793688872_202ffed5fb_n.jpg");
        wallpaperListNew.add("https://farm9.staticflickr.com/8186/29613415720_949a9c5778_n.jpg");
        wallpaperListNew.add("https://farm9.staticflickr.com/8337/29872578246_7b56fa9445_n.jpg");
        wallpaperListNew.add("https://farm9.staticflickr.com/8651/29793689122_eaca85bed5_n.jpg");
        wallpaperListNew.add("https://farm6.staticflickr.com/5603/29872578156_4c9b651a70_n.jpg");
        wallpaperListNew.add("https://farm9.staticflickr.com/8424/29793689312_9e9a24777b_n.jpg");
        wallpaperListNew.add("https://farm9.staticflickr.com/8543/29613416210_d50742395a_n.jpg");
        wallpaperListNew.add("https://farm9.staticflickr.com/8475/29280257674_8953ef7a66_n.jpg");
        wallpaperListNew.add("https://farm6.staticflickr.com/5685/29793689672_45e5ef677e_n.jpg");
        wallpaperListNew.add("https://farm9.staticflickr.com/8763/29793689752_51c7c307b6_n.jpg");
        wallpaperListNew.add("https://farm9.staticflickr.com/8069/29280257704_5b03f22b73_n.jpg");
        wallpaperListNew.add("https://farm9.staticflickr.com/8164/29613416730_9722ee5e52_n.jpg");
        wallpaperListNew.add("https://farm9.staticflickr.com/8381/29280257824_24f2173b50_n.jpg");
        wallpaperListNew.add("https://farm9.staticflickr.com/8333/29613416940_6358f188b2_n.jpg");
        wallpaperListNew.add("https://farm9.staticflickr.com/8312/29281294693_11b36b8b3a_n.jpg");
        wallpaperListNew.add("https://farm9.staticflickr.com/8630/29613417160_45e6c1633b_n.jpg");
        wallpaperListNew.add("https://farm9.staticflickr.com/8520/29793689852_1a9a5f05c9_n.jpg");
        wallpaperListNew.add("https://farm6.staticflickr.com/5236/29613417740_b60d2dcf8c_n.jpg");
        wallpaperListNew.add("https://farm9.staticflickr.com/8009/29872578966_cd973d4b8a_n.jpg");
        wallpaperListNew.add("https://farm9.staticflickr.com/8243/29280258174_3562b82fb0_n.jpg");
        wallpaperListNew.add("https://farm9.staticflickr.com/8159/29793687302_740b01a463_n.jpg");


        // A new adapter is made on every view creation over the same list object, so the refill
        // above is what the grid shows.
        mWallpaperAdapterNew = new WallpaperAdapterNew(wallpaperListNew, getActivity());
        // Orientation selects between two integer resources for the column count; the choice is
        // made once per view creation, which happens again when a rotation recreates the view.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            mGridLayoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.nCol2));
        else
            mGridLayoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.nCol9));

        mRecyclerView = rootView.findViewById(R.id.topListRecyclerView);
        // Fixed size tells the RecyclerView that item changes do not resize the list itself, which
        // lets it skip some layout passes.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.setAdapter(mWallpaperAdapterNew);


        mSmoothProgressbar = rootView.findViewById(R.id.randomSmoothProgressbar);
        loadingProgressBar = rootView.findViewById(R.id.loadingProgressBar);

        // The spinner is hidden only when there is something to show; with the fixed entries above
        // this condition holds.
        if (wallpaperListNew.size() > 0)
            loadingProgressBar.setVisibility(View.GONE);

        // The stub stays uninflated until noConnectionHandler makes it visible.
        mViewStub = rootView.findViewById(R.id.noWifiViewStub);


        // The ad is placed in this container, whose visibility the listener below toggles.
        mAdContainer = rootView.findViewById(R.id.linearLayout);

        // A fresh ad view per onCreateView, paired with destroy in onDestroyView so each view's ad
        // is released with it.
        adView = new AdView(rootView.getContext());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(AD_UNIT_ID_BANNER);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Start loading the ad.
        adView.loadAd(adRequest);

        // Added to the container before the listener is set; the load has already been requested,
        // and the container's visibility is set only once a load callback fires.
        mAdContainer.addView(adView);

        // A failed load collapses the container so no blank space remains; a successful one makes
        // it visible.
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

        // Runs last, once every view field is assigned, because both branches of
        // noConnectionHandler touch them.
        if (!Utilities.isConnected(rootView.getContext()))
            noConnectionHandler();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Releases the ad view before the superclass tears down the fragment's view.
        adView.destroy();
        super.onDestroyView();
    }

    public void noConnectionHandler() {
        // Chooses between replacing the grid entirely when the list is empty and leaving the grid
        // visible under a dialog when it is not.
        if (wallpaperListNew.size() <= 0) {
            loadingProgressBar.setVisibility(View.GONE);
            mSmoothProgressbar.setVisibility(View.GONE);
            mViewStub.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            // The retry button is looked up in the root view because making the stub visible
            // inflates its layout into that hierarchy.
            rootView.findViewById(R.id.retryButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry shows the loading spinner and the grid again and hides the offline
                    // view; it does not check connectivity again.
                    loadingProgressBar.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mViewStub.setVisibility(View.GONE);
                }
            });
        } else {
            mSmoothProgressbar.setVisibility(View.GONE);
            // The dialog branch keeps the wallpapers visible behind a modal retry prompt.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View view = View.inflate(getActivity(), R.layout.noconnection, null);
            // The listener reads mDialog only at click time; by then the assignment below has run,
            // so dismiss has a dialog to close.
            view.findViewById(R.id.retryButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mSmoothProgressbar.setVisibility(View.VISIBLE);
                    mDialog.dismiss();
                }
            });
            // Not cancelable, so only the retry button can close the dialog.
            builder.setCancelable(false);
            // Stored in a field so the retry listener can dismiss this dialog; a later call
            // replaces the field with the newer dialog.
            mDialog = builder.setView(view).create();
            mDialog.show();
        }
    }
}
