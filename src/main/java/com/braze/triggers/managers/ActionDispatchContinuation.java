/*
 * One-argument Kotlin suspend lambda that, when run, calls action.a once with two fields of
 * params, plus the event and delay captured at construction. invoke builds a fresh copy through
 * create with the given continuation and runs its body at once. The body has no suspension point,
 * so it finishes in that single step and returns Unit.
 */
package com.braze.triggers.managers;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;

public final class ActionDispatchContinuation extends SuspendLambda implements Function1<Object, Object> {
    public final com.braze.triggers.actions.a_2 action;
    public final com.braze.triggers.events.b_2 event;
    public final long delay;
    public final f_2 params;

    public ActionDispatchContinuation(com.braze.triggers.actions.a_2 action, f_2 params, com.braze.triggers.events.b_2 event, long delay, Continuation completion) {
        super(1, completion);
        this.action = action;
        this.params = params;
        this.event = event;
        this.delay = delay;
    }

    public final Continuation create(Continuation completion) {
        return new ActionDispatchContinuation(this.action, this.params, this.event, this.delay, completion);
    }

    @Override
    public final Object invoke(Object obj) {
        return ((ActionDispatchContinuation) create((Continuation) obj)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // A failed result passed in is rethrown here, before the action runs.
        ResultKt.throwOnFailure(obj);
        this.action.a(this.params.a, this.params.c, this.event, this.delay);
        return Unit.INSTANCE;
    }
}
