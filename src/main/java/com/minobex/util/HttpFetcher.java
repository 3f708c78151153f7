package com.minobex.util;

import android.text.TextUtils;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * HTTP 요청을 처리하며, abort를 지원하여 네트워크 대기 태스크를 즉시 취소할 수 있다. 
 */
public final class HttpFetcher {
	private HttpClient client;
	private volatile HttpGet request;
	/**
	 * Never reset. After abort, every later executeGet throws "aborted".
	 */
	private volatile boolean aborted = false;
	
	public HttpFetcher() {
	}
	
	/**
	 * HTTP GET 요청 후 바디를 리턴한다.
	 * @throws Exception
	 */
	public final synchronized HttpEntity executeGet(String uri, NameValuePair... args) {
		try
		{
			BasicHttpParams httpParams = new BasicHttpParams();    
			// 5 s to connect, 10 s of read inactivity.
			HttpConnectionParams.setConnectionTimeout(httpParams, 5000);  
			HttpConnectionParams.setSoTimeout(httpParams, 10000);
			HttpConnectionParams.setTcpNoDelay(httpParams, true);
			HttpClient httpClient = new DefaultHttpClient(httpParams);
			this.client = httpClient;
			try
			{
				ArrayList<String> argList = new ArrayList<String>();
				for( NameValuePair nvp : args )
				{
					// Only values are URL-encoded; names are used as given. ("q", "a b") becomes
					// "q=a+b".
					argList.add(String.format("%s=%s", nvp.getName(), URLEncoder.encode(nvp.getValue(), "UTF-8")));
				}
				String fullUri = uri + (argList.size() > 0 ? "?"+TextUtils.join("&", argList) : "");
				ErrorReporter.trace();
				
				// Checked after the request is published, so an abort that comes before this point
				// prevents the request. A later abort stops the running execute.
				HttpGet get = new HttpGet(fullUri);
				request = get;
				if (aborted) {
					throw new Exception("aborted");
				}
				HttpResponse response = httpClient.execute(get);
				// The entity is returned unread. The caller reads and closes its content.
				return response.getEntity();
			}catch(Exception e){
				throw e;
			}
		}
		catch(Throwable t)
		{
			throw rethrow(t);
		}
	}
	
	/**
	 * Not synchronized, so it can run while executeGet holds the lock.
	 */
	public final void abort() {
		try
		{
			if( request == null) return;
			if( !request.isAborted() ) request.abort();
		} 
		finally
		{
			aborted = true;
			request = null;
			client = null;
		}		
	}
	
	public final InputStream getContentStream(String uri, NameValuePair... args) {
		try
		{
			return executeGet(uri, args).getContent();
		}
		catch(Throwable t)
		{
			throw rethrow(t);
		}
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
