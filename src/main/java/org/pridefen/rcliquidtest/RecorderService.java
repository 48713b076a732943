/*
 * A started service that opens the default camera, unlocks it for MediaRecorder, and configures
 * the recorder in the order MediaRecorder requires: sources, format, encoders, output file,
 * preview, prepare, start. Any failure logs and stops the service. onDestroy stops and releases
 * the recorder, then relocks and releases the camera. FormActivity.mSurfaceHolder must be set
 * before the start command arrives.
 */
package org.pridefen.rcliquidtest;

import android.app.Service;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.IBinder;

import org.pridefen.capi.classes.ClsDeclaration;

import java.io.File;

/**
 * Records video from the camera, previewed on FormActivity.mSurfaceHolder, into a file in the
 * project folder, until the service is stopped.
 */
public class RecorderService extends Service {
	Camera mCamera;
	MediaRecorder mRecorder;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			mCamera = Camera.open();
			mCamera.unlock();
			mRecorder = new MediaRecorder();
			mRecorder.setCamera(mCamera);
			mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			// Makes sure the folder exists before the recorder opens its file there; the file name
			// carries the start time in milliseconds.
			new File(ClsDeclaration.projectDirectory).mkdirs();
			mRecorder.setOutputFile(ClsDeclaration.projectDirectory + "/Record_"
					+ System.currentTimeMillis() + ".mp4");
			mRecorder.setPreviewDisplay(FormActivity.mSurfaceHolder.getSurface());
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			stopSelf();
		}
		// NOT_STICKY: if the process is killed, the service is not restarted without a new start
		// request.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (mRecorder != null) {
			try {
				// stop throws when nothing valid was recorded; catching it lets release still run.
				mRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			mRecorder.release();
		}
		if (mCamera != null) {
			// The camera is relocked before release because it was unlocked for the recorder.
			mCamera.lock();
			mCamera.release();
		}
		super.onDestroy();
	}
}
