/*
 * Builds and launches a send intent that offers one image file to a single fixed app package,
 * through a chooser whose title is the stored referral text and link. The singleton keeps no state
 * of its own. The static activity field must be set before shareToFacebook is called, because it
 * supplies both the context for the file URI and the activity that starts the chooser.
 */
package app.share.facebook;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

import galvizo.galvizo.galvizo.StorageUtils;
import app.tracking.adjust.AttributionState;

public class FacebookShare {

    private static FacebookShare instance;

    public static FacebookShare getInstance(){
        if (instance == null){
            instance = new FacebookShare();
        }
        return instance;
    }

    public static Activity activity;

    public void shareToFacebook(File filePath){
        Intent intentExternalShare = new Intent();
        intentExternalShare.setAction(Intent.ACTION_SEND);
        intentExternalShare.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentExternalShare.addCategory(Intent.CATEGORY_DEFAULT);
        // getFileUri returns null for a file that does not exist, and that null is then put in the
        // stream extra.
        intentExternalShare.putExtra(Intent.EXTRA_STREAM, StorageUtils.getFileUri(activity, filePath.getPath()));
        intentExternalShare.setType("image/*");
        intentExternalShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intentExternalShare.setPackage("com.facebook.katana");
        // The title joins referrerText and referrerLink with a newline; both start as empty
        // strings, so before handleReferrerLink has run the title is just "\n".
        activity.startActivity(Intent.createChooser(intentExternalShare,  AttributionState.referrerText +"\n"+ AttributionState.referrerLink));
    }

}
