/*
 * Runs the settings screen's four actions: save a local backup, save a cloud backup, import a
 * backup file, and download public holidays. Each preference click opens a confirmation dialog,
 * and its positive button either calls FileManager directly or starts the permission request or
 * file picker registered in onCreatePreferences. Results come back through those launcher
 * callbacks, through cloudCallbackReceiver for cloud saves, or through onHolidaysLoaded for
 * holidays. Successful backups end in showBackupResult. An import or a holiday download broadcasts
 * to the widget provider so it redraws. onCreatePreferences must run before any dialog button is
 * pressed, because it sets settingsFragment, both launchers and the receiver that the handlers
 * check with checkNotNull.
 */
package app.widget;

import app.util.AndroidUtils;
import app.util.AppLogger;
import app.util.DialogHelper;
import app.util.FileHelper;
import app.util.ToastHelper;
import app.manager.FileManager;
import app.manager.ScheduleCache;
import app.format.ScheduleDao;
import holiday.CalendarIdResolver;
import holiday.Holiday;
import holiday.HolidayListener;
import holiday.HolidayLoader;
import holiday.HolidayTask;
import holiday.LocaleHolidayLoader;
import holiday.LocaleHolidayTask;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jp.co.gartalio.simpleschedulewidget.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * バックアップ／ホリデーアクションを担う設定フラグメント
 */
public final class BackupSettingsFragment extends PreferenceFragmentCompat implements HolidayListener {

    public static final Companion Companion = new Companion(null);

    /**
     * Set to this in onCreatePreferences and passed to every FileManager backup call; checkNotNull
     * throws if a handler runs before that.
     */
    @Nullable
    private PreferenceFragmentCompat settingsFragment;

    /**
     * Registered in onCreatePreferences; its result goes to onStoragePermissionResult.
     */
    @Nullable
    private ActivityResultLauncher<String> requestPermissionLauncher;

    /**
     * Registered in onCreatePreferences; its result goes to onFilePicked, which validates the URI
     * before importing.
     */
    @Nullable
    private ActivityResultLauncher<Intent> pickFileLauncher;

    /**
     * The two task fields serve below API R and the two job fields serve from R up. A non-null
     * field marks a holiday download in flight, so fetchWorldHolidays starts no second one of that
     * kind; onHolidaysLoaded clears all four.
     */
    @Nullable
    private HolidayTask japanHolidayTask;

    @Nullable
    private LocaleHolidayTask worldHolidayTask;

    @Nullable
    private HolidayLoader japanHolidayJob;

    @Nullable
    private LocaleHolidayLoader worldHolidayJob;

    /**
     * Registered at the end of onCreatePreferences and unregistered in onDestroy; it turns a
     * successful cloud callback into the type 2 result dialog.
     */
    @Nullable
    private BroadcastReceiver cloudCallbackReceiver;

    public static final class Companion {
        private Companion() {
        }

        /**
         * Only delegates to the private constructor; the marker argument is ignored, and the field
         * initialiser passes null.
         */
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    /**
     * Accepts only content URIs whose provider reports a MIME type of SQLite or generic binary. A
     * failed query, a null cursor, zero rows or a null type all leave mimeType empty or null, and
     * areEqual then returns false. For example, a file reported as text/plain is rejected.
     */
    private final boolean isValidBackupFile(Uri uri) {
        if (!Intrinsics.areEqual("content", uri.getScheme())) {
            return false;
        }
        String mimeType = "";
        String[] columns = {"mime_type"};
        try {
            // Only the mime_type column is requested, so column index 0 below is that value.
            Cursor cursor = requireContext().getContentResolver().query(uri, columns, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    mimeType = cursor.getString(0);
                }
                cursor.close();
            }
        } catch (Exception e) {
            AppLogger.INSTANCE.error("SubBackupFragment#checkSelectedFile error:" + e.getMessage());
        }
        return Intrinsics.areEqual("application/x-sqlite3", mimeType) || Intrinsics.areEqual("application/octet-stream", mimeType);
    }

