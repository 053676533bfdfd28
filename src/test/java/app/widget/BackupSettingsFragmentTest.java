/*
 * Robolectric tests of the BackupSettingsFragment page. They cover saving the database locally
 * through MediaStore, loading a picked backup and rejecting wrong types or non-SQLite content,
 * uploading to CloudBackupServer's folder, and fetching holidays, each with its no-network outcome
 * where one is tested. Helpers from SettingsFragmentTest open the page, find preferences and run
 * the main looper. confirm taps a preference and accepts its dialog, pick answers the file picker,
 * and await polls until background work shows a new dialog or toast.
 */
package app.widget;

import static app.widget.SettingsFragmentTest.idle;
import static app.widget.SettingsFragmentTest.invalidates;
import static app.widget.SettingsFragmentTest.page;
import static app.widget.SettingsFragmentTest.pref;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.format.ScheduleDao;
import app.manager.FileManager;
import jp.co.gartalio.simpleschedulewidget.AppState;
import jp.co.gartalio.simpleschedulewidget.R;
import standin.CloudBackupServer;

@RunWith(RobolectricTestRunner.class)
public class BackupSettingsFragmentTest {

    /** The document provider behind a picked file: it reports the file's MIME type. */
    public static class Picked extends ContentProvider {
        /**
         * Set by pick before each picker result is delivered.
         */
        static String type;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // One row with a single mime_type column.
            MatrixCursor cursor = new MatrixCursor(new String[]{"mime_type"});
            cursor.addRow(new Object[]{type});
            return cursor;
        }
        @Override public String getType(Uri uri) { return type; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static BackupSettingsFragment open(Context context) {
        return page(context, BackupSettingsFragment.class, 1);
    }

    /** Taps the preference and the positive button of the dialog it asks with. */
    private static String confirm(BackupSettingsFragment f, int key) {
        pref(f, key).performClick();
        // The latest dialog is the one the preference click opened.
        Dialog ask = ShadowDialog.getLatestDialog();
        // The question text is read before the dialog is accepted.
        String message = ((TextView) ask.findViewById(android.R.id.message)).getText().toString();
        // button1 is the dialog's positive button.
        ask.findViewById(android.R.id.button1).performClick();
        // Runs the work that the click posted to the main looper.
        idle();
        return message;
    }

    private static String latestMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times at 25 ms, about 5 s, idling the looper each time. On timeout it
        // returns quietly and leaves the next assertion to fail.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    @Test
    public void saveWritesDatabaseWhereDialogSays() throws Exception {
        Context context = AppState.reset();
        // An entry makes sure the database file exists with content to back up.
        ScheduleDao.INSTANCE.upsertSubject(context, 1, "20260101", "Backup me", 0);
        BackupSettingsFragment f = open(context);
        String asked = confirm(f, R.string.key_backup_save);
        // The confirmation question ends with the download directory's path.
        assertTrue(asked.endsWith(FileManager.INSTANCE.getDownloadDirPath()));
        assertEquals(f.getString(R.string.message_backup_save_local_completed)
                + FileManager.INSTANCE.getBackupFilePath(context), latestMessage());
        // From API 29 the file goes through MediaStore into the shared Documents folder.
        Cursor c = context.getContentResolver().query(MediaStore.Files.getContentUri("external_primary"),
                new String[]{"relative_path", "_display_name", "is_pending", "_data"}, null, null, null);
        // The first MediaStore file row is taken to be the saved backup.
        assertTrue(c.moveToFirst());
        assertTrue(c.getString(0).startsWith(Environment.DIRECTORY_DOCUMENTS));
        assertTrue(c.getString(1).startsWith(f.getString(R.string.backup_file_name)));
        // is_pending 0 means the write was completed.
        assertEquals(0, c.getInt(2));
        // The saved copy must match the database byte for byte.
        assertArrayEquals(Files.readAllBytes(context.getDatabasePath("simpleschedulelist.db").toPath()),
                Files.readAllBytes(new File(c.getString(3)).toPath()));
    }

    private static void pick(BackupSettingsFragment f, String type, File file) throws Exception {
        // Set before the result is delivered so that the provider answers with this type.
        Picked.type = type;
        Uri uri = Uri.parse("content://picked/1");
        // Makes the content resolver return the file's bytes for the picked uri.
        shadowOf(f.requireContext().getContentResolver()).registerInputStream(uri, new FileInputStream(file));
        Activity activity = f.requireActivity();
        // The load confirmation must have started a GET_CONTENT picker for a result.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // Delivers the picked uri as the picker's result.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    @Test
    public void loadReplacesScheduleAndRefreshesWidget() throws Exception {
        Context context = AppState.reset();
        Robolectric.setupContentProvider(Picked.class, "picked");
        ScheduleDao.INSTANCE.upsertSubject(context, 1, "20260101", "From backup", 0);
        File backup = new File(context.getCacheDir(), "backup.db");
        // The copy is taken before the change, so a successful load must bring back "From backup".
        Files.copy(context.getDatabasePath("simpleschedulelist.db").toPath(), backup.toPath());
        ScheduleDao.INSTANCE.upsertSubject(context, 1, "20260101", "Changed", 0);
        BackupSettingsFragment f = open(context);
        confirm(f, R.string.key_backup_load);
        pick(f, "application/x-sqlite3", backup);
        assertEquals(f.getString(R.string.message_backup_load_completed), latestMessage());
        // Accepts the completion dialog; the restored subject and the widget refresh are checked
        // only after this.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle();
        assertEquals("From backup", ScheduleDao.INSTANCE.getSubject(context, 1, "20260101"));
        // Exactly one widget refresh is recorded.
        assertEquals(1, invalidates(context));
    }

    @Test
    public void loadRejectsOtherTypesAndNonSqliteFiles() throws Exception {
        Context context = AppState.reset();
        Robolectric.setupContentProvider(Picked.class, "picked");
        File text = new File(context.getCacheDir(), "notes.txt");
        Files.write(text.toPath(), "not a database, just some words".getBytes());
        BackupSettingsFragment f = open(context);
        confirm(f, R.string.key_backup_load);
        // text/plain is refused by its type alone.
        pick(f, "text/plain", text);
        assertEquals(f.getString(R.string.message_invalid_backup_file), latestMessage());
        confirm(f, R.string.key_backup_load);
        // octet-stream passes the type check, but the text content fails the import.
        pick(f, "application/octet-stream", text);
        assertEquals(f.getString(R.string.message_file_import_failure), latestMessage());
        // The database is unchanged, so there is still no entry on that date.
        assertNull(ScheduleDao.INSTANCE.getSubject(context, 1, "20260101"));
    }

    @Test
    public void saveToCloudShowsResultAndFileArrives() throws Exception {
        Context context = AppState.reset();
        ScheduleDao.INSTANCE.upsertSubject(context, 1, "20260101", "To the cloud", 0);
        // The upload should appear under the backup file name in the server's default folder.
        // Deleting it first keeps a copy from an earlier run from passing the test.
        File arrived = CloudBackupServer.defaultFolder().resolve(context.getString(R.string.backup_file_name)).toFile();
        arrived.delete();
        BackupSettingsFragment f = open(context);
        confirm(f, R.string.key_backup_save_cloud);
        Dialog asked = ShadowDialog.getLatestDialog();
        // The upload runs off the main thread, so the test waits for a dialog other than the
        // confirmation.
        await(() -> ShadowDialog.getLatestDialog() != asked);
        assertEquals(f.getString(R.string.message_backup_save_cloud_completed) + f.getString(R.string.backup_file_name),
                latestMessage());
        assertArrayEquals(Files.readAllBytes(context.getDatabasePath("simpleschedulelist.db").toPath()),
                Files.readAllBytes(arrived.toPath()));

        offline(context);
        confirm(f, R.string.key_backup_save_cloud);
        // Without a network, the cloud save shows a toast instead of a dialog.
        assertEquals(f.getString(R.string.message_backup_save_cloud_unavailable), ShadowToast.getTextOfLatestToast());
    }

    private static void offline(Context context) {
        // Null active network info makes the connectivity check see no network.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void getHolidaysFetchesForLocaleOrSaysNoNetwork() throws Exception {
        Context context = AppState.reset();
        BackupSettingsFragment f = open(context);
        confirm(f, R.string.key_manual_holidays);
        // The fetch is asynchronous, so the test waits for its toast.
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(f.getString(R.string.message_success_acquiring_holidays), ShadowToast.getTextOfLatestToast());
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        // The current year's January 1 holiday, read with 0, must now exist.
        assertEquals("New Year's Day", ScheduleDao.INSTANCE.getSubject(context, 0, year + "0101"));

        offline(context);
        confirm(f, R.string.key_manual_holidays);
        // Offline, the holiday fetch answers with a dialog message.
        assertEquals(f.getString(R.string.message_no_network_with_holidays), latestMessage());
    }
}
