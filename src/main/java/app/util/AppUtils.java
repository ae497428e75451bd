package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.ralnovia.Activity.Login_Activity;
import com.ralnovia.R;

import java.util.Date;

/**
 * Messages, the loading dialog, the logout dialog and the connection check the screens share.
 */
public class AppUtils {
    private static ProgressDialog loader;

    public boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Shows msg to the user; type is "error" or "success". A null msg, as from a request error that
     * carries none, shows the general failure message.
     */
    public void showMessage(Context context, String msg, String type) {
        Toast.makeText(context, msg != null ? msg : context.getString(R.string.msg_request_failed), Toast.LENGTH_LONG).show();
    }

    public void showConnectionLost(Context context) {
        showMessage(context, context.getString(R.string.msg_connection_lost), "error");
    }

    /**
     * Asks first; on Yes the stored user is cleared and the login screen opens on a new task.
     */
    public void showLogoutDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.logout)
                .setMessage(R.string.msg_logout)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppConstants.prefsEditor.clear().commit();
                        Intent intent = new Intent(context, Login_Activity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * Shows a loading dialog over an activity, replacing any shown before.
     */
    public static void showLoader(Context context, String text) {
        hideLoader();
        if (context instanceof Activity) {
            loader = ProgressDialog.show(context, null, text);
        }
    }

    public static void hideLoader() {
        if (loader != null) {
            loader.dismiss();
            loader = null;
        }
    }

    /**
     * Epoch milliseconds as dd/MM/yyyy.
     */
    public static String formatDate(long millis) {
        return DateUtils.dateFormat.format(new Date(millis));
    }
}
