/*
 * Maps three mutation operations to wire numbers 1 to 3, the same numbering AttrOp uses.
 */
package app.member;

import app.proto.wire.Valued;

public enum MutationOp implements Valued{
	SET( 1 ),
	ADD( 2 ),
	DEL( 3 );

	private final int value;
	
	private MutationOp ( int value )
	{
		this.value = value;
	}

	/**
	 * Any number other than 1, 2 or 3 throws IllegalArgumentException.
	 */
	public static MutationOp fromValue(final int value)
	{
		switch ( value )
		{
			case 1:
				return SET;
			case 2:
				return ADD;
			case 3:
				return DEL;
			default:
				throw new IllegalArgumentException("No MCOpCode element defined for value ("+value+")");
		}
	}

	/* (non-Javadoc)
	 * @see app.proto.wire.Valued#getValue()
	 */
	@Override
	final public int getValue()
	{
		return value;
	}
}
