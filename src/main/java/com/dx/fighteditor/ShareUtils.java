/*
 * Sends images to other apps through Android share intents and asks the media scanner to index a
 * saved file. Each share method builds an `ACTION_SEND` or `ACTION_SEND_MULTIPLE` intent with an
 * image MIME type and a caption. It then targets one package directly or shows a chooser, and
 * starts it with request code 200 so the calling activity's `onActivityResult` can tell the result
 * apart.
 */
package com.dx.fighteditor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("WrongConstant")
public class ShareUtils {
    private static String cachedPath = "";

    public static final Uri scanMediaFile(Context context,String path){
        try {
            File file = new File(path);
            Uri uri = Uri.fromFile(file);
            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            context.sendBroadcast(scanFileIntent);
            return uri;
        }catch(Exception e){
            return null;
        }
    }

    /**
     * A non-null `packageName` sends straight to that app; null shows the system chooser instead.
     */
    public static void shareImageUri(Activity activity, Uri uri, String packageName){
        if(activity!=null){
            try {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(android.content.Intent.EXTRA_TEXT, "Created by Created by Insta Square Size \nhttp://play.google.com/store/apps/details?id="+activity.getPackageName());
                share.putExtra(Intent.EXTRA_STREAM, uri);
                if(packageName!=null) {
                    share.setPackage(packageName);
                    activity.startActivityForResult(share, 200);
                }else {
                    activity.startActivityForResult(Intent.createChooser(share, "Share via"), 200);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public static void shareImageFile(Activity activity, String fileName, boolean isForWhatsApp){
        if(activity!=null) {
            try {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                Uri u = FileProvider.getUriForFile(activity,"fightbattle.fight.battle.fightphotoeditor.provider", new File(fileName));
                share.putExtra(Intent.EXTRA_STREAM, u);
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=fightbattle.fight.battle.fightphotoeditor");
                if(isForWhatsApp) {
                    share.setPackage("com.whatsapp");
                    // If the target package is not installed, starting the activity throws, and
                    // the catch only prints the stack trace.
                    activity.startActivityForResult(share, 200);
                }else {
                    activity.startActivityForResult(Intent.createChooser(share, "Share via"), 200);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            }
    }


    public static void shareMultipleImages(Activity activity, ArrayList<Uri> uriList, boolean isForWhatsApp){
        try {


            Intent multiple = new Intent(Intent.ACTION_SEND_MULTIPLE);
            multiple.setType("image/*");
            multiple.putExtra(Intent.EXTRA_TEXT, "Created by Created by Insta Square Size \nhttp://play.google.com/store/apps/details?id="+activity.getPackageName());
            // `ACTION_SEND_MULTIPLE` expects the streams as a parcelable list, not a single Uri.
            multiple.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
            if(isForWhatsApp) {
                multiple.setPackage("com.whatsapp");
                activity.startActivityForResult(multiple, 200);
            }else {
                // Any exception in this method, including one from a null activity, is swallowed
                // with nothing logged.
                activity.startActivityForResult(Intent.createChooser(multiple, "Share via"), 200);
            }
        }catch (Exception e){

        }
    }





}
