/*
 * Serves the list view's remote adapter that SsWidgetProvider sets up. Each request returns a new
 * ScheduleListFactory built on the application context, and that factory supplies the schedule
 * rows.
 */
package jp.co.gartalio.simpleschedulewidget;

import app.util.AppLogger;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViewsService;

import app.widget.ScheduleListFactory;

public final class SsWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        AppLogger.INSTANCE.info("WidgetService#onGetViewFactory");
        Context context = getApplicationContext();
        return new ScheduleListFactory(context);
    }
}
