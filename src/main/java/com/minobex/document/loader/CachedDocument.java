/*
 * Serves pages of an archive document whose contents are extracted into a cache directory.
 * formatStartPageAddress unpacks the archive into a directory beside it and sets cachePath, which
 * getPage needs before it loads anything. On the first request for an empty page, getPage fills in
 * a missing device id, pen serial and session id. It then loads strokes from a saved .bds file, or
 * rebuilds them from .xtf shape files and saves that file for the next request.
 */
package com.minobex.document.loader;

import com.minobex.archive.ZipExtractor;
import com.minobex.document.ArchiveDocument;
import com.minobex.document.Document2;
import com.minobex.document.model.Page;
import com.minobex.document.model.StrokeSession;
import com.minobex.serialize.SerializeState;
import com.minobex.util.DateUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public final class CachedDocument extends Document2
{
	private String cachePath = null;
	private boolean keepDirectory = false;
	private String defaultName = null;
	/**
	 * Polled while loading and parsing; once enabled, getPage returns null instead of a partly
	 * filled page.
	 */
	SerializeState stopFlag = new SerializeState();
/*---------------------------------------------------------------------------*/
	@Override
	public final Page getPage(long pageAddress) throws IOException
	{
		Page documentPage = super.getPage(pageAddress);
		// An unknown address yields null; a known page is loaded only when it has no stroke lists,
		// is not marked loaded and cachePath is set.
		if(documentPage == null) return null;
	// load pages from shape file data source
		if(documentPage.strokeLists.size() == 0 && documentPage.isLoaded() == false && cachePath != null)
		{
		// load segment files from shape data source
			ArrayList pageRanges = documentPage.audioList;
			if(documentPage.getDeviceId() == null || documentPage.getDeviceId().length() <= 0)
			{
		/* if unset - use the default name */
				documentPage.setDeviceId(defaultName);
			}
			if(documentPage.getPenSerial() == 0)
			{   documentPage.setPenSerial(getPenSerial());
			}
		// random session uuid if not previously set
			if(documentPage.getSessionId().length() <= 0)
			{	documentPage.setSessionId(DateUtils.randomUuid());
			}
			String ipgPath = cachePath + "/data/" + documentPage.getPageAddressText() + ".bds";
			File ipgFile = new File(ipgPath);
			// The saved file is tried first; when it is absent or fails to load, the fragment
			// directories under data/<address>/ are parsed instead.
			if(!ipgFile.exists() || !(ArchiveDocument.loadInto(ipgFile,documentPage,stopFlag)))
			{	String directoryPath = cachePath + "/data/" + documentPage.getPageAddressText() + "/";
				File directoryFile = new File(directoryPath);
			// the load operation - for each fragment file
				String[] files = directoryFile.list();
				if(files != null)
				{	for(int k=0;k<files.length;++k)
					{	File xtfPage = new File(directoryFile,files[k]);
						// Three directory names select the level for their shapes: the first of
						// them and every other name keep the default value, and the other two get
						// a second value.
						boolean isRangedShape = (
							files[k].equalsIgnoreCase("AAA-AAA-AAA-AA")?
							true:
							files[k].equalsIgnoreCase("AAA-AAA-AAB-AB")?
							true:
							files[k].equalsIgnoreCase("AAA-AAA-AAC-AC")?
							true:
							false
						);
						int theColor = 0xFF000000;
						if(isRangedShape)
						{	if(files[k].equalsIgnoreCase("AAA-AAA-AAA-AA") == false)
							{
								theColor = 0xFF0000FF;
							}
						}
						String[] parts = xtfPage.list();
						if(parts == null)
						{	continue;
						}
						for(int x = 0; x < parts.length; ++x)
						{	if(parts[x].indexOf(".xtf") > 0)
							{	ShapeParser shapeParser = new ShapeParser();
								if(pageRanges.size() != 0)
								{	shapeParser.setPageRanges(pageRanges);
								}
								shapeParser.setLevel(theColor);
								boolean shapesLoaded = shapeParser.parseFile(new File(xtfPage,parts[x]),documentPage,stopFlag);
								// One shape file that fails to parse makes the whole page return
								// null.
								if(!shapesLoaded)
								{
									return null;
								}
							}
						}
					}
					documentPage.sortStrokeLists();
				}
			/* completion stuff */
				if(stopFlag.isEnabled()) return null;
			// update getDeviceId
				String defaultDeviceId = documentPage.getDeviceId();
				// After sorting, sessions are numbered by position and all take the page's device
				// id.
				for(int x = 0; x < documentPage.strokeLists.size(); ++x)
				{	StrokeSession currentSession = documentPage.getStrokeList(x);
				// set session parameters
					currentSession.deviceId = defaultDeviceId;
					currentSession.sessionNo = x;
				}
				// Saving lets the next load read ipgFile instead of parsing the fragments again.
				documentPage.saveFile(ipgFile);
			}
		// convert to absolute path
			String backgroundPath = documentPage.getLabel();
			// A bare background file name becomes a path under backgrounds in the cache; names
			// containing a slash are left unchanged.
			if(backgroundPath != null && !(backgroundPath.equalsIgnoreCase("")) && (backgroundPath.indexOf("/") < 0))
			{	documentPage.setLabel(cachePath + "/backgrounds/" + backgroundPath);
			}
		}
		return documentPage;
	}
	@Override
	public final String getBaseDirectory()
	{   return cachePath;
	}
/*---------------------------------------------------------------------------*/
	public final void setStopFlag(final SerializeState flag)
	{	stopFlag = flag;
	}
	public final void setDefaultName(final String preferredName)
	{	defaultName = preferredName;
	}
	public final boolean formatStartPageAddress() throws IOException
	{	boolean retValue = true;
		String filePath = getFilePath();
		File zipFile = new File(filePath);
		// A missing archive throws; otherwise the result of extraction, which also receives
		// stopFlag, is returned.
		if(!zipFile.exists())
		{	throw new IOException("File Not Found : " + filePath);
		}
		// The cache directory sits beside the archive, named after it with .DIR appended.
		File docFile = new File(zipFile.getParent(),zipFile.getName()+".DIR");
		cachePath = docFile.getAbsolutePath();
		String destinationDirectory = cachePath;
		ZipExtractor extractor = new ZipExtractor(filePath,destinationDirectory);
		if(keepDirectory)
		{	extractor.cleanup();
		}
		retValue = extractor.extractOrCleanup(true,stopFlag);
		return retValue;
	}
}
