package androidx.activity;

import android.view.View;

import app.car.CarOptionClickListener;

import com.torredex.app.CarActivity;

/**
 * The app's own small steps under R8's name: click wiring and the gallery item cast.
 */
public final class g_2 {
    // Wires the view to the CarActivity handler with this action code
    public static void t(CarActivity activity, int action, View view) {
        view.setOnClickListener(new CarOptionClickListener(activity, action));
    }

    // The gallery's item types were removed, so no item can be cast to one
    public static void A(Object item) {
        throw new ClassCastException(item + " is not a gallery item");
    }
}
