/*
 * Holds the given actions in a priority queue ordered by compareByPriority, so peek and poll
 * return the highest-priority action first; iterating the queue directly does not follow that
 * order. A null list is rejected, and 12 is only the starting capacity.
 */
package com.braze.triggers.utils;

import com.braze.triggers.actions.g_2;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.PriorityQueue;

import kotlin.jvm.internal.Intrinsics;

public final class FallbackActionQueue {
    public static final Comparator comparator = (Comparator<com.braze.triggers.actions.a_2>) FallbackActionQueue::compareByPriority;
    public final PriorityQueue queue;

    public FallbackActionQueue(ArrayList actions) {
        Intrinsics.checkNotNullParameter(actions, "fallbackActions");
        this.queue = new PriorityQueue(12, comparator);
        this.queue.addAll(actions);
    }

    // Higher priority first; equal priorities fall back to the natural order of the actions' ids.
    public static final int compareByPriority(com.braze.triggers.actions.a_2 actionA, com.braze.triggers.actions.a_2 actionB) {
        Intrinsics.checkNotNullParameter(actionA, "actionA");
        Intrinsics.checkNotNullParameter(actionB, "actionB");
        // Both arguments are cast to g_2, so queuing an action of another type fails with
        // ClassCastException; priorities 5 and 3 give -1, placing the 5 first.
        g_2 first = (g_2) actionA;
        int priorityA = first.b.c;
        g_2 second = (g_2) actionB;
        int priorityB = second.b.c;
        if (priorityA > priorityB) {
            return -1;
        }
        return priorityA < priorityB ? 1 : first.a.compareTo(second.a);
    }
}
