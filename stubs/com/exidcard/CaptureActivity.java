// Stand-in for the ID-card OCR SDK activity com.exidcard.CaptureActivity.
// A plain stand-in: the exidcard SDK (camera plus native recogniser) is not served. It takes the
// card photo with the device's camera app and recognises nothing: RESULT_OK carries only
// "picture_path", so the user types the card's text in; a cancelled camera finishes RESULT_CANCELED.
package com.exidcard;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

public class CaptureActivity extends Activity {
    private static final String ACTION = "com.exidcard.CaptureActivity";

    private File picture;

    public static Intent getNewIntent() {
        return new Intent(ACTION);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        picture = new File(getExternalFilesDir(null), getClass().getSimpleName() + ".jpg");
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (camera.resolveActivity(getPackageManager()) == null) {
            finish();
        } else if (savedInstanceState == null) {
            camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picture));
            startActivityForResult(camera, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent().putExtra("picture_path", picture.getPath()));
        }
        finish();
    }
}
