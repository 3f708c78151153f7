/*
 * Reads document data from XML files on the file system and copies image files. Each reader method
 * opens a file and runs it through parseXml with the single DocInfoHandler built in the
 * constructor. It then asks that handler for a result: document info, a contents entry for a
 * position code, or background image info. Each failure is logged and returned as null rather than
 * thrown, so callers must check for null.
 */
package com.rallavio.android.penhub.data;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.rallavio.android.penhub.AppPaths;
import com.minobex.docinfo.ApiException;
import com.minobex.docinfo.DocInfoHandler;
import com.minobex.docinfo.ResponseType;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public final class DocumentInfoAsset {
  /**
   * Fed by every parse and queried right after it; built from the ResponseType given to the
   * constructor.
   */
  private DocInfoHandler xmlHandler = null;
  private Context context = null;

  public DocumentInfoAsset(Context context, ResponseType response) {
    this.context = context;
    this.xmlHandler = new DocInfoHandler(response);
  }

  /**
   * Parses the whole stream with the handler as content handler and closes the stream in every
   * case, so callers must not reuse the stream.
   */
  private static void parseXml(DefaultHandler handler, InputStream input) throws IOException, ParserConfigurationException, SAXException {
    InputSource source;
    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      javax.xml.parsers.SAXParser parser = factory.newSAXParser();
      XMLReader reader = parser.getXMLReader();
      // keep external entities from being resolved; parsers without these features are left as they are
      try {
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      } catch (SAXException e) {
      }
      reader.setContentHandler(handler);
      source = new InputSource(input);
      // Parse and I/O errors reach the caller after the finally block has closed the stream.
      reader.parse(source);
    } finally {
      input.close();
    }
  }

  private static void closeQuietly(Closeable c) {
    if (c == null) {
      return;
    }
    try {
      c.close();
    } catch (IOException e) {
    }
  }
  
  /**
   * Copies src to dest byte for byte, creating any missing parent folders of dest. Returns true
   * only when the copy, flush and close all succeed.
   */
  public static boolean copyImageFile(String src, String dest) {
      boolean ret = false;
      InputStream is = null;
      FileOutputStream os = null;
      // Data moves in 1024-byte chunks: a 2500-byte file takes reads of 1024, 1024 and 452 before
      // read returns -1.
      byte[] buffer = new byte[1024];

      Log.i("DocumentInfoAsset", "[601_DOC] copyBgImageFile() - SRC PATH : " + src + " DEST PATH : " + dest);

      try {
          is = new FileInputStream(src);
      } catch (Exception e) {
          Log.e("DocumentInfoAsset", "[601_DOC] copyBgImageFile() - I/O Exception@getDocumentInfo : " + e.getMessage());
          return ret;
      }

      try {
          int read_count = 0;

          // A dest with no parent gives null here. The File constructor then throws a
          // NullPointerException, and the catch below turns it into false.
          String parent_path = new File(dest).getParent();
          File parent = new File(parent_path);
          // If mkdirs fails, this returns false before dest is opened, and the finally block still
          // closes the source.
          if (!parent.exists()) {
              if (!parent.mkdirs()) {
                  Log.e("DocumentInfoAsset", "[601_DOC] copyBgImageFile() - failed to create dest file : " + dest);
                  return ret;
              }
          }   

          os = new FileOutputStream(dest);
          while (true) {
              read_count = is.read(buffer);

              if (read_count == - 1)
                  break;

              os.write(buffer, 0, read_count);
          } 
          // Closed here and again in finally; a second close of a closed stream has no effect, and
          // closeQuietly ignores any error.
          is.close();

          os.flush();
          os.close();
          ret = true;        
      } catch (Exception e) {
          Log.e("DocumentInfoAsset", "[601_DOC] copyBgImageFile() - I/O Exception@getDocumentInfo : " + e.getMessage());
          return ret;
      } finally {
          closeQuietly(is);
          closeQuietly(os);
      }

      return ret;
  }


  /**
   * Reads docXmlPath as a plain file path. A null path, a missing handler, an open failure, a
   * parse failure or an ApiException each give null.
   */
  public final DocumentInfo getDocInfoFromAsset(String docXmlPath) {
      FileInputStream providerfile = null;
      DocumentInfo document = null;

      if(docXmlPath == null) {
          Log.e("DocumentInfoAsset", "[601_DOC] getDocInfoFromAsset() - docXmlPath is null");          
          return null;
      }

      Log.e("DocumentInfoAsset", "[601_DOC] getDocInfoFromAsset() - docXmlPath ---> " + docXmlPath);

      if (xmlHandler == null) {
          Log.e("DocumentInfoAsset", "[601_DOC] getDocInfoFromAsset() - sax_image_handler is null");
          return null;
      }

      try {
          providerfile = new FileInputStream(docXmlPath);
      }catch (Exception e) {
          Log.e("DocumentInfoAsset", "[601_DOC] getLocalContentsInfo() - failed to open document xml file : " + docXmlPath);
          return document;
      }

      try {
          parseXml(xmlHandler, providerfile);
      }catch (Exception e) {
          Log.e("DocumentInfoAsset", "[601_DOC] getDocInfoFromAsset() - Exception@doXmlParser : " + e.getMessage());
          e.printStackTrace();
          return document;
      }

      try {
          document = xmlHandler.getDocumentInfo();
      }catch (ApiException ae) {
          Log.e("DocumentInfoAsset", "[601_DOC] getDocInfoFromAsset() - Exception@getDocumentInfo : " + ae.getMessage());
          ae.printStackTrace();
          return document;
      }            

      return document;
  }   
  
  /**
   * Always parses the fixed doc_info.xml under AppPaths.docDataDir, then looks letCode up in the
   * handler's contents list. Returns null when nothing matches or any step fails.
   */
  public final ContentsEntry getContentsInfo(long letCode) {
      ContentsEntry contentEntry = null;
     
      if (xmlHandler == null) {
          Log.e("DocumentInfoAsset", "[601_DOC] getContentsName() - sax_image_handler is null");
          return contentEntry;
      }   
      String xmlFile = AppPaths.docDataDir + "/doc_info.xml";
      Log.d("DocumentInfoAsset", "[601_DOC] getLocalContentsInfo() - xmlFile : " + xmlFile);
      FileInputStream providerfile = null;
      
      try {
          providerfile = new FileInputStream(xmlFile);
      }catch (Exception e) {
          Log.e("DocumentInfoAsset", "[601_DOC] getLocalContentsInfo() - failed to open document xml file : " + xmlFile);
          return contentEntry;
      }

      try {
          parseXml(xmlHandler, providerfile);
      }catch (Exception e) {
          Log.e("DocumentInfoAsset", "[601_DOC] getLocalContentsInfo() - Exception@doXmlParser : " + e.getMessage());
          e.printStackTrace();
          return contentEntry;
      }

      try {
          // findContents returns the first matching entry or null, as ContentsLookup shows.
          contentEntry = xmlHandler.getContentList().findContents(letCode);
      }catch (ApiException ae) {
          Log.e("DocumentInfoAsset", "[601_DOC] getLocalContentsInfo() - Exception@getDocumentInfo : " + ae.getMessage());
          ae.printStackTrace();
          return contentEntry;
      }
      return contentEntry;
  }  
  
  /**
   * Parses filePath and returns the handler's image info. Open failures, parse failures and
   * ApiException each give null.
   */
  public final BackgroundImage getImageInfo(String filePath) {
      FileInputStream providerfile = null;
      BackgroundImage image = null;
      // The asset manager is only checked and logged; the file is opened from filePath either way.
      AssetManager asset_manager = context.getResources().getAssets();
      if (asset_manager == null) {
          Log.e("DocumentInfoAsset", "[601_DOC] getImageInfo() - failed to get instance of assetManager");
      }
      try {
          providerfile = new FileInputStream(filePath);
      }catch (Exception e) {
          Log.e("DocumentInfoAsset", "[601_DOC] getLocalContentsInfo() - failed to open document xml file : " + filePath);
          return image;
      }

      try {
          parseXml(xmlHandler, providerfile);
      }catch (Exception e) {
          Log.e("DocumentInfoAsset", "[601_DOC] getImageInfo() - failed to open document xml file : " + filePath);
          e.printStackTrace();
          return image;
      }            

      try {
          image = xmlHandler.getImageInfo();
      }catch (ApiException ae) {
          Log.e("DocumentInfoAsset", "[601_DOC] getImageInfo() - Exception@getDocumentInfo : " + ae.getMessage());
          ae.printStackTrace();
          return image;
      }     

      return image;
  }    	
}
