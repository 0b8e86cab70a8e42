/*
 * Shows one row per attachment returned for the user, lets each be photographed, and uploads the
 * photographed ones before advancing to the next step. loadAttachments fetches the list, and
 * refreshAttachmentViews creates or updates a row per attachment and decides whether the next
 * button is enabled. Tapping a row calls startCapture, which opens a camera app writing to
 * photoPath or, if there is none, CapturePhotoActivity; onActivityResult then stores the picture
 * path on uploadingAttachment. The next button uploads attachments with status 1 and, on success,
 * calls next(), which sets uploadFinished. The list, the attachment being captured, both flags and
 * photoPath are kept in saved state across recreation.
 */
package im.fenqi.android.fragment.info;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import im.fenqi.android.R;
import im.fenqi.android.activity.CapturePhotoActivity;
import im.fenqi.android.api.FenqiApi;
import im.fenqi.android.api2.BaseCallback;
import im.fenqi.android.fragment.StepFragment;
import im.fenqi.android.model.Attachment;
import im.fenqi.android.model.User;
import im.fenqi.android.utils.FileUtils;
import im.fenqi.android.view.DebouncedClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class UploadAllWorkCard extends StepFragment implements View.OnClickListener {
    private Button nextButton;
    private LinearLayout attachmentContainer;
    private ArrayList<Attachment> attachments;
    private TextView infoText;

    /**
     * The attachment a capture was started for; onActivityResult applies the returned picture to
     * it.
     */
    private Attachment uploadingAttachment;

    /**
     * Set when the list request succeeds, so onVisibleToUser fetches the list only once.
     */
    private boolean attachmentsLoaded;
    /**
     * Set by next(); after that the next button skips uploading and only advances.
     */
    private boolean uploadFinished;
    /**
     * Re-upload mode from the "re_upload_picture" flag: rows start at status 2, and the button
     * needs every row at status 1.
     */
    private boolean reUpload;

    /**
     * Blocks a second capture while one is open; cleared when a capture result arrives or the
     * photo file cannot be created.
     */
    private boolean capturing;

    /**
     * File the camera app writes into; it is kept in saved state so it survives recreation while
     * the camera is in front.
     */
    private String photoPath;

    public UploadAllWorkCard() {
        capturing = false;
    }

    @Override
    public int getTitleId() {
        return R.string.work_card_title;
    }

    @Override
    public void next() {
        // Marking the upload done first means a return to this step enables the button, and a
        // second press skips the upload.
        uploadFinished = true;
        nextButton.setEnabled(true);
        super.next();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read here, after onCreateView, because infoText must exist and this flag picks its text.
        reUpload = getSaveDataBundle().getBoolean("re_upload_picture", false);
        infoText.setText(reUpload ? R.string.re_work_card_info : R.string.work_card_info);
        // Restored attachments are redrawn at once; otherwise the rows appear after
        // loadAttachments succeeds.
        if(attachments != null) {
            refreshAttachmentViews();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2 is CapturePhotoActivity, which returns the picture path in the "picture_path"
        // extra.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                capturing = false;
                String photoPath = data.getStringExtra("picture_path");
                if (photoPath != null) {
                    if (FileUtils.isImageFile(photoPath)) {
                        onPictureSelected(uploadingAttachment, photoPath);
                    } else {
                        showMessage(getStringSafe(R.string.error_can_not_save_picture));
                    }
                } else {
                    showMessage(getStringSafe(R.string.error_can_not_save_picture));
                }
            } else {
                capturing = false;
            }
        } else if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                capturing = false;
                // photoPath is replaced by what FileUtils.scalePhoto returns, and a null return is
                // reported as a save error.
                photoPath = FileUtils.scalePhoto(getStepActivity(), photoPath, buildPhotoFileName());
                if (photoPath != null) {
                    if (FileUtils.isImageFile(photoPath)) {
                        onPictureSelected(uploadingAttachment, photoPath);
                    } else {
                        showMessage(getStringSafe(R.string.error_can_not_save_picture));
                    }
                } else {
                    showMessage(getStringSafe(R.string.error_can_not_save_picture));
                }
            } else {
                capturing = false;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upload_workcard, container, false);
        nextButton = (Button)view.findViewById(R.id.next);
        nextButton.setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View v) {
                uploadAttachments2();
            }
        });
        nextButton.setEnabled(false);
        attachmentContainer = (LinearLayout)view.findViewById(R.id.root);
        infoText = (TextView)view.findViewById(R.id.info);
        // Restores state here, so the fields already hold it when onActivityCreated redraws the
        // rows.
        if(savedInstanceState != null) {
            attachments = savedInstanceState.getParcelableArrayList("attachments");
            uploadingAttachment = savedInstanceState.getParcelable("uploading");
            if(uploadingAttachment != null) {
                // The restored uploadingAttachment is matched to the equal entry in the list, so a
                // later picture updates the object that the rows show.
                for(Attachment attachment : attachments) {
                    if(attachment.equals(uploadingAttachment)) {
                        uploadingAttachment = attachment;
                        break;
                    }
                }
            }
            uploadFinished = savedInstanceState.getBoolean("upload_attachments_finished", false);
            attachmentsLoaded = savedInstanceState.getBoolean("load_attachments_finished", false);
            photoPath = savedInstanceState.getString("photo_path");
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("attachments", attachments);
        outState.putParcelable("uploading", uploadingAttachment);
        outState.putBoolean("upload_attachments_finished", uploadFinished);
        outState.putBoolean("load_attachments_finished", attachmentsLoaded);
        outState.putString("photo_path", photoPath);
    }

    @Override
    public void onVisibleToUser() {
        super.onVisibleToUser();
        // Fetches the list once; after a finished upload the button is enabled again instead.
        if(!attachmentsLoaded) {
            loadAttachments();
        } else if(uploadFinished) {
            nextButton.setEnabled(true);
        }
    }

    private void startCapture(Attachment attachment) {
        if(!capturing) {
            capturing = true;
            uploadingAttachment = attachment;
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // resolveActivity returns null when no installed app handles image capture.
            if (cameraIntent.resolveActivity(getStepActivity().getPackageManager()) != null) {
                String filePath;
                // The file name comes from uploadingAttachment, so it has to be assigned above
                // before this call.
                File photoFile = FileUtils.createFile(getStepActivity(), buildPhotoFileName());
                if (photoFile != null) {
                    filePath = photoFile.getAbsolutePath();
                    photoPath = filePath;
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    startActivityForResult(cameraIntent, 3);
                } else {
                    showMessage(getStringSafe(R.string.error_can_not_save_picture));
                    capturing = false;
                }
            } else {
                // no camera app available, fall back to the in-app capture page
                launchCapturePage(attachment);
            }
        }
    }

    private void onPictureSelected(Attachment attachment, String path) {
        // Status 1 marks an attachment with a local picture ready to upload;
        // refreshAttachmentViews then updates its row text and colour.
        attachment.setStatus(1);
        attachment.setContent(path);
        capturing = false;
        refreshAttachmentViews();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        onGlobalClick(v);
        // Each row carries its attachment under resource_id, set in refreshAttachmentViews.
        Attachment attachment = (Attachment)v.getTag(R.id.resource_id);
        startCapture(attachment);
    }

    private void launchCapturePage(Attachment attachment) {
        capturing = true;
        Intent intent = new Intent(getActivity(), CapturePhotoActivity.class);
        intent.putExtra("card", false);
        intent.putExtra("title", attachment.getName());
        startActivityForResult(intent, 2);
    }

    private void loadAttachments() {
        // The list object is created before the request, so onSuccess can clear and refill that
        // same object.
        if (attachments == null) {
            attachments = new ArrayList<>();
        }
        setProgressVisible(true);
        User user = getSaveDataBundle().getParcelable("user");
        FenqiApi.getInstance().getAttachmentsList(user, new BaseCallback<Attachment[]>(this) {
            @Override
            public void onFailed(int code, String message, String detail) {
                showMessage(message);
            }

            @Override
            public void onFinish() {
                setProgressVisible(false);
            }

            @Override
            public void onSuccess(Attachment[] result) {
                attachments.clear();
                attachmentsLoaded = true;
                // A null or empty result removes this step from the flow.
                if(result == null || result.length == 0) {
                    stepsActivity.removeFragment(UploadAllWorkCard.class.getName());
                } else {
                    // In re-upload mode every row starts at status 2, so the button stays disabled
                    // until each one is photographed again.
                    if(reUpload) {
                        for(Attachment attachment : result) {
                            attachment.setStatus(2);
                        }
                    }
                    attachments.addAll(Arrays.asList(result));
                    refreshAttachmentViews();
                }
            }
        });
    }

    /**
     * Rows are found by a tag made of name plus type, so an attachment already shown is updated
     * instead of being added twice.
     */
    private void refreshAttachmentViews() {
        View target;
        // Normally any row at status 1 enables the button; in re-upload mode it starts enabled and
        // any row not at status 1 disables it. E.g. statuses [2, 1] enable it normally but disable
        // it in re-upload mode.
        boolean canClick = reUpload;
        for(Attachment attachment : attachments) {
            target = attachmentContainer.findViewWithTag(attachment.getName() + attachment.getType());
            if(target == null) {
                target = LayoutInflater.from(getContext()).inflate(R.layout.card_item, attachmentContainer, false);
                target.setTag(attachment.getName() + attachment.getType());
                attachmentContainer.addView(target);
                target.setTag(R.id.resource_id, attachment);
                target.setTag(R.id.control_id, attachment.getName());
                target.setOnClickListener(this);
                ((TextView)target.findViewById(R.id.name)).setText(attachment.getName());
            }
            TextView uploadText = (TextView)target.findViewById(R.id.upload);
            uploadText.setText(Attachment.getStringRes(attachment));
            uploadText.setTextColor(getResources().getColor(Attachment.getColorRes(attachment)));
            if(!reUpload && attachment.getStatus() == 1) {
                canClick = true;
            } else if(reUpload && attachment.getStatus() != 1) {
                canClick = false;
            }
        }
        nextButton.setEnabled(canClick);
    }

    /**
     * Uses the hash of the attachment's name, so each attachment always gets the same file name;
     * uploadingAttachment must be set first.
     */
    private String buildPhotoFileName() {
        return uploadingAttachment.getName().hashCode() + ".jpg";
    }

    private void uploadAttachments2() {
        // Advances without a request when the upload is already done or the list is empty.
        if(uploadFinished || this.attachments == null || this.attachments.size() == 0) {
            next();
            return;
        }
        // Only status-1 attachments, those with a new picture, are sent.
        ArrayList<Attachment> attachments = new ArrayList<>();
        for(Attachment attachment : this.attachments) {
            if(attachment.getStatus() == 1) {
                attachments.add(attachment);
            }
        }
        setProgressVisible(true);
        User user = getSaveDataBundle().getParcelable("user");
        FenqiApi.getInstance().uploadAttachments(user, attachments, new BaseCallback<String>(this) {
            @Override
            public void onFailed(int code, String message, String detail) {
                showMessage(message);
            }

            @Override
            public void onFinish() {
                setProgressVisible(false);
            }

            @Override
            public void onSuccess(String result) {
                // next() sets uploadFinished, so a later press skips the upload.
                next();
            }
        });
    }
}
