/*
 * Final check step for identity data. On button press it takes the user from the save-data bundle,
 * records an "ErrorCheckPersonInfo" AVObject when the ID name or number is missing, and refills
 * missing fields through IdInfo.ReCheck. It then uploads the photo stored under "id.jpg" together
 * with a reduced User. On success it saves the user to DataManager and either advances or ends the
 * activity with RESULT_OK.
 */
package im.fenqi.android.fragment.info;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.avos.avoscloud.AVObject;

import im.fenqi.android.R;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.fragment.CheckInfo;
import im.fenqi.android.model.User;
import im.fenqi.android.model.UserGrade;
import im.fenqi.android.session.DataManager;
import im.fenqi.android.utils.PhoneUtils;

@SuppressWarnings("unused")
public class CheckIdInfo extends CheckInfo {
    public CheckIdInfo() {
    }

    @Override
    public int getTitleId() {
        return R.string.idcardtips_title;
    }

    @Override
    public void onButtonClick() {
        Bundle bundle = getSaveDataBundle();
        final User user = bundle.getParcelable("user");
        // With no "user" in the bundle the click does nothing at all.
        if (user != null) {
            if (TextUtils.isEmpty(user.getIdName()) || TextUtils.isEmpty(user.getIdNumber())) {
                // Recorded before ReCheck runs, so it counts bundled users that lacked ID fields
                // even when the locally saved IdInfo values fill them afterwards.
                AVObject checkInfo = new AVObject("ErrorCheckPersonInfo");
                checkInfo.put("userId", user.getId());
                checkInfo.put("userMobile", user.getMobile());
                checkInfo.put("DEVICE", PhoneUtils.getDeviceInfo());
                checkInfo.saveInBackground();
            }
            IdInfo.ReCheck(user);
            setProgressVisible(true);
            // IdCardTips stores the captured file path under this same key.
            String picturePath = bundle.getString("id.jpg");
            if (!TextUtils.isEmpty(user.getIdName()) && !TextUtils.isEmpty(user.getIdNumber())) {
                // The upload carries only id, ID name, ID number and the ID_INFO | ID_PHOTO grade;
                // the full bundled user is what onSuccess saves.
                User data = new User();
                data.setId(user.getId());
                data.setIdName(user.getIdName());
                data.setIdNumber(user.getIdNumber());
                data.setGrade(UserGrade.ID_INFO | UserGrade.ID_PHOTO);
                FenqiApi.getInstance().uploadIdPhotoWithUser(data, picturePath, new BaseCallback<String>(this){

                    @Override
                    public void onSuccess(String data) {
                        showMessage(data);
                        DataManager.getInstance().saveUser(user);
                        if (hasNext()) {
                            next();
                        } else {
                            getStepActivity().setResult(Activity.RESULT_OK);
                            finish();
                        }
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
            } else {
                // Progress was shown before this check and no callback will run, so it is hidden
                // here.
                setProgressVisible(false);
                showMessage("error:wrong parameters");
            }
        }
    }
}
