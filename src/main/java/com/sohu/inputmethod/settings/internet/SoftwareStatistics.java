package com.sohu.inputmethod.settings.internet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sohu.inputmethod.internet.BackgroundService;
import com.sohu.inputmethod.internet.Request;

import unnamed.AppListReporter;

/**
 * Every broadcast, whatever its intent, queues one app-list report with the background service.
 */
public class SoftwareStatistics extends BroadcastReceiver {
	@Override
    public void onReceive(Context context, Intent intent) {
        // Request kind 6 whose work is done by an AppListReporter bound to this context; the other
        // slots stay null.
        Request request = Request.Builder.build(6, null, null, null, new AppListReporter(context), false);
        request.setSuspended(true);
        request.setReady(true);
        BackgroundService.getInstance(context).addRequest(request);
    }
}
