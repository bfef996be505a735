/*
 * Exposes two boolean queries, whether voice control is available and whether recording is
 * running, across a Binder boundary. A service subclasses Stub and implements both methods, and
 * onTransact unpacks each incoming call by its transaction code and writes the answer into the
 * reply parcel. A client passes the IBinder it receives to asInterface. If the service object
 * lives in the same process, asInterface returns it directly; otherwise it wraps the binder in
 * Proxy. Proxy and Stub must agree on the descriptor token, the transaction codes and the 1/0
 * encoding of each boolean.
 */
package wj.app.videocapture;

import android.os.IBinder;

public interface IRecorderService extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements wj.app.videocapture.IRecorderService {
        private static final java.lang.String DESCRIPTOR = "wj.app.videocapture.IRecorderService";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering under DESCRIPTOR is what lets queryLocalInterface in asInterface find
            // this object, so same-process callers skip the Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an wj.app.videocapture.IRecorderService interface,
         * generating a proxy if needed.
         */
        public static wj.app.videocapture.IRecorderService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof check makes sure a local object found under this descriptor really
            // implements the interface before it is returned without a Proxy.
            if (((iin != null) && (iin instanceof wj.app.videocapture.IRecorderService))) {
                return ((wj.app.videocapture.IRecorderService) iin);
            }
            return new wj.app.videocapture.IRecorderService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // The descriptor query is answered with DESCRIPTOR itself and without a token
                // check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_isVoiceControlAvailable: {
                    // Rejects a parcel whose leading interface token differs from DESCRIPTOR,
                    // which Proxy writes first in every call.
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isVoiceControlAvailable();
                    reply.writeNoException();
                    // Booleans travel as an int, 1 for true and 0 for false; Proxy reads any
                    // nonzero value as true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_isRecording: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isRecording();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements wj.app.videocapture.IRecorderService {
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
            public boolean isVoiceControlAvailable() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a blocking two-way call, so the reply parcel is filled
                    // before transact returns.
                    mRemote.transact(Stub.TRANSACTION_isVoiceControlAvailable, _data, _reply, 0);
                    // The exception header written by writeNoException comes first in the reply,
                    // so it must be read before readInt; a recorded remote exception is rethrown
                    // here.
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    // Both parcels come from a pool via obtain and are returned in finally, even
                    // when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isRecording() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isRecording, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * Stub dispatches and Proxy sends using these same constants, so a service and client
         * holding different values would run the wrong method.
         */
        static final int TRANSACTION_isVoiceControlAvailable = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_isRecording = (IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    boolean isVoiceControlAvailable() throws android.os.RemoteException;

    boolean isRecording() throws android.os.RemoteException;
}
