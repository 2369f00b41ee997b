/*
 * Declares a cross-process contract of four theme calls and both ends that carry it. On the
 * calling side, asInterface hands back the local object when the binder lives in the same process,
 * and otherwise wraps it in Proxy. Proxy writes the interface token and the arguments into a
 * Parcel, transacts under a fixed code and rethrows any exception the reply carries. On the
 * receiving side, ThemeSwitchStub.onTransact matches the code, checks the token, reads the
 * arguments in the order they were written and calls the abstract method the service implements.
 * Both ends must agree on the descriptor, the codes and the argument order.
 */
package app.theme;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of RemoteThemeSwitchService, through which a theme plugin asks the keyboard to
 * apply its theme. Written as the Java the AIDL compiler produces for:
 * <pre>
 * interface ThemeSwitch {
 *     void applyTheme(String packageName);
 *     void registerCallback(ThemeSwitchCallback cb);
 *     void unregisterCallback(ThemeSwitchCallback cb);
 *     boolean hasTheme(String packageName);
 * }
 * </pre>
 * The generated stub class is named ThemeSwitchStub, the name the service uses.
 */
public interface ThemeSwitch extends IInterface {

    void applyTheme(String packageName) throws RemoteException;

    void registerCallback(ThemeSwitchCallback cb) throws RemoteException;

    void unregisterCallback(ThemeSwitchCallback cb) throws RemoteException;

    boolean hasTheme(String packageName) throws RemoteException;

    /** Local-side IPC implementation stub class. */
    abstract class ThemeSwitchStub extends Binder implements ThemeSwitch {
        /**
         * The descriptor does two jobs. Proxies write it as the token and the stub enforces it,
         * and attachInterface registers the local object under it. A peer holding a different
         * value is turned away.
         */
        private static final String DESCRIPTOR = "app.theme.ThemeSwitch";

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION, so hasTheme travels as
         * FIRST_CALL_TRANSACTION + 3. Reordering them would make a peer built with the old order
         * dispatch to the wrong method.
         */
        static final int TRANSACTION_applyTheme = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_hasTheme = IBinder.FIRST_CALL_TRANSACTION + 3;

        public ThemeSwitchStub() {
            // Registering here is what lets queryLocalInterface in this process return this object
            // itself.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into a ThemeSwitch, generating a proxy if needed.
         */
        public static ThemeSwitch asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface yields an object only for a binder in this process registered
            // under the same descriptor, so same-process callers skip parceling entirely.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ThemeSwitch) {
                return (ThemeSwitch) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Descriptor queries are answered without a token check, since they carry no
                // arguments.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_applyTheme: {
                    // A parcel whose token differs from this descriptor is rejected here, before
                    // any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    this.applyTheme(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // The callback arrives as a new Proxy on each call when it lives in another
                    // process, or as null when the caller sent null. Matching it against a
                    // registered callback therefore needs asBinder() values, not the wrappers.
                    ThemeSwitchCallback arg0 = ThemeSwitchCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerCallback(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    ThemeSwitchCallback arg0 = ThemeSwitchCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterCallback(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_hasTheme: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    boolean result = this.hasTheme(arg0);
                    reply.writeNoException();
                    // The boolean travels as an int, 1 or 0, and the proxy reads any nonzero value
                    // as true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
            }
            // Codes not handled above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ThemeSwitch {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // The proxy answers with the remote binder it wraps, so passing it on keeps
                // pointing at the same remote object.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void applyTheme(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // The finally block recycles both pooled parcels even when transact or
                // readException throws.
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    mRemote.transact(TRANSACTION_applyTheme, data, reply, 0);
                    // readException rethrows an exception the receiving side wrote into the reply,
                    // and returns normally after writeNoException.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerCallback(ThemeSwitchCallback cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, which the stub's asInterface turns
                    // back into null.
                    data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(TRANSACTION_registerCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterCallback(ThemeSwitchCallback cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(TRANSACTION_unregisterCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean hasTheme(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    mRemote.transact(TRANSACTION_hasTheme, data, reply, 0);
                    reply.readException();
                    // The result is read only after readException, matching the stub, which writes
                    // the no-exception marker before the int.
                    result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }
    }
}