    /**
     * The file picker opens only after this dialog is confirmed; the label resource is passed for
     * its positive button.
     */
    private final void showLoadBackupDialog() {
        String message = getString(R.string.message_backup_load);
        String attention = getString(R.string.message_backup_load_option);

        DialogHelper.INSTANCE.showStampDialog(requireActivity(), (dialog, which) -> {
            onLoadBackupClicked(BackupSettingsFragment.this, dialog, which);
        }, R.string.label_general_select_file, message, attention);
    }

    private static final void onLoadBackupClicked(BackupSettingsFragment fragment, DialogInterface dialog, int which) {
        // Any other button than the positive one just closes the dialog.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            Intent intent = new Intent();
            // Every MIME type is allowed in the picker because providers report SQLite files
            // inconsistently, so isValidBackupFile filters after the pick instead.
            intent.setType("*/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            ActivityResultLauncher<Intent> launcher = fragment.pickFileLauncher;
            // Throws if onCreatePreferences has not registered the launcher yet.
            Intrinsics.checkNotNull(launcher);
            launcher.launch(intent);
        }
    }

    private final void showSaveCloudDialog() {
        String msg = getString(R.string.message_backup_save_cloud);

        DialogHelper.INSTANCE.showOkStampDialog(requireActivity(), (dialog, which) -> {
            onSaveCloudClicked(BackupSettingsFragment.this, dialog, which);
        }, msg, "");
    }

