package com.braze.triggers.managers;

import t3.F_2;

public final class UnsupportedTypeMessage implements s3.a_2 {
    public static final UnsupportedTypeMessage INSTANCE = new UnsupportedTypeMessage();

    @Override // s3.a_2
    public final Object invoke() {
        return unsupportedTypeMessage();
    }

    public static String unsupportedTypeMessage() {
        return "Unsupported type for map deserialization: " + F_2.b(Long.class).a();
    }
}
