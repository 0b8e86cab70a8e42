/*
 * Turns a cash loan event into navigation state: its 0x01 action flag adds the head photo step to
 * the history list, and non-empty data adds an application to the arguments.
 */
package im.fenqi.android.model;

import android.os.Bundle;
import android.text.TextUtils;

import im.fenqi.android.fragment.apply.ApplyCashloanHeadPhoto;

import java.util.ArrayList;

public class CashLoanEventParser {
    public static void ParserAction(ArrayList<String> history,Bundle args,Event event){
        int action = event.getAction();
        if(Event.CheckAction(action, 0x01)){
            history.add(ApplyCashloanHeadPhoto.class.getName());
        }

        if (!TextUtils.isEmpty(event.getData())) {
            // Unlike the upload parser, the application goes in as a Parcelable
            // CashLoanApplication built from the event's app id.
            args.putParcelable("application",new CashLoanApplication(Event.getAppId(event)));
        }
    }

    public static boolean ShouldReUploadPicture(Event event){
        int action = event.getAction();
        return Event.CheckAction(action, 0x01);
    }
}
