/*
 * Defines a Binder interface for a media session with two calls: sending a media button event and
 * registering a callback. Stub.asInterface returns the object directly when the binder is local to
 * this process, and otherwise wraps the binder in Proxy. Proxy marshals each call into a Parcel
 * that starts with the interface descriptor and sends it with transaction code 2 or 3. Both
 * parcels are recycled in finally blocks, so they go back to the pool even when transact or
 * readException throws.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.KeyEvent;

public interface IMediaSession extends IInterface {
    void registerCallback(MediaSessionCallback callback) throws RemoteException;

    boolean sendMediaButton(KeyEvent event) throws RemoteException;

    public abstract static class Stub extends Binder implements IMediaSession {
        public static IMediaSession asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface local = binder.queryLocalInterface("android.support.v4.media.session.IMediaSession");
                // A local interface of some other type fails the instanceof test; in that case, or
                // when no local interface exists, the binder is wrapped in a new Proxy.
                return (IMediaSession)(local != null && local instanceof IMediaSession ? (IMediaSession)local : new Proxy(binder));
            }
        }

        public static class Proxy implements IMediaSession {
            public IBinder mRemote;

            @Override
            public boolean sendMediaButton(KeyEvent event) throws RemoteException {
                boolean handled = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean result;
                try {
                    data.writeInterfaceToken("android.support.v4.media.session.IMediaSession");
                    // A leading int of 1 or 0 tells the receiver whether a KeyEvent follows, so a
                    // null event is sent as the single int 0.
                    if (event != null) {
                        data.writeInt(1);
                        event.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    this.mRemote.transact(2, data, reply, 0);
                    // Rethrows any exception that the remote side wrote into the reply, before the
                    // result int is read.
                    reply.readException();
                    int value = reply.readInt();
                    // Any non-zero reply int counts as handled and returns true; only 0 gives
                    // false.
                    if (value != 0) {
                        return handled;
                    }

                    result = false;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public void registerCallback(MediaSessionCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("android.support.v4.media.session.IMediaSession");
                    IBinder callbackBinder;
                    if (callback != null) {
                        callbackBinder = callback.asBinder();
                    } else {
                        callbackBinder = null;
                    }

                    // A null callback is written as a null binder rather than left out, so the
                    // parcel layout is the same in both cases.
                    data.writeStrongBinder(callbackBinder);
                    this.mRemote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }
        }
    }
}
