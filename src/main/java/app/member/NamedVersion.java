/*
 * Pairs a name with a nested Version as a message. readField reads the name from tag 1 and decodes
 * tag 2 as a Version through readNested. writeTo writes the name first, then the nested version.
 */
package app.member;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class NamedVersion extends AbstractMessage{
	public String name;
	public Version version;
	public NamedVersion(){}
	public NamedVersion(ValueReader aState, boolean aQualifiedMessage) {
		super();
		this.accept( aState, aQualifiedMessage );
	}
	public NamedVersion( final String aName, final Version aVersion )
	{
		name = aName;
		version = aVersion;
	}
	/* (non-Javadoc)
	 * @see app.proto.wire.AbstractMessage#readField(app.proto.wire.ValueReader, int)
	 */
	@Override
	protected void readField( ValueReader aState, final int aWireTag )
	{
		switch ( aWireTag ) {
			case 1:
				name = aState.readString();
				break;
			case 2:
				// A repeated tag 2 replaces the earlier Version instead of merging with it.
				version = readNested( aState, Version.class );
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
		writeStringIfDiff( aWriter, 1, name, null );
		// The version is passed to writeMessage as it is, including when it is null; no default is
		// applied here.
		writeMessage( aWriter, 2, version );
	}
}
