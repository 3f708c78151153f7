package com.rallavio.android;

import android.os.Binder;

/**
 * Interface needed to bind {@link DOTnoteService}
 */
public final class ServiceBinder extends Binder {

    /**
     * Parent owner
     */
    final DOTnoteService service;

    /**
     * Constructor
     *
     * @param service parent
     */
    public ServiceBinder(DOTnoteService service) {
        super();
        this.service = service;
    }

    /**
     * Get the service
     *
     * @return owner service
     */
    public final DOTnoteService getService() {
        return this.service;
    }
}
