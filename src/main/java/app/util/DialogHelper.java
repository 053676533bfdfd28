/*
 * Builds and shows AlertDialogs in the app's dialog style. showHtmlDialog reads an asset file as
 * HTML and shows it in an inflated custom view. Without a callback it gets a Close button; with
 * one, it gets Accept and Deny buttons, and the private click handlers report the choice and
 * dismiss the dialog. The stamp and simple dialogs show a message with OK or a chosen button and
 * set the message text size once the dialog has been shown.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import jp.co.gartalio.simpleschedulewidget.R;
import kotlin.jvm.internal.Intrinsics;

public final class DialogHelper
{
    public static final DialogHelper INSTANCE = new DialogHelper();

    private DialogHelper() {
    }


    /**
     * Bits in mask override arguments: bit value 4 replaces textSize with 13, and bit value 8
     * drops the callback so only Close is shown. For example, mask 12 with textSize 18 shows size
     * 13 with a Close button; mask 0 passes both arguments through unchanged.
     */
    public static void showHtmlDialogWithDefaults(DialogHelper instance, Context context, String fileName, int textSize,
                                              DialogCallback callback, int mask, Object marker){
        instance.showHtmlDialog(context, fileName, (mask & 4) != 0 ? 13 : textSize, (mask & 8) != 0 ?
                null : callback);
    }

    private static final void onCloseClick(DialogInterface dialog, int i) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        dialog.dismiss();
    }

    /**
     * Reports acceptance as TRUE before dismissing; the deny handler below does the same with
     * FALSE.
     */
    private static final void onAcceptClick(DialogCallback callback, DialogInterface dialog, int i) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        callback.onResult(Boolean.TRUE);
        dialog.dismiss();
    }

    private static final void onDenyClick(DialogCallback callback, DialogInterface dialog, int i) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        callback.onResult(Boolean.FALSE);
        dialog.dismiss();
    }

    public interface DialogCallback {
        void onResult(Boolean ok);
    }

    /**
     * A null fileName fails the checkNotNull inside the try. That failure, a missing asset or a
     * read error is all logged rather than thrown.
     */
    public final void showHtmlDialog(Context context, String fileName, int textSize, DialogCallback callback)
    {
        Intrinsics.checkNotNullParameter(context, "context");
        StringBuilder htmlBuilder = new StringBuilder();
        BufferedReader reader = null;
        try {
            Intrinsics.checkNotNull(fileName);
            reader = new BufferedReader(
                    new InputStreamReader(context.getAssets().open(fileName),
                            StandardCharsets.UTF_8)
            );

            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings, so each line gets a newline back. HTML rendering
                // treats these as whitespace anyway.
                htmlBuilder.append(line).append("\n");
            }
        } catch (Exception e) {
            AppLogger.INSTANCE.error(e.getMessage());
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
                AppLogger.INSTANCE.error(e.getMessage());
            }
        }
        // Nothing is shown when the file was empty or could not be opened. If a read fails midway,
        // the lines read so far are still shown.
        if (htmlBuilder.length() == 0) {
            return;
        }

        // 从布局资源文件中inflate一个View
        View dialogView = LayoutInflater.from(context).
                inflate(R.layout.common_dialog_custom_view, null);
// 设置自定义View内容

        TextView textView = dialogView.findViewById(R.id.text);
        textView.setText(Html.fromHtml(htmlBuilder.toString()));
        // The single-argument setTextSize takes scaled pixels (sp).
        textView.setTextSize(textSize);

        AlertDialog.Builder builder =
                new AlertDialog.Builder(context, R.style.AlertDialogStyle).setView(dialogView);
        // With a callback the dialog is made non-cancelable, so back or an outside tap cannot
        // close it without one of the two results being reported.
        if (callback == null) {
            builder.setPositiveButton(R.string.label_general_close, (dialog, id) -> {
                onCloseClick(dialog, id);
            });
        } else {
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.label_general_accept,
                            (dialog, id) -> onAcceptClick(callback, dialog, id)).setNegativeButton(R.string.label_general_deny,
                            (dialog, id) -> onDenyClick(callback, dialog, id));
        }
        Dialog dialog = builder.create();
        // off default dim
        Window window = dialog.getWindow();
        Intrinsics.checkNotNull(window);
        // A dim amount of 0 leaves the content behind the dialog undimmed.
        window.setDimAmount(0);
        // show dialog
        dialog.show();
        // resize
        window = dialog.getWindow();
        Intrinsics.checkNotNull(window);
        // Full screen width, height fitted to the content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    /**
     * The same listener handles both buttons, so it must tell them apart by the button argument it
     * receives. The dialog closes on an outside tap, with the background dimmed to 0.3.
     */
    public final void showStampDialog(Activity activity, DialogInterface.OnClickListener onClickListener,
                                      int positiveBtnResId, String message, String note) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        LayoutInflater inflater = LayoutInflater.from(activity.getApplicationContext());
        View dialogView = inflater.inflate(
            R.layout.stamp_schedule_dialog_view,
            null) ;
        AlertDialog builder =
            new AlertDialog.Builder(activity, R.style.AlertDialogStyle).
                setView(dialogView).setMessage(message).setPositiveButton(positiveBtnResId, onClickListener).
                    setNegativeButton(android.R.string.cancel, onClickListener).create();
        Intrinsics.checkNotNullExpressionValue(builder, "Builder(activity, R.styl\u2026er)\n            .create()");
        builder.setCanceledOnTouchOutside(true);
        Window window = builder.getWindow();
        Intrinsics.checkNotNull(window);
        window.setDimAmount(0.3F);
        builder.show();
        window = builder.getWindow();
        Intrinsics.checkNotNull(window);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // テキストサイズ変更
        TextView text = (TextView)builder.findViewById(android.R.id.message);
        Intrinsics.checkNotNull(text);
        text.setTextSize(14f);
        // A null or empty note leaves the note view as the layout inflated it.
        if (note != null && !(note.length() == 0)) {
            TextView noteText = (TextView)builder.findViewById(R.id.note);
            Intrinsics.checkNotNull(noteText);
            noteText.setVisibility(View.VISIBLE);
            noteText.setTextSize(13f);
            noteText.setText(note);
        }

    }

    public final void showOkStampDialog(Activity activity, DialogInterface.OnClickListener clickListener,
                                        String message, String note){
        Intrinsics.checkNotNullParameter(activity, "activity");
        // Same as showStampDialog, with the platform OK label on the positive button.
        showStampDialog(activity, clickListener, android.R.string.ok, message, note);
    }

    /**
     * No custom view and no width change; the dialog keeps its default layout.
     */
    public final void showSimpleDialog(Activity activity, DialogInterface.OnClickListener clickListener, String message){
        Intrinsics.checkNotNull(activity);
        AlertDialog builder =
            new AlertDialog.Builder(activity, R.style.AlertDialogStyle).
                    setMessage(message).setPositiveButton(android.R.string.ok, clickListener).create();
        builder.setCanceledOnTouchOutside(true);
        Window window = builder.getWindow();
        Intrinsics.checkNotNull(window);
        window.setDimAmount(0.3F);
        builder.show();
        // テキストサイズ変更
        TextView text = (TextView)builder.findViewById(android.R.id.message);
        Intrinsics.checkNotNull(text);
        text.setTextSize(14f);
    }

}
