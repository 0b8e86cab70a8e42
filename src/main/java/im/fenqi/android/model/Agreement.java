/*
 * Holds an agreement's content and a type fixed at construction, and renders it into a WebView
 * through showAgreement; the content is set separately through setContent.
 */
package im.fenqi.android.model;

import android.text.TextUtils;
import android.webkit.WebView;

import im.fenqi.android.utils.LogUtils;

public class Agreement {

    private int type;
    public Agreement(int mType) {
        this.type = mType;
    }

    private String content;

    // type 0: content is HTML, type 1: content is a URL
    public static void showAgreement(Agreement agreement, WebView view){
        // A null agreement or one with empty content goes to the else branch, which loads the
        // bundled error page instead.
        if(agreement != null && !TextUtils.isEmpty(agreement.getContent())) {
            switch (agreement.type){
                case 0:
                    view.loadData(agreement.content, "text/html", "UTF-8");
                    break;
                case 1:
                    view.loadUrl(agreement.content);
                    break;
                // Any other type is only logged, so the WebView keeps whatever it showed before.
                default:
                    LogUtils.e("Agreement" ,"showAgreement error type:"+ agreement.type);
            }
        }else{
            LogUtils.e("Agreement","agreement is null");
            view.loadUrl("file:///android_asset/error.html");
        }
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
