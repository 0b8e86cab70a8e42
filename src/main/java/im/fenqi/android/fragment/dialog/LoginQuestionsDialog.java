/*
 * A bottom-anchored question picker with a dimmed backdrop. The fragment builds its own view tree
 * and attaches it to the activity window's decor view, not to a fragment container. show() and
 * dismiss() post fragment transactions, and the dismissed flag stops a second show or dismiss from
 * queuing duplicates. Tapping a question reports its index to the registered listener.
 * onDestroyView animates the panel out and then detaches it from the decor view after the fade
 * ends.
 */
package im.fenqi.android.fragment.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import im.fenqi.android.R;
import im.fenqi.android.fragment.BaseFragment;
import im.fenqi.android.view.DebouncedClickListener;

public class LoginQuestionsDialog extends BaseFragment {
    private ViewGroup decorView;
    private View containerLayout;
    private View dialogView;
    private View maskView;

    /**
     * Starts true so the first show() goes through. show() sets it false and dismiss() sets it
     * true, and it is saved and restored across instance state.
     */
    private boolean dismissed = true;
    /**
     * Read only in onDestroyView, where true adds the slide-down animation. dismiss(false) from a
     * chosen item clears it, so that panel only fades.
     */
    private boolean cancelled = true;

    private QuestionChooseListener questionChooseListener;

    public interface QuestionChooseListener {
        void OnQuestionChoose(int question);
    }

