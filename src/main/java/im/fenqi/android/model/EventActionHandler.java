/*
 * Routes an event to the screen it calls for, choosing first by event type and then by that type's
 * parser. Types 0 and 1 try three outcomes in order: re-upload pictures, relaunch the application
 * flow, then a type-specific screen. Only the first match starts. Type 8 only offers re-upload,
 * and any other type does nothing.
 */
package im.fenqi.android.model;

import android.app.Activity;
import android.content.Intent;

import im.fenqi.android.R;
import im.fenqi.android.activity.ApplyRootActivity;
import im.fenqi.android.activity.PDLRepaymentActivity;
import im.fenqi.android.activity.ReUploadPictureActivity;
import im.fenqi.android.activity.ShowAgreementActivity;
import im.fenqi.android.utils.LogUtils;

public class EventActionHandler {

    // request codes: 1 relaunches the application flow, 2 re-uploads pictures
    public static void Action(Activity activity, Event event) {
        LogUtils.d("EventAction", "Action " + event);
        switch (event.getType()) {
            case 0:
                // The re-upload check runs before the relaunch check. For type 0 its parser is
                // UploadActionParser, while type 1 uses UploadEventParser and type 8 uses
                // CashLoanEventParser.
                if(!Event.CheckAction(event.getAction(),0) && UploadActionParser.ShouldReUploadPicture(event)){
                    Intent uploadIntent = ReUploadPictureActivity.getNewIntent(event);
                    activity.startActivityForResult(uploadIntent, 2);
                }else if(ShouldReLaunchApply(event)) {
                    Intent intent = ApplyRootActivity.getNewIntent(event);
                    activity.startActivityForResult(intent, 1);
                }else if(UploadActionParser.ShouldLaunchStatement(event)) {
                    // The statement screen is started without a request code, so no result comes
                    // back to the activity.
                    activity.startActivity(ShowAgreementActivity.getNewIntent("pos_termination.html", activity.getString(R.string.pos_termination_title)));
                }
                break;
            case 1:
                if(!Event.CheckAction(event.getAction(),0) && UploadEventParser.ShouldReUploadPicture(event)){
                    Intent uploadIntent = ReUploadPictureActivity.getNewIntent(event);
                    activity.startActivityForResult(uploadIntent, 2);
                }else if (ShouldReLaunchApply(event)) {
                    Intent intent = ApplyRootActivity.getNewIntent(event);
                    activity.startActivityForResult(intent, 1);
                }else if(UploadEventParser.couldViewRepaymentBill(event)){
                    // Opens the repayment screen only when the action equals one of the two exact
                    // codes that couldViewRepaymentBill accepts.
                    activity.startActivity(new Intent(activity,PDLRepaymentActivity.class));
                }
                break;
            case 8:
                if(!Event.CheckAction(event.getAction(),0) && CashLoanEventParser.ShouldReUploadPicture(event)){
                    Intent uploadIntent = ReUploadPictureActivity.getNewIntent(event);
                    activity.startActivityForResult(uploadIntent, 2);
                }
                break;
        }
    }

    /**
     * True only for a non-null event whose action and status are both 0; any non-zero action or
     * status rules out a relaunch.
     */
    public static boolean ShouldReLaunchApply(Event event){
        return event != null &&
                event.getAction() == 0 &&
                event.getStatus() == 0;
    }
}
