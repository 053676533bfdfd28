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
 * A saturation/value panel (saturation left to right, value top to bottom) beside a vertical hue
 * bar. Touches change the colour and are reported to the listener; setCurrentHsv only redraws.
 */
public class ColorPickerView extends View {
    private static final int[] HUES = {Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW, Color.RED};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final float[] hsv = {0f, 0f, 1f};
    private OnColorChangedListener listener;
    // 0 while a touch drags on the panel, 1 on the hue bar.
    private int touchedPart;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(2 * density);
    }

    public void setHsv(float[] hsv, OnColorChangedListener listener) {
        this.listener = listener;
        setCurrentHsv(hsv);
    }

    public float[] getCurrentHsv() {
        return hsv.clone();
    }

    public void setCurrentHsv(float[] hsv) {
        System.arraycopy(hsv, 0, this.hsv, 0, 3);
        invalidate();
    }

    private float hueBarWidth() {
        return 24 * density;
    }

    // Right edge of the panel; the hue bar starts one gap further.
    private float panelRight() {
        return getWidth() - hueBarWidth() - 8 * density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float right = panelRight();
        float bottom = getHeight();
        paint.setShader(new LinearGradient(0, 0, right, 0, Color.WHITE, Color.HSVToColor(new float[]{hsv[0], 1f, 1f}), Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, right, bottom, paint);
        paint.setShader(new LinearGradient(0, 0, 0, bottom, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, right, bottom, paint);
        float barLeft = getWidth() - hueBarWidth();
        paint.setShader(new LinearGradient(0, 0, 0, bottom, HUES, null, Shader.TileMode.CLAMP));
        canvas.drawRect(barLeft, 0, getWidth(), bottom, paint);
        paint.setShader(null);
        // A ring at the picked saturation/value, dark on light colours and light on dark ones.
        markerPaint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(hsv[1] * right, (1f - hsv[2]) * bottom, 6 * density, markerPaint);
        markerPaint.setColor(Color.BLACK);
        float hueY = (1f - hsv[0] / 360f) * bottom;
        canvas.drawRect(barLeft, hueY - 2 * density, getWidth(), hueY + 2 * density, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || panelRight() <= 0 || getHeight() <= 0) {
            return false;
        }
        float x = event.getX();
        float y = Math.max(0f, Math.min(event.getY(), getHeight()));
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchedPart = x > panelRight() ? 1 : 0;
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (event.getAction() != MotionEvent.ACTION_MOVE && event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        if (touchedPart == 1) {
            // Top of the bar is 360 (red again), bottom 0.
            hsv[0] = Math.min((1f - y / getHeight()) * 360f, 359.9f);
        } else {
            hsv[1] = Math.max(0f, Math.min(x / panelRight(), 1f));
            hsv[2] = 1f - y / getHeight();
        }
        invalidate();
        if (listener != null) {
            listener.onColorChanged(getCurrentHsv(), touchedPart);
        }
        return true;
    }

    /**
     * position is the touched part: 0 the saturation/value panel, 1 the hue bar.
     */
    public interface OnColorChangedListener {
        void onColorChanged(float[] hsv, int position);
    }
}
