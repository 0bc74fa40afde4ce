/*
 * Holds a three-part version as a message. readField reads tags 1 to 3 as ints into major, minor
 * and patch, and writeTo writes them back with 0 as each part's default.
 */
package app.member;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class Version extends AbstractMessage{
	public int major;
	public int minor;
	public int patch;
	public Version(){}
	/**
	 * Stores the parts as given with no range check, so negative parts are kept.
	 */
	public Version( final int aMajor, final int aMinor, final int aPatch )
	{
		major = aMajor;
		minor = aMinor;
		patch = aPatch;
	}
	public Version( ValueReader aState, boolean aQualifiedMessage) {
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
				major = aState.readInt();
				break;
			case 2:
				minor = aState.readInt();
				break;
			case 3:
				patch = aState.readInt();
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
		// 0 is each part's default and also the value an unset int already holds; for example,
		// Version(1, 0, 3) passes 0 as both the value and the default for minor.
		writeIntIfDiff( aWriter, 1, major, 0 );
		writeIntIfDiff( aWriter, 2, minor, 0 );
		writeIntIfDiff( aWriter, 3, patch, 0 );
	}
	
}
