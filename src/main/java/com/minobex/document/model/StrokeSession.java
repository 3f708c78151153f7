/*
 * Holds one pen session's identity fields and its ordered list of Stroke2 objects, plus a list of
 * edit events whose erasure count feeds the versioned binary writer. Strokes come in through
 * addStroke, the two binary deserialize methods or loadXml, and go out through the matching
 * serialize methods, the XML writer and toString. Each of these hands every stroke to the Stroke2
 * method of the same form. The strokes list stays null until the first addStroke, deserialize or
 * loaded stroke, so the read helpers treat null as empty, while setStroke needs the list to exist.
 * The binary header is read in the order it is written: serial, device id, session id, session
 * number, stroke count.
 */
package com.minobex.document.model;

import com.minobex.serialize.SerializeState;
import com.minobex.serialize.Serializer;
import com.minobex.stream.BigEndianInputStream;
import com.minobex.stream.BigEndianOutputStream;
import com.minobex.xml.StreamWritable;
import com.minobex.xml.XmlHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The strokes of one pen session together with the edit events made on them.
 */
public final class StrokeSession extends XmlHelper
    implements Serializer, StreamWritable
    {
    public long      penSerial     = 0L;
    public String    deviceId      = null;
    public String    sessionId     = null;
    public int       sessionNo     = 0;
    public ArrayList strokes       = null;
    /**
     * Count of events in events whose mode is ERASED, kept in step by addEvent, removeEvent and
     * clearEvents and subtracted from the stroke count by the versioned serialize.
     */
    private int      erasedCount   = 0;
    public LinkedList events       = new LinkedList();


    /**
     * @return the number of strokes in the session
     */
    public int getStrokeCount()
        {
        return strokes == null ? 0
                : strokes.size();
        }


    /**
     * @return the stroke at the given index, or null if there are no strokes
     */
    public Stroke2 getStroke(final int index)
        {
        return strokes == null ? null
                : (Stroke2) strokes.get(index);
        }


    /**
     * Replaces the stroke at the given index.
     */
    public void setStroke(final int index, Stroke2 stroke)
        {
        // Throws NullPointerException while strokes is still null and IndexOutOfBoundsException
        // for an index outside the list; it never grows the list.
        strokes.set(index, stroke);
        }


    /**
     * Adds a stroke to the end of the session.
     */
    public boolean addStroke(Stroke2 stroke)
        {
        if(strokes == null)
            {
            // Lazy creation keeps a new session's list null, so the count helpers report 0 until a
            // stroke is added.
            strokes = new ArrayList();
            }

        return strokes.add(stroke);
        }


    /**
     * Adds an edit event, counting erasures.
     */
    public void addEvent(Stroke change)
        {
        if(events != null)
            {
            events.add(change);

            // Only ERASED events move the counter, so adding three events of which one is an
            // erasure raises erasedCount by one.
            if(change.mode == StrokeChange.ERASED)
                {
                erasedCount += 1;
                }
            }
        }


    /**
     * Removes the edit event at the given slot, counting erasures.
     */
    public void removeEvent(final int slot)
        {
        // The event is removed whatever its mode, and the counter drops only when the removed
        // event was ERASED; a slot outside the list makes LinkedList.remove throw.
        if(events != null && ((Stroke) events.remove(slot)).mode == StrokeChange.ERASED)
            {
            erasedCount -= 1;
            }
        }


    /**
     * Removes all edit events.
     */
    public void clearEvents()
        {
        if(events != null)
            {
            events.clear();

            // Resetting here keeps erasedCount equal to the number of ERASED events in the list,
            // which is now zero.
            erasedCount = 0;
            }
        }


    /**
     * @return the number of edit events
     */
    public int getEventCount()
        {
        return events == null ? 0
                : events.size();
        }


    /**
     * @return the time of the first stroke, or 0 if there are no strokes
     */
    public long getFirstStrokeTime()
        {
        // Uses the first stroke's time, which Stroke2 takes from its first sample or from the
        // stream.
        return getStrokeCount() == 0 ? 0L
                : getStroke(0).time;
        }


    /* (non-Javadoc)
     * @see com.minobex.serialize.Serializer#deserialize(com.minobex.stream.BigEndianInputStream, com.minobex.serialize.SerializeState)
     */
    @Override
    public boolean deserialize(BigEndianInputStream src, SerializeState state) throws IOException
        {
        penSerial = src.readLong();
        deviceId = src.readString();
        sessionId = src.readString();
        sessionNo = src.readInt();

        int count = src.readInt();

        // A new list replaces any strokes already held, so a read never appends to earlier
        // content.
        strokes = new ArrayList();

        for(int idx = 0; idx < count; idx++)
            {
            Stroke2 stroke = new Stroke2();

            // A failed stroke read or an enabled state stops the loop with false; strokes read
            // before that point stay in the list, and the header fields are already overwritten.
            if(!stroke.deserialize(src, state) || state.isEnabled())
                {
                return false;
                }

            strokes.add(idx, stroke);
            }

        return true;
        }

    /**
     * Reads the session in the format of the given page version.
     */
    public boolean deserialize(String pageVersion, BigEndianInputStream src, SerializeState state)
        throws IOException
        {
        penSerial = src.readLong();
        deviceId = src.readString();
        sessionId = src.readString();
        sessionNo = src.readInt();

        int count = src.readInt();

        strokes = new ArrayList();

        for(int idx = 0; idx < count; idx++)
            {
            Stroke2 stroke = new Stroke2();

            // Each stroke reads its own version-dependent layout; a read-only Stroke2 would read
            // nothing, but the Stroke2 created here starts out writable.
            if(!stroke.deserialize(pageVersion, src, state))
                {
                return false;
                }

            if(state.isEnabled())
                {
                return false;
                }

            strokes.add(idx, stroke);
            }

        return true;
        }


    /* (non-Javadoc)
     * @see com.minobex.serialize.Serializer#serialize(com.minobex.stream.BigEndianOutputStream)
     */
    @Override
    public boolean serialize(BigEndianOutputStream dest) throws IOException
        {
        dest.writeLong(penSerial);
        dest.writeString(deviceId);
        dest.writeString(sessionId);
        dest.writeInt(sessionNo);
        dest.writeInt(getStrokeCount());

        for(int idx = 0; idx < getStrokeCount(); idx++)
            {
            Stroke2 sample = getStroke(idx);

            if(!sample.serialize(dest))
                {
                return false;
                }
            }

        return true;
        }

    /**
     * Writes the session in the format of the given page version.
     */
    public boolean serialize(final String pageVersion, final BigEndianOutputStream dest) throws IOException
        {
        dest.writeLong(penSerial);
        dest.writeString(deviceId);
        dest.writeString(sessionId);
        dest.writeInt(sessionNo);

        // The count written is the number of strokes minus the number of ERASED events, for
        // example 5 strokes with 2 erased events gives 3. The loop below still passes every stroke
        // to Stroke2.serialize, which writes nothing for read-only strokes.
        dest.writeInt(getStrokeCount() - erasedCount);

        for(int idx = 0; idx < getStrokeCount(); idx++)
            {
            Stroke2 sample = getStroke(idx);

            if(!sample.serialize(pageVersion, dest))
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
    public boolean write(final BigEndianOutputStream os) throws IOException
        {
        // A session without strokes writes nothing at all, not even an empty strokelist element.
        if(getStrokeCount() != 0)
            {
            // penserial64 carries the raw number that loadXml reads back; the penserial attribute
            // is a text form built by Serial and is not read on load.
            os.writeRawString(String.format("  <%s%s%s%s%s%s>\r\n",
                                "strokelist",
                                formatAttribute("penserial64", penSerial),
                                formatAttribute("penserial", (new Serial(penSerial)).toString()),
                                formatAttribute("device-id", deviceId),
                                formatAttribute("session-id", sessionId),
                                formatAttribute("session-no", sessionNo)));

            for(int idx = 0; idx < getStrokeCount(); idx++)
                {
                // Stroke2.write emits nothing for a stroke with no points, so such strokes are
                // left out of the XML.
                if(!getStroke(idx).write(os))
                    {
                    return false;
                    }
                }

            os.writeRawString(String.format("  </%s>\r\n", "strokelist"));
            }

        return true;
        }


    /**
     * Loads the session attributes and its strokes from an XML element.
     */
    public boolean loadXml(String version, final Element element)
        {
        Element strokeNode = null;
        String nodeName = null;

        penSerial = getLongAttribute(element, "penserial64");
        // DOM getAttribute returns an empty string rather than null for a missing attribute, so
        // after loading these ids are never null.
        deviceId = element.getAttribute("device-id");
        sessionId = element.getAttribute("session-id");
        sessionNo = getIntAttribute(element, "session-no");

        Node node = element.getFirstChild();

        while(node != null)
            {
            nodeName = node.getNodeName();

            // Text and other child nodes between elements are skipped; only stroke elements become
            // Stroke2 objects.
            if(nodeName.equals("stroke"))
                {
                strokeNode = (Element) node;

                Stroke2 stroke = new Stroke2();

                // The stroke is added whatever its loadXml returns, even if its point loading
                // stopped early.
                stroke.loadXml(version, strokeNode);

                // Unlike deserialize, loading appends to any strokes the session already holds.
                if(!addStroke(stroke))
                    {
                    return false;
                    }
                }

            node = node.getNextSibling();
            }

        return true;
        }


    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
        {
        // Builds the same text that write sends to the stream, and returns an empty string for a
        // session without strokes.
        if(getStrokeCount() != 0)
            {
            StringBuffer buff = new StringBuffer();

            buff.append(String.format("  <%s%s%s%s%s%s>\r\n",
                            "strokelist",
                            formatAttribute("penserial64", penSerial),
                            formatAttribute("penserial", (new Serial(penSerial)).toString()),
                            formatAttribute("device-id", deviceId),
                            formatAttribute("session-id", sessionId),
                            formatAttribute("session-no", sessionNo)));

            for(int idx = 0; idx < getStrokeCount(); idx++)
                {
                buff.append(getStroke(idx).toString());
                }

            buff.append(String.format("  </%s>\r\n", "strokelist"));

            return buff.toString();
            }

        return "";
        }


    }
