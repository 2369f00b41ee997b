/*
 * Declares two theme notifications a plugin receives, and the two ends that carry them between
 * processes. Proxy writes the token, then the int code, then the info string, transacts, and
 * rethrows any exception the reply carries. Stub.onTransact checks the token, reads the values in
 * that same order and calls the implementation. ThemeSwitch's stub uses asInterface here to turn a
 * binder registered by a plugin into this type.
 */
package app.theme;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback that a theme plugin registers with RemoteThemeSwitchService. Written as the Java the
 * AIDL compiler produces for:
 * <pre>
 * interface ThemeSwitchCallback {
 *     void onThemeChanged(int code, String info);
 *     void onThemeReset(int code, String info);
 * }
 * </pre>
 */
public interface ThemeSwitchCallback extends IInterface {

    void onThemeChanged(int code, String info) throws RemoteException;

    void onThemeReset(int code, String info) throws RemoteException;

    /** Local-side IPC implementation stub class. */
    abstract class Stub extends Binder implements ThemeSwitchCallback {
        /**
         * This descriptor differs from ThemeSwitch's, so a parcel meant for one interface fails
         * the token check of the other.
         */
        private static final String DESCRIPTOR = "app.theme.ThemeSwitchCallback";

        /**
         * onThemeChanged is FIRST_CALL_TRANSACTION + 0 and onThemeReset is + 1. Both ends must use
         * the same numbering.
         */
        static final int TRANSACTION_onThemeChanged = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onThemeReset = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into a ThemeSwitchCallback, generating a proxy if needed.
         */
        public static ThemeSwitchCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Returns this object directly when the callback lives in this process. Otherwise it
            // wraps the binder in a new Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ThemeSwitchCallback) {
                return (ThemeSwitchCallback) iin;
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
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onThemeChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    // The int is read before the string because the proxy writes code before info.
                    // Swapping either side would misread the parcel.
                    int arg0 = data.readInt();
                    String arg1 = data.readString();
                    this.onThemeChanged(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onThemeReset: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    String arg1 = data.readString();
                    this.onThemeReset(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unrecognised codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ThemeSwitchCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onThemeChanged(int code, String info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(code);
                    data.writeString(info);
                    // Flags 0 make this a two-way call, so the caller waits until the plugin's
                    // method returns and the reply arrives.
                    mRemote.transact(TRANSACTION_onThemeChanged, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onThemeReset(int code, String info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(code);
                    data.writeString(info);
                    mRemote.transact(TRANSACTION_onThemeReset, data, reply, 0);
                    // An exception thrown by the plugin's implementation is rethrown here in the
                    // calling process.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
