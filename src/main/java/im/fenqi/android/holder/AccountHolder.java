/*
 * A mutable wrapper around one Account, set in the constructor and replaceable through SetAccount.
 */
package im.fenqi.android.holder;

import im.fenqi.android.model.Account;

public class AccountHolder {
    Account account;
    public AccountHolder(Account account) {
        this.account = account;
    }

    public void SetAccount(Account account) {
        this.account = account;
    }
    public Account getAccount() {
        return this.account;
    }
}
