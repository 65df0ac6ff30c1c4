/*
 * Stateless Function0 singleton whose invoke builds, on each call, the text "Unsupported type for
 * map deserialization: " followed by the Kotlin simple name of Long, so the string is made only
 * when asked for.
 */
package com.braze.triggers.managers;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Reflection;

public final class UnsupportedTypeMessage implements Function0 {
    public static final UnsupportedTypeMessage INSTANCE = new UnsupportedTypeMessage();

    @Override
    public final Object invoke() {
        return unsupportedTypeMessage();
    }

    public static String unsupportedTypeMessage() {
        return "Unsupported type for map deserialization: " + Reflection.getOrCreateKotlinClass(Long.class).getSimpleName();
    }
}
