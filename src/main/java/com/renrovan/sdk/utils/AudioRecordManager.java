package com.renrovan.sdk.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.safedk.android.utils.Logger;
import com.renrovan.sdk.android.R;
import com.renrovan.sdk.debug.Debug;

import java.io.IOException;

/**
 * All fields are static, so the process has one recorder and one player at a time. Each public
 * call replaces the stored callback.
 */
public class AudioRecordManager {
    private static MediaRecorder mediaRecorder;
    private static MediaPlayer mediaPlayer;
    private static RequestPermissionInterface permissionInterface;
    private static Activity mContext;
    private static String currentAudioPath;
    private static AudioPlayInterface mPlayInterface;
    private static boolean isRecording;
    private static AudioRecordInterface mInterface;
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Runnable volumeMonitorTask;

    /**
     * Begin recording audio
     * @param context Activity context 活动上下文
     * @param audioPath Audio file save path 录音文件保存路径
     * @param recordInterface Recording callback interface 录音回调接口
     */
    public static void startRecording(Activity context, String audioPath, AudioRecordInterface recordInterface) {
        // The callback is stored before the busy check, so the rejection below goes to this
        // caller's callback.
        mInterface = recordInterface;

        // A second start while recording gets RecorderInitFailed with a zero duration. The running
        // recording goes on.
        if (isRecording()) {
            Debug.D("AudioRecordManager", "Recording is already active");
            if (mInterface != null) {
                mInterface.onRecordingFinished(false, TGSAudioRecordResultCode.RecorderInitFailed.getCode(), "Recorder initialization failed: Recording is already active", 0f);
            }
            return;
        }

        // Context and path are kept in static fields because recording may resume later, from the
        // permission activity's result.
        mContext = context;
        currentAudioPath = audioPath;

        //check permission
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            // if we already have permission, start recording
            setupAndStartRecording();
        } else {
            // Without microphone permission, the user is asked first. Cancel closes the dialog and
            // no callback fires.
            showTips();
        }

    }

    private static void showTips(){
        // The permission result arrives in a separate activity. The continuation is therefore
        // parked in a static field that activity can reach, and it is set only when the user
        // confirms.
        DialogInterface.OnClickListener onClickListener = (d, i) -> {
            permissionInterface = new RequestPermissionInterface() {
                @Override
                public void onRequestPermissionsResult(boolean hasPermission) {
                    if (hasPermission) {
                        setupAndStartRecording();
                    } else {
                        if (mInterface != null) {
                            mInterface.onRecordingFinished(false, TGSAudioRecordResultCode.PermissionDenied.getCode(), "Microphone permission denied.", 0f);
                        }
                    }
                }
            };
            Intent intent = new Intent(mContext, AudioRecordRequestPermissionActivity.class);
            safedk_Activity_startActivity(mContext, intent);
        };
        new AlertDialog.Builder(mContext)
                .setMessage(R.string.tgs_audio_permission_request)
                .setPositiveButton(R.string.tgs_str_sure, onClickListener)
                .setNegativeButton(R.string.tgs_str_cancel, null)
                .show();
    }

    /**
     * MediaRecorder needs this order: source, output format, encoder and its parameters, output
     * file, prepare, start. At 32000 bit/s the file grows by about 4000 bytes per second, so a
     * 60-second clip is about 240 KB.
     */
    private static void setupAndStartRecording() {
        mediaRecorder = new MediaRecorder();
        try {
            //Configure audio source as microphone
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            //Set the output format to AAC format
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            //Set audio encoding to AAC
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            //Set the audio sampling rate to 16K
            mediaRecorder.setAudioSamplingRate(16000);
            //Set audio bitrate to 32K
            mediaRecorder.setAudioEncodingBitRate(32000);
            //Set the output file path
            mediaRecorder.setOutputFile(currentAudioPath);

            mediaRecorder.prepare();
            mediaRecorder.start();
            // The flag is set only after start returns, so isRecording() stays false if prepare or
            // start throws.
            isRecording = true;

            // Start volume monitoring
            startVolumeMonitoring();

            Debug.D("AudioRecordManager", "Recording started");
        } catch (IOException | RuntimeException e) {
            // A busy microphone throws a RuntimeException from setup or start. The recorder never
            // started, so it is released here and only RecorderInitFailed is reported.
            e.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;

            if (mInterface != null) {
                mInterface.onRecordingFinished(false, TGSAudioRecordResultCode.RecorderInitFailed.getCode(), "Recorder initialization failed: " + e.getMessage(),0f);
            }
        }
    }

    /**
     * Stop recording
     */
    public static void stopRecording() {
       if (mediaRecorder != null) {
           try {
               // Monitoring stops first so the polling task does not query a recorder that is
               // being stopped and released.
               stopVolumeMonitoring();

               mediaRecorder.stop();
               mediaRecorder.release();
               mediaRecorder = null;
               isRecording = false;

               // Calculate recording duration
               float recordTime = getAudioDuration(currentAudioPath);
               if (mInterface != null) {
                   mInterface.onRecordingFinished(true, TGSAudioRecordResultCode.Success.getCode(), "Recording completed", recordTime);
               }

               Debug.D("AudioRecordManager", "Recording stopped");
           } catch (RuntimeException e) {
               // Handle cases where the recording is too short or the recorder is in an invalid state
               mediaRecorder.release();
               mediaRecorder = null;
               isRecording = false;

               Debug.D("AudioRecordManager","stopRecording: " + e.getMessage());
               if (mInterface != null) {
                   mInterface.onRecordingFinished(false, TGSAudioRecordResultCode.RecordFailed.getCode(), "Failed to stop recording: " + e.getMessage(),0f);
               }
           }
       } else {
           // Stopping when no recorder exists only clears the flag. No callback fires.
           isRecording = false;
           Debug.D("AudioRecordManager","Recording is not active or MediaRecorder is null");
       }
    }

    /**
     * Play audio file
     * @param filePath the audio file path to be played 待播放的音频文件地址
     * @param playInterface Playback callback interface 播放回调接口
     */
    public static void playRecording(String filePath, AudioRecordManager.AudioPlayInterface playInterface) {
        mPlayInterface = playInterface;

        // An earlier player is stopped before a new instance takes its place.
        if (mediaPlayer != null) {
            stopPlaying();
        }

        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            mediaPlayer.start();

            //Set MediaPlayer completion listener to detect playback end
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (mPlayInterface != null) {
                        mPlayInterface.onPlayFinish();
                    }
                }
            });

            //Set MediaPlayer error listener to handle errors
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    if (mPlayInterface != null) {
                        mPlayInterface.onPlayFinish();
                    }
                    // Returning true marks the error as handled, so MediaPlayer does not call the
                    // completion listener as well.
                    return true;
                }
            });

            Debug.D("AudioRecordManager", "Playback started");
        } catch (IOException e) {
            // An open or prepare failure releases the player and ends playback for the caller.
            Debug.D("AudioRecordManager","Failed to play audio: " + e.getMessage());
            mediaPlayer.release();
            mediaPlayer = null;
            if (mPlayInterface != null) {
                mPlayInterface.onPlayFinish();
            }
        }
    }

    /**
     * Stop playing
     */
    public static void stopPlaying() {
        // A player that has finished or failed is released too.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
            Debug.D("AudioRecordManager", "Playback stopped");
        }
    }

    /**
     * Is recording in progress?
     */
    public static boolean isRecording() {
        // A recording counts as active only if the recorder exists and the flag is set.
        return mediaRecorder != null && isRecording;
    }

    //region VolumeMonitor

    /**
     * Start volume monitoring
     */
    private static void startVolumeMonitoring() {
        // Without a callback there is no one to report volume to, so no task is scheduled.
        if (mInterface == null) return;

        volumeMonitorTask = new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (mediaRecorder) {
                        if (mediaRecorder == null || !isRecording) {
                            stopVolumeMonitoring();
                            return;
                        }

                        // Get current maximum amplitude (range: 0-32767)
                        int maxAmplitude = mediaRecorder.getMaxAmplitude();

                        // Normalize volume value to 0.0-1.0 range
                        if (maxAmplitude > 0) {
                            // Example: an amplitude of 16384 gives 0.50, and 32767 gives 1.00.
                            // Larger values are clamped to 1.0.
                            float volumeLevel = (maxAmplitude / 32767.0f);
                            if (volumeLevel > 1.0f) {
                                volumeLevel = 1.0f;
                            }

                            // Format to string, keeping 2 decimal places
                            String volumeStr = String.format("%.2f", volumeLevel);
                            // The task reposts itself every 100 ms, about 10 volume callbacks per
                            // second on the main thread.
                            mInterface.onVolumeChanged(volumeStr);
                        } else {
                            mInterface.onVolumeChanged("0.00");
                        }

                        // Schedule next update (100ms interval)
                        mainHandler.postDelayed(this, 100);
                    }
                } catch (Exception e) {
                    // Any failure ends polling with no callback.
                    stopVolumeMonitoring();
                }
            }
        };

        // 开始监控
        mainHandler.post(volumeMonitorTask);
    }

    /**
     * Stop volume monitoring
     */
    private static void stopVolumeMonitoring() {
        // A second call does nothing, because the task reference is cleared after its pending
        // posts are removed.
        if (volumeMonitorTask != null && mainHandler != null) {
            mainHandler.removeCallbacks(volumeMonitorTask);
            volumeMonitorTask = null;
        }
    }

    //endregion

    /**
     * Get the duration of an audio file
     * @return Recording duration, in seconds
     */
    private static float getAudioDuration(String filePath) {
        // MediaPlayer reports milliseconds, so 2500 ms becomes 2.5 s. An unreadable file yields 0.
        // The player is always released.
        int duration = 0;
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(filePath);
            player.prepare();
            duration = player.getDuration();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            player.release();
        }
        return duration / 1000f;
    }

    /**
     * Logs, then passes the intent to Activity.startActivity. A null intent is ignored.
     */
    public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    public interface AudioRecordInterface {
        /**
         * duration is in seconds. Every failure path in this class passes 0.
         */
        void onRecordingFinished(boolean success, int errCode, String msg, float duration);

        /**
         * volume changed callback
         * @param volume Audio volume, range from 0.0-1.0
         */
        void onVolumeChanged(String volume);
    }

    public interface AudioPlayInterface {
        void onPlayFinish();
    }

    public static enum TGSAudioRecordResultCode {
        Unknown(0),
        Success(1),
        PermissionDenied(2),
        RecorderInitFailed(3),
        RecordFailed(4),
        EncodeError(5);

        private final int code;

        TGSAudioRecordResultCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    private interface RequestPermissionInterface {
        void onRequestPermissionsResult(boolean hasPermission);
    }

    /**
     * Permission results are delivered only to an Activity, so this one requests the permission on
     * creation and closes itself after the answer.
     */
    public static class AudioRecordRequestPermissionActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // 2346 must match the request code checked in onRequestPermissionsResult.
            this.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 2346);
        }

        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (requestCode == 2346) {
                // Only the first entry is read, since exactly one permission is requested. An
                // interrupted request gives empty arrays and counts as a denial.
                if (permissions.length == 0 || permissions[0].equals(Manifest.permission.RECORD_AUDIO)) {
                    int result = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;
                    boolean hasPermission = result == PackageManager.PERMISSION_GRANTED;
                    permissionInterface.onRequestPermissionsResult(hasPermission);
                    finish();
                }
            }
        }
    }
}
