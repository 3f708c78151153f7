package com.minobex.docinfo;

import com.rallavio.android.penhub.data.BackgroundImage;
import com.rallavio.android.penhub.data.ContentsEntry;
import com.rallavio.android.penhub.data.ContentsLookup;
import com.rallavio.android.penhub.data.DocumentInfo;
import com.rallavio.android.penhub.data.ItemState;
import com.rallavio.android.penhub.data.Page;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX reader of the document XML, both the server's answers and the local doc_data files. Values
 * are attributes named after the fields they fill:
 * <pre>
 * Xml_Doc_Info:  &lt;doc_info&gt;&lt;contents title startPoint endPoint thumbnailPath path/&gt;...&lt;/doc_info&gt;
 * Document_Info: &lt;document fileName title subject creator createdTime modifiedTime paperSize ...&gt;
 *                  &lt;page offset width height pageNumber label/&gt;...&lt;/document&gt;
 * Image_Info:    &lt;image offset/&gt;
 * any answer:    &lt;error code message/&gt;
 * </pre>
 * Each parse starts afresh, so one handler can read several files in turn.
 */
public final class DocInfoHandler extends DefaultHandler {
	private final ResponseType type;
	private DocumentInfo documentInfo;
	private ContentsLookup contentList;
	private BackgroundImage imageInfo;
	private ApiException error;

	public DocInfoHandler(ResponseType type) {
		this.type = type;
		this.contentList = new ContentsLookup();
	}

	private static String text(Attributes attrs, String name) {
		String value = attrs.getValue(name);
		return value == null ? "" : value;
	}

	private static int intValue(Attributes attrs, String name) {
		String value = attrs.getValue(name);
		return value == null ? 0 : Integer.parseInt(value.trim());
	}

	private static long longValue(Attributes attrs, String name) {
		String value = attrs.getValue(name);
		return value == null ? 0 : Long.parseLong(value.trim());
	}

	@Override
	public final void startDocument() {
		documentInfo = null;
		contentList = new ContentsLookup();
		imageInfo = null;
		error = null;
	}

	@Override
	public final void startElement(String uri, String localName, String qName, Attributes attrs) {
		String name = localName.length() > 0 ? localName : qName;
		if (name.equals("error")) {
			error = new ApiException(intValue(attrs, "code"), attrs.getValue("message"));
		} else if (type == ResponseType.Xml_Doc_Info && name.equals("contents")) {
			ContentsEntry entry = new ContentsEntry();
			entry.title = text(attrs, "title");
			entry.startPoint = longValue(attrs, "startPoint");
			entry.endPoint = longValue(attrs, "endPoint");
			entry.thumbnailPath = text(attrs, "thumbnailPath");
			entry.path = text(attrs, "path");
			contentList.addContents(entry);
		} else if (type == ResponseType.Document_Info && name.equals("document")) {
			DocumentInfo info = new DocumentInfo();
			// A document the server or the assets describe is one in use.
			info.state = ItemState.Use;
			info.version = intValue(attrs, "version");
			info.pageCount = intValue(attrs, "pageCount");
			info.createdTime = longValue(attrs, "createdTime");
			info.modifiedTime = longValue(attrs, "modifiedTime");
			info.fileName = text(attrs, "fileName");
			info.creator = text(attrs, "creator");
			info.title = text(attrs, "title");
			info.subject = text(attrs, "subject");
			info.category = text(attrs, "category");
			info.description = text(attrs, "description");
			info.keywords = text(attrs, "keywords");
			info.dpi = intValue(attrs, "dpi");
			info.pageWidth = intValue(attrs, "pageWidth");
			info.pageHeight = intValue(attrs, "pageHeight");
			info.orientation = intValue(attrs, "orientation");
			info.paperSize = intValue(attrs, "paperSize");
			info.revision = intValue(attrs, "revision");
			info.language = text(attrs, "language");
			documentInfo = info;
		} else if (type == ResponseType.Document_Info && name.equals("page") && documentInfo != null) {
			Page page = new Page();
			page.offset = longValue(attrs, "offset");
			page.width = intValue(attrs, "width");
			page.height = intValue(attrs, "height");
			page.pageNumber = intValue(attrs, "pageNumber");
			page.label = text(attrs, "label");
			documentInfo.putPage(page.offset, page);
		} else if (type == ResponseType.Image_Info && name.equals("image")) {
			BackgroundImage image = new BackgroundImage();
			image.offset = intValue(attrs, "offset");
			imageInfo = image;
		}
	}

	/**
	 * Null when the XML held no document.
	 */
	public final DocumentInfo getDocumentInfo() throws ApiException {
		if (error != null) {
			throw error;
		}
		return documentInfo;
	}

	public final ContentsLookup getContentList() throws ApiException {
		if (error != null) {
			throw error;
		}
		return contentList;
	}

	/**
	 * Null when the XML held no image.
	 */
	public final BackgroundImage getImageInfo() throws ApiException {
		if (error != null) {
			throw error;
		}
		return imageInfo;
	}
}
