/*
 * Runs the application's check-in step, which walks the user through three activities in a fixed
 * order: person info, bank info, then contact info. After that it advances to the next step.
 * Progress is kept as boolean keys "me.jpg", "id.jpg", "bank.jpg" and "contacts" in the shared
 * save-data bundle, and continueApplyFlow starts the first activity whose key is unset. When the
 * fragment is opened with an "instalment" argument, onActivityCreated presets those keys from the
 * instalment and sets resume_step_pending, so the next onVisibleToUser resumes the flow directly.
 * Each activity returns through onActivityResult under request code 3, 4 or 5, which sets its key
 * and launches the following activity.
 */
package im.fenqi.android.fragment.apply;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import im.fenqi.android.App;
import im.fenqi.android.R;
import im.fenqi.android.activity.BankInfoActivity;
import im.fenqi.android.activity.ContactInfoActivity;
import im.fenqi.android.activity.PersonInfoActivity;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.fragment.StepFragment;
import im.fenqi.android.fragment.withholding.UploadBuckle;
import im.fenqi.android.model.Application;
import im.fenqi.android.model.Instalment;
import im.fenqi.android.model.PosApplication;
import im.fenqi.android.model.Scanner;
import im.fenqi.android.model.User;
import im.fenqi.android.model.UserGrade;
import im.fenqi.android.model.ValidateBank;
import im.fenqi.android.server.LocationTracker;
import im.fenqi.android.session.DataManager;
import im.fenqi.android.utils.FileUtils;
import im.fenqi.android.utils.LogUtils;
import im.fenqi.android.view.DebouncedClickListener;

public class ApplyWarn extends StepFragment {

    /**
     * Set only when an instalment was restored in onActivityCreated; onVisibleToUser consumes it
     * once, so the flow resumes a single time instead of showing the photo preview.
     */
    private boolean resume_step_pending = false;
    /**
     * Bound in onCreateView; onVisibleToUser loads the photo into it and resizes it.
     */
    private ImageView capturePreview;

