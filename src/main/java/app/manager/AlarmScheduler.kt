/*
 * Keeps one exact midnight broadcast alarm for a group of widget ids. scheduleNextAlarm cancels
 * the alarm of every id through cancelAlarms, then sets a single alarm keyed by the first id.
 * Scheduling and cancelling both rebuild the PendingIntent in buildPendingIntent, which is how a
 * cancel matches an earlier alarm.
 */
package app.manager

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import app.util.AppLogger
import java.util.Calendar

object AlarmScheduler {
	fun scheduleNextAlarm(context: Context, appWidgetIds: IntArray?) {
		if ((appWidgetIds == null) || (appWidgetIds.isEmpty())) {
			return
		}

		// Cancelling first keeps repeated calls from stacking alarms.
		this.cancelAlarms(context, appWidgetIds)

		// Next midnight
		val set = Calendar.getInstance()
		set[Calendar.HOUR_OF_DAY] = 0
		set[Calendar.MINUTE] = 0
		set[Calendar.SECOND] = 0
		set[Calendar.MILLISECOND] = 0
		// At 00:05 on day 9, truncating to midnight and then adding a day gives 00:00 on day 10.
		set.add(Calendar.DAY_OF_MONTH, 1)

		// Only the first id gets an alarm.
		val id = appWidgetIds[0]
		val pendingIntent = this.buildPendingIntent(context, id)
		val alarmMgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
		// RTC does not wake a sleeping device.
		alarmMgr.setExact(AlarmManager.RTC,set.timeInMillis, pendingIntent)
		AppLogger.log("TodayManager#setNextAlarm appWidgetId:$id set:" + formatCalendar(set))
	}

	private fun cancelAlarm(context: Context, appWidgetId:Int) {
		val pendingIntent = this.buildPendingIntent(context, appWidgetId)
		pendingIntent.cancel()
		val alarmMgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
		alarmMgr.cancel(pendingIntent)
		AppLogger.log("TodayManager#cancelNextAlarm appWidgetId:" + appWidgetId)
	}

	private fun buildPendingIntent(context: Context, appWidgetId: Int): PendingIntent {
		val actionIntent = Intent("jp.co.gartalio.simpleschedulewidget.ALARM_FIRED")
		actionIntent.component = ComponentName(context.packageName, "jp.co.gartalio.simpleschedulewidget.SsWidgetProvider")

		// The widget id is the request code, so each widget has its own PendingIntent.
		val pendingIntent: PendingIntent = PendingIntent.getBroadcast(
			context,
			appWidgetId,
			actionIntent,
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE.or(PendingIntent.FLAG_UPDATE_CURRENT) else PendingIntent.FLAG_UPDATE_CURRENT
		)
		return pendingIntent
	}

	private fun formatCalendar(calendar: Calendar): String {
		val buffer = StringBuilder()
		// MONTH is zero-based, and fields are not padded, so midnight prints as 0:0:0.
		buffer.append(calendar[Calendar.YEAR])
				.append("/")
				.append(calendar[Calendar.MONTH] + 1)
				.append("/")
				.append(calendar[Calendar.DAY_OF_MONTH])
				.append(" ")
				.append(calendar[Calendar.HOUR_OF_DAY])
				.append(":")
				.append(calendar[Calendar.MINUTE])
				.append(":")
				.append(calendar[Calendar.SECOND])
		return buffer.toString()
	}

	fun cancelAlarms(context: Context, appWidgetIds: IntArray) {
		appWidgetIds.forEach { appWidgetId ->
			this.cancelAlarm(context, appWidgetId) };
	}
}
