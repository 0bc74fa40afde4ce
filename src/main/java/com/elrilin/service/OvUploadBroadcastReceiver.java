/*
 * Starts OvUploadService through an explicit component intent whenever a broadcast it receives
 * arrives; that intent carries no action or extras.
 */
package com.elrilin.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class OvUploadBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context ctx, Intent intent) {
		ComponentName cn = new ComponentName(ctx, OvUploadService.class);
		Intent serviceIntent = new Intent();
		serviceIntent.setComponent(cn);
		ctx.startService(serviceIntent);
	}
}
