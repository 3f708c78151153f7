/*
 * Starts fetching the image for page docId once the user confirms. Ids of 0 or below are rejected
 * with a toast; otherwise the path depends on network state. With no connected or connecting
 * network an error message is shown. With mobile data only, the user is asked to confirm through
 * Confirm3gClickListener, and with Wi-Fi the item dialog opens at once with a
 * NetworkDocumentCallback.
 */
package com.rallavio.android.penhub.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.rallavio.android.R;
import com.rallavio.android.ui2.DialogUtils;
import com.rallavio.android.ui2.MessageNotifier;

final class NetworkDownloadClickListener implements DialogInterface.OnClickListener {

    final ViewerPageController owner;
    private final long docId;

    NetworkDownloadClickListener(ViewerPageController viewerpagecontroller, long param2) {
        super();
        owner = viewerpagecontroller;
        docId = param2;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int id) {

        // Example: a page address of 0 gives the invalid-address toast and nothing else.
        if(docId <= 0L) {

            MessageNotifier.showToast(
            		owner.activity,
                    owner.activity.getString(R.string.MSG_ERROR_DOWNLOAD_INVALID_ADDRESS), Toast.LENGTH_SHORT);
        } else {

            boolean mobile;
            boolean wifi;

            ConnectivityManager connectivitymanager =
                (ConnectivityManager)owner.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null NetworkInfo, returned when the device lacks that network type, counts as not
            // connected.
            NetworkInfo mobileInfo = connectivitymanager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            mobile = mobileInfo != null && mobileInfo.isConnectedOrConnecting();
            NetworkInfo wifiInfo = connectivitymanager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            wifi = wifiInfo != null && wifiInfo.isConnectedOrConnecting();

            if(!wifi && !mobile) {

                DialogUtils.showMessageRes(
                		owner.activity,
                        R.string.MSG_ERROR_NO_CONNECTED_NETWORK,
                        null);
            } else if(!wifi && mobile) {

                owner.activity.showConfirmDialog(
                        owner.activity.getString(R.string.MSG_NOTICE),
                        owner.activity.getString(R.string.MSG_CONFIRM_NETWORK_3G),
                        new Confirm3gClickListener(this, docId));
            } else if(wifi) {

                // Reached whenever Wi-Fi is up, including when mobile is up too, so Wi-Fi skips
                // the mobile-data question.
                owner.activity.showItemDialog(
                        null,
                        owner.currentDocId,
                        new NetworkDocumentCallback(this, docId));
            }
        }
    }
}
