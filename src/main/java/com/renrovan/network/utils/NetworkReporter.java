/*
 * Gives the network code static log and record calls that forward to a replaceable Reporter. The
 * default Reporter looks up Firebase Crashlytics by reflection on first use and does nothing when
 * it is absent. Both static calls swallow every Throwable from the reporter, so reporting failures
 * never reach the caller. The volatile field lets setReporter swap the implementation from any
 * thread.
 */
package com.renrovan.network.utils;

import com.renrovan.sdk.debug.Debug;

import java.lang.reflect.Method;

/**
 * 网络库崩溃与日志报告封装。
 * 通过反射调用 FirebaseCrashlytics，
 * 避免集成方未加入 Crashlytics 依赖时 ClassNotFound 导致崩溃。
 *
 * 使用方式：
 *   NetworkReporter.setReporter(new YourCrashlyticsReporter()); // 可选，自定义上报
 *   NetworkReporter.log("msg");
 *   NetworkReporter.record(throwable);
 *
 * 若集成方配置了 com.google.firebase:firebase-crashlytics，则自动使用 Firebase 默认上报。
 */
public class NetworkReporter {

    public interface Reporter {
        void log(String msg);

        void record(Throwable throwable);
    }

    /** 可选：集成方后续替换，无崩溃风险 */
    private static volatile Reporter reporter = new CrashlyticsReflectionReporter();

    private NetworkReporter() {}

    /**
     * Ignores null, so reporter is never null when log or record read it.
     */
    public static void setReporter(Reporter r) {
        if (r != null) {
            NetworkReporter.reporter = r;
        }
    }

    /**
     * The message always goes to Debug.D, even when the reporter does nothing; record has no such
     * local output.
     */
    public static void log(String msg) {
        Debug.D(msg);
        try {
            reporter.log(msg);
        } catch (Throwable ignored) {

        }
    }

    public static void record(Throwable throwable) {
        try {
            reporter.record(throwable);
        } catch (Throwable ignored) {

        }
    }

    private static class CrashlyticsReflectionReporter implements Reporter {
        private Object crashlytics;
        private Method logMethod;
        private Method recordMethod;
        /**
         * 0 means not yet looked up, 1 means found and -1 means unavailable. The fields are
         * written before the volatile state write, so a thread that sees 1 also sees crashlytics
         * and both methods.
         */
        private volatile int state = 0;

        private boolean ensureResolved() {
            // Double-checked locking: only the first caller under the lock does the lookup, and
            // later callers read the volatile state without locking.
            if (state == 0) {
                synchronized (this) {
                    if (state != 0) {
                        return state == 1;
                    }
                    try {
                        Class<?> cls = Class.forName("com.google.firebase.crashlytics.FirebaseCrashlytics");
                        Method getInstance = cls.getMethod("getInstance");
                        crashlytics = getInstance.invoke(null);
                        logMethod = cls.getMethod("log", String.class);
                        recordMethod = cls.getMethod("recordException", Throwable.class);
                        // A null instance also counts as unavailable, and a failed lookup is never
                        // retried.
                        state = (crashlytics != null) ? 1 : -1;
                    } catch (Throwable ignored) {
                        state = -1;
                    }
                }
            }
            return state == 1;
        }

        @Override
        public void log(String msg) {
            if (!ensureResolved()) return;
            try {
                logMethod.invoke(crashlytics, msg);
            } catch (Throwable ignored) {
            }
        }

        @Override
        public void record(Throwable throwable) {
            if (!ensureResolved()) return;
            try {
                recordMethod.invoke(crashlytics, throwable);
            } catch (Throwable ignored) {
            }
        }
    }
}
