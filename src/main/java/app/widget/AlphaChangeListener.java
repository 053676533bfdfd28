/*
 * Mirrors a vertical seek bar's value into a preview view's opacity and a text field, so a value
 * of 75 gives alpha 0.75 and the text "75".
 */
package app.widget;

import android.view.View;
import android.widget.EditText;

import jp.co.gartalio.planetcolorpicker.VerticalSeekBar;

public final class AlphaChangeListener implements VerticalSeekBar.OnValueChangedListener {
    final View previewView;
    final EditText alphaText;
    
    
    @Override
    public void onValueChanged(int value, int position) {
        previewView.setAlpha(value / 100f);
        alphaText.setText(String.valueOf(value));
    }
    
    AlphaChangeListener(View previewView, EditText alphaText) {
        this.previewView = previewView;
        this.alphaText = alphaText;
    }
}
