/*
 * Reuses the password-signing flow of ProtocolInfo, with its own title and the agreement type
 * serviceAgreement.
 */
package im.fenqi.android.fragment.apply;

import im.fenqi.android.R;

/**
 * 服务协议签署页面
 */
public class ServiceAgreement extends ProtocolInfo {

    @Override
    public int getTitleId() {
        return R.string.apply_card_protocol;
    }

    @Override
    protected String getAgreementType() {
        return "serviceAgreement";
    }
}
