/*
 * Full-screen camera fragment for photographing a card: it wires the capture, flash,
 * camera-switch, preview-tap, confirm and retake buttons, and hands the JPEG bytes of each shot to
 * PictureSaveTask. That task decodes, rotates and saves the bitmap off the UI thread and stores
 * the path in picturePath. Back on the UI thread it switches to the review controls, where
 * showPicture loads the saved file. Subclasses supply the hint text, default camera facing, save
 * path, orientation and confirm action, while flash and facing state live in the shared
 * CameraManager singleton.
 */
package im.fenqi.android.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.zxing.camera.CameraManager;

import im.fenqi.android.App;
import im.fenqi.android.R;
import im.fenqi.android.utils.FileUtils;
import im.fenqi.android.utils.LogUtils;

abstract public class CardCapture extends CaptureFragment implements
		View.OnClickListener {

	private View rootView;

	private ImageView previewPicture;
	private View captureBackground;
	private View captureLayout;
	private View reCaptureLayout;
	private ImageView faceSwitchIcon;
	/**
	 * Path of the last saved picture: PictureSaveTask writes it on its background thread, and
	 * showPicture reads it when the screen switches to the review controls.
	 */
	protected String picturePath;

	/** 显示预览图像 */
	private void showPreviewImage() {
		this.previewPicture.setBackgroundColor(Color.BLACK);
		this.previewPicture.setVisibility(View.VISIBLE);
	}

	/** 隐藏预览图像 */
	private void hidePreviewImage() {
		this.previewPicture.setVisibility(View.INVISIBLE);
	}

	/**
	 * true shows the shooting controls and hides the still preview; false shows the confirm/retake
	 * controls and loads picturePath into the preview. Both branches then turn the flash off, so
	 * each mode starts with the light off.
	 */
	private void setRecaptureMode(boolean recapture) {
		if (recapture) {
			captureLayout.setVisibility(View.VISIBLE);
			reCaptureLayout.setVisibility(View.GONE);
			hidePreviewImage();
		} else {
			reCaptureLayout.setVisibility(View.VISIBLE);
			captureLayout.setVisibility(View.GONE);
			showPicture(picturePath);
		}

		CameraManager.get().setFlashLight(false);
	}

	@Override
	protected void initCamera(SurfaceHolder holder) {
		super.initCamera(holder);

		// With no hint the text view is hidden; when the camera supports a flash light, the flash
		// button is shown and the capture_info_flash string is appended to the hint.
		if (TextUtils.isEmpty(getHintText()))
			rootView.findViewById(R.id.textView).setVisibility(View.GONE);

		if (CameraManager.get().isSupportFlashLight()) {
			rootView.findViewById(R.id.flash).setVisibility(View.VISIBLE);
			((TextView) rootView.findViewById(R.id.textView)).setText(getHintText()
					+ getStringSafe(R.string.capture_info_flash));
		} else {
			rootView.findViewById(R.id.flash).setVisibility(View.GONE);
			((TextView) rootView.findViewById(R.id.textView)).setText(getHintText());
		}

		// Syncs the flash button's selected state with the flash state CameraManager reports once
		// the camera is set up.
		rootView.findViewById(R.id.flash).setSelected(CameraManager.get().isFlashLight());
	}

	protected abstract String getHintText();

	@Override
	public int getTitleId() {
		return 0;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected SurfaceView getPreviewSurface() {
		return (SurfaceView) rootView.findViewById(R.id.preview);
	}

	@Override
	@Instrumented
	public void onClick(@NonNull View v) {
		VdsAgent.onClick(this, v);

		switch (v.getId()) {
		case R.id.capture:
			takePicture();
			break;
		case R.id.face:
			// Flips between the back and front cameras; the icon always shows the camera that the
			// next tap switches to, and any other facing value leaves the facing unchanged.
			switch (CameraManager.get().getCameraFacingType()) {
			case Camera.CameraInfo.CAMERA_FACING_BACK:
				CameraManager.get().setCameraFacingType(Camera.CameraInfo.CAMERA_FACING_FRONT);
				faceSwitchIcon.setImageResource(R.drawable.mcam_camera_rear);
				break;
			case Camera.CameraInfo.CAMERA_FACING_FRONT:
				CameraManager.get().setCameraFacingType(Camera.CameraInfo.CAMERA_FACING_BACK);
				faceSwitchIcon.setImageResource(R.drawable.mcam_camera_front);
				break;
			}
			// The open camera keeps its old facing, so it is released and the surface re-attached
			// to reopen it with the new facing type.
			releaseCamera();
			attachSurfaceHolder();
			break;
		case R.id.preview:
			requestFocus();
			break;
		case R.id.flash:
			boolean flash = !CameraManager.get().isFlashLight();
			rootView.findViewById(R.id.flash).setSelected(flash);
			CameraManager.get().setFlashLight(flash);
			break;
		case R.id.btn3:
			onConfirm();
			break;
		// Retake: restarts the live preview before switching back to the shooting controls.
		case R.id.btn4:
			startPreview();
			setRecaptureMode(true);
			break;
		}
	}

	@Override
	@Nullable
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_capture, container, false);

		rootView.findViewById(R.id.capture).setOnClickListener(this);
		rootView.findViewById(R.id.flash).setOnClickListener(this);
		faceSwitchIcon = (ImageView) rootView.findViewById(R.id.face);
		faceSwitchIcon.setOnClickListener(this);
		rootView.findViewById(R.id.preview).setOnClickListener(this);
		rootView.findViewById(R.id.btn3).setOnClickListener(this);
		rootView.findViewById(R.id.btn4).setOnClickListener(this);
		captureLayout = rootView.findViewById(R.id.capture_layout);
		reCaptureLayout = rootView.findViewById(R.id.re_capture_layout);
		previewPicture = (ImageView) rootView.findViewById(R.id.preview_picture);
		previewPicture.setVisibility(View.GONE);

		captureBackground = rootView.findViewById(R.id.capture_bg);

		// Each new view resets the facing to the subclass default, so a switch made on an earlier
		// view is dropped; the icon then shows the opposite camera.
		CameraManager.get().setCameraFacingType(getDefaultCameraFacing());
		switch (CameraManager.get().getCameraFacingType()) {
		case Camera.CameraInfo.CAMERA_FACING_BACK:
			faceSwitchIcon.setImageResource(R.drawable.mcam_camera_front);
			break;
		case Camera.CameraInfo.CAMERA_FACING_FRONT:
			faceSwitchIcon.setImageResource(R.drawable.mcam_camera_rear);
			break;
		}

		return rootView;
	}

	protected abstract int getDefaultCameraFacing();

	protected abstract String getPicturePath();

	protected abstract boolean isPortraitCapture();

	protected abstract void onConfirm();

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {

		// Turns the flash off and clears its button once the shot is in, then decodes and saves on
		// a background task; the camera is passed along so the task can read the configured
		// picture size.
		getCameraManager().setFlashLight(false);
		rootView.findViewById(R.id.flash).setSelected(false);

		new PictureSaveTask(this, getCameraManager().getCamera()).execute(data);
	}

	/**
	 * Static nested task, so it reaches the fragment only through its capture field;
	 * doInBackground decodes and saves, and onPostExecute returns the fragment to review mode on
	 * the UI thread.
	 */
	private static class PictureSaveTask extends AsyncTask<byte[], Void, Void> {

		private Camera camera;
		private CardCapture capture;

		public PictureSaveTask(CardCapture capture, Camera camera) {
			this.camera = camera;
			this.capture = capture;
		}

		@Override
		protected Void doInBackground(byte[]... params) {
			return decodeAndSave(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			finishCapture(result);
		}

		protected Void decodeAndSave(byte[]... data) {
			// A null bitmap skips saving and leaves picturePath as it was, yet finishCapture still
			// switches to review mode.
			Camera.Size size = camera.getParameters().getPictureSize();
			Bitmap bitmap = FileUtils.getBitmap(data[0], size.width, size.height);
			if (bitmap != null) {
				// Front camera always gets 270. The back camera in portrait mode rotates -90 only
				// when the bitmap is taller than wide (e.g. 1080x1920); in landscape mode it
				// rotates 90 only when the bitmap is wider than tall (e.g. 1920x1080). Otherwise
				// degree stays 0 and no rotation runs.
				int degree = 0;
				if (CameraManager.get().getCameraFacingType() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					degree = 270;
				} else {
					if (capture.isPortraitCapture()) {
						if (bitmap.getHeight() > bitmap.getWidth())
							degree = -90;
					} else {
						if (bitmap.getHeight() < bitmap.getWidth())
							degree = 90;
					}
				}

				if (degree != 0)
					bitmap = FileUtils.rotateBitmapByDegree(bitmap, degree);

				// The saved path overwrites picturePath on this background thread; finishCapture
				// reads it afterwards on the UI thread.
				capture.picturePath = FileUtils.savePicture(capture.getStepActivity(), bitmap, capture.getPicturePath(),
						Bitmap.CompressFormat.JPEG);

				if (!bitmap.isRecycled())
					bitmap.recycle();
			}

			return null;
		}

		/**
		 * Runs on the UI thread after saving: clears the fragment's takingPicture flag and shows
		 * the review controls for picturePath.
		 */
		protected void finishCapture(Void result) {
			capture.takingPicture = false;
			capture.setRecaptureMode(false);
		}
	}

	public void showPicture(String picturePath) {
		Uri uri = Uri.parse("file://" + picturePath);
		// Evicts any cached image for this URI first; if the same path is written again on a
		// retake, Picasso could otherwise show the earlier picture.
		Picasso.with(App.getInstance()).invalidate(uri);
		Picasso.with(App.getInstance()).load(uri).into(previewPicture, new Callback() {

			@Override
			public void onError() {
				LogUtils.d("CardCapture", "showPicture error!");
			}

			@Override
			public void onSuccess() {
				// The preview is made visible only when loading succeeds; on error its visibility
				// is left as it was.
				showPreviewImage();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		hiddenIndicators();

		// Every resume starts in shooting mode with the flash off.
		setRecaptureMode(true);
	}
}
