package com.minobex.docinfo;

/**
 * What a DocInfoHandler reads from its XML: the contents list (doc_info.xml), a document's info,
 * or a page's image info.
 */
public enum ResponseType {
	Xml_Doc_Info, Document_Info, Image_Info
}
