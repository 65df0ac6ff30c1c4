package com.braze.triggers.managers;

import f3.o_2;
import f3.u_2;

import k3.k_2;

import kotlin.jvm.functions.Function1;

public final class ActionDispatchContinuation extends k_2 implements Function1 {
    public final com.braze.triggers.actions.a_2 action;
    public final com.braze.triggers.events.b_2 event;
    public final long delay;
    public final f_2 params;

    public ActionDispatchContinuation(com.braze.triggers.actions.a_2 action, f_2 params, com.braze.triggers.events.b_2 event, long delay, i3.f_2 completion) {
        super(1, completion);
        this.action = action;
        this.params = params;
        this.event = event;
        this.delay = delay;
    }

    public final i3.f_2 create(i3.f_2 completion) {
        return new ActionDispatchContinuation(this.action, this.params, this.event, this.delay, completion);
    }

    @Override
    public final Object invoke(Object obj) {
        return ((ActionDispatchContinuation) create((i3.f_2) obj)).invokeSuspend(u_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        j3.b_2.e();
        o_2.b(obj);
        this.action.a(this.params.a, this.params.c, this.event, this.delay);
        return u_2.a;
    }
}
