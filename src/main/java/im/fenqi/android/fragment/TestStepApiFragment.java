/*
 * Debug step that exercises StepsActivity's fragment operations from buttons: covering, removing
 * and showing steps by class-name tag, and advancing. Two further buttons open agreement pages,
 * one of them filled with the stored user's name and the current date. Every click is reported to
 * VdsAgent before it is handled.
 */
package im.fenqi.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import im.fenqi.android.R;
import im.fenqi.android.activity.ShowAgreementActivity;
import im.fenqi.android.session.DataManager;
import im.fenqi.android.fragment.apply.UploadGroupPhoto;
import im.fenqi.android.fragment.apply.UploadHeadPhoto;
import im.fenqi.android.fragment.juxinli.JuXinLiWarn;
import im.fenqi.android.model.User;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class TestStepApiFragment extends StepFragment implements View.OnClickListener {
    @Override
    public int getTitleId() {
        return R.string.debug_test_steps_activity;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this,v);
        // Fragment class names serve as tags. Cover passes a null bundle, and the cover_this case
        // covers with this class itself.
        switch (v.getId()) {
            case R.id.cover:
                stepsActivity.coverFragment(JuXinLiWarn.class.getName(),
                        UploadHeadPhoto.class.getName(), null);
                break;
            case R.id.cover_this:
                stepsActivity.coverFragment(JuXinLiWarn.class.getName(),
                        TestStepApiFragment.class.getName(), null);
                break;
            case R.id.remove:
                stepsActivity.removeFragment(UploadHeadPhoto.class.getName());
                break;
            case R.id.remove_this:
                stepsActivity.removeFragment(TestStepApiFragment.class.getName());
                break;
            case R.id.show:
                stepsActivity.showFragmentByTag(UploadGroupPhoto.class.getName(), null);
                break;
            case R.id.next:
                // next() checks that this step is the one showing, so the second call advances
                // again only if this fragment is still shown after the first.
                next();
                next();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.fragment_test_steps_api, container, false);
        view.findViewById(R.id.cover).setOnClickListener(this);
        view.findViewById(R.id.cover_this).setOnClickListener(this);
        view.findViewById(R.id.remove).setOnClickListener(this);
        view.findViewById(R.id.remove_this).setOnClickListener(this);
        view.findViewById(R.id.show).setOnClickListener(this);
        view.findViewById(R.id.next).setOnClickListener(this);
        view.findViewById(R.id.pos_sign).setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this,v);
                // Opens the pos_sign.html page with a localized title and no substitution
                // arguments.
                startActivity(ShowAgreementActivity.getNewIntent("pos_sign.html",getString(R.string.pos_sign_title)));
            }
        });
        view.findViewById(R.id.pos_pl).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this,v);
                User user = DataManager.getInstance().getUser();
                // Nothing opens when no user is stored; otherwise the name and date become
                // arguments for pos_pl.html.
                if(user!=null){
                    // The pattern comes from R.string.date_format and is applied with Locale.CHINA
                    // to the current time.
                    SimpleDateFormat format = new SimpleDateFormat(getString(R.string.date_format), Locale.CHINA);
                    HashMap<String, String> arg = new HashMap<String, String>();
                    arg.put("name",user.getIdName());
                    arg.put("date",format.format(new Date(System.currentTimeMillis())));
                    startActivity(ShowAgreementActivity.getNewIntent("pos_pl.html", getString(R.string.pos_pl_title),arg));
                }
            }
        });
        return view;
    }
}
