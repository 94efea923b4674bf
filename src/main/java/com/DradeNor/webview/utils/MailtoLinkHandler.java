/*
 * Turns a mailto: URL into an ACTION_SENDTO intent that carries its recipient, subject and body as
 * extras, and starts that intent from the stored context.
 */
package com.DradeNor.webview.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;

import utils.LogUtils;

/** Opens mailto: links in the user's e-mail app. */
public class MailtoLinkHandler implements UrlHandler {

    public static final String TAG = MailtoLinkHandler.class.getSimpleName();

    public final Context mContext;

    public MailtoLinkHandler(Context context) {
        mContext = context;
    }

    @Override
    public boolean onHandle(String url) {
        // Returning false leaves null and non-mailto URLs to another handler or to the WebView.
        if (url == null || !MailTo.isMailTo(url)) {
            return false;
        }
        MailTo mailTo = MailTo.parse(url);
        // The bare "mailto:" data keeps the choice to e-mail apps, and the parsed address travels
        // in EXTRA_EMAIL.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
        intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
        intent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
        // Needed because the stored context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.LOGE(TAG, "No e-mail app: " + e.getMessage());
        }
        // Still true when no e-mail app exists, so the WebView never tries to load the link.
        return true;
    }
}
