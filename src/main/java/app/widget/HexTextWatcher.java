/*
 * Applies a hex code typed into a text field to the HSV picker and the preview tint. It acts only
 * while the field has focus and the text is seven characters containing '#'; text that fails to
 * parse is ignored.
 */
package app.widget;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import b4.ColorConverter;

import jp.co.gartalio.planetcolorpicker.ColorPickerView;

public final class HexTextWatcher implements TextWatcher {
    final EditText hexText;
    final ColorPickerView colorPickerView;
    final View previewView;
    
    @Override
    public void afterTextChanged(Editable s) {
        if (!this.hexText.isFocused()) {
            return;
        }
        
        // Shorter or longer text is still being edited and is skipped, so the picker moves only
        // once a full code is present.
        if (s.toString().contains("#") && s.length() == 7) {
            int newColor;
            try {
                String hexCode = s.toString().substring(1, 7);
                // Characters 1 to 6 are the RGB digits, and the "#ff" prefix makes the color fully
                // opaque, so "#00ff80" becomes "#ff00ff80".
                newColor = Color.parseColor("#ff" + hexCode);
            } catch (Exception e) {
                return;
            }
            this.colorPickerView.setCurrentHsv(ColorConverter.INSTANCE.toHsv(newColor));
            this.previewView.setBackgroundTintList(ColorStateList.valueOf(newColor));
        }
        
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
    
    HexTextWatcher(EditText hexText, ColorPickerView colorPickerView, View previewView) {
        this.hexText = hexText;
        this.colorPickerView = colorPickerView;
        this.previewView = previewView;
    }
}
