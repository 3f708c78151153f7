/*
 * Loads a stroke document from a parsed XML element into pages keyed by address, attaches audio
 * records to those pages, drives audio-synchronised stroke playback, and writes the model back out
 * as XML. parseDocument must run first. It fills documentInfos, the pen serial, the page map and
 * the sorted pageAddresses array, then parses PlayInfo records into audioInfos and calls linkAudio
 * on each page. The seek and advance methods then read and change a caller-owned PlaybackState,
 * moving its base page, indices and current audio record between pages by scanning audioInfos.
 * write and toString emit nearly the same tag sequence, one to a stream and one to a string.
 */
package com.minobex.document;

import android.util.Log;

import com.minobex.document.loader.DocumentInfo;
import com.minobex.document.loader.PageRecord;
import com.minobex.document.model.Page;
import com.minobex.document.model.PlaybackState;
import com.minobex.document.model.Position;
import com.minobex.document.model.Serial;
import com.minobex.stream.BigEndianOutputStream;
import com.minobex.util.DateUtils;
import com.minobex.xml.StreamWritable;
import com.minobex.xml.XmlHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Page-level work is handed to Page; this class decides which page and which audio record a
 * PlaybackState should move to.
 */
public class Document2 extends XmlHelper implements StreamWritable {
  private String documentType       = null;
  private String filePath           = null;
  private String documentName       = null;
  private String documentVersion    = null;
  private int width       = 0;
  private int height      = 0;
  private int marginX     = 0;
  private int marginY     = 0;
  /**
   * Set from a penserial64 attribute, or else from serial text run through Serial; written back
   * both as a number and as text.
   */
  private long penSerial     = 0;
  /**
   * Filled lazily by write or toString when empty, so the first serialisation fixes the date that
   * later ones reuse.
   */
  private String createDate         = null;
  /**
   * Set by parseDocument; every referenced audio or page file is resolved against it and skipped
   * unless it stays inside it.
   */
  private String baseDirectory      = null;

  private boolean logEnabled = false;
  
  /**
   * Keyed by Long page address. Adding a page here does not update pageAddresses, so
   * sortPageAddresses must follow any addition.
   */
  private HashMap pagesByAddress = new HashMap();
  /**
   * Ascending snapshot of the map keys. It stays null until sortPageAddresses runs, so getPageAt,
   * getFirstPageAddress and getLastPageAddress need at least one sorted page.
   */
  private Long[] pageAddresses = null;
  /**
   * The first entry added decides the initial dimensions, name, version and type; see
   * addDocumentInfo.
   */
  private ArrayList documentInfos = new ArrayList();
  /**
   * Kept in PlayInfo order. The playback methods treat neighbouring entries with equal getAddress
   * as consecutive segments of one audio.
   */
  protected ArrayList audioInfos = new ArrayList();
	
