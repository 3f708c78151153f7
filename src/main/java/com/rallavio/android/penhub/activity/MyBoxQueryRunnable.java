/*
 * Collects the checked MyBox rows and deletes what they represent through
 * penHubManager.deleteItems. Each row's kind picks a list. Document kinds add their count value as
 * a document id, temporary pages are looked up by pen through PageDataAdaptor, and each outbox
 * kind asks OutBoxManager for the ids of one period, passing "Create_Date". Afterwards edit mode
 * is turned off and message 8 is posted; any exception is logged and shown as a delayed message
 * instead.
 */
package com.rallavio.android.penhub.activity;

import android.util.Log;

import com.rallavio.android.penhub.data.FileKind;
import com.rallavio.android.penhub.data.MyBoxCursorData;
import com.rallavio.android.penhub.data.StorageType;
import com.rallavio.android.penhub.database.OutBoxManager;
import com.rallavio.android.penhub.database.OutBoxPeriod;
import com.rallavio.android.penhub.database.PageDataAdaptor;

import java.util.ArrayList;

/**
 * 선택된 항목들의 문서, 임시 페이지, 아웃박스 기간별 ID를 모아 처리를 요청하는 러너블입니다.
 */
final class MyBoxQueryRunnable implements Runnable {
    final MyBoxActivity activity;

    MyBoxQueryRunnable(MyBoxActivity a) {
        activity = a;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void run() {
        try {
            final PageDataAdaptor pageHelper = new PageDataAdaptor(activity);
            final OutBoxManager outboxHelper = new OutBoxManager(activity);

            final ArrayList<Integer> documents = new ArrayList<Integer>();
            final ArrayList pages = new ArrayList();
            final ArrayList periods = new ArrayList();

            // Each checked id is cast to int and used as an adapter position, so ids must equal
            // positions for the right row to be read.
            final long[] checkItemIds = activity.listView.getCheckItemIds();
            for (long i : checkItemIds) {
                final MyBoxCursorData data = (MyBoxCursorData) activity.adapter.getItem((int) i);

                ArrayList pageIds = null;
                ArrayList periodIds = null;

                switch (data.kind) {
                    case DocumentBackup:
                    case Document:
                        // For document kinds, the count field is what is collected as the document
                        // id.
                        documents.add(data.count);
                        break;
                    case TempPages:
                        // For temporary pages, count is passed as the pen key to listPagesByPen
                        // together with FileKind.Temporary.
                        pageIds = pageHelper.listPagesByPen(data.count, FileKind.Temporary);
                        break;
                    case OutBoxOld:
                        // Outbox ids depend only on the period, not on the row, so two checked
                        // rows of the same period add the same ids twice.
                        periodIds = outboxHelper.queryList(OutBoxPeriod.Old, "Create_Date");
                        break;
                    case OutBoxRecent7:
                        periodIds = outboxHelper.queryList(OutBoxPeriod.LastAWeek, "Create_Date");
                        break;
                    case OutBoxRecent30:
                        periodIds = outboxHelper.queryList(OutBoxPeriod.LastAMonth, "Create_Date");
                        break;
                    case OutBoxToday:
                        periodIds = outboxHelper.queryList(OutBoxPeriod.Today, "Create_Date");
                        break;
                    default:
                        break;
                }

                // At most one of the two is set for each row; kinds that reach default add
                // nothing.
                if (pageIds != null) {
                    pages.addAll(pageIds);
                } else if (periodIds != null) {
                    periods.addAll(periodIds);
                }
            }
            // One call deletes all three groups, and a group with no checked rows is passed as an
            // empty list: three checked documents give a documents list of size three and two
            // empty lists.
            activity.penHubManager.deleteItems(documents, pages, periods);

            // Reached only when deleteItems returns normally; if it throws, editMode keeps its
            // value and message 8 is not posted.
            activity.editMode = false;
            activity.postMessage(8);

        } catch (Exception e) {
            e.printStackTrace();
            activity.showDelayedMessage(e.getMessage(), 1);
            Log.e("MyBoxActivity", "[ADP601][ERROR] doHandleMessage() - Exception.5555 --> " + e.getMessage());

        }
    }
}
