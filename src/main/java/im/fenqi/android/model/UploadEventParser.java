/*
 * Reads an upload event's action flags to rebuild the upload steps as fragment class names. It
 * also tells whether the event calls for re-uploading pictures or for viewing the repayment bill.
 */
package im.fenqi.android.model;

import android.os.Bundle;
import android.text.TextUtils;

import im.fenqi.android.fragment.apply.UploadGroupPhoto;
import im.fenqi.android.fragment.apply.UploadHeadPhoto;
import im.fenqi.android.fragment.bank.UploadBankPhoto;
import im.fenqi.android.fragment.info.UploadAllWorkCard;
import im.fenqi.android.fragment.info.UploadIdPhoto;
import im.fenqi.android.fragment.info.UploadNotice;
import im.fenqi.android.fragment.iou.UploadIOU;
import im.fenqi.android.fragment.withholding.UploadBuckle;

import java.util.ArrayList;

public class UploadEventParser {
    public static void ParserAction(ArrayList<String> history,Bundle args,Event event){
        // Each matching mask appends one fragment name, in the order written here rather than by
        // bit value: 0x40 and 0x100 come before 0x80, and 0x10 and 0x20 come last.
        int action = event.getAction();
        if(Event.CheckAction(action, 0x01)){
            history.add(UploadHeadPhoto.class.getName());
        }

        if(Event.CheckAction(action, 0x02)){
            history.add(UploadIdPhoto.class.getName());
        }

        if(Event.CheckAction(action, 0x04)){
            history.add(UploadBankPhoto.class.getName());
        }

        if(Event.CheckAction(action, 0x40)){
            history.add(UploadAllWorkCard.class.getName());
        }

        if(Event.CheckAction(action, 0x100)){
            history.add(UploadNotice.class.getName());
        }

        if(Event.CheckAction(action, 0x80)){
            history.add(UploadGroupPhoto.class.getName());
        }

        if(Event.CheckAction(action, 0x10)){
            history.add(UploadIOU.class.getName());
        }

        if(Event.CheckAction(action, 0x20)){
            history.add(UploadBuckle.class.getName());
        }

        if (!TextUtils.isEmpty(event.getData())) {
            // Here the application is passed as its id string, not as a Parcelable object.
            args.putString("application", Event.getAppId(event));
        }
    }

    // 503 combines the picture upload flags handled in ParserAction
    public static boolean ShouldReUploadPicture(Event event){
        int action = event.getAction();
        // 503 is 0x1F7, which is the eight masks above added together; 0x08 is not among them.
        return Event.CheckAction(action, 503);
    }

    public static boolean couldViewRepaymentBill(Event event){
        int action = event.getAction();
        // This is exact equality, not a mask test. The values are 0x400000 and 0x800000, so either
        // bit alongside any other set bit gives false.
        return action == 4194304
                || action == 8388608;
    }
}
