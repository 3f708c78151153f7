/*
 * Provides XML helpers for formatting attributes into hand-built XML text, reading typed attribute
 * values with 0 as the fallback, and parsing files into DOM documents. Writers such as Dnt and
 * BackupInfo join xmlHeader and formatAttribute results into strings, while readers use parseFile
 * and the get*Attribute methods. Each parse builds a new DocumentBuilderFactory with external
 * entities, external DTDs and XInclude turned off.
 */
package com.minobex.xml;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlHelper extends XmlBase
{
    /**
     * Uses Locale.ROOT so the decimal mark is a period; %f gives six decimals, so name "w" with
     * 1.5f yields ' w="1.500000"', with a leading space so pairs can be concatenated.
     */
    protected static String formatAttribute(String name, float value)
    {
        if (name != null && name.length() > 0) {
            return String.format(Locale.ROOT, " %s=\"%f\"", name, value);
        } else {
            return "";
        }

    }


    /**
     * Returns a space-led pair, so ("dbversion", 3) gives ' dbversion="3"'; a null or empty name
     * gives an empty string.
     */
    protected static String formatAttribute(String name, int value)
    {
        if (name != null && name.length() > 0) {
            return String.format(" %s=\"%d\"", name, value);
        } else {
            return "";
        }

    }
    protected static String formatAttribute(String name, long value)
    {
        if (name != null && name.length() > 0) {
            return String.format(" %s=\"%d\"", name, value);
        } else {
            return "";
        }

    }

    /**
     * Unlike the numeric overloads, also drops the attribute when the value is null or empty, so
     * an empty value is never written.
     */
    protected static String formatAttribute(String name, String value)
    {
        if (name != null && name.length() > 0 && value != null
                && value.length() > 0) {
            return String.format(" %s=\"%s\"", name, value);
        } else {
            return "";
        }
    }

    /**
     * A missing attribute yields an empty string, which fails to parse and so returns 0, as does
     * any non-numeric or out-of-range text.
     */
    protected static long getLongAttribute(final Element element,
            final String attributeName)
    {
        long value = 0;

        try {
            String attributeValue = element.getAttribute(attributeName);
            value = Long.parseLong(attributeValue);
        } catch (NumberFormatException ex) {
            // nothing the do; just return 0
        }

        return value;
    }

    protected static int getIntAttribute(final Element element,
            final String attributeName)
    {
        int value = 0;

        try {
            String attributeValue = element.getAttribute(attributeName);
            value = Integer.parseInt(attributeValue);
        } catch (NumberFormatException ex) {
            // nothing the do; just return 0
        }

        return value;
    }

    /**
     * Text outside -32768 to 32767 fails parsing and also gives 0.
     */
    protected static short getShortAttribute(final Element element,
            final String attributeName)
    {
        short value = 0;

        try {
            String attributeValue = element.getAttribute(attributeName);
            value = Short.parseShort(attributeValue);
        } catch (NumberFormatException ex) {
            // nothing the do; just return 0
        }

        return value;
    }

    /**
     * Returns a boxed Float, which is 0 when parsing fails.
     */
    protected static Float getFloatAttribute(final Element element,
            final String attributeName)
    {
        Float value = 0f;

        try {
            String attributeValue = element.getAttribute(attributeName);
            value = Float.parseFloat(attributeValue);
        } catch (NumberFormatException ex) {
            // nothing the do; just return 0
        }

        return value;
    }
    /**
     * A parser that rejects a feature keeps its default instead of failing factory setup.
     */
    private static void trySetFeature(DocumentBuilderFactory factory,
            String feature, boolean value)
    {
        try {
            factory.setFeature(feature, value);
        } catch (ParserConfigurationException ex) {
            // feature not supported by this parser
        } catch (RuntimeException ex) {
            // feature not supported by this parser
        }
    }

    private static DocumentBuilderFactory newDocumentBuilderFactory()
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Each restriction is tried separately, so an unsupported one does not stop the others.
        trySetFeature(factory, XMLConstants.FEATURE_SECURE_PROCESSING, true);
        trySetFeature(factory,
                "http://xml.org/sax/features/external-general-entities", false);
        trySetFeature(factory,
                "http://xml.org/sax/features/external-parameter-entities", false);
        trySetFeature(factory,
                "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        try {
            factory.setXIncludeAware(false);
        } catch (RuntimeException ex) {
            // not supported by this parser
        }
        // Entity references stay as nodes instead of being replaced by their text.
        factory.setExpandEntityReferences(false);
        return factory;
    }

    protected static Document parseFile(final File file) throws IOException
    {
        Document doc;
        try
        {
            // Any failure, whether in parser setup or in parsing, becomes an IOException naming
            // the file's absolute path.
            doc = newDocumentBuilderFactory().newDocumentBuilder()
                    .parse(file);
        } 
        catch (Exception ex)
        {
        	throw new IOException("Failed Parse File : " +file.getAbsolutePath());        	
        } 

        return doc;
    }    
    /**
     * Public entry point for callers outside the subclass hierarchy.
     */
    static public Document parseFilePath(String path)  throws IOException {
    	return parseFile(new File(path));
    }    
    
    protected static String xmlHeader()
    {
        // Yields <?xml version="1.0" encoding="UTF-8"?> followed by CRLF.
        return String.format("<?xml%s%s?>\r\n", formatAttribute("version",
                "1.0"), formatAttribute("encoding", "UTF-8"));
    }
    
}
