/*
 * Defines the callback through which each uncaught throwable is reported.
 */
package com.tellanix;

public interface CrashListener {
    void onAppCrash(Throwable cause);
}
