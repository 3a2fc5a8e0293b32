/*
 * Scans QR codes from the live camera preview and opens the decoded text in WebViewActivity. The
 * preview surface's lifecycle drives the camera: surfaceCreated opens the camera and starts it
 * with this activity as the frame callback, and surfaceDestroyed stops and releases it. Each
 * preview frame is decoded; frames without a code are skipped, and the first successful decode
 * ends the scan.
 */
package com.calvotec.shzw.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.qrcode.QRCodeReader;
import com.personal.frame.activity.BaseActivity;
import com.calvotec.shzw.R;

import java.io.IOException;

/**
 * 扫一扫：相机预览的每一帧交给 ZXing 解码，读到二维码后用网页打开其内容
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void initView() {
		setContentView(R.layout.capture);
		findViewById(R.id.back).setOnClickListener(this);
		((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
	}

	@Override
	public void onClick(android.view.View v) {
		if (v.getId() == R.id.back) {
			finish();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		camera = Camera.open();
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Rotates only the on-screen preview by 90 degrees; the frame bytes passed to
		// onPreviewFrame are not rotated by this.
		camera.setDisplayOrientation(90);
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The callback is cleared before stopping and releasing so no frame is delivered for a
		// released camera.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Uses the whole preview frame as the scan area, with no crop and no horizontal flip.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		Result result;
		try {
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// 这一帧里没有二维码，等下一帧
			return;
		}
		// Detaches the callback first so later frames are not decoded again and cannot start a
		// second WebViewActivity before finish takes effect.
		camera.setPreviewCallback(null);
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("url", result.getText());
		startActivity(intent);
		finish();
	}
}
