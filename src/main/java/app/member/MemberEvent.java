/*
 * Records one member event as a message of up to ten fields: the event type, a key, a sequence
 * number, three text fields and several byte arrays. readField maps tags 1 to 10 onto these fields
 * and skips any other tag. writeTo writes them back in ascending tag order.
 */
package app.member;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class MemberEvent extends AbstractMessage{
	public MemberEventType eventType;
	public byte[] keyData;
	public long sequence;
	public byte[] extraData;
	public String label;
	public String description;
	public byte[] digest;
	public byte[] signature;
	public String note;
	public byte[] attachment;
	
	public MemberEvent() {}
	/**
	 * Sets only the type; every other field stays null or 0 until assigned.
	 */
	public MemberEvent(MemberEventType eventType)
	{
		super();
		this.eventType = eventType;
	}
	public MemberEvent( ValueReader aState, boolean aQualifiedMessage) {
		super();
		this.accept( aState, aQualifiedMessage );
	}
	/* (non-Javadoc)
	 * @see app.proto.wire.AbstractMessage#readField(app.proto.wire.ValueReader, int)
	 */
	@Override
	protected void readField( ValueReader aState, final int aWireTag )
	{
		// Tag numbers don't follow declaration order: tag 1 is keyData and tag 2 is eventType, so
		// check this switch when adding fields.
		switch ( aWireTag ) {
			case 1:
				keyData = aState.readBytes();
				break;
			case 2:
				// An event type number outside 1 to 7 throws IllegalArgumentException from
				// fromValue instead of being skipped.
				eventType = MemberEventType.fromValue( aState.readInt());
				break;
			case 3:
				sequence = aState.readLong();
				break;
			case 4:
				extraData = aState.readBytes();
				break;
			case 5:
				label = aState.readString();
				break;
			case 6:
				description = aState.readString();
				break;
			case 7:
				digest = aState.readBytes();
				break;
			case 8:
				signature = aState.readBytes();
				break;
			case 9:
				note = aState.readString();
				break;
			case 10:
				attachment = aState.readBytes();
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
		writeBytes( aWriter, 1, keyData );
		writeEnum( aWriter, 2, eventType, null );
		// Passes 0 as the default for sequence, which is the value of an unset long.
		writeLongIfDiff( aWriter, 3, sequence, 0L );
		writeBytes( aWriter, 4, extraData );
		writeStringIfDiff( aWriter, 5, label, null );
		writeStringIfDiff( aWriter, 6, description, null);
		writeBytes( aWriter, 7, digest );
		writeBytes( aWriter, 8, signature );
		writeStringIfDiff( aWriter, 9, note, null );
		writeBytes( aWriter, 10, attachment );
	}
}
