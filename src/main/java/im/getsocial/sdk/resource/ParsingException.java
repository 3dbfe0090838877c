/*
 * Checked exception that ResourceFactory throws, wrapping whatever failure stopped a resource from
 * being built.
 */
package im.getsocial.sdk.resource;

public class ParsingException extends Exception {

    public ParsingException(Throwable cause) {
        super(cause);
    }
}