    @Override
    public int getTitleId() {
        return R.string.apply_warn_title;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        Instalment data = args.getParcelable("instalment");
        if (data != null) {
            // Removing the instalment from the arguments means a later onActivityCreated on the
            // same arguments skips this restore block.
            args.remove("instalment");
            int step = data.getStepStatus();

            // Reuses the photo path that onVisibleToUser stored under "me_path", so the preview
            // still has a file to show after a restore.
            String albumPath = getLocalValue("me_path");
            if (!TextUtils.isEmpty(albumPath)) {
                args.putString("picture_path", albumPath);
            }

            // mark the steps already completed in the instalment as done
            getSaveDataBundle().putBoolean("me.jpg", true);
            // Each step code that Instalment.CheckStep accepts for the instalment's step status
            // pre-marks the matching key, so continueApplyFlow skips that activity.
            if (Instalment.CheckStep(1, step)) {
                getSaveDataBundle().putBoolean("id.jpg", true);
            }
            if (Instalment.CheckStep(16, step)) {
                getSaveDataBundle().putBoolean("bank.jpg", true);
                // An instalment whose buckle flag is false has no use for the UploadBuckle step,
                // so it is dropped from the step list.
                if (!data.getBuckleFlag()) {
                    stepsActivity.removeFragment(UploadBuckle.class.getName());
                }
            }

            // Contacts count as possibly done only when steps 32, 8192 and 16384 all pass;
            // otherwise the instalment is kept in the bundle so startContactInfo can hand it to
            // ContactInfoActivity.
            if (Instalment.CheckStep(32, step) &&
                    Instalment.CheckStep(8192, step) &&
                    Instalment.CheckStep(16384, step)) {
                Application app = ((Application) getSaveDataBundle().getParcelable("application"));
                // A PosApplication also needs step 128 before contacts count as done. A null or
                // non-POS application fails instanceof and takes the else branch, marking contacts
                // done at once.
                if (app instanceof PosApplication) {
                    if (Instalment.CheckStep(128, step)) {
                        getSaveDataBundle().putBoolean("contacts", true);
                        stepsActivity.removeFragment(UploadPosD1GroupPhoto.class.getName());
                    } else {
                        getSaveDataBundle().putParcelable("instalment", data);
                        getSaveDataBundle().putBoolean("contacts", false);
                    }
                } else {
                    getSaveDataBundle().putBoolean("contacts", true);
                }
            } else {
                getSaveDataBundle().putParcelable("instalment", data);
            }

            // Set last, after every key above is in place, so that onVisibleToUser sees a complete
            // state when it resumes.
            resume_step_pending = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes match the launchers: 3 is startPersonInfo, 4 is startBankInfo and 5 is
        // startContactInfo. A result other than RESULT_OK returns early with the keys unchanged,
        // so tapping the button again reopens the same activity.
        switch (requestCode) {
            case 3:
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                getSaveDataBundle().putBoolean("id.jpg", true);
                // Stores the current user under "user", where startBankInfo reads it.
                User u = DataManager.getInstance().getUser();
                getSaveDataBundle().putParcelable("user", u);
                startBankInfo();
                break;
            case 4:
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                getSaveDataBundle().putBoolean("bank.jpg", true);
                // With no result Intent, UploadBuckle stays in the list. With an Intent, a missing
                // ValidateBank or a false buckle flag removes it.
                if (data != null) {
                    ValidateBank info = data.getParcelableExtra("data");
                    if(info == null || !info.getBuckleFlag()) {
                        stepsActivity.removeFragment(UploadBuckle.class.getName());
                    }
                }
                startContactInfo();
                break;
            case 5:
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                getSaveDataBundle().putBoolean("contacts", true);
                // Clears the instalment so it is not passed again, now that contacts are done.
                getSaveDataBundle().remove("instalment");
                if (data != null) {
                    Bundle bundle = data.getBundleExtra("result_data");
                    if (bundle != null) {
                        boolean contactFlag = bundle.getBoolean("d1group", false);
                        // The UploadPosD1GroupPhoto step is removed only when the result bundle
                        // exists and "d1group" is false; a missing Intent or bundle leaves it in
                        // place.
                        if (!contactFlag) {
                            stepsActivity.removeFragment(UploadPosD1GroupPhoto.class.getName());
                        }
                    }
                }
                next();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_apply_warn, container, false);
        View btnNext = v.findViewById(R.id.btn_ok);
        btnNext.setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View v) {
                // Prefers the user saved in the bundle and falls back to the one held by
                // DataManager.
                User u = getSaveDataBundle().getParcelable("user");
                if (u == null) {
                    u = DataManager.getInstance().getUser();
                }
                boolean me = getSaveDataBundle().getBoolean("me.jpg", false);
                // Until the head photo is uploaded, the tap uploads the file from "picture_path"
                // instead of continuing. Success marks "me.jpg" and opens person info, failure
                // only shows the message, and onFinish hides the progress in both cases.
                if (!me) {
                    String photoPath = getArguments().getString("picture_path");
                    setProgressVisible(true);
                    u.setGrade(UserGrade.HEAD_PHOTO);
                    FenqiApi.getInstance().uploadHeadPhoto(u, photoPath, new BaseCallback<String>(ApplyWarn.this) {
                        @Override
                        public void onSuccess(String s) {
                            showMessage(s);
                            getSaveDataBundle().putBoolean("me.jpg", true);
                            startPersonInfo();
                        }

                        @Override
                        public void onFailed(int code, String message, String cause) {
                            showMessage(message);
                        }

                        @Override
                        public void onFinish() {
                            setProgressVisible(false);
                        }

                    });
                } else {
                    continueApplyFlow();
                }
            }
        });
        capturePreview = (ImageView) v.findViewById(R.id.capture_me);
        handleBackKey = true;
        LocationTracker.UpdateGPS("creditAck");
        return v;
    }

    /**
     * Starts the first unfinished activity in the order id, bank, contacts. For example, with
     * "id.jpg" true and "bank.jpg" false it calls startBankInfo; with all three true it calls
     * next().
     */
    private void continueApplyFlow() {
        boolean idFlag = getSaveDataBundle().getBoolean("id.jpg", false);
        if (!idFlag) {
            startPersonInfo();
        } else {
            boolean bankFlag = getSaveDataBundle().getBoolean("bank.jpg", false);
            if (!bankFlag) {
                startBankInfo();
            } else {
                boolean contacts = getSaveDataBundle().getBoolean("contacts", false);
                if (!contacts) {
                    startContactInfo();
                } else {
                    next();
                }
            }
        }
    }

    private void startPersonInfo() {
        User user = (User) getSaveDataBundle().getParcelable("user");
        Scanner scanner = getSaveDataBundle().getParcelable("scanner");
        Application app = (Application) getSaveDataBundle().getParcelable("application");
        Intent intent = PersonInfoActivity.getNewIntent(user, scanner, app);
        startActivityForResult(intent, 3);
    }

    private void startBankInfo() {
        User user = (User) getSaveDataBundle().getParcelable("user");
        Application app = (Application) getSaveDataBundle().getParcelable("application");
        Scanner scanner = (Scanner) getSaveDataBundle().getParcelable("scanner");
        Intent intent = BankInfoActivity.getNewIntent(user, app, scanner);
        startActivityForResult(intent, 4);
    }

    private void startContactInfo() {
        Application app = (Application) getSaveDataBundle().getParcelable("application");
        Instalment instalment = getSaveDataBundle().getParcelable("instalment");
        Intent intent = ContactInfoActivity.getNewIntent(app, instalment);
        startActivityForResult(intent, 5);
    }

    @Override
    public void onVisibleToUser() {
        super.onVisibleToUser();

        // A pending resume skips the preview entirely and goes straight into the flow.
        if (resume_step_pending) {
            resume_step_pending = false;
            continueApplyFlow();
        } else {
            String photoPath = getArguments().getString("picture_path");
            if (!TextUtils.isEmpty(photoPath)) {
                Uri imageUri = Uri.parse("file://" + photoPath);
                // Invalidating the cached image makes Picasso reload the file, so a retaken photo
                // saved under the same path shows up.
                Picasso.with(App.getInstance()).invalidate(imageUri);
                final String finalPhotoPath = photoPath;
                Picasso.with(App.getInstance()).load(imageUri).into(capturePreview, new Callback() {
                    @Override
                    public void onSuccess() {
                        BitmapFactory.Options options = FileUtils.getPhotoSize(finalPhotoPath);
                        if (options != null) {
                            // Scales the height to keep the photo's aspect ratio at the view's
                            // current width. For a 1080-pixel-wide view and a 3000x4000 photo:
                            // 1080 * 4000 / 3000 = 1440. The multiplication happens before the
                            // integer division.
                            int h = (capturePreview.getWidth()) * options.outHeight / options.outWidth;
                            ViewGroup.LayoutParams p = capturePreview.getLayoutParams();
                            p.height = h;
                            capturePreview.setLayoutParams(p);
                            capturePreview.requestLayout();
                        }
                    }

                    @Override
                    public void onError() {
                        LogUtils.e("ApplyWarn", "load photo error!");
                    }
                });
                // Remembers the path so a later restore in onActivityCreated can put it back into
                // "picture_path".
                setLocalValue("me_path", photoPath);
            } else {
                capturePreview.setVisibility(View.GONE);
            }
        }
    }
}
