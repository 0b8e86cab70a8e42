/*
 * A mutable wrapper around one PaydayloanScanner, which can be replaced after construction.
 */
package im.fenqi.android.holder;

import im.fenqi.android.model.PaydayloanScanner;

public class ScannerHolder {
    private PaydayloanScanner scanner;

    public ScannerHolder(PaydayloanScanner scanner) {
        this.scanner = scanner;
    }

    public PaydayloanScanner getScanner() {
        return scanner;
    }

    public void setScanner(PaydayloanScanner scanner) {
        this.scanner = scanner;
    }
}
