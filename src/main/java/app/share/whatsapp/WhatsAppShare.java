/*
 * Shares the referral text, plus an image when the file exists, to one fixed app package through a
 * chooser started for a result. The type starts as text and switches to image only when a file URI
 * is found. The stream list is attached only when it is non-empty. The chooser is launched only if
 * some activity can handle it; otherwise the call does nothing.
 */
package app.share.whatsapp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

import galvizo.galvizo.galvizo.StorageUtils;
import app.share.ShareRequestCodes;
import app.tracking.adjust.AttributionState;

public class WhatsAppShare {

    private static WhatsAppShare instance;

    public static WhatsAppShare getInstance(){
        if (instance == null){
            instance = new WhatsAppShare();
        }
        return instance;
    }

    public void shareToWhatsApp(Activity activity, File filePath){
        Intent intent = new Intent();
        intent.setPackage("com.whatsapp");
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);

        // The newline makes this string non-empty even when both parts are empty, so EXTRA_TEXT is
        // always attached.
        String textContent = AttributionState.referrerText +"\n"+ AttributionState.referrerLink;
        if (!TextUtils.isEmpty(textContent)) {
            intent.putExtra(Intent.EXTRA_TEXT, textContent);
        }
        intent.putExtra("skip_preview", true);
        intent.setType("text/*");

        ArrayList<Uri> uris = new ArrayList<>();
        // A file that does not exist gives no URI, so the share stays text only.
        Uri fileUri = filePath != null ? StorageUtils.getFileUri(activity, filePath.getPath()) : null;
        if (fileUri != null) {
            intent.setType("image/*");
            uris.add(fileUri);
        }

        if (uris.size() > 0) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }

        Intent launchIntent = Intent.createChooser(intent, "Share app");
        // Without a resolvable handler, starting the chooser would throw
        // ActivityNotFoundException; the result comes back under ShareRequestCodes.requestCode.
        if (launchIntent.resolveActivity(activity.getPackageManager()) != null) {
            //启动分享
            activity.startActivityForResult(launchIntent, ShareRequestCodes.requestCode);
        }
    }
}
