/*
 * Installs itself as the process-wide uncaught-exception handler. It writes a text report of each
 * crash into app-private storage, then passes the throwable to the handler that was installed
 * before it. Later, checkAndUploadCrashLog reads that file and posts it as JSON, with device and
 * app details, from a worker thread, and deletes the file only after a 2xx reply. init must run
 * before a crash for anything to be saved, because the context it stores is the only route to the
 * storage directory.
 */
package com.torredex.app;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import app.car.Placeholder;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Name of the report file inside getFilesDir. The writer and the uploader both build the path
     * from this constant.
     */
    private static final String CRASH_FILE = "crash_log.txt";
    /**
     * Single shared instance; the private constructor prevents any other instance from being
     * created.
     */
    static final CrashHandler instance = new CrashHandler();
    public static final Placeholder Companion = new Placeholder();
    /**
     * Application context stored by init. It is null until then, and while it is null
     * saveCrashToFile writes nothing.
     */
    private Context context;
    /**
     * Handler captured by init and chained after the report is written, so the platform's usual
     * crash behavior still takes place.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    /**
     * Writes the report first and then delegates. If no previous handler was captured, the method
     * simply returns after writing.
     */
    @Override // java.lang.Thread.UncaughtExceptionHandler
    public void uncaughtException(Thread t, Throwable e) {
        Intrinsics.checkNotNullParameter(t, "t");
        Intrinsics.checkNotNullParameter(e, "e");
        saveCrashToFile(e);
        Thread.UncaughtExceptionHandler defaultHandler = this.defaultHandler;
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }

    /**
     * Builds a header (time, app version, device, OS, thread), adds the full stack trace, and
     * overwrites the file. Only the latest crash therefore survives until an upload removes it.
     * Every exception is swallowed so that logging cannot throw inside the crash handler.
     */
    private final void saveCrashToFile(Throwable th) {
        Context context = this.context;
        if (context != null) {
            try {
                StringWriter stringWriter = new StringWriter();
                PrintWriter printWriter = new PrintWriter(stringWriter);
                th.printStackTrace(printWriter);
                printWriter.flush();
                // Uses local time in the default locale; the string carries no time zone.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String formatTimestamp = "Time: " + simpleDateFormat.format(new Date());
                String appVersion = getAppVersion(context);
                String versionInfo = "App Version: " + appVersion;
                String deviceInfo = "Device: " + Build.MANUFACTURER + " " + Build.MODEL;
                String sdkInfo = "Android: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
                // This runs on the thread whose exception went uncaught, so this is normally the
                // crashed thread's name.
                String threadInfo = "Thread: " + Thread.currentThread().getName();
                // Layout: the header line, five info lines, a blank line, then the trace text.
                String s = "=== CRASH LOG ===\n" + formatTimestamp + "\n" + versionInfo + "\n" + deviceInfo + "\n" + sdkInfo + "\n" + threadInfo + "\n\n" + stringWriter + "\n";
                Intrinsics.checkNotNullExpressionValue(s, "toString(...)");
                File file = new File(context.getFilesDir(), CRASH_FILE);
                FilesKt.writeText(file, s, Charsets.UTF_8);
            } catch (Exception unused) {
            }
        }
    }

    public final void init(Context ctx) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        this.context = ctx.getApplicationContext();
        // The old handler must be read before this one is installed. Reversing the order would
        // capture this object and make uncaughtException call itself.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Blocks the caller for up to 8 seconds while a worker posts the saved log, and returns at
     * once if the file is missing or empty. Read failures propagate unchecked through sneakyThrow,
     * while network failures are swallowed inside the worker.
     */
    public final void checkAndUploadCrashLog(Context ctx, String baseUrl, String familyId) {
        try {
            Intrinsics.checkNotNullParameter(ctx, "ctx");
            Intrinsics.checkNotNullParameter(baseUrl, "baseUrl");
            Intrinsics.checkNotNullParameter(familyId, "familyId");
            File file = new File(ctx.getFilesDir(), CRASH_FILE);
            if (!file.exists() || file.length() == 0) {
                return;
            }
            Charset charset = Charsets.UTF_8;
            Intrinsics.checkNotNullParameter(charset, "charset");
            Reader inputStreamReader = new InputStreamReader(new FileInputStream(file), charset);
            String crashLog;
            try {
                StringWriter stringWriter = new StringWriter();
                // Reads the whole file into memory, up to 8192 chars per read, until read returns
                // -1.
                char[] buffer = new char[8192];
                while (true) {
                    int read = inputStreamReader.read(buffer);
                    if (read < 0) {
                        break;
                    }
                    stringWriter.write(buffer, 0, read);
                }
                crashLog = stringWriter.toString();
                Intrinsics.checkNotNullExpressionValue(crashLog, "toString(...)");
            } catch (Throwable th) {
                try {
                    throw th;
                } finally {
                    CloseableKt.closeFinally(inputStreamReader, th);
                }
            }
            // On the success path the reader is closed with no pending exception.
            CloseableKt.closeFinally(inputStreamReader, null);
            Thread thread = new Thread(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    Intrinsics.checkNotNullParameter(baseUrl, "$baseUrl");
                    Intrinsics.checkNotNullParameter(familyId, "$familyId");
                    Intrinsics.checkNotNullParameter(file, "$file");
                    Intrinsics.checkNotNullParameter(CrashHandler.this, "this$0");
                    Intrinsics.checkNotNullParameter(ctx, "$ctx");
                    Intrinsics.checkNotNullParameter(crashLog, "$crashLog");
                    try {
                        TimeUnit unit = TimeUnit.SECONDS;
                        // Connect and read timeouts are 5 s each, and the caller's join below
                        // waits at most 8 s, so the caller can return while the request is still
                        // in flight.
                        OkHttpClient client = new OkHttpClient.Builder()
                                .connectTimeout(5, unit)
                                .readTimeout(5, unit)
                                .build();
                        String deviceId = CrashHandler.this.getDeviceId(ctx);
                        JSONObject jRoot = new JSONObject();
                        jRoot.put("device_id", deviceId);
                        jRoot.put("crash_log", crashLog);
                        String appVersion = CrashHandler.this.getAppVersion(ctx);
                        jRoot.put("app_version", appVersion);
                        String model = Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE + " API " + Build.VERSION.SDK_INT;
                        jRoot.put("device_info", model);
                        Request.Builder builder = new Request.Builder();
                        // Trailing slashes are removed, so a base URL ending in "/" or "//" and
                        // one without a slash all give exactly one slash before "api".
                        String trimmedBaseUrl = StringsKt.trimEnd(baseUrl, '/');
                        StringBuilder sbBuilder = new StringBuilder();
                        sbBuilder.append(trimmedBaseUrl);
                        sbBuilder.append("/api/device/car-crash");
                        Request.Builder builderUrl = builder.url(sbBuilder.toString());
                        // The family id is sent as a header, not inside the JSON body.
                        Request.Builder builderHeader = builderUrl.header("X-Family-ID", familyId);
                        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jRoot.toString());
                        Response testRespone = client.newCall(builderHeader.post(body).build()).execute();
                        int code = testRespone.code();
                        // Only a 2xx status deletes the file. A 404 or 500, for example, keeps it
                        // for the next call.
                        if (code >= 200 && code < 300) {
                            file.delete();
                        }
                        // The response is closed only when execute returns; if it throws, there is
                        // no response to close.
                        testRespone.close();
                    } catch (Exception e) {
                        // Ignore upload errors
                    }
                }
            });
            thread.start();
            try {
                // An interrupt ends the wait early and is ignored, and the worker thread keeps
                // running after the wait ends.
                thread.join(8000L);
            } catch (Exception ignored) {
                // ignored
            }
        } catch (Throwable thrown) {
            // sneakyThrow always throws, so nothing is ever returned here. The throw keyword only
            // lets this line end the method.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns the trimmed ANDROID_ID, or "car_unknown" when the value is null, blank, or the
     * lookup throws.
     */
    private final String getDeviceId(Context context) {
        String id;
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
            if (androidId != null) {
                id = StringsKt.trim(androidId).toString();
            } else {
                id = null;
            }
            if (id == null) {
                id = "";
            }
            if (StringsKt.isBlank(id)) {
                return "car_unknown";
            }
            return id;
        } catch (Exception unused) {
            return "car_unknown";
        }
    }

    /**
     * Returns the package's versionName, or "unknown" when it is null or the package lookup
     * throws.
     */
    private final String getAppVersion(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName != null ? versionName : "unknown";
        } catch (Exception unused) {
            return "unknown";
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T erases to Throwable, so this cast cannot fail at run time and the original throwable
        // leaves unchanged.
        throw (T) thrown;
    }
}