	private void setDimensions(int w, int h, int mx, int my) {
		width = w;
		height = h;
		marginX = mx;
		marginY = my;
	}
	/**
	 * Records are grouped by audioid, and both working lists reset whenever the id changes, so
	 * grouping only works when a group's records are contiguous. invalidAudioInfos holds page
	 * addresses (Long) of invalid records in the group; uninitializeAudioInfos holds every kept
	 * record of the group so far.
	 */
	private void parseAudioInfos(Element root) throws IOException {
		NodeList nl = root.getElementsByTagName("AudioInfo");
		ArrayList invalidAudioInfos = new ArrayList();
		ArrayList uninitializeAudioInfos = new ArrayList();
		long audioGroupId = 0;
		 
		for (int i = 0; i < nl.getLength(); i++) {
			Element el = (Element) nl.item(i);
			PageRecord pr = new PageRecord();
			pr.setAddress(getLongAttribute(el, "audioid"), getIntAttribute(el, "subid"));
			
			// Records from a group whose audioid is 0 never trigger this reset, but the lists
			// start empty, so the first group behaves the same either way.
			if(audioGroupId !=  pr.getAddress()) {
				invalidAudioInfos.clear();
				uninitializeAudioInfos.clear();
				audioGroupId =  pr.getAddress();
			}
			
			String audioFileName = el.getAttribute("audiofilename");
			// A record whose file resolves outside baseDirectory is dropped entirely: it is
			// neither stored in audioInfos nor attached to any page.
			if (!isInsideBaseDirectory(baseDirectory, audioFileName)) {
				continue;
			}
			pr.setFile(new File(baseDirectory, audioFileName));
			// The data size field ends up holding the page address this record belongs to; the
			// 32-bit attribute is only used when the 64-bit one is 0 or absent.
			pr.setDataSize(getLongAttribute(el, "pageaddress64"));
			if (pr.getDataSize() == 0) {
				pr.setDataSize(getLongAttribute(el, "pageaddress"));
			}
			
			pr.setRange(getLongAttribute(el, "audiostarttime"), getLongAttribute(el, "pagestarttime"), getLongAttribute(el, "pageendtime"));
			pr.setHeight(getIntAttribute(el, "playtime"));
			pr.setLevel(getIntAttribute(el, "totalplaytime"));
			
			String brokenLink = el.getAttribute("brokenlink");
			// Only the value "N", in any case, marks the record invalid; other or missing values
			// leave it as PageRecord created it.
			if(brokenLink != null && brokenLink.equalsIgnoreCase("N")) {
				pr.markInvalid();
			} 
			
			// invalid info가 list에 있는 경우. 해당 page에 먼저 처리하면서 붙이게 처리한다. 
			audioInfos.add(pr);
			// Example: a group of A (page 10, invalid), B (page 20, valid), C (page 20, invalid).
			// A adds 10 to the invalid list and page 10 gets A. B is added to page 10. C is added
			// to page 10, finds 20 not listed, lists 20, and gives page 20 A, B and C.
			uninitializeAudioInfos.add(pr);
			boolean bFound = false;
			for(int iTemp=0; iTemp<invalidAudioInfos.size(); iTemp++) {
				// bFound only records whether this record's page is already listed; the record is
				// still added to every listed page, including its own.
				if(((Long)invalidAudioInfos.get(iTemp)).longValue() == pr.getDataSize()) { bFound = true; }
				
				getPage(((Long)invalidAudioInfos.get(iTemp)).longValue()).addAudio(pr);
			}
			
			// A newly listed page receives the whole group so far, including this record, so pages
			// listed later still get the earlier segments.
			if(!bFound && pr.isValid() == false) { 
				invalidAudioInfos.add(pr.getDataSize());
				
				for(int iTemp=0; iTemp<uninitializeAudioInfos.size(); iTemp++) {
					getPage(pr.getDataSize()).addAudio( (PageRecord) uninitializeAudioInfos.get(iTemp));
				}
			}
		}
	}

	/**
	 * Both paths are canonicalised, which resolves ".." and symbolic links before the comparison.
	 */
	private static boolean isInsideBaseDirectory(String base, String name) throws IOException {
		String basePath = new File(base, "").getCanonicalPath();
		String childPath = new File(base, name).getCanonicalPath();
		// The trailing separator stops a sibling such as "/data/doc2" from matching a base of
		// "/data/doc". Example: base "/data/doc" with name "../x.mp3" gives "/data/x.mp3", which
		// fails. An empty name gives "/data/doc" without the separator, which also fails.
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return childPath.startsWith(basePath);
	}

	/**
	 * Needs a non-empty pageAddresses array; the text form comes from Position.
	 */
	private String formatStartPageAddress() {
		return new Position(getFirstPageAddress()).toString();
	}
	
	private String formatStopPageAddress() {
		return new Position(getLastPageAddress()).toString();
	}
	
	/**
	 * Index 0 is the lowest address, because pageAddresses is sorted ascending.
	 */
	public final Page getPageAt(int index) throws IOException {
		return getPage(pageAddresses[index]);
	}

	/**
	 * Returns null when no page has that address.
	 */
	public Page getPage(long address) throws IOException {
		return (Page) pagesByAddress.get(new Long(address));
	}

	public String getBaseDirectory() {
		return baseDirectory;
	}

	public final void setPenSerial(String serial) {
		penSerial = new Serial(serial).getValue();
	}

	/**
	 * Moves playback to a target page at the current stroke time. It returns true when the target
	 * is the current page, or when the target page seek succeeds and an audio record contains that
	 * time.
	 */
	public final boolean seekByStrokeTime(long currPageAddress, long targetPageAddress, PlaybackState playbackState) throws IOException {
		boolean bResult = false;
		// Read on entry, so the target-page seek and the record lookup both use the end time as it
		// was before this method changed the state.
		long stroketime = playbackState.getEndTime();
		
		if (logEnabled)Log.i("com.minobex.document.Document", "SeekByStrokeTime " + currPageAddress + " " + targetPageAddress + " " + playbackState.getEndTime());
		getPage(currPageAddress).seekByTime(playbackState);

		// A page change re-bases the state and pauses it.
		if (playbackState.getBaseTime() != targetPageAddress) {
			playbackState.setBaseTime(targetPageAddress);
			playbackState.setPaused(true);
		}

		if (currPageAddress == targetPageAddress) {
			bResult = true;
			if (logEnabled)Log.i("com.minobex.document.Document", "SeekByStrokeTime " + playbackState.getBaseTime() + " " + playbackState.getStrokes().size() + " " + playbackState.getPlayTime() + " "
					+ playbackState.getPenMode());
		} else {
			// Strokes and indices from the old page must not carry into the target page.
			playbackState.clearStrokes();
			playbackState.setIndices(0, 0, 0);

			if (getPage(targetPageAddress).seekByPosition(playbackState, stroketime, true)) {
				for (int i = 0; i < audioInfos.size(); i++) {
					PageRecord pr = (PageRecord) audioInfos.get(i);

					// The first record in audioInfos order that contains the time wins. Example:
					// stroke time 5000 with a record starting at 3000 sets an offset of 2000 into
					// that record.
					if (pr.containsAddress(stroketime)) {
						playbackState.setPage(pr, (int) (stroketime - pr.getPageAddress()));
						playbackState.setPlayTime(playbackState.getPlayTime() + playbackState.getPenMode());
						if (logEnabled)Log.i("com.minobex.document.Document", "SeekByStrokeTime2 " + playbackState.getBaseTime() + " " + playbackState.getStrokes().size() + " "
								+ playbackState.getPlayTime() + " " + playbackState.getPenMode());

						bResult = true;
						break;
					}
				}
			}

		}

		return bResult;
	}

