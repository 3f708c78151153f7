package com.minobex.docinfo;

import android.content.Context;

import com.minobex.document.model.Position;
import com.minobex.util.HttpFetcher;
import com.rallavio.android.penhub.AppPreferences;
import com.rallavio.android.penhub.data.BackgroundImage;
import com.rallavio.android.penhub.data.DocumentInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Client of the document server. The server's address is the system property "docinfo.server"
 * (for example "http://127.0.0.1:8080"); it answers
 * <pre>
 * GET /token                                      the access token as text
 * GET /document?access_token&amp;address           document info XML of the page address
 * GET /image?access_token&amp;document&amp;address     image info XML of a page of the document
 * GET /imagefile?access_token&amp;document&amp;address the page's image file
 * </pre>
 * in the XML that DocInfoHandler reads; a refusal is an error element, thrown as ApiException.
 */
public final class DocumentClient {
	private final AppPreferences preferences;
	private final HttpFetcher fetcher = new HttpFetcher();
	private ProgressListener listener;

	public DocumentClient(Context context) {
		this.preferences = AppPreferences.getInstance(context);
	}

	public final void setProgressListener(ProgressListener listener) {
		this.listener = listener;
	}

	/**
	 * Aborts the running request; this client makes no further ones.
	 */
	public final void cancel() {
		fetcher.abort();
	}

	private static String serverUrl(String path) {
		return System.getProperty("docinfo.server") + path;
	}

	private static DocInfoHandler parse(ResponseType type, InputStream input)
			throws IOException, SAXException, ParserConfigurationException {
		DocInfoHandler handler = new DocInfoHandler(type);
		try {
			XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			// the answer comes from the network: keep external entities from being resolved
			try {
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
			}
			reader.setContentHandler(handler);
			reader.parse(new InputSource(input));
		} finally {
			input.close();
		}
		return handler;
	}

	private NameValuePair accessToken() {
		return new BasicNameValuePair("access_token", preferences.getAccessToken());
	}

	/**
	 * Asks for a new token when none is kept or the kept one has expired.
	 */
	public final void ensureAccessToken() throws IOException {
		if (preferences.getAccessToken().length() > 0
				&& preferences.getAccessTokenExpireTime() > System.currentTimeMillis()) {
			return;
		}
		InputStream input = fetcher.getContentStream(serverUrl("/token"));
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[256];
			for (int n; (n = input.read(buffer)) != -1;) {
				text.write(buffer, 0, n);
			}
		} finally {
			input.close();
		}
		preferences.setAccessToken(text.toString("UTF-8").trim());
	}

	/**
	 * The document the page address sourceId belongs to, or null when the answer holds none.
	 */
	public final DocumentInfo getDocumentInfo(DocumentInfo fileInfo, long sourceId)
			throws ApiException, IOException, SAXException, ParserConfigurationException {
		return parse(ResponseType.Document_Info, fetcher.getContentStream(serverUrl("/document"),
				accessToken(), new BasicNameValuePair("address", Long.toString(sourceId))))
				.getDocumentInfo();
	}

	/**
	 * The page's image info, carrying the page address it was asked for, or null when the answer
	 * holds none.
	 */
	public final BackgroundImage getImageInfo(DocumentInfo info, long pageAddress)
			throws ApiException, IOException, SAXException, ParserConfigurationException {
		BackgroundImage image = parse(ResponseType.Image_Info, fetcher.getContentStream(
				serverUrl("/image"), accessToken(), new BasicNameValuePair("document", info.getName()),
				new BasicNameValuePair("address", Long.toString(pageAddress)))).getImageInfo();
		if (image != null) {
			image.pageAddress = pageAddress;
			image.pageId = new Position(pageAddress).toString();
		}
		return image;
	}

	/**
	 * Writes the page's image file to path, creating its folder, and reports the length and the
	 * bytes read to the progress listener.
	 */
	public final void downloadImageFile(DocumentInfo info, long pageAddress, String path)
			throws IOException {
		HttpEntity entity = fetcher.executeGet(serverUrl("/imagefile"), accessToken(),
				new BasicNameValuePair("document", info.getName()),
				new BasicNameValuePair("address", Long.toString(pageAddress)));
		if (listener != null) {
			listener.onTotalLength(entity.getContentLength());
		}
		File file = new File(path);
		file.getParentFile().mkdirs();
		InputStream input = entity.getContent();
		OutputStream output;
		try {
			output = new FileOutputStream(file);
		} catch (IOException e) {
			input.close();
			throw e;
		}
		try {
			byte[] buffer = new byte[4096];
			long completed = 0;
			for (int n; (n = input.read(buffer)) != -1;) {
				output.write(buffer, 0, n);
				completed += n;
				if (listener != null) {
					listener.onProgress(completed);
				}
			}
		} finally {
			input.close();
			output.close();
		}
	}
}
