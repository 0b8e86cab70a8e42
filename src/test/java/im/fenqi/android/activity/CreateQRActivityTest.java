/*
 * Checks CreateQRActivity by decoding the bitmap it draws with zxing and decrypting the data
 * appended to the code. The first test stores an account for a store user in DataManager and opens
 * the activity with that user. It waits for the ImageView to get a drawable, then checks that the
 * decoded text is the user's stored qrCode plus encryptData whose decrypted JSON names the user.
 * The second opens the activity with no user and expects the not-logged-in toast and no logged
 * request containing qrcode.
 */
package im.fenqi.android.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import im.fenqi.android.AppTestBase;
import im.fenqi.android.R;
import im.fenqi.android.model.Account;
import im.fenqi.android.session.DataManager;
import im.fenqi.standin.Store;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * My QR code. The code that the server keeps for the user is drawn with zxing; the Me tab
 * opens it with the encrypted phone data appended.
 */
public class CreateQRActivityTest extends AppTestBase {

    private static String decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // Pixels are read as ARGB ints, row by row with stride w, which is the layout
        // RGBLuminanceSource takes.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        // The code as drawn, upright and unscaled: read without looking for it in a scene.
        return new QRCodeReader().decode(binary, Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    /** Undoes CryptoUtils.encrypt: URL-safe Base64 of IV + AES/CBC, key from SHA-256 of the key text. */
    private static String decrypt(String data, String key) throws Exception {
        byte[] all = Base64.getUrlDecoder().decode(data);
        // Only the first 16 of SHA-256's 32 bytes are kept, which gives an AES-128 key.
        byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The first 16 decoded bytes are the IV and the rest is ciphertext: 48 decoded bytes give
        // a 16-byte IV and 32 bytes to decrypt.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(all, 0, 16));
        return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
    }

    @Test
    public void showsTheUsersCodeWithEncryptedPhoneData() throws Exception {
        Store.UserRecord record = backend.store().addUser("13500135000", "123456");
        Account account = new Account();
        account.setUid(record.id);
        account.setAccessToken(backend.store().openSession(record));
        // The JSON info carries the id and mobile that DataManager.getUser later returns to the
        // activity.
        account.setJsonInfo("{\"id\":\"" + record.id + "\",\"mobile\":\"13500135000\"}");
        DataManager.getInstance().setAccount(account);

        // As the Me tab opens it.
        CreateQRActivity activity = Robolectric.buildActivity(CreateQRActivity.class,
                CreateQRActivity.getNewIntent(DataManager.getInstance().getUser(), true)).setup().get();
        ImageView qr = (ImageView) activity.findViewById(R.id.qr);
        waitFor(() -> qr.getDrawable() != null);

        String text = decode(((BitmapDrawable) qr.getDrawable()).getBitmap());
        String prefix = record.qrCode + "&encryptData=";
        assertTrue(text, text.startsWith(prefix));
        // The encrypted part is everything after the prefix, and the user's id is the key text.
        JSONObject phone = JSON.parseObject(decrypt(text.substring(prefix.length()), record.id));
        assertEquals(record.id, phone.getString("userId"));
    }

    @Test
    public void withoutAUserNothingIsAsked() {
        Robolectric.buildActivity(CreateQRActivity.class, CreateQRActivity.getNewIntent(null)).setup();
        assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.error_not_login),
                ShadowToast.getTextOfLatestToast());
        assertTrue(backend.requestLog().stream().noneMatch(r -> r.contains("qrcode")));
    }
}
