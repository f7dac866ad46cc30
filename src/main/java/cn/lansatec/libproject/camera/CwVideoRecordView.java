package cn.lansatec.libproject.camera;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import cn.lansatec.util.LoggerUtil;

/**
 * Records a short MP4 video of the check (camera picture, and the microphone when asked) into a
 * cache file, shown on this surface while it records. The live page starts it when the camera
 * opens, stops it when the camera closes and hands the bytes on with the result.
 */
public class CwVideoRecordView extends SurfaceView {
    /**
     * Created on the first startRecord and reused after that. stopRecord and a failed start reset
     * it to idle, so every start configures it again from scratch.
     */
    private MediaRecorder mediaRecorder;
    private File videoFile;
    private boolean recordAudio;
    private boolean init;
    private boolean recording;

    public CwVideoRecordView(Context context) {
        this(context, null);
    }

    public CwVideoRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isInit() {
        return init;
    }

    /**
     * Chooses the cache file and whether the microphone is recorded too.
     */
    public void init(boolean recordAudio) {
        this.recordAudio = recordAudio;
        // The file name is fixed, so each recording overwrites the one before. deleteVideoCache
        // only ever removes this one file.
        this.videoFile = new File(getContext().getCacheDir(), "cw_live_video.mp4");
        this.init = true;
    }

    /**
     * Starts recording into the cache file, replacing an earlier video.
     */
    public void startRecord() {
        // A second start while recording is ignored, so the running recorder is not set up again.
        if (recording) {
            return;
        }
        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
        }
        try {
            // MediaRecorder needs this order: sources, then output format, then encoders, size and
            // file, then prepare and start. Changing the order throws IllegalStateException, which
            // the catch below only logs.
            if (recordAudio) {
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (recordAudio) {
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            mediaRecorder.setVideoSize(640, 480);
            mediaRecorder.setOutputFile(videoFile.getAbsolutePath());
            // The surface must already exist. If it does not, prepare or start throws and no
            // recording starts.
            mediaRecorder.setPreviewDisplay(getHolder().getSurface());
            mediaRecorder.prepare();
            mediaRecorder.start();
            recording = true;
        } catch (IOException | RuntimeException e) {
            LoggerUtil.e("CwVideoRecordView.startRecord:" + e.getMessage());
            mediaRecorder.reset();
        }
    }

    public boolean isRecordVideo() {
        return recording;
    }

    /**
     * Stops recording; the video stays in the cache file.
     */
    public void stopRecord() {
        if (!recording) {
            return;
        }
        // Cleared before stop, so the view counts as stopped even when stop throws.
        recording = false;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // stop() fails when no frame was recorded yet; the file then holds no video.
            LoggerUtil.e("CwVideoRecordView.stopRecord:" + e.getMessage());
        }
        // Back to idle, ready for the next startRecord.
        mediaRecorder.reset();
    }

    /**
     * Pauses (false) or resumes (true) a running recording, on Android 7.0 and later.
     */
    public void setVideoRecordStatus(boolean isOpen) {
        // pause and resume exist from API 24 (Android 7.0). Below that, and when nothing is
        // recording, the call does nothing.
        if (!recording || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        if (isOpen) {
            mediaRecorder.resume();
        } else {
            mediaRecorder.pause();
        }
    }

    /**
     * The recorded video, or null when none was recorded.
     */
    public byte[] getBytesVideo() {
        // Null before init, and also when no file was ever written.
        if (videoFile == null || !videoFile.exists()) {
            return null;
        }
        // The whole video is read into memory, 8192 bytes at a time.
        try (FileInputStream in = new FileInputStream(videoFile)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            LoggerUtil.e("CwVideoRecordView.getBytesVideo:" + e.getMessage());
            return null;
        }
    }

    /**
     * The result of delete is ignored. Calling this when no file exists does nothing.
     */
    public void deleteVideoCache() {
        if (videoFile != null) {
            videoFile.delete();
        }
    }

    /**
     * Stops any recording and frees the recorder.
     */
    public void release() {
        // Stops first so the recorder is not released while recording. init is cleared, so init
        // must run again before the next use.
        stopRecord();
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        init = false;
    }
}
