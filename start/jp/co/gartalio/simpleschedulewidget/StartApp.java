package jp.co.gartalio.simpleschedulewidget;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RemoteViewsService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

import app.format.ScheduleDao;
import app.manager.CalendarState;
import standin.StandIns;

/**
 * The start command: runs the app in its host, Robolectric, with the stand-ins of stubs/ serving,
 * as a user meets it, and writes a picture of each screen and of the widget under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StandIns.startAll();
        Context context = RuntimeEnvironment.getApplication();
        CalendarState state = CalendarState.Companion.getInstance(context);
        String month = state.getYearMonthKey();
        ScheduleDao.INSTANCE.upsertSubject(context, 1, month + "03", "Dentist 10:00", 0);
        ScheduleDao.INSTANCE.upsertSubject(context, 1, month + "03", "Call mother", 1);
        ScheduleDao.INSTANCE.upsertSubject(context, 1, month + "12", "<font color=#e53935>Team party</font>", 0);

        Activity main = Robolectric.buildActivity(SsMainActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        shot(privacy.getWindow().getDecorView(), "privacy-dialog");
        privacy.findViewById(android.R.id.button1).performClick();
        idle();
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent != privacy && consent.isShowing()) {
            shot(consent.getWindow().getDecorView(), "consent-form");
            consent.findViewById(android.R.id.button1).performClick();
            idle();
        }
        shot(main.getWindow().getDecorView(), "main-settings");

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int id = widgets.createWidget(SsWidgetProvider.class, R.layout.stamp_schedule_root_view_default);
        shot(widgets.getViewFor(id), "widget-loading-holidays");
        // The holiday stand-in answers on a worker thread; the widget redraws when its answer is posted.
        for (int i = 0; i < 100 && widgets.getViewFor(id).findViewById(R.id.stamp_schedule_description)
                .getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            idle();
        }
        widgets.getViewFor(id).findViewById(R.id.stamp_schedule_switch_view).performClick();
        idle();
        shot(widgets.getViewFor(id), "widget-grid");
        widgets.getViewFor(id).findViewById(R.id.stamp_schedule_switch_view).performClick();
        idle();
        shot(listWidget(context, widgets.getViewFor(id)), "widget-list");

        // In Japan the widget fetches the Japanese holiday calendar; January shows New Year's Day.
        Locale.setDefault(Locale.JAPAN);
        int japan = widgets.createWidget(SsWidgetProvider.class, R.layout.stamp_schedule_root_view_default);
        for (int i = 0; i < 100 && widgets.getViewFor(japan).findViewById(R.id.stamp_schedule_description)
                .getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            idle();
        }
        widgets.getViewFor(japan).findViewById(R.id.stamp_schedule_next_view).performClick();
        idle();
        shot(listWidget(context, widgets.getViewFor(japan)), "widget-list-japan-next-month");
        Locale.setDefault(Locale.US);

        int row = app.manager.ScheduleCache.Companion.get(context).indexOfDay(2);
        Activity edit = Robolectric.buildActivity(SsEditActivity.class,
                new Intent(context, SsEditActivity.class).putExtra("intent_position", row)).setup().get();
        shot(edit.getWindow().getDecorView(), "edit");

        Activity search = Robolectric.buildActivity(SsSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_text)).setText("mother");
        search.findViewById(R.id.search_start_button).performClick();
        idle();
        shot(search.getWindow().getDecorView(), "search");
    }

    /** The launcher's list: RemoteViews leave it to the widget's adapter, so its rows are added here. */
    private static View listWidget(Context context, View widget) {
        ListView list = widget.findViewById(R.id.stamp_schedule_list_view);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(SsWidgetService.class).create().get()
                .onGetViewFactory(new Intent(context, SsWidgetService.class));
        factory.onCreate();
        factory.onDataSetChanged();
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < factory.getCount(); i++) {
            rows.addView(factory.getViewAt(i).apply(context, rows));
        }
        android.view.ViewGroup parent = (android.view.ViewGroup) list.getParent();
        int index = parent.indexOfChild(list);
        parent.removeView(list);
        parent.addView(rows, index, list.getLayoutParams());
        return widget;
    }

    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void shot(View view, String name) throws Exception {
        // A widget has no window of its own: it gets the size a home screen would give it.
        boolean widget = !view.isAttachedToWindow();
        int width = widget ? 360 : view.getWidth();
        int height = widget ? 520 : view.getHeight();
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, widget ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST));
        view.layout(0, 0, width, view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.LTGRAY);
        view.draw(canvas);
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }
}
