package ch.swift.engine.utility;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Turns an exception's stack trace into text and logs it as an error under the given tag.
 */
public class StackTraceLogger {

    private StackTraceLogger() {
    }

    public static String getStackTraceString(Exception exception, String tag) {
        StringWriter writer = new StringWriter();
        exception.printStackTrace(new PrintWriter(writer));
        String trace = writer.toString();
        Log.e(tag, trace);
        return trace;
    }
}