    /**
     * Only starts the cloud backup. Completion arrives later as the cloud callback broadcast,
     * which cloudCallbackReceiver handles, and no result dialog is shown from here.
     */
    private static final void onSaveCloudClicked(BackupSettingsFragment fragment, DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            PreferenceFragmentCompat settingsFragment = fragment.settingsFragment;
            Intrinsics.checkNotNull(settingsFragment);
            FileManager.INSTANCE.startCloudBackupOrWarn(settingsFragment);
        }
    }

    /**
     * The message ends with the download directory path. The extra notice is added only from API
     * 23 (M) up to API 28, the range in which onSaveBackupClicked may ask for storage permission
     * at run time. For example, API 28 shows it, while API 22 and API 29 do not.
     */
    private final void showSaveBackupDialog() {
        String directoryPath = FileManager.INSTANCE.getDownloadDirPath();
        String message = getString(R.string.message_backup_save) + directoryPath;
        String attention = "";
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt < Build.VERSION_CODES.Q && sdkInt >= Build.VERSION_CODES.M) {
            attention = getString(R.string.message_backup_save_option);
        }

        DialogHelper.INSTANCE.showOkStampDialog(requireActivity(), (dialog, which) -> {
            onSaveBackupClicked(BackupSettingsFragment.this, dialog, which);
        }, message, attention);
    }

    /**
     * If storage is not writable, the save is deferred: the permission result reaches
     * onStoragePermissionResult, which saves only when permission is granted. Otherwise the save
     * happens at once.
     */
    private static final void onSaveBackupClicked(BackupSettingsFragment fragment, DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (!FileHelper.INSTANCE.canWriteStorage(fragment.requireContext())) {
                ActivityResultLauncher<String> launcher = fragment.requestPermissionLauncher;
                Intrinsics.checkNotNull(launcher);
                launcher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                fragment.saveBackupFile();
            }
        }
    }

    private final void showManualHolidaysDialog() {
        String msg = getString(R.string.message_manual_holidays);
        String attention = getString(R.string.message_manual_holidays_option);

        DialogHelper.INSTANCE.showStampDialog(requireActivity(), (dialog, which) -> {
            onManualHolidaysClicked(BackupSettingsFragment.this, dialog, which);
        }, R.string.label_get_public_holiday, msg, attention);
    }

    /**
     * The boolean from fetchWorldHolidays is ignored, because it shows its own no-network dialog
     * when it fails.
     */
    private static final void onManualHolidaysClicked(BackupSettingsFragment fragment, DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            fragment.fetchWorldHolidays(fragment.requireContext());
        }
    }

    /**
     * Chooses between the Japanese loader and a locale-keyed loader by the default locale, and
     * within each uses a loader job on API R and up or an executed task below R. It returns true
     * once a download has started, and also when one of that kind is already running, because then
     * nothing new starts. It returns false without any dialog when the locale has no calendar id,
     * and false with a dialog when the network is unavailable.
     */
    private final boolean fetchWorldHolidays(Context context) {
        Locale place = Locale.getDefault();
        AppLogger.INSTANCE.info("SubBackupFragment#getWorldPublicHoliday locale:" + place);
        Calendar calendar = Calendar.getInstance();
        // Packs today as yyyymmdd. Calendar.MONTH is zero-based, so 1 is added; month index 2 and
        // day 5 give 0305 as the last four digits after the year is multiplied by 10000.
        int targetDate = (calendar.get(Calendar.YEAR) * 10000) + ((calendar.get(Calendar.MONTH) + 1) * 100) + calendar.get(Calendar.DATE);
        AppLogger.INSTANCE.debug("SubBackupFragment#getWorldPublicHoliday currentDate:" + targetDate);
        // Matches only exactly Japanese with the Japan country, or Japanese with no country. Any
        // other Japanese locale takes the locale-id branch.
        if (Intrinsics.areEqual(Locale.JAPAN, place) || Intrinsics.areEqual(Locale.JAPANESE, place)) {
            if (AndroidUtils.INSTANCE.isNetworkAvailable(context)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (this.japanHolidayJob == null) {
                        HolidayLoader loader = new HolidayLoader(context, targetDate, this);
                        this.japanHolidayJob = loader;
                        Intrinsics.checkNotNull(loader);
                        loader.load();
                    }
                } else if (this.japanHolidayTask == null) {
                    HolidayTask task = new HolidayTask(context, targetDate, this);
                    this.japanHolidayTask = task;
                    Intrinsics.checkNotNull(task);
                    task.execute(new Void[0]);
                }
                AppLogger.INSTANCE.debug("SubBackupFragment#getWorldPublicHoliday isProcessing:true");
                return true;
            }
        } else {
            String localeStr = CalendarIdResolver.calendarIdFor(place);
            AppLogger.INSTANCE.debug("SubBackupFragment#getWorldPublicHoliday localeStr:" + localeStr);
            // A null id means the locale is unsupported, and the method returns without any
            // message.
            if (localeStr == null) {
                return false;
            }
            if (AndroidUtils.INSTANCE.isNetworkAvailable(context)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (this.worldHolidayJob == null) {
                        LocaleHolidayLoader loader = new LocaleHolidayLoader(context, localeStr, targetDate, this);
                        this.worldHolidayJob = loader;
                        Intrinsics.checkNotNull(loader);
                        loader.load();
                    }
                } else if (this.worldHolidayTask == null) {
                    LocaleHolidayTask task = new LocaleHolidayTask(context, localeStr, targetDate, this);
                    this.worldHolidayTask = task;
                    Intrinsics.checkNotNull(task);
                    task.execute(new Void[0]);
                }
                AppLogger.INSTANCE.debug("SubBackupFragment#getWorldPublicHoliday isProcessing:true");
                return true;
            }
        }

        // Reached only when the network is unavailable, in either branch.
        showMessage(R.string.message_no_network_with_holidays);
        return false;
    }

    /**
     * On success it shows result type 3, whose OK handler reloads the DAO, the cache and the
     * widget; on failure it shows only an import-failure message.
     */
    private final void importBackupFile(Uri file) {
        PreferenceFragmentCompat fragment = this.settingsFragment;
        Intrinsics.checkNotNull(fragment);
        if (FileManager.INSTANCE.loadBackupFile(fragment, file)) {
            showBackupResult(3);
        } else {
            showMessage(R.string.message_file_import_failure);
        }
    }

    /**
     * The four preference handlers return true to mark the click as consumed, and each one only
     * opens its confirmation dialog.
     */
    private static final boolean onSaveBackupPreferenceClick(BackupSettingsFragment fragment, Preference it) {
        fragment.showSaveBackupDialog();
        return true;
    }

    private static final boolean onSaveCloudPreferenceClick(BackupSettingsFragment fragment, Preference it) {
        fragment.showSaveCloudDialog();
        return true;
    }

    private static final boolean onLoadPreferenceClick(BackupSettingsFragment fragment, Preference it) {
        fragment.showLoadBackupDialog();
        return true;
    }

    private static final boolean onManualHolidaysPreferenceClick(BackupSettingsFragment fragment, Preference it) {
        fragment.showManualHolidaysDialog();
        return true;
    }

    /**
     * A denied permission ends the flow with no message.
     */
    private static final void onStoragePermissionResult(BackupSettingsFragment fragment, boolean isGranted) {
        if (isGranted) {
            fragment.saveBackupFile();
        }
    }

    private static final void onFilePicked(BackupSettingsFragment fragment, ActivityResult result) {
        // Cancelling or returning no URI does nothing.
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    if (fragment.isValidBackupFile(uri)) {
                        fragment.importBackupFile(uri);
                    } else {
                        fragment.showMessage(R.string.message_invalid_backup_file);
                    }
                }
            }
        }
    }

    /**
     * A failed export shows nothing here; only success shows the completion dialog with the backup
     * path.
     */
    private final void saveBackupFile() {
        PreferenceFragmentCompat fragment = this.settingsFragment;
        Intrinsics.checkNotNull(fragment);
        if (FileManager.INSTANCE.exportBackupFile(fragment)) {
            showBackupResult(1);
        }
    }

    /**
     * Setting the component makes the broadcast explicit, so only that widget provider receives
     * the invalidate action.
     */
    private final void notifyWidgetUpdate() {
        Intent intent = new Intent("jp.co.gartalio.simpleschedulewidget.INVALIDATE");
        intent.setComponent(new ComponentName("jp.co.gartalio.simpleschedulewidget", "jp.co.gartalio.simpleschedulewidget.SsWidgetProvider"));
        requireContext().sendBroadcast(intent);
    }

    // 1: ローカル保存完了, 2: クラウド保存完了, 3: 読み込み完了
    private final void showBackupResult(int resultType) {
        // For type 1 the backup path follows the completed text with no separator. For type 2 the
        // backup file name is appended, type 3 gets the load message alone, and any other value
        // yields an empty message.
        String message;
        if (resultType == 1) {
            String msgBackup = getString(R.string.message_backup_save_local_completed);
            StringBuilder sb = new StringBuilder();
            sb.append(msgBackup);
            FileManager fileManager = FileManager.INSTANCE;
            Context applicationContext = requireContext();
            sb.append(fileManager.getBackupFilePath(applicationContext));
            message = sb.toString();
        } else if (resultType != 2) {
            message = resultType != 3 ? "" : getString(R.string.message_backup_load_completed);
        } else {
            String msgCloud = getString(R.string.message_backup_save_cloud_completed);
            StringBuilder sb = new StringBuilder();
            sb.append(msgCloud);
            message = sb.append(getString(R.string.backup_file_name)).toString();
        }

        // resultType is captured so the OK handler knows whether the data must be reloaded.
        DialogHelper.INSTANCE.showSimpleDialog(requireActivity(), (dialog, which) -> {
            onBackupResultOk(resultType, BackupSettingsFragment.this, dialog, which);
        }, message);
    }

    /**
     * Runs for any button, but acts only after an import. The DAO is re-initialised and the cache
     * marked dirty before the widget is told to redraw, so the redraw reads the imported schedule.
     */
    private static final void onBackupResultOk(int result, BackupSettingsFragment fragment, DialogInterface dialog, int which) {
        if (result == 3) {
            ScheduleDao.INSTANCE.init(fragment.requireContext());

            ScheduleCache cache = ScheduleCache.Companion.get(fragment.requireContext());
            Intrinsics.checkNotNull(cache);
            cache.markDirty();
            fragment.notifyWidgetUpdate();
        }
    }

    /**
     * The dialog's button only closes it.
     */
    private final void showMessage(int messageResId) {
        DialogHelper.INSTANCE.showSimpleDialog(requireActivity(), (dialog, which) -> onEmptyDialogClick(dialog, which), getString(messageResId));
    }

    private static final void onEmptyDialogClick(DialogInterface dialog, int which) {
    }

    @Override
    public void onDestroy() {
        // The null check and the reset below prevent a second unregister from throwing if
        // onDestroy runs again.
        if (this.cloudCallbackReceiver != null) {
            requireContext().unregisterReceiver(this.cloudCallbackReceiver);
            this.cloudCallbackReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Called back by whichever holiday loader finished. It stores the list under the locale string
     * and the yyyymmdd date, shows a toast only when the list is non-empty, and asks the widget to
     * redraw. checkNotNull throws on a null locale string or on a null list; the list is checked
     * only after saveHolidayList has already received it.
     */
    @Override
    public void onHolidaysLoaded(@Nullable Context context, @Nullable String localeStr, int currentDate, @Nullable List<Holiday> holidays) {
        AppLogger.INSTANCE.debug("SubBackupFragment#onCompleted");

        FileManager fileManager = FileManager.INSTANCE;
        Context applicationContext = requireContext();
        String requiredLocaleStr = localeStr;
        Intrinsics.checkNotNull(requiredLocaleStr);
        fileManager.saveHolidayList(applicationContext, requiredLocaleStr, currentDate, holidays);

        Intrinsics.checkNotNull(holidays);
        if (!holidays.isEmpty()) {
            // The toast uses the callback's context, not the fragment's.
            ToastHelper.INSTANCE.showToast(context, R.string.message_success_acquiring_holidays);
        }

        notifyWidgetUpdate();

        // All four in-flight markers are cleared, whichever one finished, so the next manual
        // request can start a fresh download.
        if (this.japanHolidayTask != null) {
            this.japanHolidayTask = null;
        }
        if (this.worldHolidayTask != null) {
            this.worldHolidayTask = null;
        }
        if (this.japanHolidayJob != null) {
            this.japanHolidayJob = null;
        }
        if (this.worldHolidayJob != null) {
            this.worldHolidayJob = null;
        }
    }

    @Override
    public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
        // settingsFragment is assigned right after the preferences are inflated, so every handler
        // wired below can use it.
        addPreferencesFromResource(R.xml.stamp_schedule_fragment_backup);
        this.settingsFragment = this;

        Preference preferenceSaveBackup = findPreference(getString(R.string.key_backup_save));
        Intrinsics.checkNotNull(preferenceSaveBackup);
        preferenceSaveBackup.setOnPreferenceClickListener(preference -> {
            return onSaveBackupPreferenceClick(BackupSettingsFragment.this, preference);
        });

        Preference preferenceSaveCloud = findPreference(getString(R.string.key_backup_save_cloud));
        Intrinsics.checkNotNull(preferenceSaveCloud);
        preferenceSaveCloud.setOnPreferenceClickListener(preference -> {
            return onSaveCloudPreferenceClick(BackupSettingsFragment.this, preference);
        });

        Preference preferenceLoad = findPreference(getString(R.string.key_backup_load));
        Intrinsics.checkNotNull(preferenceLoad);
        preferenceLoad.setOnPreferenceClickListener(preference -> {
            return onLoadPreferenceClick(BackupSettingsFragment.this, preference);
        });

        Preference preferenceHolidays = findPreference(getString(R.string.key_manual_holidays));
        Intrinsics.checkNotNull(preferenceHolidays);
        preferenceHolidays.setOnPreferenceClickListener(preference -> {
            return onManualHolidaysPreferenceClick(BackupSettingsFragment.this, preference);
        });

        // Both launchers are registered here, during fragment creation, because
        // registerForActivityResult must be called before the fragment is started.
        this.requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
            onStoragePermissionResult(BackupSettingsFragment.this, granted);
        });

        this.pickFileLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            onFilePicked(BackupSettingsFragment.this, result);
        });

        this.cloudCallbackReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the cloud callback action with a code extra of 200 shows a result. A
                // missing code defaults to -1 and, like any other code, is ignored, so an
                // unsuccessful cloud save shows nothing.
                if (Intrinsics.areEqual("jp.co.gartalio.simpleschedulewidget.CLOUD_BACKUP_CALLBACK", intent.getAction())) {
                    if (intent.getIntExtra("code", -1) == 200) {
                        BackupSettingsFragment.showCloudBackupResult(BackupSettingsFragment.this, 2);
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("jp.co.gartalio.simpleschedulewidget.CLOUD_BACKUP_CALLBACK");
        // Registered on the context that onDestroy uses to unregister it.
        requireContext().registerReceiver(this.cloudCallbackReceiver, filter);
    }

    /**
     * The receiver calls this with type 2, the cloud-save result.
     */
    public static final void showCloudBackupResult(BackupSettingsFragment fragment, int type) {
        fragment.showBackupResult(type);
    }
}
