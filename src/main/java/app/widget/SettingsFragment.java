/*
 * Runs the widget's preference screen. Changes to the checkboxes and the badge-size slider send an
 * invalidate broadcast to the widget provider straight away. Clicks on the background color,
 * header layout and initialize entries open dialogs. The color dialog wires AlphaChangeListener,
 * AlphaTextWatcher, ColorChangeListener and HexTextWatcher to one shared preview view, so the
 * slider, the picker and the text fields stay in step, and it saves nothing until OK. The header
 * dialog saves when a row is tapped, and the initialize dialog deletes the stored preferences and
 * kills the process.
 */
package app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SeekBarPreference;

import app.util.AndroidUtils;

import app.manager.ColorManager;
import app.manager.WidgetPrefs;

import java.io.File;
import java.util.Objects;

import jp.co.gartalio.planetcolorpicker.ColorPickerView;
import jp.co.gartalio.planetcolorpicker.VerticalSeekBar;
import jp.co.gartalio.simpleschedulewidget.BackgroundColorPreference;
import jp.co.gartalio.simpleschedulewidget.R;

public final class SettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    // Deletes the default shared preferences file and kills the process so the app starts over with defaults.
    private final void resetAndRestartApp() {
        // The default shared preferences file is named after the package plus "_preferences.xml"
        // and sits in the shared_prefs folder under the app data directory.
        final String fileName = this.requireContext().getPackageName() + "_preferences.xml";
        final String filePath = this.requireContext().getApplicationInfo().dataDir + "/shared_prefs/" + fileName;
        final File file = new File(filePath);
        // A missing file means nothing is stored yet, so the delete is skipped; the restart still
        // happens.
        if (file.exists()) {
            file.delete();
        }

        this.requireActivity().finish();
        // Killing the process also drops any preference values cached in memory, so the next start
        // finds no file and uses defaults; nothing after this call runs.
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    /**
     * Maps a text color index to a resolved color int: index 1 gives subtextColorReverse and any
     * other index gives subtextColor. The same index 1 selects the white-text summary label.
     */
    private final int textColorFor(int textColorIndex) {
        int colorRes = textColorIndex == 1 ?
                AndroidUtils.INSTANCE.getColorCompat(this.requireContext(), R.color.subtextColorReverse) :
                AndroidUtils.INSTANCE.getColorCompat(this.requireContext(), R.color.subtextColor);

        return colorRes;
    }


    private final void sendInvalidateBroadcast() {
        // Setting the component makes the broadcast explicit, so it goes only to the widget
        // provider class in this package.
        Intent intent = new Intent("jp.co.gartalio.simpleschedulewidget.INVALIDATE");
        intent.setComponent(new ComponentName(this.requireContext().getPackageName(), "jp.co.gartalio.simpleschedulewidget.SsWidgetProvider"));
        this.requireContext().sendBroadcast(intent);
    }


    /**
     * Builds the color dialog from the saved background HSV, alpha (0 to 100) and text color
     * index, so each control opens at its stored value.
     */
    private final void showColorPickerDialog(Context context) {
        float[] initHsv = WidgetPrefs.INSTANCE.getBackgroundColor(context);
        int initTextColorIndex = WidgetPrefs.INSTANCE.getThemeColorIndex(context);
        int initAlpha = WidgetPrefs.INSTANCE.getBackgroundAlpha(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.common_color_picker_view_with_preview, null);
        View previewView = dialogView.findViewById(R.id.background_preview);
        TextView textPreview = dialogView.findViewById(R.id.text_preview);
        EditText colorCodeText = dialogView.findViewById(R.id.color_picker_text_view);
        EditText alphaCodeText = dialogView.findViewById(R.id.alpha_text_view);
        TextColorAdapter adapter = new TextColorAdapter(context);
        ListView listView = dialogView.findViewById(R.id.list_text_color);
        listView.setAdapter(adapter);
        // The selected row and the text preview start at the saved index; later taps change only
        // the dialog until OK is pressed.
        adapter.setSelectedIndex(initTextColorIndex);
        textPreview.setTextColor(this.textColorFor(initTextColorIndex));
        SettingsFragment fragment = this;
        listView.setOnItemClickListener((adapterView, view, i, l) -> onTextColorSelected(adapter, textPreview, fragment, adapterView, view, i, l));
        ColorPickerView cpv = dialogView.findViewById(R.id.color_picker_main_view);
        // The saved HSV array must be non-null, since it seeds both the picker and the preview
        // tint.
        Objects.requireNonNull(initHsv);
        // The picker and the slider each get their start value together with the listener that
        // updates the preview and the text field.
        cpv.setHsv(initHsv, new ColorChangeListener(previewView, colorCodeText, context));
        VerticalSeekBar vsb = dialogView.findViewById(R.id.alpha_seek_view);
        vsb.setValue(initAlpha, new AlphaChangeListener(previewView, alphaCodeText));
        // The preview starts at the saved color and opacity, with alpha scaled from 0-100 to
        // 0.0-1.0, so 40 gives 0.4.
        previewView.setBackgroundTintList(ColorStateList.valueOf(Color.HSVToColor(initHsv)));
        previewView.setAlpha(initAlpha / 100f);
        // Uses the same hex formatting as ColorChangeListener: the 0xff alpha byte is dropped so
        // that only the six RGB digits are shown.
        String hexColor = Integer.toHexString(Color.HSVToColor(initHsv));
        String hexCode = hexColor.substring(2);
        String format = context.getString(R.string.label_sharp);
        String colorCode = String.format(format, hexCode);
        colorCodeText.setText(colorCode);
        alphaCodeText.setText(String.valueOf(initAlpha));
        // Pressing the keyboard action rewrites each field from its control's current value, so
        // any partial or invalid entry is replaced by what the control shows.
        colorCodeText.setOnEditorActionListener((v, actionId, event) -> onHexEntered(context, colorCodeText, cpv, v, actionId, event));
        alphaCodeText.setOnEditorActionListener((v, actionId, event) -> onAlphaEntered(context, alphaCodeText, vsb, v, actionId, event));
        // The text watchers are added after the initial setText calls, so filling the fields does
        // not run them.
        colorCodeText.addTextChangedListener(new HexTextWatcher(colorCodeText, cpv, previewView));
        alphaCodeText.addTextChangedListener(new AlphaTextWatcher(alphaCodeText, vsb, previewView));
        // OK saves everything through onColorDialogConfirmed. Cancel has no listener and only
        // closes the dialog, leaving the stored values untouched.
        Dialog dialog = (new AlertDialog.Builder(context, R.style.AlertDialogStyle)).setView(dialogView).setPositiveButton(android.R.string.ok, (dialogInterface, i) -> onColorDialogConfirmed(adapter, context, cpv, vsb, fragment, dialogInterface, i)).setNegativeButton(android.R.string.cancel, null).create();
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        Objects.requireNonNull(window);
        // Sets a light 0.3 dim behind the dialog, after checking that the window is non-null.
        window.setDimAmount(0.3F);
        dialog.show();
    }


    /**
     * List positions are text color indexes; a tap updates only the selection and the preview.
     */
    private static final void onTextColorSelected(TextColorAdapter adapter, TextView textPreview, SettingsFragment fragment,
            AdapterView<?> adapterView, View view, int position, long id) {
        adapter.setSelectedIndex(position);
        textPreview.setTextColor(fragment.textColorFor(position));
    }


    /**
     * Ends editing of the hex field. It casts the context to Activity to hide the keyboard, so the
     * context must be an Activity. Clearing focus first makes HexTextWatcher ignore the rewrite
     * that follows. Returns true to consume the action.
     */
    private static final boolean onHexEntered(Context context, EditText colorCodeText, ColorPickerView cpv, TextView v,
            int actionId, KeyEvent event) {
        AndroidUtils.INSTANCE.hideKeyboardFromView((Activity) context, colorCodeText);
        colorCodeText.clearFocus();
        // The text is rebuilt from the picker's current HSV, so an incomplete entry such as "#12"
        // reverts to the picker's color.
        String hexColor = Integer.toHexString(Color.HSVToColor(cpv.getCurrentHsv()));
        String hexCode = hexColor.substring(2);
        String format = context.getString(R.string.label_sharp);
        String colorCode = String.format(format, hexCode);
        colorCodeText.setText(colorCode);
        return true;
    }


    private static final boolean onAlphaEntered(Context context, EditText alphaCodeText, VerticalSeekBar vsb, TextView v,
            int actionId, KeyEvent event) {
        // Follows the same steps for the alpha field: clearing focus before setText keeps
        // AlphaTextWatcher from acting on the restored value, so "150" is replaced by the slider's
        // value.
        AndroidUtils.INSTANCE.hideKeyboardFromView((Activity) context, alphaCodeText);
        alphaCodeText.clearFocus();
        alphaCodeText.setText(String.valueOf(vsb.getCurrentValue()));
        return true;
    }


    /**
     * Saves the dialog state in order: the text color index through ColorManager, then HSV and
     * alpha through WidgetPrefs. It then updates the preference row and broadcasts last, so the
     * widget redraws from the stored values.
     */
    private static final void onColorDialogConfirmed(TextColorAdapter adapter, Context context, ColorPickerView cpv,
            VerticalSeekBar vsb, SettingsFragment fragment, DialogInterface dialogInterface, int which) {
        int textColorIndex = adapter.getSelectedIndex();
        ColorManager.INSTANCE.setThemeMode(context, textColorIndex);
        float[] currentHsv = cpv.getCurrentHsv();
        // This is the opaque color for the preference's preview swatch; the saved alpha is not
        // applied to it.
        int currentColor = Color.HSVToColor(currentHsv);
        WidgetPrefs.INSTANCE.setBackgroundColor(context, currentHsv);
        WidgetPrefs.INSTANCE.setBackgroundAlpha(context, vsb.getCurrentValue());
        BackgroundColorPreference backgroundColorOption = (BackgroundColorPreference) fragment.findPreference(fragment.getString(R.string.key_background_color));
        Objects.requireNonNull(backgroundColorOption);
        backgroundColorOption.setPreviewColor(currentColor);
        backgroundColorOption.setSummary(fragment.getString(textColorIndex == 1 ? R.string.label_white_text : R.string.label_black_text));
        fragment.sendInvalidateBroadcast();
    }


    /**
     * Shows the header layout list with the saved index selected. There is no OK button, so
     * tapping a row makes the choice.
     */
    private final void showHeaderLayoutDialog(Context context) {
        int initIndex = WidgetPrefs.INSTANCE.getHeaderLayout(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.preference_header_layout, null);
        HeaderLayoutAdapter adapter = new HeaderLayoutAdapter(context);
        adapter.setSelectedIndex(initIndex);
        ListView headerListView = dialogView.findViewById(R.id.list);
        headerListView.setAdapter(adapter);
        AlertDialog dialog = (new AlertDialog.Builder(context, R.style.AlertDialogStyle)).setTitle(R.string.title_header_layout_setting).setView(dialogView).setNegativeButton(android.R.string.cancel, null).create();
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        Objects.requireNonNull(window);
        window.setDimAmount(0.3F);
        dialog.show();
        SettingsFragment fragment = this;
        // The click listener needs the created dialog so that the chosen row can dismiss it.
        headerListView.setOnItemClickListener((adapterView, view, i, l) -> onHeaderLayoutSelected(dialog, context, fragment, adapterView, view, i, l));
    }


    /**
     * Dismisses the dialog, saves the tapped position as the layout index, and shows its title
     * from HeaderLayoutAdapter.TITLES, so the list rows and the TITLES entries must match by
     * position.
     */
    private static final void onHeaderLayoutSelected(AlertDialog dialog, Context context, SettingsFragment fragment,
            AdapterView<?> adapterView, View view, int position, long id) {
        dialog.dismiss();
        WidgetPrefs.INSTANCE.setHeaderLayout(context, position);
        Preference headerLayoutOption = fragment.findPreference(fragment.getString(R.string.key_header_layout));
        Objects.requireNonNull(headerLayoutOption);
        headerLayoutOption.setSummary(HeaderLayoutAdapter.TITLES[position]);
        fragment.sendInvalidateBroadcast();
    }


    private final void showInitializeDialog(Context context) {
        SettingsFragment fragment = this;
        // Only the positive button resets; Cancel or a touch outside just closes the dialog.
        AlertDialog dialog = (new AlertDialog.Builder(context, R.style.AlertDialogStyle)).setTitle(R.string.title_initialize_settings).setMessage(R.string.message_initialize_settings).setPositiveButton(R.string.label_initialize_settings, (dialog1, which) -> onInitializeConfirmed(fragment, dialog1, which)).setNegativeButton(android.R.string.cancel, null).create();
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        Objects.requireNonNull(window);
        window.setDimAmount(0.3F);
        dialog.show();
        // Full width, height fitted to the content. Both are set after show(), since the dialog's
        // content and window layout are set up when it is shown.
        window = dialog.getWindow();
        Objects.requireNonNull(window);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView textView = dialog.findViewById(android.R.id.message);
        Objects.requireNonNull(textView);
        // Sets the message text to 14 scaled pixels, since setTextSize(float) uses sp.
        textView.setTextSize(14.0F);
    }


    private static final void onInitializeConfirmed(SettingsFragment fragment, DialogInterface dialog, int which) {
        // Deletes the stored settings and ends the process through resetAndRestartApp.
        fragment.resetAndRestartApp();
    }


    /**
     * Loads the preference layout and wires the listeners. Every lookup is null-checked, so a key
     * absent from the XML is skipped. The toggles and the badge size slider get the change
     * listener, which broadcasts; the header layout, background color and initialize entries get
     * the click listener.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        this.addPreferencesFromResource(R.xml.stamp_schedule_fragment_settings);

        CheckBoxPreference isWrapTextOption = (CheckBoxPreference)this.findPreference(this.getString(R.string.key_is_wrap_text));
        if (isWrapTextOption != null) {
            isWrapTextOption.setOnPreferenceChangeListener(this);
        }

        CheckBoxPreference isShowingDayEnOption = (CheckBoxPreference)this.findPreference(this.getString(R.string.key_day_of_the_week_in_english));
        if (isShowingDayEnOption != null) {
            isShowingDayEnOption.setOnPreferenceChangeListener(this);
        }

        CheckBoxPreference isBlueSaturdayOption = (CheckBoxPreference)this.findPreference(this.getString(R.string.key_blue_saturday));
        if (isBlueSaturdayOption != null) {
            isBlueSaturdayOption.setOnPreferenceChangeListener(this);
        }

        CheckBoxPreference isShowingGridOption = (CheckBoxPreference)this.findPreference(this.getString(R.string.key_is_showing_grid));
        if (isShowingGridOption != null) {
            isShowingGridOption.setOnPreferenceChangeListener(this);
        }

        CheckBoxPreference dotBadgeOption = (CheckBoxPreference)this.findPreference(this.getString(R.string.key_is_showing_schedule_badge));
        if (dotBadgeOption != null) {
            dotBadgeOption.setOnPreferenceChangeListener(this);
        }

        CheckBoxPreference isMondayStartOption = (CheckBoxPreference)this.findPreference(this.getString(R.string.key_is_monday_start));
        if (isMondayStartOption != null) {
            isMondayStartOption.setOnPreferenceChangeListener(this);
        }

        Preference headerLayoutOption = this.findPreference(this.getString(R.string.key_header_layout));
        if (headerLayoutOption != null) {
            int index = WidgetPrefs.INSTANCE.getHeaderLayout(this.requireContext());
            // The saved header layout index must be a valid position in TITLES, or this line
            // throws.
            headerLayoutOption.setSummary(HeaderLayoutAdapter.TITLES[index]);
            headerLayoutOption.setOnPreferenceClickListener(this);
        }

        CheckBoxPreference isShowingBackgroundEdge = (CheckBoxPreference)this.findPreference(this.getString(R.string.key_is_showing_background_edge));
        if (isShowingBackgroundEdge != null) {
            isShowingBackgroundEdge.setOnPreferenceChangeListener(this);
        }

        BackgroundColorPreference backgroundColorOption = (BackgroundColorPreference)this.findPreference(this.getString(R.string.key_background_color));
        if (backgroundColorOption != null) {
            backgroundColorOption.setOnPreferenceClickListener(this);
            // The summary follows the saved theme mode: 1 shows the white-text label and any other
            // value shows the black-text label.
            backgroundColorOption.setSummary(this.getString(ColorManager.INSTANCE.getThemeMode(this.requireContext()) == 1 ? R.string.label_white_text : R.string.label_black_text));
        }

        SeekBarPreference badgeSizeOption = (SeekBarPreference)this.findPreference(this.getString(R.string.key_schedule_badge_size));
        if (badgeSizeOption != null) {
            // Shows the current badge size number next to the slider.
            badgeSizeOption.setShowSeekBarValue(true);
            badgeSizeOption.setOnPreferenceChangeListener(this);
        }

        Preference initializeSettingsOption = this.findPreference(this.getString(R.string.key_initialize_settings));
        if (initializeSettingsOption != null) {
            initializeSettingsOption.setOnPreferenceClickListener(this);
        }

        CheckBoxPreference lockScheduleInputOption = (CheckBoxPreference)this.findPreference(this.getString(R.string.key_lock_schedule_input));
        if (lockScheduleInputOption != null) {
            lockScheduleInputOption.setOnPreferenceChangeListener(this);
        }

    }


    /**
     * Opens the dialog that matches the clicked key, and returns true for every key to mark the
     * click as handled.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if (Objects.equals(key, this.getString(R.string.key_background_color))) {
            Context context = this.requireContext();
            this.showColorPickerDialog(context);
        } else if (Objects.equals(key, this.getString(R.string.key_header_layout))) {
            Context context = this.requireContext();
            this.showHeaderLayoutDialog(context);
        } else if (Objects.equals(key, this.getString(R.string.key_initialize_settings))) {
            Context context = this.requireContext();
            this.showInitializeDialog(context);
        }

        return true;
    }


    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        this.sendInvalidateBroadcast();
        return true;
    }
}
