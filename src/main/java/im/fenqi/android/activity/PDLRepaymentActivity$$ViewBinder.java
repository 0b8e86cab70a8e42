/*
 * Connects the repayment screen's layout to the activity's widget fields and later clears those
 * fields again. bind looks up each of 17 required views by id in the given source, casts it to the
 * declared field type and stores it straight into the target's field. unbind sets the same 17
 * fields back to null. Every id bound here must also exist in the activity's layout, and each
 * field written here must keep the type and non-private access the activity declares for it.
 */
package im.fenqi.android.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.fenqi.android.R;

/**
 * T is bounded by PDLRepaymentActivity so bind and unbind can assign that class's fields directly;
 * a subclass can reuse this binder.
 */
public class PDLRepaymentActivity$$ViewBinder<T extends PDLRepaymentActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Steps run in field-declaration order, and all go through the same finder; source is what the
     * finder searches, the activity itself when ButterKnife.bind(this) is called.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with an exception naming the quoted field if the id is absent
        // from source, so a layout without any of these ids stops binding at that point.
        view = finder.findRequiredView(source, R.id.tv_content_user, "field 'mTvUserName'");
        // castView converts the found view to the field's type; a widget of the wrong class under
        // this id fails here with the same field description.
        target.mTvUserName = finder.castView(view, R.id.tv_content_user, "field 'mTvUserName'");
        view = finder.findRequiredView(source, R.id.tv_content_date, "field 'mTvRepaymentDate'");
        target.mTvRepaymentDate = finder.castView(view, R.id.tv_content_date, "field 'mTvRepaymentDate'");
        view = finder.findRequiredView(source, R.id.tv_content_sum, "field 'mTvRepaymentSum'");
        target.mTvRepaymentSum = finder.castView(view, R.id.tv_content_sum, "field 'mTvRepaymentSum'");
        view = finder.findRequiredView(source, R.id.tv_content_inputhint, "field 'mTvInputHint'");
        target.mTvInputHint = finder.castView(view, R.id.tv_content_inputhint, "field 'mTvInputHint'");
        view = finder.findRequiredView(source, R.id.tv_deductions_tip, "field 'mTvDeductionsTip'");
        target.mTvDeductionsTip = finder.castView(view, R.id.tv_deductions_tip, "field 'mTvDeductionsTip'");
        view = finder.findRequiredView(source, R.id.ll_custom_repayment, "field 'mRlCustomRepayment'");
        target.mRlCustomRepayment = finder.castView(view, R.id.ll_custom_repayment, "field 'mRlCustomRepayment'");
        view = finder.findRequiredView(source, R.id.et_content_repayment, "field 'mEtCustomRepayment'");
        target.mEtCustomRepayment = finder.castView(view, R.id.et_content_repayment, "field 'mEtCustomRepayment'");
        view = finder.findRequiredView(source, R.id.btn_modify_repaymentsum, "field 'mBtnModifyRepaymentSum'");
        target.mBtnModifyRepaymentSum = finder.castView(view, R.id.btn_modify_repaymentsum, "field 'mBtnModifyRepaymentSum'");
        view = finder.findRequiredView(source, R.id.rl_inputarea_bg, "field 'mRlInputBg'");
        target.mRlInputBg = finder.castView(view, R.id.rl_inputarea_bg, "field 'mRlInputBg'");
        view = finder.findRequiredView(source, R.id.rv_deductions_rule, "field 'mRvDeductionsRule'");
        target.mRvDeductionsRule = finder.castView(view, R.id.rv_deductions_rule, "field 'mRvDeductionsRule'");
        view = finder.findRequiredView(source, R.id.rl_errortip, "field 'mRlLoadingErr'");
        target.mRlLoadingErr = finder.castView(view, R.id.rl_errortip, "field 'mRlLoadingErr'");
        view = finder.findRequiredView(source, R.id.btn_reload, "field 'mBtnReload'");
        target.mBtnReload = finder.castView(view, R.id.btn_reload, "field 'mBtnReload'");
        view = finder.findRequiredView(source, R.id.rl_deductionarea, "field 'mRlDeductionsArea'");
        target.mRlDeductionsArea = finder.castView(view, R.id.rl_deductionarea, "field 'mRlDeductionsArea'");
        view = finder.findRequiredView(source, R.id.rl_deductionrules, "field 'mRlDeductionsRules'");
        target.mRlDeductionsRules = finder.castView(view, R.id.rl_deductionrules, "field 'mRlDeductionsRules'");
        view = finder.findRequiredView(source, R.id.tv_content_repayment_min, "field 'mTvContentMinRepayment'");
        target.mTvContentMinRepayment = finder.castView(view, R.id.tv_content_repayment_min, "field 'mTvContentMinRepayment'");
        view = finder.findRequiredView(source, R.id.tv_err_tip, "field 'mTvErrTip'");
        target.mTvErrTip = finder.castView(view, R.id.tv_err_tip, "field 'mTvErrTip'");
        view = finder.findRequiredView(source, R.id.tl_pdl_repayment, "field 'mTlPdlRepayment'");
        // After this last assignment all 17 fields are non-null, which the activity's initViews
        // relies on when it runs right after binding.
        target.mTlPdlRepayment = finder.castView(view, R.id.tl_pdl_repayment, "field 'mTlPdlRepayment'");
    }

    /**
     * Clears exactly the fields bind set, so the target no longer holds references to its views;
     * any later use of them in the activity would hit null.
     */
    @Override public void unbind(T target) {
        target.mTvUserName = null;
        target.mTvRepaymentDate = null;
        target.mTvRepaymentSum = null;
        target.mTvInputHint = null;
        target.mTvDeductionsTip = null;
        target.mRlCustomRepayment = null;
        target.mEtCustomRepayment = null;
        target.mBtnModifyRepaymentSum = null;
        target.mRlInputBg = null;
        target.mRvDeductionsRule = null;
        target.mRlLoadingErr = null;
        target.mBtnReload = null;
        target.mRlDeductionsArea = null;
        target.mRlDeductionsRules = null;
        target.mTvContentMinRepayment = null;
        target.mTvErrTip = null;
        target.mTlPdlRepayment = null;
    }
}
