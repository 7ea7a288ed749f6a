package com.bytedance.a;

import android.util.Log;

interface d {

    static class a_2 implements d {
        @Override
        public void a(String str, String str2, Throwable th) {
            Log.d(str, str2, th);
        }

        @Override
        public void b(String str, String str2, Throwable th) {
            Log.e(str, str2, th);
        }
    }

    void a(String str, String str2, Throwable th);

    void b(String str, String str2, Throwable th);
}
