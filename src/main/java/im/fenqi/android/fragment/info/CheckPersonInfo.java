/*
 * Final check step for personal and work data. Unless the "data" argument says to skip, a click
 * just moves on when another step follows. Otherwise each QQInfo, WorkInfo or PdlWorkInfo step
 * found among the activity's fragment tags refills the bundled user. The user is then marked
 * PERSON_INFO | WORK_INFO and uploaded without ID fields. On success it is saved to DataManager
 * and the step advances or finishes with RESULT_OK.
 */
package im.fenqi.android.fragment.info;

import android.app.Activity;
import android.os.Bundle;

import im.fenqi.android.R;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.fragment.CheckInfo;
import im.fenqi.android.model.User;
import im.fenqi.android.model.UserGrade;
import im.fenqi.android.session.DataManager;

public class CheckPersonInfo extends CheckInfo {
    /**
     * Reread from the "data" argument on every click; false when there are no arguments.
     */
    private boolean skipNext;

    public CheckPersonInfo() {
    }

    @Override
    public int getTitleId() {
        int result = R.string.idcardtips_title;
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing or zero "title" falls back to the ID-card tips title; IdInfo, for example,
            // passes R.string.idcardtips_title under this key.
            result = arguments.getInt("title", 0);
            if (result == 0) {
                result = R.string.idcardtips_title;
            }
        }
        return result;
    }

    @Override
    public void onButtonClick() {
        Bundle arguments = getArguments();
        if (arguments != null){
            skipNext = arguments.getBoolean("data", false);
        } else skipNext = false;
        // Upload runs only on the last step or when skipNext is true; with a following step and
        // skipNext false, the click just calls next().
        if (hasNext() && !skipNext) {
            next();
        } else {
            Bundle data = getSaveDataBundle();
            final User user = data.getParcelable("user");
            if (user != null) {
                String[] tags = stepsActivity.getFragmentTags();
                // ReCheck is called only for steps whose class name appears among the tags, so
                // data of steps absent from this flow is left untouched.
                for(String tag : tags) {
                    if (tag.equals(QQInfo.class.getName())) {
                        QQInfo.ReCheck(user);
                    } else if(tag.equals(WorkInfo.class.getName())) {
                        WorkInfo.ReCheck(user);
                    } else if(tag.equals(PdlWorkInfo.class.getName())){
                        PdlWorkInfo.ReCheck(user);
                    }
                }
                user.setGrade(UserGrade.PERSON_INFO | UserGrade.WORK_INFO);
                setProgressVisible(true);
                FenqiApi.getInstance().updateUserWithoutIdInfo(user, new BaseCallback<String>(this) {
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
            }
        }
    }
}
