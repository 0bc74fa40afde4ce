/*
 * Maps the two consumer types to wire numbers 0 and 1, with fromValue as the inverse of getValue.
 */
package app.member;

import app.proto.wire.Valued;

public enum ConsumerType implements Valued{
	INTERNAL( 0 ),
	EXTERNAL( 1 );

	private final int value;
	
	private ConsumerType ( int value )
	{
		this.value = value;
	}

	/**
	 * Only 0 and 1 are accepted; any other number throws IllegalArgumentException.
	 */
	public static ConsumerType fromValue(final int value)
	{
		switch ( value )
		{
			case 0:
				return INTERNAL;
			case 1:
				return EXTERNAL;
			default:
				throw new IllegalArgumentException("No ConsumerType element defined for value ("+value+")");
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
