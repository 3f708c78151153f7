/*
 * One pen sample made of four shorts, x, y, pressure and distance, that moves between a binary
 * form and an XML form. serialize and deserialize write and read the four values as big-endian
 * shorts in the same fixed order, so the two orders must stay matched. write and toString produce
 * one point element with attributes x, y, f and d, and loadFromXml reads those same attribute
 * names back.
 */
package com.minobex.document.model;

import com.minobex.serialize.SerializeState;
import com.minobex.serialize.Serializer;
import com.minobex.stream.BigEndianInputStream;
import com.minobex.stream.BigEndianOutputStream;
import com.minobex.xml.StreamWritable;
import com.minobex.xml.XmlHelper;

import java.io.IOException;

import org.w3c.dom.Element;

public final class StrokePoint extends XmlHelper implements Serializer, StreamWritable {
    /**
     * Stores the X coordinate of the point.
     */
    public short xPos;
    /**
     * Stores the Y coordinate of the point.
     */
    public short yPos;
    
    /**
     * Pressure is written and read under the XML attribute name f.
     */
    public short pressure;
    
    public short distance;
    
    
    /**
     * Creates an empty StrokePoint object.
     */
    StrokePoint() {
        xPos = 0;
        yPos = 0;
        pressure = 0;
        distance = 0;
    }
    
    /**
     * Creates a new StrokePoint with the specified coordinates and force
     */
    public StrokePoint(short x, short y, short force, short distance)
    {
        xPos = x;
        yPos = y;
        pressure = force;
        this.distance = distance;
    }
    
    @Override
    public final boolean deserialize(BigEndianInputStream stream, SerializeState serializeState) throws IOException{
        this.xPos = stream.readShort();
        this.yPos = stream.readShort();
        this.pressure = stream.readShort();
        this.distance = stream.readShort();
        // Returns true only when the serialize state is not enabled; all four fields are filled
        // either way.
        return (!serializeState.isEnabled());
    }
    
    @Override
    public final boolean write(BigEndianOutputStream stream) throws IOException {
        // The element is indented six spaces and ends with CR LF, and the text is identical to
        // what toString returns.
        stream.writeRawString(String.format("      <%s%s%s%s%s/>\r\n",
                "point",
                formatAttribute("x", xPos),
                formatAttribute("y", yPos),
                formatAttribute("f", pressure),
                formatAttribute("d", distance)));
        return true;
    }
    
    public final boolean loadFromXml(Element element) {
        // Reads the same attribute names that write produces, so a written point loads back
        // unchanged.
        xPos = getShortAttribute(element, "x");
        yPos = getShortAttribute(element, "y");
        pressure = getShortAttribute(element, "f");
        distance = getShortAttribute(element, "d");
        return true;
    }

	@Override
	public final boolean serialize(BigEndianOutputStream stream) throws IOException {
		stream.writeShort(xPos);
    	stream.writeShort(yPos);
    	stream.writeShort(pressure);
    	stream.writeShort(distance);
    	
    	return true;
	}
	
	@Override
	public final String toString() {
		return String.format("      <%s%s%s%s%s/>\r\n",
                "point",
                formatAttribute("x", xPos),
                formatAttribute("y", yPos),
                formatAttribute("f", pressure),
                formatAttribute("d", distance));
	}
}
