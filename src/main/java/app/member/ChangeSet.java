/*
 * Describes one revision of a change as a message, holding a revision number, an operation, a key
 * type, a table, two byte payloads and a repeated list of AttrUpdate entries. readField fills the
 * fields as tags arrive and appends each tag 7 entry to the list in stream order. writeTo emits
 * tags 1 to 6, then one tag 7 per entry in list order.
 */
package app.member;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import java.util.ArrayList;
import java.util.List;

public class ChangeSet extends AbstractMessage{
	public long revision;
	public DbOpCode op;
	/**
	 * Stays null until getItems or setItems is called, so a message without entries needs no list.
	 */
	private List<AttrUpdate> items;
	public HashKeyType kind;
	public DbTable state;
	public byte[] body;
	public byte[] footer;
	public ChangeSet(){}
	public ChangeSet( final long aRevision, final DbOpCode aOp, final HashKeyType aType, final DbTable aState, final byte[] aBody, final byte[] aFooter)
	{
		revision = aRevision;
		op = aOp;
		kind = aType;
		state = aState;
		body = aBody;
		footer = aFooter;
	}
	
	public ChangeSet( ValueReader aState, boolean aQualifiedMessage) {
		super();
		this.accept( aState, aQualifiedMessage );
	}
	
	/**
	 * Creates the list on first use with capacity 1, so callers can add to the returned list
	 * directly.
	 */
	final public List<AttrUpdate> getItems()
	{
		if ( null == items )
		{
			items = new ArrayList<>( 1 );
		}
		return items;
	}
	/**
	 * Checks for entries without allocating a list, unlike getItems.
	 */
	final public boolean hasItems()
	{
		return null != items && ! items.isEmpty();
	}

	/* (non-Javadoc)
	 * @see app.proto.wire.AbstractMessage#readField(app.proto.wire.ValueReader, int)
	 */
	@Override
	protected void readField( ValueReader aState, final int aWireTag )
	{
		switch ( aWireTag ) {
			case 1:
				revision = aState.readLong();
				break;
			case 2:
				// An unknown operation number throws from DbOpCode.fromValue instead of being
				// skipped.
				op = DbOpCode.fromValue( aState.readInt());
				break;
			case 3:
				kind = HashKeyType.fromValue( aState.readInt());
				break;
			case 4:
				state = DbTable.fromValue( aState.readInt());
				break;
			case 5:
				body = aState.readBytes();
				break;
			case 6:
				footer = aState.readBytes();
				break;
			case 7:
				final AttrUpdate update = readNested( aState, AttrUpdate.class );
				// A null nested result is dropped rather than added.
				if ( null != update )
				{
					getItems().add( update );
				}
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
		writeLongIfDiff( aWriter, 1, revision, 0L );
		writeEnum( aWriter, 2, op, null );
		writeEnum( aWriter, 3, kind, null );
		writeEnum( aWriter, 4, state, null );
		writeBytes( aWriter, 5, body );
		writeBytes( aWriter, 6, footer );
		// Guarding with hasItems avoids creating an empty list just to write nothing.
		if ( hasItems() )
		{
			for ( AttrUpdate update : items)
			{
				writeMessage( aWriter, 7, update );
			}
		}
	}
	/**
	 * @param aItems the aItems to set
	 */
	final public void setItems(List<AttrUpdate> aItems)
	{
		// Stores the caller's list reference, so later changes to that list show up in this
		// message.
		items = aItems;
	}
}
