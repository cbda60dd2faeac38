package com.bravevio.lgg4.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {


    // When the alarm fires, start ChangeWallpaperService to change the wallpaper.
    @Override
    public void onReceive(Context context, Intent intent) {
        // The broadcast intent is not passed on; the service gets a fresh explicit intent.
        context.startService(new Intent(context, ChangeWallpaperService.class));
    }
}
