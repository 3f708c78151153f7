package com.minobex.xml;

/**
 * Common base of the XML writing helpers (XmlHelper, FileWriterUtil).
 */
public abstract class XmlBase
{
}
