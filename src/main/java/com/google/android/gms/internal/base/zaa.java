/*
 * Wraps an IBinder as a client proxy that sends numbered transactions tagged with a fixed
 * interface descriptor. Callers get a request parcel from r, write their arguments into it, then
 * pass it to s for a reply, to t for a synchronous call whose reply is discarded, or to u for a
 * one-way call. Each of the three recycles the request, so it must not be reused afterwards.
 */
package com.google.android.gms.internal.base;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class zaa implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    protected zaa(IBinder binder, String descriptor) {
        this.remote = binder;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    protected final Parcel r() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(this.descriptor);
        return data;
    }

    /**
     * The caller owns the returned reply and must recycle it; readException rethrows any exception
     * the remote side wrote into it.
     */
    protected final Parcel s(int method, Parcel request) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.remote.transact(method, request, reply, 0);
            reply.readException();
            return reply;
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            request.recycle();
        }
    }

    /**
     * Checked exceptions such as RemoteException leave through rethrowUnchecked, so this method
     * declares none.
     */
    protected final void t(int method, Parcel request) {
        try {
            Parcel reply = Parcel.obtain();
            try {
                this.remote.transact(method, request, reply, 0);
                reply.readException();
            } finally {
                request.recycle();
                reply.recycle();
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    protected final void u(int method, Parcel request) {
        try {
            try {
                // No reply parcel is passed and the call returns without waiting for the remote
                // side.
                this.remote.transact(method, request, null, IBinder.FLAG_ONEWAY);
            } finally {
                request.recycle();
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
