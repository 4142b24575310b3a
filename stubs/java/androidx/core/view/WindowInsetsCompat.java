// Stands in for androidx.core's WindowInsetsCompat (only Type.systemBars), on the platform's WindowInsets.Type.
package androidx.core.view;

import android.view.WindowInsets;

public final class WindowInsetsCompat {
    public static final class Type {
        public static int systemBars() {
            return WindowInsets.Type.systemBars();
        }
    }
}