	/**
	 * Advances playback by amount on the page at currPageAddress and returns false at once when
	 * that page is unknown. pageRunTime is always taken from that page, even when playback later
	 * moves to another page.
	 */
	public final boolean advanceAudioPlayback(long currPageAddress, PlaybackState playbackState, long amount) throws IOException {
		Page currPage;
		boolean isSuccess = true;

		currPage = getPage(currPageAddress);

		if (currPage != null) {

			long pageRunTime = currPage.getTotalTime();

			playbackState.setPaused(false);

			if (playbackState.hasPage()) {
				PageRecord pr = playbackState.getPage();
				// 재생 중인 audio의 페이지 기준으로 계산
				currPage = getPage(pr.getDataSize());
				// Position within the record: its start (getPageAddress) plus the getPenMode
				// value, compared with the record's end range.
				long nAudioPageRunTime = pr.getPageAddress() + playbackState.getPenMode();
				long nAudioPageEndTime = pr.getEndRange();
			
				if(logEnabled)Log.i("com.minobex.document.Document", "Audio Play : nAudioPageRunTime " + nAudioPageRunTime + ", " + nAudioPageEndTime);
				
				// Exactly at the end of a segment, the next audioInfos entry decides what follows,
				// but only if it has the same audio address. If it does not, the loop breaks and
				// control falls through to the shared tail below.
				if (nAudioPageRunTime == nAudioPageEndTime) {
					
					if(logEnabled)Log.e("com.minobex.document.Document", "Audio Play : Need Page Change nAudioPageRunTime " + nAudioPageRunTime + ", " + nAudioPageEndTime);

					for (int i = 0; i < audioInfos.size(); i++) {
						if (((PageRecord) audioInfos.get(i)).sameAs(pr)) {
							if (i + 1 < audioInfos.size() && ((PageRecord) audioInfos.get(i + 1)).getAddress() == pr.getAddress()) {
								// A valid next segment keeps playing on this record's page, so its
								// copy takes this record's page address.
								if (((PageRecord) audioInfos.get(i + 1)).isValid()) {
									if(logEnabled)Log.e("com.minobex.document.Document", "Audio Play : BrokenLink " + nAudioPageRunTime + ", " + nAudioPageEndTime);
									PageRecord prTemp = ((PageRecord) audioInfos.get(i + 1)).copy();
									
									prTemp.setDataSize(pr.getDataSize());

									// The current record is cleared first when the next segment
									// lives in a different file.
									if(pr.getFileName().equals(((PageRecord)audioInfos.get(i+1)).getFileName()) == false) {
										playbackState.setPage(null, 0);
									}
									playbackState.setPage(prTemp, playbackState.getPenMode());
									return currPage.getNextStroke(pageRunTime, playbackState, amount);
								} else {
									if(logEnabled)Log.e("com.minobex.document.Document", "Audio Play : 페이지가 변경되는 경우  " + pr.getDataSize() + ", "
											+ ((PageRecord)audioInfos.get(i+1)).getDataSize());
									
									if(pr.getFileName().equals(((PageRecord)audioInfos.get(i+1)).getFileName()) == false) {
										playbackState.setPage(null, 0);
									}
									playbackState.setPage(((PageRecord) audioInfos.get(i+1)), playbackState.getPenMode());
									
									long destPageTime = ((PageRecord) audioInfos.get(i+1)).getDataSize();
									playbackState.setIndices(0, 0, 0);
									if (playbackState.getBaseTime() != destPageTime) {
										playbackState.setBaseTime(destPageTime);
										playbackState.setPaused(true);
									}

									Page destPage = getPage(destPageTime);
									destPage.seekByPosition(playbackState, nAudioPageEndTime, (destPageTime != currPageAddress));
									return destPage.getNextStrokeFrom(pageRunTime, playbackState, amount, false, currPageAddress);
								}
							} else {
								// 오디오가 종료된 경우
								if(logEnabled)Log.e("com.minobex.document.Document", "오디오가 종료된 경우");
							}
							break;
						}
					}
				} else if( (nAudioPageRunTime + amount) > nAudioPageEndTime) {
					if(logEnabled)Log.e("com.minobex.document.Document", "Audio Play : Need Page Change2 nAudioPageRunTime " + nAudioPageRunTime + ", " + nAudioPageEndTime);
					return currPage.getNextStroke(pageRunTime, playbackState, (int)(nAudioPageEndTime - nAudioPageRunTime));
				} else {
					if(nAudioPageRunTime + amount < nAudioPageEndTime) {
						if(logEnabled)Log.e("com.minobex.document.Document", "오디오가 종료되지 않은 경우 " + nAudioPageRunTime + " " + (nAudioPageRunTime + amount) + " " +  nAudioPageEndTime);
					} else {
						if(logEnabled)Log.e("com.minobex.document.Document", "오디오가 종료된 경우2" + nAudioPageRunTime + " " + (nAudioPageRunTime + amount) + " " +  nAudioPageEndTime);
					}
				}
			} else {

				// No audio is playing and the state's base page differs from the caller's page.
				if (currPageAddress != playbackState.getBaseTime()) {
					// 오디오가 없어서 페이지가 다른 경우

					if (logEnabled)Log.e("com.minobex.document.Document", "오디오가 없고, 페이지가 다른 경우");
					
					long lContentCode = playbackState.getPageTime();
					String filename = playbackState.getPageId();
					// This looks for a later segment (same address as getPageTime, another file)
					// that starts after the current end time. The first one found carries playback
					// to its page; otherwise playback resets onto the caller's page.
					for (int i = 0; i < audioInfos.size(); i++) {
						PageRecord prTemp = (PageRecord) audioInfos.get(i);
						
						if (lContentCode == prTemp.getAddress() && !filename.equals(prTemp.getFileName())) {
							if (playbackState.getEndTime() < prTemp.getPageAddress() ) {
								long destPageTime = prTemp.getDataSize();
								currPage = getPage(destPageTime);
								if(playbackState.getBaseTime() != destPageTime) {
									playbackState.setIndices(0, 0, 0);
									playbackState.setBaseTime(destPageTime);
									playbackState.setPaused(true);
								}
								currPage.seekByPosition(playbackState, playbackState.getEndTime(), (destPageTime != currPageAddress));
								return currPage.getNextStrokeFrom(pageRunTime, playbackState, amount, (destPageTime != currPageAddress), currPageAddress);
							}
						}
					}

					currPage = getPage(currPageAddress);
					playbackState.setIndices(0, 0, 0);
					if (playbackState.getBaseTime() != currPageAddress) {
						playbackState.setBaseTime(currPageAddress);
						playbackState.setPaused(true);
					}
					currPage.seekByPosition(playbackState, playbackState.getEndTime(), false);
					isSuccess = currPage.getNextStrokeFrom(pageRunTime, playbackState, amount, false, currPageAddress);
					
					return isSuccess;
				}
			}

			if (playbackState.hasPage()) {
				PageRecord pr = playbackState.getPage();
				if (logEnabled)Log.e("com.minobex.document.Document", "Check Audio0 " + pr.getAddress() + " " + pr.getPageNumber() + " " + currPage.getPageAddress());
			}

			boolean bKeepAudio = true;
			// Audio is playing but the state is based on another page. The state is moved to the
			// record's page and seeks to the record's start; bKeepAudio false is then passed on.
			if (playbackState.getBaseTime() != currPage.getPageAddress() && playbackState.hasPage()) {
				playbackState.setBaseTime(currPage.getPageAddress());
				playbackState.setPaused(true);
				playbackState.setIndices(0, 0, 0);
				
				currPage.seekByPosition(playbackState, playbackState.getPage().getStartRange(), (currPage.getPageAddress() != currPageAddress));
				bKeepAudio = false;
			}

			isSuccess = currPage.getNextStrokeFrom(pageRunTime, playbackState, amount, bKeepAudio, currPage.getPageAddress()); 
			if (isSuccess) {
				if (playbackState.hasPage()) {
					PageRecord pr = playbackState.getPage();
					if (logEnabled)Log.e("com.minobex.document.Document", "Check Audio " + pr.getAddress() + " " + pr.getPageNumber());

					// Follow-up is only checked when the record's page number is not 1 and the
					// getPenMode value is 0; otherwise the current audio continues.
					if (pr.getPageNumber() == 1 || playbackState.getPenMode() != 0) {
						if (logEnabled)Log.e("com.minobex.document.Document", "오디오가 아직 남았음");
					} else {
						// 같은 audio를 가진 다른 페이지로 이동하는 경우
						for (int i = 0; i < audioInfos.size(); i++) {
							// Only the first invalid record of the same audio is considered; the
							// break stops the scan whether or not a jump happened.
							if (((PageRecord) audioInfos.get(i)).getAddress() == pr.getAddress()) { // 같은 경우

								PageRecord prTemp = (PageRecord) audioInfos.get(i);
								if (logEnabled)Log.e("com.minobex.document.Document", "Check Audio Previos Page0 " + prTemp.getAddress() + " " + prTemp.getPageNumber());
								if (!prTemp.isValid()) { // 무효화된 경우

									if (prTemp.getDataSize() != playbackState.getBaseTime()) {
										if (logEnabled)Log.e("com.minobex.document.Document", "Check Audio Previos Page2 ");
										long destPageTime = prTemp.getDataSize();
										playbackState.setIndices(0, 0, 0);
										if (playbackState.getBaseTime() != destPageTime) {
											playbackState.setBaseTime(destPageTime);
											playbackState.setPaused(true);
										}

										// The jump clears the current record before seeking the
										// destination page to the old record's start range.
										playbackState.setPage(null, 0);
										Page destPage = getPage(destPageTime);
										destPage.seekByPosition(playbackState, pr.getStartRange(), (currPageAddress != destPageTime));
										return destPage.getNextStrokeFrom(pageRunTime, playbackState, amount, false, currPageAddress);
									}
									break;
								}
							}
						}
					}
				}
			}

		} else {
			isSuccess = false;
		}
		return isSuccess;

	}

