/*
 * Process-wide singleton that starts and binds the pen service and forwards client calls to it.
 * PenServiceConnection fills in the service asynchronously, so every forwarding method does
 * nothing, or returns null, until the bind completes. The callback sits in a static field that the
 * connection hands to the service on connect, and getInstance and updateDevice replace it.
 * disconnect tears everything down and clears the singleton, so the next getInstance builds a new
 * manager.
 */
package com.rallavio.sdk.adp601.hid;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

public final class PenServiceManager {
	private static PenServiceManager instance = null;
	private Context context;
	
	PG_Service service=null;
	
	boolean bound=false;
	private HidSessionListener pendingState;
	
	static HidServiceCallback listener = null;
	ServiceConnection serviceConnection = new PenServiceConnection(this);
	
	private PenServiceManager(Context context,HidServiceCallback callback){
		pendingState = null;
		this.context = context;
		listener = callback;
		
		// bound starts false for each new instance, so construction always starts and binds the
		// service.
		if(!bound){
			PG_Service.start2(this.context);
			Intent i = new Intent(this.context, PG_Service.class);
			this.context.bindService(i, this.serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}
	
	/**
	 * A null context or callback returns null and creates nothing; when an instance already
	 * exists, only the callback is swapped and ctx is ignored.
	 */
	public static synchronized PenServiceManager getInstance(Context ctx, HidServiceCallback callback){
		if(ctx==null || callback==null){
			return null;
		}
		if(instance==null){
			instance = new PenServiceManager(ctx,callback);
		}else{
			listener = callback;
		}
		return instance;
	}

	public synchronized final void disconnect()
	{
		// Pauses, unbinds and shuts down the service before clearing state; the context is nulled,
		// so further use needs a new instance from getInstance.
		pauseService();
		this.context.unbindService(this.serviceConnection);
		if(service!=null){
			service.shutdown();
		}
		bound = false;
		listener = null;
		
		this.context=null;
		instance=null;
	}
	
	public final void sendEvent(HidEventListener pen_stream_evet){

		if (pen_stream_evet == null)
			throw new NullPointerException("PenStreamEvent is null");
		
		if(service!=null){
			service.setListener(pen_stream_evet);
		}
	}
	
	public final void updateDevice(String action, HidServiceCallback cb)
	{
		// Rejects only when both are null; either one alone may be null, and the callback is
		// replaced even if the service is not yet bound.
		if (action == null && cb == null)
		{
			throw new IllegalArgumentException("Invalid parameter");
		}
		
		listener = cb;
		if(service!=null){
			service.connectToAddress(action,listener);
		}
		
	}
	
	public final void flushEvents(){
		if(service!=null){
			// Clears the event listener installed by sendEvent.
			service.setListener((HidEventListener) null);
		}
	}
	
	public final void pauseService(){
		if(service!=null){
			service.disconnect();
		}
	}
	
	public final void resumeService(){
		if(service!=null){
			service.setReady();
		}
	}
	
	/**
	 * Returns null, not a disconnected PenStatus, while the service is unbound.
	 */
	public final PenStatus getStatus(){
		if(service!=null){
			return service.getStatus();
		}else{
			return null;
		}
	}
}
