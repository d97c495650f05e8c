/*
 * Crash handler that turns an uncaught throwable into a feedback screen. It prints the stack trace
 * into a string and increments a crash counter in StatisticsData when the trace mentions
 * NullPointerException or OutOfMemoryError. It then starts LogFeedBackActivity with the extra
 * "Logs" set to "log=" plus the trace, logs the trace, and ends its own process.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

import com.sohu.inputmethod.settings.LogFeedBackActivity;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary.StatisticsData;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ForceCloseHandler implements Thread.UncaughtExceptionHandler {
    private Context context;

    public ForceCloseHandler(Context context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        String stacktrace = writer.toString();
        printWriter.close();
        // The match covers the whole trace, causes included. When both names appear, only the
        // null-pointer counter is incremented.
        if (stacktrace.contains("NullPointerException")) {
            StatisticsData.getInstance(this.context).nullPointerCrashCount++;
        } else if (stacktrace.contains("OutOfMemoryError")) {
            StatisticsData.getInstance(this.context).outOfMemoryCrashCount++;
        }
        Intent i = new Intent(this.context, LogFeedBackActivity.class);
        i.putExtra("Logs", "log=" + stacktrace);
        // A context that is not an Activity can only start an activity when this flag is set.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(i);
        Log.d("ForceCloseExceptionHandler Stack Trace", stacktrace);
        // Killing the process here means control never returns to any earlier default handler.
        Process.killProcess(Process.myPid());
        System.exit(0);
    }
}