	/**
	 * Tags are written as DOTStroke, then each DocumentInfo, Margin, CreateInfo, PageInfo with one
	 * tag per page, then the closing tags. It returns true or throws.
	 */
	@Override
	public final boolean write(BigEndianOutputStream bos) throws IOException  {
		bos.writeRawString(String.format("  <%s%s%s%s%s%s%s%s%s>\r\n", new Object[]{
				"DOTStroke", formatAttribute("filetype", ArchiveTypes.ARCHIVE_TYPES[1]), formatAttribute("filename", filePath), formatAttribute("documenttype", documentType),
				formatAttribute("documentname", documentName), formatAttribute("documentversion", documentVersion), formatAttribute("width", width), formatAttribute("height", height),
				formatAttribute("unit", AudioTypes.AUDIO_TYPES[0])
		}));

		for (int i = 0; i < documentInfos.size(); ++i)
			bos.writeRawString(((DocumentInfo) documentInfos.get(i)).toString());

		bos.writeRawString(String.format("    <%s%s%s%s />\r\n",
				new Object[]{ "Margin", formatAttribute("x", marginX), formatAttribute("y", marginY), formatAttribute("unit", AudioTypes.AUDIO_TYPES[0]) }));

		// Writing has a side effect: an empty createDate is replaced with the current time and
		// kept.
		if (createDate == null || createDate.length() == 0)
			createDate = DateUtils.formatWithPattern("yyyy.MM.dd HH:mm:ss");

		bos.writeRawString(String.format("    <%s%s%s%s%s%s%s%s />\r\n", new Object[]{
				"CreateInfo", 
				formatAttribute("penserial", getPenSerialText()), 
				formatAttribute("penserial64", penSerial), 
				formatAttribute("date", createDate), 
				formatAttribute("penname", getPenSerialText()), 
				formatAttribute("usn", getPenSerialText()), 
				formatAttribute("id", getPenSerialText()),
				formatAttribute("name", getPenSerialText())
		}));	

		bos.writeRawString(String.format("    <%s%s%s%s%s%s>\r\n", new Object[]{
				"PageInfo", formatAttribute("startpageaddress64", (long)getFirstPageAddress()), 
				formatAttribute("startpageaddress", formatStartPageAddress()), 
				formatAttribute("stoppageaddress64", (long)getLastPageAddress()), 
				formatAttribute("stoppageaddress", formatStopPageAddress()), 
				formatAttribute("pages", pagesByAddress.size())
		}));


		// Formatted once, so every page tag in one write carries the same date.
		final String pageDate = DateUtils.formatWithPattern("yyyy.MM.dd HH:mm:ss");
		// Pages are emitted in ascending address order through getPageAt; the page indexes
		// pageAddresses, so it must match the map.
		for (int i = 0; i < pagesByAddress.size(); ++i)
			bos.writeRawString(getPageAt(i).toPageTag(getPenSerialText(), pageDate, i));

		bos.writeRawString(String.format("    </%s>\r\n", "PageInfo"));
		bos.writeRawString(String.format("  </%s>\r\n", "DOTStroke"));

		return true;
	}


