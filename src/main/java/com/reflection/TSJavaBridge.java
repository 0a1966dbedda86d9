package com.reflection;

import ai.solsavia.common.util.ContextUtils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * The bridge that the game's scripts call.
 */
public class TSJavaBridge {

    /**
     * Copies the text to the system clipboard as plain text.
     */
    public static void copyUserId(String text) {
        ClipboardManager clipboard = (ClipboardManager) ContextUtils.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("userId", text));
    }
}
