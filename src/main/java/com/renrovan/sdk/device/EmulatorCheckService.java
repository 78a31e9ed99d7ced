/*
 * Bound Android service whose binder answers emulator-check requests by running EmulatorChecker in
 * the service's own process and logging the result with that process id, so clients in other
 * processes can obtain the answer.
 */
package com.renrovan.sdk.device;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.renrovan.sdk.debug.Debug;

/**
 * Emulator check service.
 * Exposes the IEmulatorCheckAidlInterface interface for callers to invoke.
 */
public class EmulatorCheckService extends Service {
    // Implementation of IEmulatorCheckAidlInterface.Stub
    IEmulatorCheckAidlInterface.Stub mStub = new IEmulatorCheckAidlInterface.Stub() {
        @Override
        public boolean isEmulator() throws RemoteException {
            boolean isEmulator = EmulatorChecker.isEmulator();
            Debug.D("EmuChecker", "remote service do check. isEmulator=" + isEmulator
                    + ", pid=" + android.os.Process.myPid());
            return isEmulator;
        }
    };

    /**
     * Every bind receives the same stub instance.
     */
    public IBinder onBind(Intent intent) {
        return mStub;
    }
}