	/**
	 * Only the first DocumentInfo sets dimensions, name, version and type; later ones are just
	 * stored. The result is that of ArrayList.add, which is true.
	 */
	public final boolean addDocumentInfo(DocumentInfo docInfo) {
		if (documentInfos.size() == 0) {
			setDimensions(docInfo.getWidth(), docInfo.getHeight(), docInfo.getMarginX(), docInfo.getMarginY());
			documentName = docInfo.getDocumentName();
			documentVersion = docInfo.getVersion();
			documentType = docInfo.getDocumentType();
		}
		return documentInfos.add(docInfo);
	}
	
	public final boolean addPage(Page page) {
		// Null pages and pages at address 0 are rejected. An existing page at the same address is
		// replaced, and the result is true only when such a replacement happened. pageAddresses is
		// left unchanged.
		return page != null && page.getPageAddress() != 0 && (pagesByAddress.put(new Long(page.getPageAddress()), page) != null);
	}

	/**
	 * Fills the document from the root element and baseDir. It returns false early when the file
	 * type needs a file name that is missing or outside baseDir. By then the document infos, pen
	 * serial and pages are already loaded, but dimensions, names and audio are not.
	 */
	public final boolean parseDocument(Element root, String baseDir) throws IOException {
		boolean success = false;
		baseDirectory = baseDir;
		DocumentInfo docInfo2 = null;

		{
			
			NodeList needles = root.getElementsByTagName("DocumentInfo");
			if (needles != null) {
				for (int i = 0; i < needles.getLength(); ++i) {
					Element el = (Element) needles.item(i);
					DocumentInfo docInfo = new DocumentInfo();
					docInfo.parseElement(el);
					docInfo2 = null;
					for (int j = 0; j < documentInfos.size(); j++) {
						// DocumentInfo entries are de-duplicated by start address; the first one
						// seen wins.
						if (((DocumentInfo) documentInfos.get(j)).getStartAddress() == docInfo.getStartAddress()) {
							docInfo2 = (DocumentInfo) documentInfos.get(j);
							break;
						}
					}

					if (docInfo2 == null && addDocumentInfo(docInfo)) {
						docInfo2 = docInfo;
					} 
				}
			}
		}

		{
			NodeList needles = root.getElementsByTagName("CreateInfo");
			// Only the first CreateInfo counts. The serial comes from penserial64, then penserial
			// text, then penid text.
			if (needles.getLength() != 0) {
				Element el = (Element) needles.item(0);
				long serial = getLongAttribute(el, "penserial64");
				if (serial == 0) {
					String penText = el.getAttribute("penserial");
					if (penText.length() <= 0)
						penText = el.getAttribute("penid");
					setPenSerial(penText);
				} else {
					penSerial = serial;
				}
				createDate = el.getAttribute("date");
			}
		}
		
		{
			NodeList needles = root.getElementsByTagName("PageInfo");
			// Only the first PageInfo's Page children are read. A repeated address reuses the
			// stored Page, so later attributes overwrite earlier ones.
			if (needles.getLength() != 0) {
				needles = ((Element) needles.item(0)).getElementsByTagName("Page");
				for (int i = 0; i < needles.getLength(); i++) {
					Element el = (Element) needles.item(i);
					long address = getLongAttribute(el, "pageaddress64");
					if (address == 0)
						address = getLongAttribute(el, "address");

					Page oldPage = getPage(address);
					// A page whose address resolves to 0 is built and filled below but not stored,
					// because addPage rejects address 0.
					if(oldPage == null) {
						oldPage = new Page();
						oldPage.setPageAddress(address);
						addPage(oldPage);
					}					
					
					oldPage.setVirtualPage(getIntAttribute(el, "virtual"));
					oldPage.setRegDate(el.getAttribute("date"));
					long penSerial = getLongAttribute(el, "penserial64");
					if (penSerial == 0) {
						String penText = el.getAttribute("penserial");
						if (penText.length() <= 0)
							penText = el.getAttribute("penid");
						penSerial = new Serial(penText).getValue();
					}
					oldPage.setPenSerial(penSerial);
					oldPage.setLabel(el.getAttribute("background"));
					long originpageaddress64 = getLongAttribute(el, "originpageaddress64");
					if(originpageaddress64 == 0) {
						originpageaddress64 = getLongAttribute(el, "originpageaddress");
					}
					oldPage.setTimestamp(originpageaddress64);
					
					String fileName = el.getAttribute("filename");
					// Backslashes become forward slashes before both the containment check and the
					// load, so Windows-style relative names resolve on this platform.
					if(fileName != null && fileName.isEmpty() == false
							&& isInsideBaseDirectory(getBaseDirectory(), fileName.replace("\\", "/"))) {
						// 해당 page에 기록된 연관된 파일명이 있는 경우 해당 파일명으로 연관된 audio file Info가 있는지 체크
						// The page file's strokes are handed on too, so the page shows them.
						XmlDocumentLoader xmldoc = new XmlDocumentLoader();
						
						if(xmldoc.load(getBaseDirectory() + "/" + fileName.replace("\\", "/"))) {
							for(int temp=0; temp<xmldoc.audioList.size(); temp++) 
								oldPage.addAudio((PageRecord) xmldoc.audioList.get(temp));
							oldPage.strokeLists.addAll(xmldoc.strokeLists);
						}
					}
				}
				// Runs only when a PageInfo exists; without one, pageAddresses stays null, but the
				// page map is then empty too.
				sortPageAddresses();
			}
		}

		// Root attributes override values taken from the first DocumentInfo. DOM getAttribute
		// returns an empty string for a missing attribute, so an absent attribute blanks the
		// earlier value.
		documentType = root.getAttribute("documenttype");
		if (documentType.length() <= 0)
			documentType = root.getAttribute("type");
		
		String fileType = root.getAttribute("filetype");
		// Other file types leave filePath unchanged and skip the filename check.
		if (fileType.length() <= 0 || fileType.compareTo(ArchiveTypes.ARCHIVE_TYPES[0]) == 0) {
			fileType = root.getAttribute("filename");
			if (fileType == null || fileType.length() <= 0)
				return success;
			if (!isInsideBaseDirectory(baseDir, fileType))
				return success;
			
			filePath = new File(baseDir, fileType).getAbsolutePath();
		} 
		
		documentName = root.getAttribute("documentname");
		documentVersion = root.getAttribute("documentversion");
		{
			NodeList needles = root.getElementsByTagName("Margin");
			// Width and height always come from the root; margins come from the first Margin
			// element found anywhere below it, or 0 when there is none.
			if (needles.getLength() == 0) {
				setDimensions(getIntAttribute(root, "width"), getIntAttribute(root, "height"), 0, 0);
			} else {
				Element el = (Element) needles.item(0);
				setDimensions(getIntAttribute(root, "width"), getIntAttribute(root, "height"), getIntAttribute(el, "x"), getIntAttribute(el, "y"));
			}
			success = true;
		}

		if (!success)
			;
		else {
			// Audio is parsed only after pages exist, because parseAudioInfos attaches records to
			// pages by address. Each page then links its audio in ascending address order.
			NodeList needles = root.getElementsByTagName("PlayInfo");
			if (needles.getLength() != 0) {
				parseAudioInfos((Element) needles.item(0));
			}
			for (int i = 0; i < getPageCount(); i++)
				getPageAt(i).linkAudio();
		}

		return success;
	}

