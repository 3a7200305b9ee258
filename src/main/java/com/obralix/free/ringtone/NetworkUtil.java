/*
 * Reports whether any network is connected or connecting, and can notify the user when none is.
 * The notice is posted on a Handler as a NoInternetToast, which reads and increments the shared
 * toastCount to limit how often the dialog opens.
 */
package com.obralix.free.ringtone;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;

public class NetworkUtil {

    public static int toastCount = 0;

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkAvailableOrNotify(context, false);
    }

    public static boolean isNetworkAvailableOrNotify(Context context, boolean isNotify) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean isConnected = connectivityManager.getActiveNetworkInfo() != null &&
                    connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
            if (!isConnected && isNotify) {
                showNoNetworkDialog(context);
            }
            return isConnected;

        } catch (Exception ex) {
            RingtoneHelper.logException(ex);
        }
        return false;
    }

    private static void showNoNetworkDialog(Context context) {
        // new Handler() binds to the calling thread's Looper, so a caller passing isNotify true
        // must run on a thread that has one.
        Handler handler = new Handler();
        handler.post(new NoInternetToast(context));
    }

}
