/*
 * Holds the request code that WhatsAppShare passes to startActivityForResult when it opens its
 * chooser.
 */
package app.share;

public class ShareRequestCodes {
    public static final Integer requestCode = 2;
}
