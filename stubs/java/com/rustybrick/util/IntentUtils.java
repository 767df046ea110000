// Stand-in for the com.rustybrick utilities library's IntentUtils, not served here: the intents
// that hand a link, a share, directions, a phone number or an email to another app.
package com.rustybrick.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class IntentUtils {

    public static void openUrl(Context context, String url) {
        startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)), "No application found to open the link");
    }

    public static void share(Context context, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(context, intent, "No application found to share with");
    }

    public static void startActivity(Context context, Intent intent, String notFoundMessage) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, notFoundMessage, Toast.LENGTH_LONG).show();
        }
    }

    public static void openDirections(Context context, String lat, String lng, String label, String address) {
        String query = Uri.encode(lat + "," + lng + (label != null ? "(" + label + ")" : ""));
        startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + query)), "No application found for directions");
    }

    public static void dialPhone(Context context, String phone) {
        startActivity(context, new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null)), "No application found to call");
    }

    public static void sendEmail(Context context, String[] to, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        startActivity(context, intent, "No application found to send email");
    }
}
