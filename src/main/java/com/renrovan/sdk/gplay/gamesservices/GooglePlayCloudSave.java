/*
 * Stores and fetches one Play Games snapshot by file name as an asynchronous round trip. save
 * opens the slot, creating it if needed, writes the given bytes and commits them. load opens the
 * same slot and returns its contents Base64 encoded. Both report through OnAndroidNativeCallback
 * with 2000 on success, 2001 on failure and 2005 for bad arguments, and both return false only
 * when the arguments are rejected.
 */
package com.renrovan.sdk.gplay.gamesservices;

import android.app.Activity;
import android.util.Base64;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.renrovan.sdk.core.OnAndroidNativeCallback;
import com.renrovan.sdk.debug.Debug;

import java.io.IOException;

public class GooglePlayCloudSave {
    /**
     * Only a null array is rejected, so an empty array is written as an empty save.
     */
    public boolean save(Activity activity, String filename, byte[] data, OnAndroidNativeCallback callback) {
        if (activity == null || filename == null || data == null) {
            notifyCallback(2005, "Invalid args.", null, callback);
            return false;
        }

        SnapshotsClient client = PlayGames.getSnapshotsClient(activity);
        // The true flag creates the snapshot when it does not exist yet. The
        // most-recently-modified policy decides which version is kept when versions conflict.
        client.open(filename, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful() || task.getResult() == null) {
                        notifyCallback(2001,
                                task.getException() != null ? task.getException().toString() : "open failed",
                                null, callback);
                        return;
                    }
                    // The result wraps either data or a conflict. When getData is null, nothing is
                    // written and 2001 is reported.
                    Snapshot snapshot = task.getResult().getData();
                    if (snapshot == null) {
                        notifyCallback(2001, "Snapshot is null.", null, callback);
                        return;
                    }
                    // The bytes replace the snapshot contents, and they are stored only once
                    // commitAndClose succeeds.
                    snapshot.getSnapshotContents().writeBytes(data);

                    SnapshotMetadataChange change = new SnapshotMetadataChange.Builder()
                            .setDescription("TGS account sync")
                            .build();
                    // The commit is a second asynchronous step, so the 2000 for a save comes only
                    // from this listener.
                    client.commitAndClose(snapshot, change).addOnCompleteListener(commitTask -> {
                        if (commitTask.isSuccessful()) {
                            notifyCallback(2000, "Saved.", null, callback);
                        } else {
                            notifyCallback(2001,
                                    commitTask.getException() != null ? commitTask.getException().toString() : "commit failed",
                                    null, callback);
                        }
                    });
                });
        return true;
    }

    /**
     * The payload is Base64 with NO_WRAP: bytes 01 02 03 arrive as AQID. The caller must decode it
     * to get back what save wrote.
     */
    public boolean load(Activity activity, String filename, OnAndroidNativeCallback callback) {
        if (activity == null || filename == null) {
            notifyCallback(2005, "Invalid args.", null, callback);
            return false;
        }

        SnapshotsClient client = PlayGames.getSnapshotsClient(activity);
        client.open(filename, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful() || task.getResult() == null) {
                        notifyCallback(2001,
                                task.getException() != null ? task.getException().toString() : "open failed",
                                null, callback);
                        return;
                    }
                    Snapshot snapshot = task.getResult().getData();
                    // An absent snapshot is reported as success with an empty payload, the same
                    // payload an empty save produces.
                    if (snapshot == null) {
                        notifyCallback(2000, "Empty slot.", "", callback);
                        return;
                    }
                    try {
                        byte[] bytes = snapshot.getSnapshotContents().readFully();
                        String base64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
                        notifyCallback(2000, "Loaded.", base64, callback);
                    } catch (IOException e) {
                        Debug.D("CloudSave.load exception: " + e);
                        notifyCallback(2001, "Read failed: " + e, null, callback);
                    } finally {
                        // discardAndClose runs in finally, so the opened snapshot is closed
                        // without committing whether the read succeeds or throws.
                        client.discardAndClose(snapshot);
                    }
                });
        return true;
    }

    /**
     * Maps null texts to empty strings and skips the call when no callback was given.
     */
    private void notifyCallback(int msgType, String msgMethod, String msgParam, OnAndroidNativeCallback callback) {
        if (callback != null) {
            callback.OnAndroidNativeCallback(msgType,
                    msgMethod != null ? msgMethod : "",
                    msgParam != null ? msgParam : "");
        }
    }
}
