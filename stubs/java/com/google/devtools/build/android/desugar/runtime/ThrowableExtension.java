// Stand-in for the Android desugar runtime helper that the build tools insert: prints a stack trace.
package com.google.devtools.build.android.desugar.runtime;

public class ThrowableExtension {
    public static void printStackTrace(Throwable t) { t.printStackTrace(); }
}
