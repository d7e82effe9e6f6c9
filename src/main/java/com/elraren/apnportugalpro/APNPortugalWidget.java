/*
 * Draws the home-screen widget button from the boolean "status" preference that
 * APNPortugal.updateWidget writes: true shows icon_on, false shows icon_off, and a missing value
 * counts as true. onUpdate and the STATUS_CHANGED broadcast both redraw every instance through
 * getRemoteViews, whose button sends a CHANGE_STATUS broadcast when tapped.
 */
package com.elraren.apnportugalpro;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

public class APNPortugalWidget extends AppWidgetProvider {

	@Override
	public void onReceive(Context context, final Intent intent) {
		super.onReceive(context, intent);
		// Standard widget broadcasts are dispatched by super.onReceive, which calls onUpdate for
		// update requests.
		if (intent.getAction().equals("com.elraren.apnportugalpro.STATUS_CHANGED")) {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
	        ComponentName thisAppWidget = new ComponentName(context.getPackageName(), APNPortugalWidget.class.getName());
	        // The STATUS_CHANGED broadcast carries no widget ids, so every placed instance is
	        // looked up by this provider's component.
	        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
	        
	        SharedPreferences mSharedPref = PreferenceManager.getDefaultSharedPreferences(context);
			boolean status = mSharedPref.getBoolean("status", true);
			appWidgetManager.updateAppWidget(appWidgetIds, getRemoteViews(context, appWidgetManager, appWidgetIds, status));	
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		
		SharedPreferences mSharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		boolean status = mSharedPref.getBoolean("status", true);
		appWidgetManager.updateAppWidget(appWidgetIds, getRemoteViews(context, appWidgetManager, appWidgetIds, status));
	}

	private RemoteViews getRemoteViews(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, boolean status){
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
		int icon = status ? R.drawable.icon_on : R.drawable.icon_off;
		remoteViews.setImageViewResource(R.id.button, icon);

		Intent i = new Intent("com.elraren.apnportugalpro.CHANGE_STATUS");
		// Request code 0 with no flags gives every instance an equivalent PendingIntent for the
		// same action.
		PendingIntent intent = PendingIntent.getBroadcast(context, 0, i, 0);
		remoteViews.setOnClickPendingIntent(R.id.button, intent);
		return remoteViews;
	}
}
