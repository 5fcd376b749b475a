/*
 * Puts text on the system clipboard as a plain-text clip with no label, through one shared
 * instance, then shows a short toast confirming the copy. The context must be able to return the
 * clipboard service.
 */
package com.obvalia.planhomedownloader.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.blankj.utilcode.util.ToastUtils;

public class ClipboardManagerUtils {
    private static final ClipboardManagerUtils INSTANCE = new ClipboardManagerUtils();

    public static ClipboardManagerUtils getInstance() {
        return INSTANCE;
    }

    public void copyGenerateNumber(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        ToastUtils.showShort("已复制");
    }
}
