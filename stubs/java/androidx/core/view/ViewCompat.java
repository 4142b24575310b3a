// Stands in for androidx.core's ViewCompat (only setBackgroundTintList), on the platform's View API.
package androidx.core.view;

import android.content.res.ColorStateList;
import android.view.View;

public final class ViewCompat {
    public static void setBackgroundTintList(View view, ColorStateList tintList) {
        view.setBackgroundTintList(tintList);
    }
}
