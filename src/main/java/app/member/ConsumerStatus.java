/*
 * Maps consumer statuses to wire numbers 0 to 2. 0 is ACTIVE, the status Consumer starts with and
 * passes as its default when writing.
 */
package app.member;

import app.proto.wire.Valued;

public enum ConsumerStatus implements Valued{
	ACTIVE( 0 ),
	DEPRECATED ( 1 ),
	SUSPENDED( 2 );

	private final int value;
	
	private ConsumerStatus ( int value )
	{
		this.value = value;
	}

	/**
	 * Any number outside 0 to 2 throws IllegalArgumentException.
	 */
	public static ConsumerStatus fromValue(final int value)
	{
		switch ( value )
		{
			case 0:
				return ACTIVE;
			case 1:
				return DEPRECATED;
			case 2:
				return SUSPENDED;
			default:
				throw new IllegalArgumentException("No ConsumerStatus element defined for value ("+value+")");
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
