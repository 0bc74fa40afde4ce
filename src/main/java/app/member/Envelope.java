/*
 * Wraps a payload with a version and optional signature and checksum bytes as a message. readField
 * maps tags 1 to 4 onto the fields and skips any other tag, and writeTo writes them back in tag
 * order.
 */
package app.member;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class Envelope extends AbstractMessage{
	public long version;
	public byte[] payload;
	public byte[] signature;
	public byte[] checksum;
	public Envelope(){}
	/**
	 * Leaves signature and checksum null; they can only be set through their public fields.
	 */
	public Envelope( final long aVersion, final byte[] aPayload )
	{
		version = aVersion;
		payload = aPayload;
	}
	
	public Envelope(ValueReader aState, boolean aQualifiedMessage) {
		super();
		this.accept( aState, aQualifiedMessage );
	}
	/* (non-Javadoc)
	 * @see app.proto.wire.AbstractMessage#readField(app.proto.wire.ValueReader, int)
	 */
	@Override
	protected void readField( ValueReader aState, final int aWireTag )
	{
		switch ( aWireTag ) {
			case 1:
				version = aState.readLong();
				break;
			case 2:
				payload = aState.readBytes();
				break;
			case 3:
				signature = aState.readBytes();
				break;
			case 4:
				checksum = aState.readBytes();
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
		// Passes 0 as the default for version, which matches an unset long.
		writeLongIfDiff( aWriter, 1, version, 0L );
		writeBytes(aWriter, 2, payload);
		writeBytes(aWriter, 3, signature);
		writeBytes(aWriter, 4, checksum);
	}
}
