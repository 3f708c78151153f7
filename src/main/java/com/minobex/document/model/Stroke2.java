package com.minobex.document.model;

import android.graphics.Color;
import android.util.Log;

import com.minobex.document.loader.PageRecord;
import com.minobex.serialize.SerializeState;
import com.minobex.serialize.Serializer;
import com.minobex.stream.BigEndianInputStream;
import com.minobex.stream.BigEndianOutputStream;
import com.minobex.xml.StreamWritable;
import com.minobex.xml.XmlHelper;

import java.io.IOException;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Single stroke container. Contains a list of StrokePoint objects.
 */
public final class Stroke2 extends XmlHelper
	implements Serializer, StreamWritable
	{
	/**
	 * Binary layout of the plain form: time (long), color (int), point count (int), then each
	 * point. The versioned form puts thickness, pentip, maxforce and scale after color, for page
	 * version 2.0 only.
	 */
	private PageRecord		page = null;		// page the stroke is linked to
	public ArrayList	points = null;		// All of the points for the stroke
	/**
	 * Point times are stored as offsets from this value, cut to a short by addSample.
	 */
	public long		time = 0;			// Time of first sample
	public int		color = Color.BLACK;	// color
	public float	thickness = 1.0f;
	public int		pentip = 0;
	public int		maxforce = 120;
	public float	scale = 1.0f;
	
	private boolean readOnly = false;

	/**
	 * Get a sample by index.
	 *
	 * @param index
	 *            Index of the sample to retrieve.
	 *
	 * @return StrokePoint object, or null if the stroke has no points.
	 */
	public final StrokePoint getPoint(final int index)
		{
		// An out-of-range index throws from ArrayList; null comes back only when no point was ever
		// added.
		return (points == null) ? null	: (StrokePoint)
						points.get(index);
		}


	/**
	 * Clear the stroke, empties the sample array.
	 */
	public final void clear()
		{
		if(points != null)
			{
			points.clear();
			}
		}


	/**
	 * Sets the page (image/record/annotation) that the stroke is linked to.
	 *
	 * @param record
	 *            The page to attach this stroke to.
	 */
	public final void setPage(final PageRecord record)
		{
		page = record;

		// Linking to a page forces a fixed color over any earlier one; passing null unlinks but
		// leaves the color as it is.
		if(page != null)
			{
			color = 0xFF3BA730;
			}
		}


	/**
	 * Sets the stroke to be read-only. Read-only strokes are skipped by the
	 * versioned serialize and deserialize.
	 *
	 * @param isReadOnly  True for read-only, False for read-write.
	 */
	public final void setReadOnly(final boolean isReadOnly)
		{
		readOnly = isReadOnly;
		}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean deserialize(final BigEndianInputStream src,
								final SerializeState	state)
								throws IOException
		{
		time = src.readLong();
		color = src.readInt();

		int count = src.readInt();
		// Points are replaced, not appended; an early false return keeps the points read so far.
		points  = new ArrayList();

		for(int idx = 0; idx < count; idx++)
			{
			StrokePoint point = new StrokePoint();

			if(!point.deserialize(src, state))
				{
				return false;
				}

			// Reading stops with false as soon as the shared state reports enabled, after the
			// point is read but before it is added.
			if(state.isEnabled())
				{
				return false;
				}

			points.add(idx, point);
			}

		return true;
		}


	/**
	 * Read the stroke from the stream in the format of the given page version.
	 *
	 * @return True on successful read, False on failure.
	 *
	 * @throws IOException
	 *             on error reading from stream
	 */
	public final boolean deserialize(String pageVersion,
									 final BigEndianInputStream src,
									 final SerializeState state)
							throws IOException
		{
		// Read-only strokes consume nothing from the stream, so the versioned serialize must skip
		// them too or later reads fall out of step.
		if(readOnly)
		  {
		      Log.e("Stroke", "[601_ERROR] Unserialize() - DO NOT ENTER HERE !!!!!!!!!!!!!!! ");
		      return true;
		  }
		
		int idx;

		time = src.readLong();
		color = src.readInt();
		    
		// Only the exact string "2.0" carries the four style fields; any other version gets the
		// defaults below, and a null version throws.
		if(pageVersion.equals("2.0"))
		{
			thickness = src.readFloat();
			pentip = src.readInt();
			maxforce = src.readInt();
			scale = src.readFloat();			
		}
		else
			{
			// These defaults differ from the field initializers: thickness is 2.5 here but 1.0 on
			// a new stroke.
			thickness = 2.5f;
			pentip = 0;
			maxforce = 120;
			scale = 1.0f;	
			}		

		// number of points in the stroke
		int	size = src.readInt();  

		points  = new ArrayList();

		for(idx = 0; idx < size; idx++)
			{
			StrokePoint point = new StrokePoint();

			if(!point.deserialize(src, state))
				{
				return false;
				}

			if(state.isEnabled())
				{
				return false;
				}

			points.add(idx, point);
			}

		return true;
		}


	/**
	 * Write the data array into the file.
	 *
	 * @return True on successful write, False on failure.
	 */
	@Override
	public final boolean serialize(final BigEndianOutputStream dest)
								throws IOException
		{
		dest.writeLong(time);
		dest.writeInt(color);
		// This plain form never carries thickness, pentip, maxforce or scale, so a new stroke read
		// from it keeps the field defaults.
		dest.writeInt(getPointCount());

		for(int idx = 0; idx < getPointCount(); idx++)
			{
			StrokePoint point = getPoint(idx);

			if(!point.serialize(dest))
				{
				return false;
				}
			}

		return true;
		}


	/**
	 * Write the data array into the file.
	 *
	 * @return True on successful write, False on failure.
	 */
	public final boolean serialize(String pageVersion,
								   final BigEndianOutputStream dest)
							throws IOException
		{
		if(readOnly)
			{
			return true;
			}

		int idx;

		dest.writeLong(time);
		dest.writeInt(color);
		
		// Must write the same fields, in the same order and under the same version test, as the
		// versioned deserialize reads.
		if(pageVersion.equals("2.0"))
		{
			dest.writeFloat(thickness);		// thickness
			dest.writeInt(pentip);			// tip
			dest.writeInt(maxforce);			// max force
			dest.writeFloat(scale);			// scale	
		}
				
		dest.writeInt(getPointCount());

		for(idx = 0; idx < getPointCount(); idx++)
			{
			StrokePoint point = getPoint(idx);

			if(!point.serialize(dest))
				{
				return false;
				}
			}

		return true;
		}


	/* (non-Javadoc)
	 * @see com.minobex.xml.StreamWritable#write(com.minobex.stream.BigEndianOutputStream)
	 */
	@Override
	public final boolean write(final BigEndianOutputStream os) throws IOException
		{
		// A stroke with no points writes nothing and still returns true, so it does not appear in
		// the XML.
		if(getPointCount() != 0)
			{
			os.writeRawString(String.format("    <%s%s%s%s%s%s%s>\r\n",
								"stroke",
								formatAttribute("time",
									time),
								formatAttribute("color", color),
								formatAttribute("thickness", thickness),
								formatAttribute("pentip", pentip),
								formatAttribute("maxforce", maxforce),
								formatAttribute("scale", scale)));

			for(int idx = 0; idx < getPointCount(); idx++)
				{
				if(!getPoint(idx).write(os))
					{
					return false;
					}
				}

			os.writeRawString(String.format("    </%s>\r\n", "stroke"));
			}

		return true;
		}


	/**
	 * Loads the stroke attributes and its points from an XML element.
	 */
	public final boolean loadXml(String pageVersion, final Element element)
		{
		Element child = null;
		String nodeName = null;

		StrokePoint	point = null;
		
  		Log.d("Stroke", "[PENTOOL] LoadElement::pageVersion --> " + pageVersion);

		time = getLongAttribute(element, "time");
		color = getIntAttribute(element, "color");
		
		// Only thickness and pentip are read back; maxforce and scale keep their current values,
		// and for other versions thickness does too.
		if(pageVersion.equals("2.0"))
		{
			thickness = getFloatAttribute(element, "thickness");
			pentip = getIntAttribute(element, "pentip");
		}
		
		// Points are appended to any already held; children other than point elements, such as
		// whitespace text, are skipped.
		Node node = element.getFirstChild();

		while(node != null)
			{
			nodeName = node.getNodeName();

			if(nodeName.equals("point"))
				{
				child = (Element)node;

				point = new StrokePoint();

				point.loadFromXml(child);

				if(!addPoint(point))
					{
					return false;
					}
				}

			node = node.getNextSibling();
			}

		return true;
		}


	/**
	 * Add a sample to the end of the stroke, and set the sample's time based
	 * on the first sample in the stroke.
	 *
	 * @param x      X position of sample.
	 * @param y      Y position of sample.
	 * @param force  Pen force of sample.
	 * @param when   Time of sample.
	 */
	public final boolean addSample(final short x,
								   final short y,
								   final short force,
								   final long  when)
		{
		// Only the first sample sets the base time. clear() keeps the emptied list, so samples
		// added after it are timed from the old base.
		if(points == null)
			{
			time = when;
			}

		// The offset is cast to short and wraps past 32767: an offset of 40000 is stored as
		// -25536.
		return addPoint(new StrokePoint(x, y, force, (short) (when - time)));
		}


	/**
	 * Adds a point to the end of the stroke.
	 */
	public final boolean addPoint(final StrokePoint point)
		{
		if(points == null)
			{
			points = new ArrayList();
			}

		return points.add(point);
		}


	/**
	 * @return the page the stroke is linked to
	 */
	public PageRecord getPage()
		{
		return page;
		}


	/**
	 * @return true if the stroke is linked to a page
	 */
	public boolean hasPage()
		{
		return page != null;
		}


	/**
	 * @return true if the stroke is read-only
	 */
	public boolean isReadOnly()
		{
		return readOnly;
		}


	/**
	 * Get the stroke size.
	 *
	 * @return The number of samples in the stroke.
	 */
	public final int getPointCount()
		{
		return (points == null) ? 0 : points.size();
		}


	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
		{
		// Gives the same text as write, built in memory; a stroke with no points gives an empty
		// string.
		if(getPointCount() != 0)
			{
			StringBuffer buff = new StringBuffer();

			buff.append(String.format("    <%s%s%s%s%s%s%s>\r\n",
									  "stroke",
									  formatAttribute("time", time),
									  formatAttribute("color", color),
									  formatAttribute("thickness", thickness),
									  formatAttribute("pentip", pentip),
									  formatAttribute("maxforce", maxforce),
									  formatAttribute("scale", scale)));

			for(int idx = 0; idx < getPointCount(); idx++)
				{
				buff.append(getPoint(idx).toString());
				}

			buff.append(String.format("    </%s>\r\n", "stroke"));

			return buff.toString();
			}

		return "";
		}

	}
