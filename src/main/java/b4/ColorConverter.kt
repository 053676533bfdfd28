package b4

import android.graphics.Color

object ColorConverter {
    /** Hue, saturation and value of a colour int, e.g. 0xFFFF0000 gives [0, 1, 1]. */
    fun toHsv(color: Int): FloatArray {
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        return hsv
    }
}
