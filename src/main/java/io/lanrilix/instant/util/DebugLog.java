/*
 * Wraps Android logging and debug toasts so they run only in debuggable builds of the app. init
 * records the context and reads the debuggable flag from the package info; until it runs, every
 * method stays silent because releaseBuild starts true. Each message is prefixed with the file,
 * method and line of the code that called the public logging method.
 */
package io.lanrilix.instant.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

public class DebugLog {
    private static Context      appContext  = null;
    private static String       logTag      = "logdev";
    private static Boolean      releaseBuild= true;

    public static void init(Context context) {
        appContext      = context;
        releaseBuild    = !isDebuggable(context);
    }

    public static boolean isDebuggable(Context ctx)
    {
        boolean debuggable = false;

        PackageManager pm = ctx.getPackageManager();
        try
        {
            ApplicationInfo appinfo = pm.getApplicationInfo(ctx.getPackageName(),0);
            debuggable = (0 != ( appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE ));
        }
        catch (PackageManager.NameNotFoundException e)
        {
            /*debuggable variable will remain false*/
        }

        return debuggable;
    }

    private static String formatCallerMessage(String logMsg) {
        StackTraceElement caller[] = Thread.currentThread().getStackTrace();
        // Index 4 is meant to skip the stack-walk frames, this method and the public method that
        // called it, so it names that method's caller; calling this from any other depth would
        // name the wrong frame. Output looks like "[Main.java > onCreate > #42] msg".
        StackTraceElement log = caller[4];
        String functionCaller = "[" + log.getFileName() + " > " + log.getMethodName() + " > #" +
                log.getLineNumber() + "]";

        return functionCaller + " " + logMsg;
    }

    public static void logIab(String msg) {
        if(!releaseBuild) {
            msg = formatCallerMessage(msg);
            Log.d("IAB", msg);
        }
    }

    public static void logDebug(String msg) {
        if(!releaseBuild) {
            msg = formatCallerMessage(msg);
            Log.d(logTag, msg);
        }
    }

    public static void logError(String msg) {
        if(!releaseBuild) {
            msg = formatCallerMessage(msg);
            Log.e(logTag, msg);
        }
    }

    public static void logInfo(String msg) {
        if(!releaseBuild) {
            msg = formatCallerMessage(msg);
            Log.i(logTag, msg);
        }
    }

    public static void showDebugToast(String msg) {
        if(!releaseBuild) {
            msg = formatCallerMessage("DEBUG : " + msg);
            Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
        }
    }

}
