/*
 * Builds the main screen: a ViewPager whose adapter creates WallpapersFragment for page 0 and
 * FavouriteFragment for page 1, each with a title taken from string resources. It then registers
 * an inexact repeating RTC alarm that broadcasts to AlarmReceiver. The first broadcast comes one
 * day after each launch and then roughly daily, and RTC does not wake a sleeping device.
 */
package com.bravevio.lgg4.wallpp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.bravevio.lgg4.background.AlarmReceiver;
import com.bravevio.lgg4.fragments.FavouriteFragment;
import com.bravevio.lgg4.fragments.WallpapersFragment;

/**
 * Two pages, wallpapers and favourites, under a tab strip; also sets the daily wallpaper change.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, which otherwise finds no pager.
        setContentView(R.layout.activity_main);

        ViewPager pager = findViewById(R.id.pager);
        // FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment for
        // that page; later visits reuse the one it kept.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 falls to the favourites page; getCount keeps positions
                // to 0 and 1.
                if (position == 0)
                    return WallpapersFragment.newInstance(0);
                return FavouriteFragment.newInstance(1);
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.title_wallpapers : R.string.title_favourites);
            }
        });

        // The same PendingIntent each time, so the alarm replaces the earlier one.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0,
                new Intent(this, AlarmReceiver.class), 0);
        ((AlarmManager) getSystemService(ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC,
                System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, alarmIntent);
    }
}
