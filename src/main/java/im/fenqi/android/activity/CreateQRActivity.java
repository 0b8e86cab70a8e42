/*
 * Fetches the user's QR code string from FenqiApi and renders it as a QR bitmap in the qr
 * ImageView. onResume reads the user from the intent and, unless a code is already held or a
 * request is in flight, shows progress and requests the code; the success callback stores the code
 * and draws a bitmap as wide as the image view. When the intent's "data" flag is true, the encoded
 * content gets an extra encryptData parameter built from phone info and the last known location,
 * encrypted with the user's id.
 */
package im.fenqi.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import im.fenqi.android.App;
import im.fenqi.android.R;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.model.GPS;
import im.fenqi.android.model.PhoneInfo;
import im.fenqi.android.model.User;
import im.fenqi.android.server.LocationTracker;
import im.fenqi.android.utils.CryptoUtils;

import java.util.Hashtable;

public class CreateQRActivity extends ProgressActivity {

    /**
     * Refreshed from the intent on every onResume; createQrBitmap needs it when the encryption
     * flag is on.
     */
    private User user;
    private ImageView qrImageView;
    /**
     * Holds the fetched code; once it is set, onResume skips the network request.
     */
    private String qrCode;

    /**
     * Returns null for empty content or when encoding throws WriterException; otherwise returns a
     * size by size bitmap.
     */
    private Bitmap createQrBitmap(String content, int size) {
        Bitmap bitmap = null;
        try {
            if (!TextUtils.isEmpty(content)) {
                // 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
                boolean withEncryptData = false;
                Intent intent = getIntent();
                if(intent != null){
                    withEncryptData = intent.getBooleanExtra("data",false);
                }
                if (withEncryptData){
                    content += "&encryptData=" + CryptoUtils.encrypt(JSON.toJSONString(PhoneInfo.build(user,new GPS(LocationTracker.getInstance().getLastKnownLocation()))),user.getId());
                }
                Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
                hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
                QRCodeWriter qrCodeWriter = new QRCodeWriter();
                // The matrix is size by size, matching the pixel array and the bitmap built below.
                BitMatrix matrix = qrCodeWriter.encode(content, BarcodeFormat.QR_CODE, size, size, hints);
                // 二维矩阵转为一维像素数组,也就是一直横着排了
                int[] pixels = new int[size * size];

                for (int y = 0; y < size; y++) {
                    for (int x = 0; x < size; x++) {
                        if (matrix.get(x, y)) {
                            // Index is row-major: with size 300, the cell at x 5, y 2 lands at
                            // 2*300+5 = 605. Set cells become opaque black and the others opaque
                            // white.
                            pixels[y * size + x] = 0xff000000;
                        } else {
                            pixels[y * size + x] = 0xffffffff;
                        }
                    }
                }
                // RGB_565 has no alpha channel, which is enough for opaque black and white pixels.
                bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
                bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
                // bitmap图片是根据像素数组生成的
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(
                ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        // The title resource comes from the intent's "title" int extra and defaults to
        // me_zxing_code; neither factory in this class sets that extra.
        actionBar.setTitle(getString(getIntent().getIntExtra("title",R.string.me_zxing_code)));
    }

    public static Intent getNewIntent(User user){
        Intent intent = new Intent(App.getInstance(),CreateQRActivity.class);
        intent.putExtra("user",user);
        return intent;
    }

    /**
     * Stores the flag under "data", where createQrBitmap reads it to decide whether to append
     * encrypted data.
     */
    public static Intent getNewIntent(User user,boolean withEncryptData){
        Intent intent = new Intent(App.getInstance(),CreateQRActivity.class);
        intent.putExtra("user",user);
        intent.putExtra("data",withEncryptData);
        return intent;
    }

    @Override
    public View getRootView() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_create_or);
        setupActionBar();
        qrImageView = (ImageView)findViewById(R.id.qr);
        if(savedInstanceState!=null){
            qrCode = savedInstanceState.getString("user_qr_code");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        user = getIntent().getParcelableExtra("user");
        if(user == null){
            showToast(getString(R.string.error_not_login));
        }else if(TextUtils.isEmpty(qrCode)){
            // The progress check stops repeated resumes from firing a second request while one is
            // pending.
            if(!isShowingProgress()){
                showProgress(true);
                FenqiApi.getInstance().getUserQRCode(user, new BaseCallback<String>(this) {
                    @Override
                    public void onSuccess(String qrCode) {
                        CreateQRActivity.this.qrCode = qrCode;
                        // Sizes the bitmap to the image view's current width, so the code is drawn
                        // at the view's pixel size without later scaling.
                        Bitmap bitmap = createQrBitmap(CreateQRActivity.this.qrCode, qrImageView.getWidth());
                        if (bitmap != null) {
                            qrImageView.setImageBitmap(bitmap);
                        }
                        showProgress(false);
                    }

                    @Override
                    public void onFailed(int errCode, String msg, String cmd) {
                        showProgress(false);
                        showToast(msg);
                    }

                    @Override
                    public void onFinish() {

                    }
                });
            }
        }
    }
}
