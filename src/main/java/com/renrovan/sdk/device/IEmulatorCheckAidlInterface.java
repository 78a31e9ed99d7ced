/*
 * Binder IPC contract with one boolean query, isEmulator. Stub is the server side:
 * EmulatorCheckService subclasses it, and onTransact unpacks incoming transactions and dispatches
 * them to the implementation. Clients call asInterface on the binder they receive and get either
 * the stub itself or a Proxy that marshals the call into Parcels. Both sides depend on DESCRIPTOR
 * and the transaction code matching.
 */
package com.renrovan.sdk.device;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IEmulatorCheckAidlInterface extends IInterface {
    String DESCRIPTOR = "com.renrovan.sdk.device.IEmulatorCheckAidlInterface";

    boolean isEmulator() throws RemoteException;

    abstract class Stub extends Binder implements IEmulatorCheckAidlInterface {
        /**
         * The only call code; Proxy sends it and onTransact matches it, so both must change
         * together.
         */
        static final int TRANSACTION_isEmulator = FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * When the binder lives in this process, queryLocalInterface returns the stub and calls
         * skip parceling; otherwise a Proxy wraps the remote binder. A null binder yields null.
         */
        public static IEmulatorCheckAidlInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IEmulatorCheckAidlInterface) {
                return (IEmulatorCheckAidlInterface) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Call codes must carry the interface token Proxy writes; enforceInterface throws
            // SecurityException when it does not match DESCRIPTOR.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            switch (code) {
                case TRANSACTION_isEmulator: {
                    boolean result = this.isEmulator();
                    reply.writeNoException();
                    // The boolean travels as an int, 1 or 0; Proxy treats any nonzero value as
                    // true.
                    reply.writeInt((result) ? 1 : 0);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IEmulatorCheckAidlInterface {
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

            /**
             * Api for caller to check.
             * @return boolean.
             */
            @Override
            public boolean isEmulator() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isEmulator, _data, _reply, 0);
                    // Rethrows an exception recorded by the remote side; on success it consumes
                    // the marker from writeNoException so the following int is the result.
                    _reply.readException();
                    _result = (_reply.readInt() != 0);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    /**
     * Fallback with no binder that always reports false.
     */
    class Default implements IEmulatorCheckAidlInterface {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public boolean isEmulator() throws RemoteException {
            return false;
        }
    }
}
