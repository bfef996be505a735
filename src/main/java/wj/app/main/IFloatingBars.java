package wj.app.main;

import android.os.IBinder;

public interface IFloatingBars extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements wj.app.main.IFloatingBars {
        private static final java.lang.String DESCRIPTOR = "wj.app.main.IFloatingBars";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an wj.app.main.IFloatingBars interface,
         * generating a proxy if needed.
         */
        public static wj.app.main.IFloatingBars asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof wj.app.main.IFloatingBars))) {
                return ((wj.app.main.IFloatingBars) iin);
            }
            return new wj.app.main.IFloatingBars.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_isBarsOnScreen: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isBarsOnScreen();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_showBars: {
                    data.enforceInterface(DESCRIPTOR);
                    this.showBars();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_hideBars: {
                    data.enforceInterface(DESCRIPTOR);
                    this.hideBars();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_showOrHideBars: {
                    data.enforceInterface(DESCRIPTOR);
                    this.showOrHideBars();
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements wj.app.main.IFloatingBars {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean isBarsOnScreen() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isBarsOnScreen, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void showBars() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_showBars, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void hideBars() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_hideBars, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void showOrHideBars() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_showOrHideBars, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        static final int TRANSACTION_isBarsOnScreen = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_showBars = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_hideBars = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_showOrHideBars = (IBinder.FIRST_CALL_TRANSACTION + 3);
    }

    boolean isBarsOnScreen() throws android.os.RemoteException;

    void showBars() throws android.os.RemoteException;

    void hideBars() throws android.os.RemoteException;

    void showOrHideBars() throws android.os.RemoteException;
}
