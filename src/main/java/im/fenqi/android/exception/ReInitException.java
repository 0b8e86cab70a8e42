/*
 * A checked exception that adds no fields or constructors.
 */
package im.fenqi.android.exception;

public class ReInitException extends Exception {
}
