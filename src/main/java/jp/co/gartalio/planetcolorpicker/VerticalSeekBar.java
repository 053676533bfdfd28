/*
 * A vertical slider view that holds an integer from 0 to 100. onDraw paints a black-to-white strip
 * across the middle half of the width, with black at the top, and a dark-grey thumb placed by
 * thumbY. onTouchEvent maps a touch's y back to a value through the same track geometry and
 * reports it. setValue installs the listener and sets the start value, while setCurrentValue only
 * clamps and redraws. Drawing and touch both depend on trackHeight, so touches are only handled
 * when the view is taller than its thumb.
 */
package jp.co.gartalio.planetcolorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical bar for a value from 0 (bottom) to 100 (top). Touches change the value and are
 * reported to the listener; setCurrentValue only redraws.
 */
public class VerticalSeekBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbHeight;
    /**
     * Starts at 100, the top of the bar, until setValue or a touch changes it.
     */
    private int value = 100;
    private OnValueChangedListener listener;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The thumb is 6 dp tall, converted to pixels with the display density.
        thumbHeight = 6 * getResources().getDisplayMetrics().density;
    }

    public void setValue(int value, OnValueChangedListener listener) {
        this.listener = listener;
        setCurrentValue(value);
    }

    public int getCurrentValue() {
        return value;
    }

    public void setCurrentValue(int value) {
        // Clamping keeps out-of-range input, such as a touch above or below the bar, within 0 to
        // 100.
        this.value = Math.max(0, Math.min(value, 100));
        invalidate();
    }

    // Track length between the thumb's extreme centres.
    private float trackHeight() {
        return getHeight() - thumbHeight;
    }

    private float thumbY() {
        // Example: a height of 106 px and a 6 px thumb give a 100 px track, so value 100 puts the
        // centre at 3 and value 0 puts it at 103.
        return thumbHeight / 2 + (100 - value) * trackHeight() / 100f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setShader(new LinearGradient(0, 0, 0, getHeight(), Color.BLACK, Color.WHITE, Shader.TileMode.CLAMP));
        canvas.drawRect(getWidth() / 4f, 0, getWidth() * 3 / 4f, getHeight(), paint);
        paint.setShader(null);
        paint.setColor(Color.DKGRAY);
        float y = thumbY();
        canvas.drawRect(0, y - thumbHeight / 2, getWidth(), y + thumbHeight / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a positive track there is nothing to drag along, and the division in the value
        // formula would be by zero or a negative number.
        if (!isEnabled() || trackHeight() <= 0) {
            return false;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // Keeps a scrolling parent from taking over the drag once it has started here.
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP) {
            // Other actions, such as cancel, are consumed without changing the value.
            return true;
        }
        // This is the inverse of thumbY. With a 100 px track and a 6 px thumb, y 53 gives 100 - 50
        // = 50; a y past either end is clamped by setCurrentValue.
        setCurrentValue(Math.round(100 - (event.getY() - thumbHeight / 2) * 100f / trackHeight()));
        if (listener != null) {
            // The thumb centre is truncated to whole pixels for the listener.
            listener.onValueChanged(value, (int) thumbY());
        }
        return true;
    }

    /**
     * position is the thumb's centre in pixels from the top of the bar.
     */
    public interface OnValueChangedListener {
        void onValueChanged(int value, int position);
    }
}
