package jp.co.gartalio.simpleschedulewidget;

import android.content.Context;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

import app.format.ScheduleDao;
import app.manager.CalendarState;
import app.manager.ScheduleCache;
import standin.StandIns;

/**
 * Test helper: the app's singletons live as long as the JVM, while each Robolectric test gets a new
 * application and data folder, so every test starts by clearing them. It also starts the stand-ins,
 * so that nothing a test does reaches outside this machine.
 */
public final class AppState {

    private AppState() {
    }

    public static Context reset() throws Exception {
        StandIns.startAll();
        Context context = RuntimeEnvironment.getApplication();
        ScheduleDao.INSTANCE.init(context);
        clear(CalendarState.class, "_instance", "_calendar", "_context");
        clear(ScheduleCache.class, "instance", "entries", "entryIterator");
        return context;
    }

    private static void clear(Class<?> type, String... names) throws Exception {
        for (String name : names) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
