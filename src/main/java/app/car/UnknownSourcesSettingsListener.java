/*
 * Dialog button listener that opens the system settings screen for allowing this app to install
 * unknown apps, naming the app with a package: URI built from its package name.
 */
package app.car;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.torredex.app.CarActivity;

public final class UnknownSourcesSettingsListener implements DialogInterface.OnClickListener {
    public final CarActivity activity;

    public UnknownSourcesSettingsListener(CarActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES");
        Context activity = this.activity;
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
