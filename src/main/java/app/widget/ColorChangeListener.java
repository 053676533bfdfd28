/*
 * Turns each color picked on the HSV picker into an opaque preview tint and a hex code in the text
 * field, formatted through the label_sharp string resource.
 */
package app.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import jp.co.gartalio.planetcolorpicker.ColorPickerView;
import jp.co.gartalio.simpleschedulewidget.R;

public final class ColorChangeListener implements ColorPickerView.OnColorChangedListener {
    final View previewView;
    final EditText hexText;
    final Context context;
    
    
    @Override
    public void onColorChanged(float[] hsv, int position) {
        int currentColorCode = Color.HSVToColor(hsv);
        previewView.setBackgroundTintList(ColorStateList.valueOf(currentColorCode));
        String hexColor = Integer.toHexString(currentColorCode);
        // HSVToColor sets alpha to 0xff, so the hex string has eight digits and dropping the first
        // two leaves the RGB part; pure red gives "ffff0000", then "ff0000".
        String hexCode = hexColor.substring(2);
        String format = context.getString(R.string.label_sharp);
        String colorCode = String.format(format, hexCode);
        hexText.setText(colorCode);
    }
    
    ColorChangeListener(View previewView, EditText hexText, Context context) {
        this.previewView = previewView;
        this.hexText = hexText;
        this.context = context;
    }
}
