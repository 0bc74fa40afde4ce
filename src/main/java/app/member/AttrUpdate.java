/*
 * Carries one attribute change as a message made of an operation, a key and a typed AttrValue.
 * readField fills these from tags 1 to 3, and writeTo writes them back in that tag order.
 */
package app.member;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class AttrUpdate extends AbstractMessage{
	
	public AttrUpdate(){}
	public AttrUpdate(ValueReader aState, boolean aQualifiedMessage) {
		super();
		this.accept( aState, aQualifiedMessage );
	}

	public AttrUpdate( final String aKey, final AttrValue aValue )
	{
		key = aKey;
		value = aValue;
	}
	
	/**
	 * The PUT initializer runs after super() and before the reader constructor calls accept, even
	 * though it is declared below the constructors. A stream without tag 1 therefore leaves op as
	 * PUT, and writeTo passes the same PUT as its default.
	 */
	public AttrOp op = AttrOp.PUT;
	public String key;
	public AttrValue value;

	/* (non-Javadoc)
	 * @see app.proto.wire.AbstractMessage#readField(app.proto.wire.ValueReader, int)
	 */
	@Override
	protected void readField( ValueReader aState, final int aWireTag )
	{
		switch ( aWireTag ) {
			case 1:
				// An unknown operation number throws from fromValue instead of being skipped the
				// way an unknown tag is.
				op = AttrOp.fromValue( aState.readInt());
				break;
			case 2:
				key = aState.readString();
				break;
			case 3:
				value = readNested( aState, AttrValue.class );
				break;
			default:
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
		writeEnum( aWriter, 1, op, AttrOp.PUT );
		writeStringIfDiff( aWriter, 2, key, null );
		writeMessage( aWriter, 3, value );
	}
}
