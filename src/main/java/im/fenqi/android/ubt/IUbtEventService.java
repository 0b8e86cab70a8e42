/*
 * Defines the Binder interface EventSender uses to reach UbtEventService, with six calls:
 * basicTypes, initialize, setAnalyticsEnabled, setWifiOnly, onEvent and stop. Stub is the
 * receiving side: an implementation subclasses it, and onTransact unpacks each incoming Parcel and
 * calls the matching method. Proxy is the calling side: each method writes the interface token and
 * arguments into a Parcel, sends it under a transaction code and reads back any exception.
 * asInterface chooses between the two, so callers in the same process skip Parcels entirely.
 * Proxy's writes and onTransact's reads must keep the same argument order and codes.
 */
package im.fenqi.android.ubt;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUbtEventService extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IUbtEventService {
        /**
         * Written as the interface token by every Proxy call, checked by enforceInterface, and
         * used as the key for queryLocalInterface.
         */
        private static final java.lang.String DESCRIPTOR = "im.fenqi.android.ubt.IUbtEventService";
        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR is what lets asInterface hand back this
            // same object to a caller in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IUbtEventService interface,
         * generating a proxy if needed.
         */
        public static IUbtEventService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null match means the binder lives in this process, so the object is cast and
            // called directly; a remote binder is wrapped in a Proxy instead.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IUbtEventService))) {
                return ((IUbtEventService) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches on the transaction code; returning true tells Binder the call was handled.
         * Each case reads arguments in exactly the order the matching Proxy method wrote them.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // INTERFACE_TRANSACTION is the system's descriptor query and is answered
                    // without an interface check.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_basicTypes: {
                    // enforceInterface throws if the token at the start of the Parcel is not
                    // DESCRIPTOR, which rejects a call meant for another interface.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    long _arg1;
                    _arg1 = data.readLong();
                    boolean _arg2;
                    // Booleans travel as ints, and any non-zero value reads as true.
                    _arg2 = (0 != data.readInt());
                    float _arg3;
                    _arg3 = data.readFloat();
                    double _arg4;
                    _arg4 = data.readDouble();
                    java.lang.String _arg5;
                    _arg5 = data.readString();
                    this.basicTypes(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                    // Marks the reply as successful, so the caller's readException returns
                    // normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_initialize: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    this.initialize(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setAnalyticsEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    _arg0 = (0 != data.readInt());
                    this.setAnalyticsEnabled(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setWifiOnly: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    _arg0 = (0 != data.readInt());
                    this.setWifiOnly(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    im.fenqi.android.ubt.IEvent _arg0;
                    // A leading int says whether an event follows: 0 gives a null event, otherwise
                    // IEvent.CREATOR rebuilds it from the rest of the Parcel.
                    if ((0 != data.readInt())) {
                        _arg0 = im.fenqi.android.ubt.IEvent.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onEvent(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stop: {
                    data.enforceInterface(DESCRIPTOR);
                    this.stop();
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not listed above fall through to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Wraps a binder from another process; each call blocks in transact until the remote side
         * has replied.
         */
        private static class Proxy implements IUbtEventService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder rather than the Proxy itself.
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, java.lang.String aString) throws RemoteException {
                // Both Parcels come from the shared pool and go back to it in the finally block,
                // even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token must come first because Stub's enforceInterface reads it before
                    // any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(anInt);
                    _data.writeLong(aLong);
                    // A boolean is sent as 1 or 0 because the other side reads it back with
                    // readInt.
                    _data.writeInt(((aBoolean) ? (1) : (0)));
                    _data.writeFloat(aFloat);
                    _data.writeDouble(aDouble);
                    _data.writeString(aString);
                    // Flag 0 makes this a two-way call, so transact waits for the reply.
                    mRemote.transact(Stub.TRANSACTION_basicTypes, _data, _reply, 0);
                    // Rethrows an exception the remote side recorded in the reply; a reply holding
                    // writeNoException returns quietly.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void initialize(java.lang.String appId, java.lang.String appKey) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appId);
                    _data.writeString(appKey);
                    mRemote.transact(Stub.TRANSACTION_initialize, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setAnalyticsEnabled(boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((enabled) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_setAnalyticsEnabled, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setWifiOnly(boolean wifiOnly) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((wifiOnly) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_setWifiOnly, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onEvent(im.fenqi.android.ubt.IEvent event) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((event != null)) {
                        // Writes 1 followed by the event's own fields, or just 0 for null,
                        // matching the presence check in onTransact.
                        _data.writeInt(1);
                        event.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onEvent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stop() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_stop, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes count up from FIRST_CALL_TRANSACTION in a fixed order; Proxy and onTransact share
         * these constants, and both ends of a call must agree on them or the call reaches the
         * wrong case or Binder's default.
         */
        static final int TRANSACTION_basicTypes = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_initialize = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_setAnalyticsEnabled = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_setWifiOnly = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onEvent = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_stop = (IBinder.FIRST_CALL_TRANSACTION + 5);
    }

    /**
     * Each method can throw RemoteException when it goes through a Proxy and the remote process
     * fails or dies.
     */
    public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, java.lang.String aString) throws RemoteException;

    public void setAnalyticsEnabled(boolean enabled) throws RemoteException;

    public void setWifiOnly(boolean wifiOnly) throws RemoteException;

    public void initialize(java.lang.String appId, java.lang.String appKey) throws RemoteException;

    public void onEvent(im.fenqi.android.ubt.IEvent event) throws RemoteException;

    public void stop() throws RemoteException;
}
