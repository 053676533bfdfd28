/*
 * Applies an alpha typed into a text field to a seek bar and a preview view. It acts only while
 * the field has focus and holds a whole number from 0 to 100.
 */
package app.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import jp.co.gartalio.planetcolorpicker.VerticalSeekBar;

public final class AlphaTextWatcher implements TextWatcher {
    final EditText alphaText;
    final VerticalSeekBar alphaSeekBar;
    final View previewView;

    
    @Override
    public void afterTextChanged(Editable s) {
        int newAlpha;
        // Text set from code while the field is unfocused, such as the seek bar listener's
        // updates, is skipped here, which keeps those updates from being pushed back to the bar.
        if (!this.alphaText.isFocused()) {
            return;
        }
        
        try {
            newAlpha = Integer.parseInt(s.toString());
            // Out-of-range or non-numeric text such as "150" or "abc" leaves the bar and the
            // preview as they were.
            if (!(newAlpha >= 0 && newAlpha < 101)) {
                return;
            }
        } catch (NumberFormatException e) {
            return;
        }
        
        this.alphaSeekBar.setCurrentValue(newAlpha);
        this.previewView.setAlpha(newAlpha / 100f);
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
    
    AlphaTextWatcher(EditText alphaText, VerticalSeekBar alphaSeekBar, View previewView) {
        this.alphaText = alphaText;
        this.alphaSeekBar = alphaSeekBar;
        this.previewView = previewView;
    }
}
