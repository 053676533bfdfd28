package app.manager

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import androidx.preference.PreferenceFragmentCompat
import app.format.ScheduleDao
import app.util.AndroidUtils
import app.util.AppLogger
import app.util.FileHelper
import app.util.ToastHelper
import holiday.Holiday
import jp.co.gartalio.simpleschedulewidget.R
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * The database file: holiday bookkeeping, local backup and restore, and the cloud backup.
 */
object FileManager {
    /** The file ScheduleDao opens. */
    private const val DATABASE_NAME = "simpleschedulelist.db"

    /** The cloud backup address, e.g. http://127.0.0.1:8080/backup; the file is PUT under it. */
    private const val CLOUD_URL_PROPERTY = "ssw.cloud.url"

    private fun getDatabaseFile(context: Context): File = context.getDatabasePath(DATABASE_NAME)

    /**
     * A holiday fetch is due when none is saved yet, or the region, the app version or the year of
     * the saved date differs. yyyymmdd is today, e.g. 20240315.
     */
    fun isNeededUpdateHoliday(context: Context, region: String, yyyymmdd: Int): Boolean {
        val prefs = WidgetPrefs.INSTANCE
        val lastSavedDate = prefs.getLastSavedDate(context)
        return lastSavedDate == -1 ||
            region != prefs.getLocale(context) ||
            AndroidUtils.getVersionName(context) != prefs.getAppVersion(context) ||
            lastSavedDate / 10000 != yyyymmdd / 10000
    }

    /**
     * Replaces the holidays (prefix 0) of the year before, of and after yyyymmdd's year with the
     * fetched ones and records the fetch. An empty result keeps the stored holidays but is recorded
     * too, so a failed fetch is not retried on every update.
     */
    fun saveHolidayList(context: Context, region: String, yyyymmdd: Int, holidays: List<Holiday>?) {
        if (!holidays.isNullOrEmpty()) {
            ScheduleDao.deleteNearbyYears(context, yyyymmdd / 10000, 0)
            for (holiday in holidays) {
                ScheduleDao.setSubject(context, 0, holiday.date, holiday.summary ?: "")
            }
        }
        WidgetPrefs.INSTANCE.setLocale(context, region)
        WidgetPrefs.INSTANCE.saveVersionInfo(context, AndroidUtils.getVersionName(context), yyyymmdd)
    }

    /** The folder a local backup goes to (the shared Documents folder). */
    @Suppress("DEPRECATION")
    fun getDownloadDirPath(): String =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).path

    fun getBackupFilePath(context: Context): String =
        getDownloadDirPath() + File.separator + context.getString(R.string.backup_file_name)

    /**
     * Copies the database out as the backup file: through MediaStore from API 29, before that as a
     * file followed by a media scan.
     */
    fun exportBackupFile(fragment: PreferenceFragmentCompat): Boolean {
        val context = fragment.requireContext()
        val dbFile = getDatabaseFile(context)
        if (!dbFile.exists()) {
            return false
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return FileHelper.INSTANCE.saveToMediaStore(context, dbFile, context.getString(R.string.backup_file_name))
        }
        val target = File(getBackupFilePath(context))
        target.parentFile?.mkdirs()
        val result = FileHelper.INSTANCE.copyFile(dbFile, target)
        if (result) {
            FileHelper.INSTANCE.scanMediaFile(context, target.path)
        }
        return result
    }

    /**
     * Puts the picked SQLite file in place of the database. False when it can't be read or is no
     * SQLite file; the database is then left as it was.
     */
    fun loadBackupFile(fragment: PreferenceFragmentCompat, uri: Uri): Boolean {
        val context = fragment.requireContext()
        val dbFile = getDatabaseFile(context)
        val tmpFile = File(dbFile.path + ".tmp")
        try {
            dbFile.parentFile?.mkdirs()
            val input = context.contentResolver.openInputStream(uri) ?: return false
            input.use { source -> FileOutputStream(tmpFile).use { source.copyTo(it) } }
            val header = ByteArray(16)
            val read = FileInputStream(tmpFile).use { it.read(header) }
            if (read != 16 || String(header, Charsets.US_ASCII) != "SQLite format 3\u0000") {
                tmpFile.delete()
                return false
            }
            val result = tmpFile.renameTo(dbFile)
            AppLogger.info("FileManager#loadBackupFile result:$result")
            return result
        } catch (e: Exception) {
            AppLogger.error("FileManager#loadBackupFile error:" + e.message)
            tmpFile.delete()
            return false
        }
    }

    /**
     * Sends the database file to the cloud backup server (HTTP PUT to <ssw.cloud.url>/<file name>)
     * on a worker thread, then reports the server's status as the CLOUD_BACKUP_CALLBACK broadcast
     * with extra "code" (-1 when no answer came). With nothing to send, no address or no network
     * it only shows a short warning.
     */
    fun startCloudBackupOrWarn(fragment: PreferenceFragmentCompat) {
        val context = fragment.requireContext().applicationContext
        val dbFile = getDatabaseFile(context)
        val address = System.getProperty(CLOUD_URL_PROPERTY)
        if (!dbFile.exists() || address.isNullOrEmpty() || !AndroidUtils.isNetworkAvailable(context)) {
            ToastHelper.INSTANCE.showToast(context, R.string.message_backup_save_cloud_unavailable)
            return
        }
        val fileName = context.getString(R.string.backup_file_name)
        val handler = Handler(Looper.getMainLooper())
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            val code = upload(address.trimEnd('/') + "/" + Uri.encode(fileName), dbFile)
            handler.post {
                val intent = Intent("jp.co.gartalio.simpleschedulewidget.CLOUD_BACKUP_CALLBACK")
                intent.setPackage(context.packageName)
                intent.putExtra("code", code)
                context.sendBroadcast(intent)
            }
        }
        // The worker ends once the upload is done.
        executor.shutdown()
    }

    private fun upload(url: String, file: File): Int {
        var connection: HttpURLConnection? = null
        try {
            val bytes = file.readBytes()
            connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = "PUT"
            connection.doOutput = true
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            connection.setRequestProperty("Content-Type", "application/x-sqlite3")
            connection.setFixedLengthStreamingMode(bytes.size)
            connection.outputStream.use { it.write(bytes) }
            val code = connection.responseCode
            AppLogger.info("FileManager#upload code:$code")
            return code
        } catch (e: Exception) {
            AppLogger.error("FileManager#upload error:" + e.message)
            return -1
        } finally {
            connection?.disconnect()
        }
    }
}
