/*
 * Variant of the ID-card camera step that runs ExIDCardReco recognition on each picture before
 * showing it. onCreate prepares the native library, copying "zocr0.lib" and "IDCard.cfg" from
 * assets into the app files directory when either is missing. onDestroy releases the library with
 * nativeDone. When decoding succeeds, showPicture puts reco.e into the save-data bundle under
 * "ExIDCardResult" and calls onConfirm at once, which uploads the photo as IdCardCapture does.
 * Otherwise the picture is shown normally.
 */
package im.fenqi.android.fragment.info;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;

import com.exidcard.ExIDCardReco;

import im.fenqi.android.R;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.fragment.CardCapture;
import im.fenqi.android.model.User;
import im.fenqi.android.model.UserGrade;
import im.fenqi.android.session.DataManager;
import im.fenqi.android.utils.FileUtils;
import im.fenqi.android.utils.LogUtils;

import java.io.File;

public class IdCardOCRCapture extends CardCapture {
    /**
     * Must run before any recognition call; onCreate calls it once per fragment instance, paired
     * with nativeDone in onDestroy.
     */
    private void initOcrLib() {

        String path = getStepActivity().getFilesDir().getAbsolutePath();
        String lib_file = path + File.separator + "zocr0.lib";
        String cfg_file = path + File.separator + "IDCard.cfg";

        LogUtils.d("IdCardOCRCapture", "InitORCLib path:" + path);
        LogUtils.d("IdCardOCRCapture", "lib_file:" + lib_file);
        LogUtils.d("IdCardOCRCapture", "cfg_file:" + cfg_file);

        // Both files are recopied if either one is missing, and the directory is created first if
        // needed.
        if (!FileUtils.CheckFileExist(lib_file) || !FileUtils.CheckFileExist(cfg_file)) {
            File fileDir = new File(path);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }

            boolean copyLibResult = FileUtils.copyAssetsFile(getStepActivity(),
                    "zocr0.lib", lib_file);

            boolean copyCfgResult = FileUtils.copyAssetsFile(getStepActivity(),
                    "IDCard.cfg", cfg_file);

            // If either copy fails it returns before nativeInit; the failure shows only in the
            // log.
            if (!(copyCfgResult && copyLibResult)) {
                LogUtils.e("IdCardOCRCapture", "copyAssetsFile failed! copyLib:"
                        + copyLibResult + " copyCfg:" + copyCfgResult);
                return;
            }
        }

        //初始化idcard的识别库
        int r = ExIDCardReco.nativeInit(path.getBytes());
        // A negative result is logged and nothing else changes.
        if (r < 0) {
            LogUtils.e("IdCardOCRCapture", "ExIDCardReco.nativeInit Error = " + r);
        }
    }


    @Override
    protected String getHintText() {
        return getStringSafe(R.string.id_capture_info);
    }

    @Override
    protected String getPicturePath() {
        return "id.jpg";
    }

    @Override
    protected void onConfirm() {
        if (picturePath == null) {
            showMessage(getStringSafe(R.string.error_can_not_save_picture));
        } else {
            setProgressVisible(true);
            User user = DataManager.getInstance().getUser();
            if (user == null) {
                showMessage(getStringSafe(R.string.error_not_login));
                finish();
            } else {
                user.setGrade(UserGrade.ID_PHOTO);
                FenqiApi.getInstance().uploadIdPhoto(user, picturePath, new BaseCallback<String>(this) {
                    @Override
                    public void onSuccess(String data) {
                        showMessage(data);
                        next();
                    }

                    @Override
                    public void onFailed(int status, String message, String line) {
                        showMessage(message);
                    }

                    @Override
                    public void onFinish() {
                        setProgressVisible(false);
                    }
                });
            }
        }
    }

    @Override
    protected boolean isPortraitCapture() {
        return true;
    }

    @Override
    protected int getDefaultCameraFacing() {
        return Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initOcrLib();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ExIDCardReco.nativeDone();
    }

    @Override
    public void showPicture(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        long time = System.currentTimeMillis();
        ExIDCardReco reco = new ExIDCardReco();
        // Only a positive ret goes on to decoding; ret is then stored into reco.b before
        // DecodeResult is called with reco.a and reco.b.
        int ret = ExIDCardReco.nativeRecoBitmap(bitmap, reco.a, reco.b);
        LogUtils.d("IdCardOCRCapture", "showPicture ret:" + ret);
        if (ret > 0) {
            LogUtils.d("IdCardOCRCapture", "Found text (" + (System.currentTimeMillis() - time) + " ms):\n");
            reco.b = ret;

            reco.e.SetViewType("Preview");
            reco.DecodeResult(reco.a, reco.b);
            // When reco.d is true, the preview is skipped: reco.e is saved, onConfirm uploads at
            // once, and the return keeps super.showPicture from running.
            if (reco.d) {
                LogUtils.d("IdCardOCRCapture", reco.getText());
                getSaveDataBundle().putParcelable("ExIDCardResult", reco.e);
                onConfirm();
                return;
            }
        }
        // Reached when ret is zero or below or reco.d stays false; the bitmap is recycled and the
        // superclass displays the file itself.
        bitmap.recycle();
        super.showPicture(path);
    }

    @Override
    protected void startPreview() {
        super.startPreview();
    }
}
