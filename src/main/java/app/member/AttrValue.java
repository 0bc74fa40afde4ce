/*
 * Holds one attribute value that is a Long, String or byte array, and kind records which of the
 * three it is. kind also serves as the wire tag, so reading and writing use the same numbers 2, 3
 * and 4. A kind of 0 comes from a null constructor argument or from clear, and -1 comes from an
 * unknown tag; in both cases writeTo emits nothing.
 */
package app.member;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public final class AttrValue extends AbstractMessage{

	public static final int LONG_TAG = 2;
	public static final int STRING_TAG = 3;
	public static final int BYTES_TAG = 4;
	
	/**
	 * 0 means unset and -1 means the last tag read was unknown; any other value equals one of the
	 * tag constants.
	 */
	private int kind;
	private Object value;

	public AttrValue(){}
	public AttrValue(  ValueReader aState, boolean aQualified) { 
		this.accept( aState, aQualified );
	}

	public AttrValue( final String aS)
	{
		if ( null != aS) {
			kind  = STRING_TAG;
			value = aS;
		}
	}
	public AttrValue( final byte[] aBytes)
	{
		if ( null != aBytes)
		{
			kind = BYTES_TAG;
			value = aBytes;
		}
		
	}
	public AttrValue( final Long aLong )
	{
		if ( null != aLong)
		{
			kind = LONG_TAG;
			value = aLong;
		}
	}
	
	public void clear()
	{
		kind = 0;
		value = null;
	}
	/**
	 * The getters cast without checking kind, so calling getLong on a String value throws
	 * ClassCastException.
	 */
	final public Long getLong()
	{
		return (Long) value;
	}
	final public byte[] getBytes()
	{
		return  (byte[])value;
	}
	final public int getKind()
	{
		return kind;
	}
	final public String getString()
	{
		return (String) value;
	}
	final public Object getValue()
	{
		return value;
	}
	
	/* (non-Javadoc)
	 * @see app.proto.wire.AbstractMessage#readField(app.proto.wire.ValueReader, int)
	 */
	@Override
	protected void readField( ValueReader aState, final int aWireTag )
	{
		 // kind is set before the switch so each known case only has to assign value; for example,
		 // tag 3 carrying "abc" leaves kind 3 and value "abc".
		 kind = aWireTag;
	  switch ( aWireTag ) {
	    case 3:
	      value = aState.readString();
	      break;
	      
	    case 4:
	      value = aState.readBytes();
	      break;
	      
	    case 2 :
	      value = aState.readLong();
	      break;
	      
	    // An unknown tag clears any value read earlier, so the last field seen decides the
	    // content.
	    default:
	      kind = -1;
	    	value = null;
	      aState.skip();
	      break;           
	  }
	}

	/* (non-Javadoc)
	 * @see app.proto.wire.AbstractMessage#writeTo(app.proto.wire.ValueWriter)
	 */
	@Override
	public void writeTo(ValueWriter aWriter)
	{
		// Kinds 0 and -1 match no case, so nothing is written for them.
		switch ( kind ) {
			case 3 :
				if (null != value)
					writeStringIfDiff( aWriter, 3, (String) value,null );
				break;
			case 4 :
				writeBytes( aWriter, 4, (byte[] )  value);
				break;
			case 2 :
				if ( null != value )
					writeLongIfDiff( aWriter, LONG_TAG, (Long) value,0L );
				break;
		}
	}
	/**
	 * @param aLong the aLong to set
	 */
	public void setLong(Long aLong)
	{
		// The setters change kind even when the argument is null. The constructors differ: they
		// leave kind at 0 for a null argument.
		kind = 2;
		value = aLong;
	}
	/**
	 * @param aS the aS to set
	 */
	public void setString(String aS)
	{
		kind = 3;
		value = aS;
	}
	/**
	 * @param aB the aB to set
	 */
	public void setBytes(  byte[] aB)
	{
		kind = 4;
		value = aB;
	}
}