    @Override
    public String getPageName() {
        return this.getClass().getSimpleName();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null)
            dismissed = savedInstanceState.getBoolean("extra_dismissed");
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("extra_dismissed", dismissed);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard first so it does not cover the panel that slides up from the
        // bottom.
        if (inputMethodManager.isActive() && getActivity().getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
        decorView = ((ViewGroup) getActivity().getWindow().getDecorView());
        containerLayout = createDialogLayout(inflater, container);
        decorView.addView(containerLayout);
        maskView.startAnimation(createFadeInAnimation());
        dialogView.startAnimation(createSlideUpAnimation());
        // The visible panel already lives in the decor view, so the fragment's own view comes from
        // the superclass.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void show(final FragmentManager fragmentManager, final String tag) {
        // An already-shown instance is ignored, as is a destroyed manager, where a transaction
        // could not run.
        if (dismissed && !fragmentManager.isDestroyed()) {
            dismissed = false;
            // The transaction is posted to this thread's Handler, so it runs on a later pass of
            // the message loop. commitAllowingStateLoss lets it run after state has been saved, at
            // the risk of the change being lost on restore.
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.add(LoginQuestionsDialog.this, tag);
                    // Putting the add on the back stack lets the Back key pop the fragment, which
                    // also reaches onDestroyView.
                    transaction.addToBackStack(null);
                    transaction.commitAllowingStateLoss();
                }
            });
        }
    }

    public void dismiss(boolean cancelled) {
        if (!dismissed) {
            dismissed = true;
            this.cancelled = cancelled;
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    FragmentManager fragmentManager = getFragmentManager();
                    if (fragmentManager != null) {
                        // Pops the back-stack entry created in show() and also commits an explicit
                        // remove of this fragment.
                        fragmentManager.popBackStack();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.remove(LoginQuestionsDialog.this);
                        transaction.commitAllowingStateLoss();
                    }
                }
            });
        }
    }

    public void onDestroyView() {
        if (cancelled)
            dialogView.startAnimation(createSlideDownAnimation());
        containerLayout.startAnimation(createFadeOutAnimation());
        // The 300 ms delay equals the fade-out duration. Because that fade keeps its end state,
        // the layer stays invisible until it is detached.
        containerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                decorView.removeView(containerLayout);
            }
        }, 300);
        super.onDestroyView();
    }

    /**
     * The question-count flag goes into the arguments Bundle under "data". The listener is kept
     * only in a field, which is why every click handler checks it for null.
     */
    public static LoginQuestionsDialog getInstance(boolean hasMoreThanOneQuestions, final QuestionChooseListener questionChooseListener) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("data", hasMoreThanOneQuestions);
        LoginQuestionsDialog LoginQuestionsDialog = new LoginQuestionsDialog();
        LoginQuestionsDialog.setArguments(bundle);
        LoginQuestionsDialog.setOnQuestionChooseListener(questionChooseListener);
        return LoginQuestionsDialog;
    }

    private View createDialogLayout(LayoutInflater inflater, ViewGroup container) {
        Bundle arg = getArguments();
        boolean hasMoreThanOneQuestions = false;
        // Without the "data" key the single-question layout is used.
        if (arg.containsKey("data")) {
            hasMoreThanOneQuestions = arg.getBoolean("data", false);
        }
        if (hasMoreThanOneQuestions) {
            dialogView = inflater.inflate(R.layout.dialog_questions, container, false);
            View item1 = dialogView.findViewById(R.id.item1);
            View item2 = dialogView.findViewById(R.id.item2);
            item1.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    // dismiss only posts its work, so the listener is called before the fragment
                    // is actually removed.
                    dismiss(false);
                    if (null != questionChooseListener) questionChooseListener.OnQuestionChoose(0);
                }
            });
            item2.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    dismiss(false);
                    if (null != questionChooseListener) questionChooseListener.OnQuestionChoose(1);
                }
            });
        } else {
            dialogView = inflater.inflate(R.layout.dialog_question, container, false);
            View item = dialogView.findViewById(R.id.item1);
            item.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    // The single-question layout reports index 1, the same value as the second
                    // item of the two-question layout.
                    dismiss(false);
                    if (null != questionChooseListener) questionChooseListener.OnQuestionChoose(1);
                }
            });
        }


        TextView hotTel = (TextView) dialogView.findViewById(R.id.hot_tel);
        hotTel.setText(Html.fromHtml(getString(R.string.hot_line_info)));

        dialogView.findViewById(R.id.cancel).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                dismiss(true);
            }
        });
        // The root fills the window and stacks the full-screen mask underneath the bottom-anchored
        // dialog view.
        FrameLayout frameLayout = new FrameLayout(getActivity());
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        maskView = new View(getActivity());
        maskView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // An alpha of 136 out of 255 gives a black backdrop of about 53 percent opacity. Tapping
        // it dismisses as a cancel.
        maskView.setBackgroundColor(Color.argb(136, 0, 0, 0));
        maskView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                dismiss(true);
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        dialogView.setLayoutParams(params);
        // The bottom padding keeps the panel above a soft navigation bar, because the decor view
        // also spans that bar.
        frameLayout.setPadding(0,0,0,getNavBarHeight(getActivity()));
        frameLayout.addView(maskView);
        frameLayout.addView(dialogView);
        return frameLayout;
    }

    /**
     * Returns 0 below API 14 and on devices with a hardware menu or back key. Otherwise it looks
     * up the framework dimen by name and returns its pixel size.
     */
    public int getNavBarHeight(Context c) {
        int result = 0;
        if (Build.VERSION.SDK_INT >= 14) {
            boolean hasMenuKey = ViewConfiguration.get(c).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

            if (!hasMenuKey && !hasBackKey) {
                Resources resources = c.getResources();
                int orientation = getResources().getConfiguration().orientation;
                int resourceId;
                if (isLargeScreen(c)) {
                    // For large screens, landscape uses the landscape bar height. Other screens
                    // use the bar width in landscape.
                    resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_height_landscape", "dimen", "android");
                } else {
                    resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_width", "dimen", "android");
                }
                // getIdentifier returns 0 when no such resource exists, and the result then stays
                // 0.
                if (resourceId > 0)
                    result = getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    private boolean isLargeScreen(Context c) {
        // Masks out the screen-size bits of screenLayout, then compares them against the
        // large-size constant.
        return (c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public void setOnQuestionChooseListener(QuestionChooseListener listener) {
        this.questionChooseListener = listener;
    }

    private Animation createFadeInAnimation() {
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(300);
        return animation;
    }

    private Animation createFadeOutAnimation() {
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(300);
        // Keeps the layer at zero alpha after the animation ends, until the delayed removeView
        // runs.
        animation.setFillAfter(true);
        return animation;
    }

    private Animation createSlideUpAnimation() {
        // Moves the view along Y from one full own height below its place (1f) back to its resting
        // position (0f).
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(200);
        return animation;
    }

    private Animation createSlideDownAnimation() {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        animation.setDuration(200);
        // Keeps the panel in its off-screen end position so it does not flash back before it is
        // detached.
        animation.setFillAfter(true);
        return animation;
    }

    @Override
    public String getAppId() {
        return null;
    }
}
