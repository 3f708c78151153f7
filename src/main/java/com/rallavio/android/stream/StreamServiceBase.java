/*
 * Base for stream service objects, holding a service, a notifier, a session and a worker thread;
 * subclasses reach the first two only through getService and getNotifier. Its finalize runs the
 * session's execute once and drops it. Then, under the lock, it waits for a live worker to end
 * before clearing it.
 */
package com.rallavio.android.stream;

import com.rallavio.android.DOTnoteService;
import com.rallavio.android.ui2.MessageNotifier;
import com.minobex.stream.session.Session;

public abstract class StreamServiceBase {
    private final Object lock = new Object();
    private Thread worker;

    private Session penConnection;

    private DOTnoteService service;
    private MessageNotifier notifier;

    protected final DOTnoteService getService() {
        return this.service;
    }

    protected final MessageNotifier getNotifier() {
        return this.notifier;
    }

    @Override
    protected void finalize() {
        if (this.penConnection != null) {
            this.penConnection.execute();
            this.penConnection = null;
        }

        synchronized (this.lock) {
            if (this.worker != null) {
                try {
                    if (this.worker.isAlive()) {
                        this.worker.join();
                    }
                } catch (Exception _e) {
                }

                this.worker = null;
            }
        }
    }
}
