package androidx.activity;

import android.view.View;

import app.car.CarOptionClickListener;

import com.torredex.app.CarActivity;

/**
 * The app's own small steps under R8's name: click wiring and the data classes' hashCode and
 * toString steps.
 */
public final class g_2 {
    // Wires the view to the CarActivity handler with this action code
    public static void t(CarActivity activity, int action, View view) {
        view.setOnClickListener(new CarOptionClickListener(activity, action));
    }

    // One step of a data class hashCode
    public static int b(String s, int hash, int multiplier) {
        return (hash + s.hashCode()) * multiplier;
    }

    // The last two parts of a data class toString
    public static String g(StringBuilder sb, String value, String end) {
        return sb.append(value).append(end).toString();
    }

    // The gallery's item types were removed, so no item can be cast to one
    public static void A(Object item) {
        throw new ClassCastException(item + " is not a gallery item");
    }
}
