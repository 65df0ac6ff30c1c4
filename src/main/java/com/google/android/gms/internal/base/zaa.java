package com.google.android.gms.internal.base;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class zaa implements IInterface {
    private final IBinder c;
    private final String d;

    protected zaa(IBinder binder, String descriptor) {
        this.c = binder;
        this.d = descriptor;
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this.c;
    }

    /**
     * Starts a request parcel with the interface token, so the receiving side can check which
     * interface the call is meant for.
     */
    protected final Parcel r() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(this.d);
        return obtain;
    }

    /**
     * On success the caller owns the returned reply parcel and must recycle it; the request parcel
     * is always recycled here, whether or not the call succeeds.
     */
    protected final Parcel s(int method, Parcel request) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            this.c.transact(method, request, obtain, 0);
            // Rethrows on this side any exception the remote side wrote into the reply.
            obtain.readException();
            return obtain;
        } catch (RuntimeException e) {
            obtain.recycle();
            throw e;
        } finally {
            request.recycle();
        }
    }

    /**
     * Two-way call with no result: both the request and the reply parcel are recycled before
     * returning.
     */
    protected final void t(int method, Parcel request) {
        try {
            Parcel obtain = Parcel.obtain();
            try {
                this.c.transact(method, request, obtain, 0);
                obtain.readException();
            } finally {
                request.recycle();
                obtain.recycle();
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    protected final void u(int method, Parcel request) {
        try {
            try {
                // Flag 1 is FLAG_ONEWAY, so no reply parcel is passed and the call returns without
                // waiting for the remote side.
                this.c.transact(method, request, null, 1);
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
        // The cast is unchecked, so a checked exception passes through unchanged without having to
        // be declared.
        throw (T) thrown;
    }
}