	public final long getFirstPageAddress() {
		return pageAddresses[0].longValue();
	}

	/**
	 * Seeks the page at targetPageAddress to a play time. It returns false for a negative time, an
	 * unknown page, or a failed page seek.
	 */
	public final boolean seekByPlayTime(long targetPageAddress, long time, PlaybackState playbackState) throws IOException {
		boolean bResult = false;
		if (logEnabled)Log.w("com.minobex.document.Document", "SeekByPlayTime " + time);
		if (time < 0) { return bResult;	}

		Page currPage = getPage(targetPageAddress /* 현재 페이지 */);
		if (currPage == null) 	{ return bResult; }
		
		bResult = currPage.seekByPlayTime(time, playbackState);
		if (!bResult) { return bResult;	}

		if (playbackState.hasPage()) { // 음성이 있음

			PageRecord pr = playbackState.getPage();

			if (logEnabled) Log.e("com.minobex.document.Document", "SeekStroke " + playbackState.getBaseTime() + " " + pr.getFileName() + " " + pr.getPageNumber() + " " + pr.getPageAddress() + " "
					+ pr.getEndRange() + " " + playbackState.getPenMode() + " " + playbackState.getPlayTime() + " " + playbackState.getEndTime());

			// The state's current record belongs to a page other than the base page, so playback
			// moves to that page.
			if (playbackState.getBaseTime() != pr.getDataSize()) {
				
				long destPageTime = pr.getDataSize();
				
				PageRecord prTemp = pr.copy();
				if(pr.isValid()) {
					// For a valid record, the list is scanned backwards. Once the record itself is
					// passed, the nearest invalid entry at or before it supplies the destination
					// page, whatever its audio address. The state then gets a copy of the record
					// pointing at that page.
					for(int i = (this.audioInfos.size() - 1) , findFile = 0; i >= 0; --i) {
						PageRecord prInfo = (PageRecord) this.audioInfos.get(i);
						if(pr.sameAs(prInfo) == true) {
							findFile = 1;
						}
						
						if(findFile == 1 && prInfo.isValid() == false) {
							destPageTime = prInfo.getDataSize();
							prTemp.setDataSize(destPageTime);
							playbackState.setPage(prTemp, playbackState.getPenMode());
							break;
						}
					}
				}
				
				currPage = getPage(destPageTime);
				
				playbackState.setIndices(0, 0, 0);
				playbackState.setBaseTime(destPageTime);
				playbackState.setPaused(true);

				// The seek position is the record's start plus the getPenMode value, with the
				// page-transit flag set.
				currPage.seekByPosition(playbackState, pr.getPageAddress() + playbackState.getPenMode(), true); // pagetransit
			}

		}

		return bResult;
	}

