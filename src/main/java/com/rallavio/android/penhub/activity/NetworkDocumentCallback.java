/*
 * Takes the item dialog result on a Wi-Fi download and shows document docId, doing the same work
 * as DocumentLoadCallback one owner link shorter. onFinished looks the document up in
 * penHubManager, while onPenSelected uses the info it is given. Both store the info and the image
 * in the page controller's maps under docId, set them on the stroke view and redraw it.
 */
package com.rallavio.android.penhub.activity;

import com.rallavio.android.dialog.ConnectListener;
import com.rallavio.android.penhub.data.BackgroundImage;
import com.rallavio.android.penhub.data.DocumentInfo;

final class NetworkDocumentCallback implements ConnectListener {

    final NetworkDownloadClickListener owner;
    private final long docId;

    NetworkDocumentCallback(NetworkDownloadClickListener networkdownloadclicklistener, long param2) {
        super();
        owner = networkdownloadclicklistener;
        docId = param2;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onFinished() {
        // The view is updated only when both info and image exist and pageController's maps are not
        // null. release() sets those maps to null.
        DocumentInfo info =
                owner.owner.activity.penHubManager.findDocumentInfo(docId);
        if (info != null) {
            BackgroundImage bgimage = owner.owner.activity.penHubManager.getBackgroundImage(info, docId);
            if (bgimage != null && owner.owner.activity.pageController != null && owner.owner.activity.pageController.pageInfoMap != null) {
                owner.owner.activity.pageController.pageInfoMap.put(Long.valueOf(docId), info);
                owner.owner.activity.pageController.pageImageMap.put(Long.valueOf(docId), bgimage);
                owner.owner.activity.penStrokeView.setDocument(info, docId);
                owner.owner.activity.penStrokeView.setBackgroundImage(bgimage);
                owner.owner.activity.penStrokeView.redraw();
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
	public final void onPenSelected(DocumentInfo docinfo, BackgroundImage bgimage) {
        // Dialog 6 is removed first, whatever the outcome.
        owner.owner.activity.removeDialog(6);
        // Only docinfo, the controller and its info map are checked; pageImageMap is written
        // without its own test because release nulls both maps together.
        if(docinfo != null && owner.owner.activity.pageController != null && owner.owner.activity.pageController.pageInfoMap != null) {
            // The image is fetched from penHubManager for docinfo and docId, and a null result is
            // still stored and set on the view.
            BackgroundImage bgimage1 = owner.owner.activity.penHubManager.getBackgroundImage(docinfo, docId);
            owner.owner.activity.pageController.pageInfoMap.put(Long.valueOf(docId), docinfo);
            owner.owner.activity.pageController.pageImageMap.put(Long.valueOf(docId), bgimage1);
            owner.owner.activity.penStrokeView.setDocument(docinfo, docId);
            owner.owner.activity.penStrokeView.setBackgroundImage(bgimage1);
            owner.owner.activity.penStrokeView.redraw();
        }
    }
}
