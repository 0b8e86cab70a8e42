/*
 * Turns an Event into the upload screens a user must complete and the arguments those screens
 * receive. ParserAction tests the event's action against six codes with Event.CheckAction. Each
 * match appends that screen's class name to requiredFilesTags. When the event carries re-upload
 * reasons, it also stores a reason text in args under the same class name. The two Should methods
 * are separate yes-or-no checks on an event.
 */
package im.fenqi.android.model;

import android.os.Bundle;
import android.text.TextUtils;

import im.fenqi.android.App;
import im.fenqi.android.R;
import im.fenqi.android.fragment.apply.UploadHeadPhoto;
import im.fenqi.android.fragment.apply.UploadPosD1GroupPhoto;
import im.fenqi.android.fragment.bank.UploadBankPhoto;
import im.fenqi.android.fragment.info.UploadIdPhoto;
import im.fenqi.android.fragment.iou.UploadIOU;
import im.fenqi.android.fragment.withholding.UploadBuckle;

import java.util.ArrayList;

public class UploadActionParser {

    /**
     * Both collections are appended to, not cleared, and several codes can match one action.
     */
    public static void ParserAction(ArrayList<String> requiredFilesTags, Bundle args, Event event) {
        int action = event.getAction();
        ReUploadReasons reUploadReasons = Event.getReUploadReasons(event);
        if (Event.CheckAction(action, 1)) {
            requiredFilesTags.add(UploadHeadPhoto.class.getName());
            if (reUploadReasons != null) {
                args.putString(UploadHeadPhoto.class.getName(),
                buildReUploadReason(reUploadReasons, 1));
            }
        }
        if (Event.CheckAction(action, 2)) {
            requiredFilesTags.add(UploadIdPhoto.class.getName());
            if (reUploadReasons != null) {
                args.putString(UploadIdPhoto.class.getName(),
                        buildReUploadReason(reUploadReasons, 2));
            }
        }
        if (Event.CheckAction(action, 4)) {
            requiredFilesTags.add(UploadBankPhoto.class.getName());
            if (reUploadReasons != null) {
                args.putString(UploadBankPhoto.class.getName(),
                        buildReUploadReason(reUploadReasons, 4));
            }
        }
        if (Event.CheckAction(action, 16)) {
            requiredFilesTags.add(UploadIOU.class.getName());
            if (reUploadReasons != null) {
                args.putString(UploadIOU.class.getName(),
                        buildReUploadReason(reUploadReasons, 16));
            }
        }
        if (Event.CheckAction(action, 32)) {
            requiredFilesTags.add(UploadBuckle.class.getName());
            if (reUploadReasons != null) {
                args.putString(UploadBuckle.class.getName(),
                        buildReUploadReason(reUploadReasons, 32));
            }
        }
        if (Event.CheckAction(action, 128)) {
            requiredFilesTags.add(UploadPosD1GroupPhoto.class.getName());
            if (reUploadReasons != null) {
                args.putString(UploadPosD1GroupPhoto.class.getName(),
                        buildReUploadReason(reUploadReasons, 128));
            }
        }
        // The application id is added only when the event carries data.
        if (!TextUtils.isEmpty(event.getData())) {
            args.putString("application", Event.getAppId(event));
        }
    }

    /**
     * Looks the reason up under the code as text, so 4 becomes the key "4". It formats the reason
     * with the remaining count only when the reason is non-empty and the count is above 0.
     * Otherwise it returns null, and the caller stores null under that screen's key.
     */
    private static String buildReUploadReason(ReUploadReasons reUploadReasons, int which) {
        String reason = reUploadReasons.getReuploadReason().get(String.valueOf(which));
        if (!TextUtils.isEmpty(reason) && reUploadReasons.getRestCount() > 0 ) {
            return App.getInstance().getString(R.string.re_upload_reason, reason,
                    reUploadReasons.getRestCount());
        }
        return null;
    }


    /**
     * True only for type 0 with status 41.
     */
    public static boolean ShouldLaunchStatement(Event event){
        return event.getType() == 0 && event.getStatus() == 41;
    }


    /**
     * Applies Event.CheckAction to the action with 183, the same check ParserAction makes for each
     * single code.
     */
    public static boolean ShouldReUploadPicture(Event event){
        int action = event.getAction();
        return Event.CheckAction(action, 183);
    }
}
