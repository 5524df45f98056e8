/*
 * Shares files with other apps. getUriForFile returns a content URI through this provider's
 * authority on API levels above N_MR1, and a plain file URI at or below it. createShareIntent
 * wraps a URI in one explicit ACTION_SEND image intent per matching activity outside this app,
 * then gathers them into a chooser.
 */
package com.lanvivio.soda.provider;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PicnicFileProvider extends FileProvider {
    private static final String TAG = "PicnicFileProvider";

    public static Uri getUriForFile(Context context, String path) {
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            return getUriForFile(context, "com.lanvivio.soda.provider", new File(path));
        }
        return Uri.fromFile(new File(path));
    }

    public static Intent createShareIntent(Context context, String chooserTitle,
            Uri sharedUri) {
        final Intent shareIntent = new Intent(Intent.ACTION_SEND).setType("image/*");
        final List<ResolveInfo> resList =
                context.getPackageManager().queryIntentActivities(shareIntent, 0);
        final List<Intent> targetedShareIntents = new ArrayList<>();
        // Each matching activity gets its own explicit intent that carries the stream, so the
        // chooser lists exactly these targets.
        for (ResolveInfo resInfo : resList) {
            final String packageName = resInfo.activityInfo.packageName;
            final Intent targeted = new Intent(Intent.ACTION_SEND);
            targeted.setType("image/*");
            // skip this app's own share targets
            if(!packageName.contains(context.getPackageName())) {
                ComponentName cpn = new ComponentName(packageName, resInfo.activityInfo.name);
                targeted.putExtra(Intent.EXTRA_STREAM, sharedUri);
                targeted.setComponent(cpn);
                targeted.setPackage(packageName);
                targetedShareIntents.add(targeted);
            }
        }
        // The first targeted intent becomes the chooser's base target, and the rest are passed as
        // initial intents. The read-URI grant flag lets the chosen app open a content URI.
        final Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), chooserTitle);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));
        chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return chooserIntent;
    }
}
