package com.google.devtools.build.android.desugar.runtime;

/**
 * Stand-in for the desugar build tool's runtime helper: prints the stack trace as the JVM does.
 */
public class ThrowableExtension {
    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