	/**
	 * Highest address; needs a non-empty sorted array.
	 */
	public final long getLastPageAddress() {
		return pageAddresses[pageAddresses.length - 1].longValue();
	}

	public final String getFilePath() {
		return filePath;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	public final int getMarginX() {
		return marginX;
	}

	public final int getMarginY() {
		return marginY;
	}

	public final long getPenSerial() {
		return penSerial;
	}

	public final String getPenSerialText() {
		return new Serial(penSerial).toString();
	}

	

	/**
	 * Counts the map, which can differ from pageAddresses after pages are added without
	 * re-sorting.
	 */
	public final int getPageCount() {
		return pagesByAddress.size();
	}

	/**
	 * Rebuilds the ascending snapshot of page addresses from the map keys; call it after any
	 * change to the page set.
	 */
	public final void sortPageAddresses() {
		pageAddresses = (Long[]) pagesByAddress.keySet().toArray(new Long[pagesByAddress.size()]);
		Arrays.sort(pageAddresses);
	}

	/**
	 * Mirrors write into a string, but uses "Dated" as each page date. A page whose tag throws
	 * IOException is silently left out. It also fills an empty createDate, like write.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		sb.append(String.format("  <%s%s%s%s%s%s%s%s%s>\r\n", new Object[]{
				"DOTStroke", formatAttribute("filetype", ArchiveTypes.ARCHIVE_TYPES[1]), formatAttribute("filename", filePath), formatAttribute("documenttype", documentType),
				formatAttribute("documentname", documentName), formatAttribute("documentversion", documentVersion), formatAttribute("width", width), formatAttribute("height", height),
				formatAttribute("unit", AudioTypes.AUDIO_TYPES[0])
		}));
		
		for (int i = 0; i < documentInfos.size(); ++i)
			sb.append(((DocumentInfo) documentInfos.get(i)).toString());
		
		sb.append(String.format("    <%s%s%s%s/>\r\n",
				new Object[]{ "Margin", formatAttribute("x", marginX), formatAttribute("y", marginY), formatAttribute("unit", AudioTypes.AUDIO_TYPES[0]) }));
		
		if (createDate == null || createDate.length() == 0)
			createDate = DateUtils.formatWithPattern("yyyy.MM.dd HH:mm:ss");
		
		sb.append(String.format("    <%s%s%s%s%s%s%s%s/>\r\n", new Object[]{
				"CreateInfo", 
				formatAttribute("penserial", getPenSerialText()), 
				formatAttribute("penserial64", penSerial), 
				formatAttribute("date", createDate), 
				formatAttribute("penname", getPenSerialText()), 
				formatAttribute("usn", getPenSerialText()), 
				formatAttribute("id", getPenSerialText()),
				formatAttribute("name", getPenSerialText())
		}));	
		
		sb.append(String.format("    <%s%s%s%s%s%s>\r\n", new Object[]{
				"PageInfo", formatAttribute("startpageaddress64", (long)getFirstPageAddress()), 
				formatAttribute("startpageaddress", formatStartPageAddress()), 
				formatAttribute("stoppageaddress64", (long)getLastPageAddress()), 
				formatAttribute("stoppageaddress", formatStopPageAddress()), 
				formatAttribute("pages", pagesByAddress.size())
		}));

		for (int i = 0; i < pagesByAddress.size(); ++i) {
			try {
				sb.append(getPageAt(i).toPageTag(getPenSerialText(), "Dated", i));
			} catch (IOException e) {
			}
		}
		
		sb.append(String.format("    </%s>\r\n", "PageInfo"));
		sb.append(String.format("  </%s>\r\n", "DOTStroke"));
	
		return sb.toString();
	}
	
}
