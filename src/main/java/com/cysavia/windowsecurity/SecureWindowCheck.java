package com.cysavia.windowsecurity;

import android.app.Activity;
import android.app.Application;
import android.graphics.ImageFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import util.OpaqueValues;

import java.nio.ByteBuffer;

abstract class SecureWindowCheck {
    private static int tempState;
    private static int previousState;
    private static int nextState;

    private static char[] charTable;

    private static int counter;
    private static long key;
    private static Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    private static Object sharedState;
    private static Object sharedRef;

    static {
        nextState = 1;
        counter = 1;
        initCharTable();

        android.os.Process.myTid();
        ViewConfiguration.getLongPressTimeout();
        android.os.Process.getElapsedCpuTime();

        lifecycleCallbacks = null;
        sharedState = null;
        sharedRef = null;
        counter = (tempState + 103) % 128;
    }

    private static Object handleActivity(Object[] args) {
        Activity activity = (Activity) args[0];

        int i6 = nextState + 13;
        previousState = i6 % 128;
        int i7 = i6 % 2;
        sendActivityInfo(activity);
        if (i7 != 0) {
            throw null;
        }
        int i8 = nextState + 5;
        previousState = i8 % 128;
        if (i8 % 2 != 0) {
            throw null;
        }
        return null;
    }

    static void initCharTable() {
        try {
            char[] cs = new char[1133];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(cs, 0, 1133);
            charTable = cs;

            key = 7287088406322840942L;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    public static Object dispatch(Object[] objArr, int i, int i2, int i3, int i4, int i5, int i6) {
        // Opaque selector computed from the arguments: 1, 2 or anything else picks the branch below.
        int i7 = ~i4;
        int firstMask = ~(~i2 | i3) | ~(i7 | i3);
        int i8 = ~i3;
        int sharedMask = ~(i8 | i2);
        int secondMask = ~(i7 | i2) | (~(i8 | i7) | sharedMask);
        int thirdMask = ~(i4 | i8) | sharedMask;
        int seed = i2 + i3 + i6 + 1039959776 * i5 + -2046201414 * i;
        int seedSquared = seed * seed;
        int mixed = i2 * 868240256 - 1765242424 + i3 * 868238279 + firstMask * -659 + secondMask * 659 + thirdMask * 659 + i6 * 868239597
                + i5 * 817356128 + i * 406493490 + seedSquared * 645267456;
        int intValue = 357140864 * i2 - 8388608 + -1785926397 * i3 + -2146011519 * firstMask + secondMask * 2146011519 + 2146011519 * thirdMask
                + -1788870656 * i6 + -201326592 * i5 + -406847488 * i + 529399808 * seedSquared + mixed * mixed * 681705472;
        if (intValue == 1) {
            nextState = (previousState + 103) % 128;
            ImageFormat.getBitsPerPixel(0);
            ViewConfiguration.getMinimumFlingVelocity();
            SystemClock.elapsedRealtimeNanos();
            android.os.Process.getThreadPriority(0);
            ViewConfiguration.getScrollFriction();
            View.MeasureSpec.makeMeasureSpec(0, 0);
            previousState = (nextState + 61) % 128;
            return null;
        } else if (intValue != 2) {
            return isSecureWindow(objArr);
        } else {
            return handleActivity(objArr);
        }
    }

    static void advanceState() {
        nextState = (previousState + 1) % 128;
    }

    private static Object isSecureWindow(Object[] objArr) {
        Activity activity = (Activity) objArr[0];
        int i6 = previousState + 27;
        nextState = i6 % 128;
        if (i6 % 2 == 0) {
            int i2 = 95 / 0;
            if (activity == null) {
                return Boolean.valueOf(false);
            }
        } else if (activity == null) {
            return Boolean.valueOf(false);
        }
        if (activity.getWindow() == null) {
            return Boolean.valueOf(false);
        }
        // 8192 is WindowManager.LayoutParams.FLAG_SECURE
        if ((activity.getWindow().getAttributes().flags & 8192) == 0) {
            int i7 = nextState + 115;
            previousState = i7 % 128;
            if (i7 % 2 != 0) {
                throw null;
            }
            return Boolean.valueOf(false);
        }
        previousState = (nextState + 39) % 128;
        return Boolean.valueOf(true);
    }

    private static void sendActivityInfo(Activity activity) {
        int i = nextState;
        previousState = (i + 109) % 128;
        if (activity == null) {
            previousState = (i + 75) % 128;
            return;
        }

        Object[] args = {activity};
        int first = OpaqueValues.next();
        int second = OpaqueValues.next();
        int third = OpaqueValues.next();
        Boolean secure = (Boolean) dispatch(args, OpaqueValues.next(), 778101793, -778101793, first, third, second);
        secure.booleanValue();
        String simpleName = activity.getClass().getSimpleName();
        TextUtils.getOffsetAfter("", 0);
        Drawable.resolveOpacity(0, 0);
        TextUtils.indexOf("", '0', 0, 0);
        KeyEvent.normalizeMetaState(0);
        SystemClock.elapsedRealtimeNanos();
        KeyEvent.getMaxKeyCode();
        KeyEvent.keyCodeFromString("");
        TypedValue.complexToFraction(0, 0.0F, 0.0F);
        android.os.Process.getThreadPriority(0);
        try {
            Mvg.SendDataObj(7, new Object[]{secure, simpleName});
        } catch (UnsatisfiedLinkError error) {
            TextUtils.indexOf("", "", 0);
            ExpandableListView.getPackedPositionType(0L);
            SystemClock.elapsedRealtimeNanos();
            TextUtils.lastIndexOf("", '0', 0, 0);
            KeyEvent.normalizeMetaState(0);
            View.resolveSizeAndState(0, 0, 0);
            error.getMessage();
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
