/*
 * Describes a consumer as a message with a type, a status, a name and two long times. readField
 * maps tags 1 to 5 onto these fields, and writeTo writes them back in the same tag order.
 */
package app.member;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class Consumer extends AbstractMessage{
	public ConsumerType type;
	/**
	 * The ACTIVE initializer runs before the reader constructor calls accept, so a stream without
	 * tag 2 yields ACTIVE. writeTo passes ACTIVE as its default to match.
	 */
	public ConsumerStatus status = ConsumerStatus.ACTIVE;
	public String name;
	public long createdTime;
	public long lastSeenTime;
	public Consumer(){}
	public Consumer( final ConsumerType aType, final String aName)
	{
		type = aType;
		name = aName;
	}
	public Consumer( ValueReader aState, boolean aQualifiedMessage) {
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
				type = ConsumerType.fromValue( aState.readInt());
				break;
			case 2:
				// An unknown status number throws IllegalArgumentException from fromValue rather
				// than being skipped.
				status = ConsumerStatus.fromValue( aState.readInt());
				break;
			case 3:
				name = aState.readString();
				break;
			case 4:
				createdTime = aState.readLong();
				break;
			case 5:
				lastSeenTime = aState.readLong();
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
		writeEnum( aWriter, 1, type, null );
		writeEnum( aWriter, 2, status, ConsumerStatus.ACTIVE);
		writeStringIfDiff( aWriter, 3, name, null );
		// Both times use 0 as their default, which is the value an unset long field already holds.
		writeLongIfDiff( aWriter, 4, createdTime, 0L );
		writeLongIfDiff( aWriter, 5, lastSeenTime, 0L );
	}
}
