/*
 * Describes one page entry of a file: its address, page number within the file, data size, height,
 * level, and the address range its shapes cover. Identity for equals, sameAs and hashCode is the
 * address, the file's name and the page number. ShapeParser calls containsAddress to attach each
 * shape to the record whose range holds it.
 */
package com.minobex.document.loader;

import java.io.File;

public final class PageRecord
{
	private long		address;
	private File		file;
	private int			pageNumber;		// Absolute page number within file
	private long		dataSize;		// Data Size
	private long		pageAddress;	// Page address within file
	private long		startRange;		// Start of range within page
	private long		endRange;		// End of range within page
	private int			height;
	private int			level;
	/**
	 * Starts true and is cleared only by markInvalid.
	 */
	private boolean		valid;			// Is the record a valid entry
/*---------------------------------------------------------------------------*/
	public PageRecord()
	{
		address = 0;
		file = null;
		pageNumber = 0;
		dataSize = 0;
		pageAddress = 0;
		startRange = 0;
		endRange = 0;
		height = 0;
		level = 0;
		valid = true;
	}
	public final void markInvalid()
	{
		valid = false;
	}
	public final void setHeight(int theHeight)
	{   height = theHeight;
	}
	public final void setDataSize(long theSize)
	{   dataSize = theSize;
	}
	public final void setAddress
	(	long theAddress,int thePageNumber
	)
	{   address = theAddress;
		pageNumber = thePageNumber;
	}
	public final void setRange
	(	long startAddress,
		long theSartRange,
		long theEndRange
	)
	{   pageAddress = startAddress;
		startRange = theSartRange;
		endRange = theEndRange;
	}
	public final void setFile(final File theFile)
	{   file = theFile;
	}
	/**
	 * Both records need a file when their addresses match, since the name comparison calls getName
	 * on each.
	 */
	public final boolean sameAs(final PageRecord right)
	{   boolean retValue = false;
		if(right != null)
		{	retValue = (
				right.address == address &&
				right.file.getName().equals(file.getName())&&
				right.pageNumber == pageNumber
			);
		}
		return retValue;
	}
	public final long getAddress()
	{   return address;
	}
	/**
	 * A level of 0 means the height is used instead.
	 */
	public final void setLevel(int defaultLevel)
	{   level = defaultLevel == 0? height:defaultLevel;
	}
	/**
	 * Both bounds are inclusive: with range 100 to 200, addresses 100 and 200 match and 201 does
	 * not.
	 */
	public final boolean containsAddress(long shapeAddress)
	{   return	(startRange <= shapeAddress && endRange >= shapeAddress);
	}
/*---------------------------------------------------------------------------*/
	public final int getPageNumber()
	{
		return pageNumber;
	}
	public final long getStartRange()
	{
		return startRange;
	}
	public final long getEndRange()
	{
		return endRange;
	}
	@Override
	public final boolean equals(final Object right)
	{	boolean result = false;
		if(right instanceof PageRecord)
		{	final PageRecord rightEntry = (PageRecord)right;
			result = sameAs(rightEntry);
		}
		return result;
	}
	/**
	 * Folds the 64-bit address into an int as Long.hashCode does, then mixes in the file name and
	 * page number with factor 31, the same fields sameAs compares.
	 */
	@Override
	public final int hashCode()
	{	int result = (int)(address ^ (address >>> 32));
		result = 31*result + (file == null? 0 : file.getName().hashCode());
		result = 31*result + pageNumber;
		return result;
	}
/*---------------------------------------------------------------------------*/
	public final int getHeight()
	{   return height;
	}
	public final long getDataSize()
	{   return dataSize;
	}
	/**
	 * The difference excludes the end bound, so a range of 100 to 200 reports 100, and the result
	 * is truncated to int.
	 */
	public final int getRangeLength()
	{   return (int)(endRange - startRange);
	}
	public final long getPageAddress()
	{   return pageAddress;
	}
	public final File getFile()
	{   return file;
	}
	public final String getFileName()
	{
		return file.getName();
	}
	public final boolean isValid()
	{	return valid;
	}

	/**
	 * The copy shares the same File object and carries validity, address, page number, data size,
	 * height and range.
	 */
	public final PageRecord copy()
	{   PageRecord result = new PageRecord();
		result.valid = valid;
		result.file = file;
		result.setAddress(address,pageNumber);
		result.dataSize = dataSize;
		result.height = height;
		result.setRange(pageAddress,startRange,endRange);
		return result;
	}
}
