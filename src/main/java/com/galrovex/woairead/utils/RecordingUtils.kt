/*
 * Wraps one MediaRecorder at a time: startRecord ends any running recording and starts a new
 * AMR-NB file named after the current time, and stopRecord releases the recorder and returns that
 * file's path. mMediaRecorder and mFilePath are the only state carried between the two calls.
 */
package com.galrovex.woairead.utils

import android.media.MediaRecorder
import com.galrovex.woairead.app.App
import java.io.File

/**
 * Records the microphone into an AMR file in the app's cache directory, one file per recording.
 */
class RecordingUtils {

    private var mMediaRecorder: MediaRecorder? = null
    private var mFilePath = ""

    /**
     * Starts a new recording. Returns false, leaving no file behind, when the recorder cannot start.
     */
    fun startRecord(): Boolean {
        // An unfinished recording is ended first; its path is dropped, and its file stays in the
        // cache.
        stopRecord()
        mFilePath = File(App.app.cacheDir, "record_${System.currentTimeMillis()}.amr").absolutePath
        val recorder = MediaRecorder()
        // The setters run in the order MediaRecorder requires: source, format, encoder, output
        // file, then prepare and start.
        return try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB)
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
            recorder.setOutputFile(mFilePath)
            recorder.prepare()
            recorder.start()
            mMediaRecorder = recorder
            true
        } catch (e: Exception) {
            recorder.release()
            File(mFilePath).delete()
            mFilePath = ""
            false
        }
    }

    /**
     * Stops the recording and returns its file path. When the recorder stopped before any audio was
     * written, the broken file is deleted and "" is returned.
     */
    fun stopRecord(): String {
        mMediaRecorder?.let {
            try {
                it.stop()
            } catch (e: RuntimeException) {
                File(mFilePath).delete()
                mFilePath = ""
            }
            // release runs whether stop succeeded or not, so the recorder is always freed.
            it.release()
        }
        mMediaRecorder = null
        // Returns whatever mFilePath holds; with no active recorder that is the path left by the
        // last start or stop, or "".
        return mFilePath
    }
}
