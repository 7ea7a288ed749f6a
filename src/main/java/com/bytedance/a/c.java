package com.bytedance.a;

final class c {
    private static int a;
    private static d b;

    static {
        c.a(2);
        c.a(new d.a_2());
    }

    public static void a(d logDelegate) {
        b = logDelegate;
    }

    public static void a(int i) {
        a = i;
    }

    public static void a(String str, String str2) {
        a(str, str2, null);
    }

    public static void a(String str, String str2, Throwable th) {
        d logDelegate = b;
        if (logDelegate != null && a <= 3) {
            logDelegate.a(str, str2, th);
        }
    }

    public static void b(String str, String str2, Throwable th) {
        d logDelegate = b;
        if (logDelegate != null && a <= 6) {
            logDelegate.b(str, str2, th);
        }
    }
}
