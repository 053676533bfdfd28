/*
 * Shows a short-duration toast for a string resource id through one shared instance.
 */
package app.util;

import android.content.Context;
import android.widget.Toast;

public final class ToastHelper
{
    public static final ToastHelper INSTANCE = new ToastHelper();

    private ToastHelper(){}

    public final void showToast(Context context, int strId) {
        Toast.makeText(context, strId, Toast.LENGTH_SHORT).show();
    }

}
