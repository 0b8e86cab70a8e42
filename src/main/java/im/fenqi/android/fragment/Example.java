/*
 * Step page that asks for a photo and passes the resulting file path to the subclass's
 * onPictureSelected. The OK button launches the system camera writing into a temp file (request 3)
 * when useSystemCamera is true and a camera app exists, and otherwise the in-app
 * CapturePhotoActivity (request 2). waitingResult blocks a second launch until onActivityResult
 * runs. picturePath is kept in the saved instance state because the request 3 branch needs it when
 * the camera app returns.
 */
package im.fenqi.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import im.fenqi.android.R;
import im.fenqi.android.activity.CapturePhotoActivity;
import im.fenqi.android.session.DataManager;
import im.fenqi.android.model.User;
import im.fenqi.android.utils.FileUtils;
import im.fenqi.android.utils.LogUtils;
import im.fenqi.android.view.DebouncedClickListener;

import java.io.File;

abstract public class Example extends StepFragment {

	private String picturePath;
	private TextView infoText;
	private ImageView bgImage;
	private boolean completed = false;
	private boolean waitingResult = false;

	@Override
	@Nullable
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_iou_example, container, false);

		infoText = (TextView) view.findViewById(R.id.textView);
		bgImage = (ImageView) view.findViewById(R.id.capture_bg);
		view.findViewById(R.id.btn_ok).setOnClickListener(new DebouncedClickListener(this) {
			@Override
			public void onNoDoubleClick(View v) {
				// Once completed, the button moves to the next step instead of capturing; no
				// capture starts while a result is pending or progress is showing.
				if (completed)
					next();
				else if (!waitingResult && !isProgressShowing()) {
					if (useSystemCamera()) {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.addCategory(Intent.CATEGORY_DEFAULT);

						// Without an app that handles ACTION_IMAGE_CAPTURE, falls back to the
						// in-app camera.
						if (intent.resolveActivity(getStepActivity().getPackageManager()) != null) {
							File file = FileUtils.createFile(getStepActivity(), getTempFileName());
							if (file != null) {
								// Remembers the target file so the result branch can scale it; the
								// camera app writes the full-size image there.
								picturePath = file.getAbsolutePath();
								intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
								waitingResult = true;
								startActivityForResult(intent, 3);
							} else {
								showMessage(getStringSafe(R.string.error_can_not_save_picture));
								waitingResult = false;
							}
						} else {
							startCapture();
						}
					} else {
						startCapture();
					}
				}
			}
		});
		return view;
	}

	/**
	 * Used both for the camera's output file and for the scaled copy made in onActivityResult.
	 */
	protected String getTempFileName() {
		return "temp.jpg";
	}

	private void startCapture() {
		waitingResult = true;
		Intent intent = new Intent(getActivity(), CapturePhotoActivity.class);
		intent.putExtra("card", isCard());
		intent.putExtra("title", getTitle());
		intent.putExtra("face", 1);
		startActivityForResult(intent, 2);
	}

	protected boolean useSystemCamera() {
		return true;
	}

	/**
	 * The saved-data bundle's user wins; DataManager's user is the fallback when the bundle or its
	 * "user" entry is missing.
	 */
	protected User getCurrentUser() {
		Bundle bundle = getSaveDataBundle();
		User model = null;
		if (bundle != null) {
			model = bundle.getParcelable("user");
			if (model != null)
				return model;
		}

		model = DataManager.getInstance().getUser();

		return model;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		String text = getTipText();

		if (!TextUtils.isEmpty(text))
			infoText.setText(text);

		int id = getBackgroundResId();
		// Only positive resource ids replace the layout's background image; 0 or less keeps it.
		if (id > 0) {
			bgImage.setImageDrawable(getStepActivity().getResources().getDrawable(id));
		}

		// Restores the temp-file path when the fragment is recreated while another activity was in
		// front.
		if (savedInstanceState != null) {
			picturePath = savedInstanceState.getString("picture_path");
			LogUtils.d("Example", "onCreateView " + picturePath);
		}
	}

	protected abstract int getBackgroundResId();

	protected abstract boolean isCard();

	protected abstract void onPictureSelected(String picPath);

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		LogUtils.d("Example", "onActivityResult " + requestCode + " " + resultCode);
		// Any result ends the wait, so a picture that can't be used still lets the user capture again.
		waitingResult = false;

		if (requestCode == 2) {
			if (resultCode == Activity.RESULT_OK) {
				// The in-app camera returns the saved file path in "picture_path"; a missing or
				// non-image file shows the save error instead of calling onPictureSelected.
				String fileName = data.getStringExtra("picture_path");
				if (fileName != null) {
					if (FileUtils.isImageFile(fileName)) {
						onPictureSelected(fileName);
						waitingResult = false;
					} else {
						showMessage(getStringSafe(R.string.error_can_not_save_picture));
					}
				} else {
					showMessage(getStringSafe(R.string.error_can_not_save_picture));
				}
			} else {
				waitingResult = false;
			}
		} else if (requestCode == 3) {
			if (resultCode == Activity.RESULT_OK) {
				// scalePhoto replaces the path with a scaled copy named by getTempFileName; a null
				// result or a non-image file shows the save error and no callback runs.
				picturePath = FileUtils.scalePhoto(getStepActivity(), picturePath, getTempFileName());

				if (picturePath != null) {
					if (FileUtils.isImageFile(picturePath)) {
						onPictureSelected(picturePath);
						waitingResult = false;
					} else {
						showMessage(getStringSafe(R.string.error_can_not_save_picture));
					}
				} else {
					showMessage(getStringSafe(R.string.error_can_not_save_picture));
				}
			} else {
				waitingResult = false;
			}
		}

	}

	protected abstract String getTipText();

	protected abstract String getTitle();

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saves the pending temp-file path so onActivityCreated can bring it back.
		outState.putString("picture_path", picturePath);
		LogUtils.d("Example", "onSaveInstanceState " + picturePath);
	}

}
