/*
 * Defines a single relation kind, PERSONA, with wire number 1.
 */
package app.member;

import app.proto.wire.Valued;

public enum MemberLocusRelType implements Valued{
	PERSONA( 1 );

	private final int value;
	
	private MemberLocusRelType ( int value )
	{
		this.value = value;
	}

	/**
	 * Only 1 is accepted and every other number throws IllegalArgumentException, so adding a kind
	 * means adding a case here as well.
	 */
	public static MemberLocusRelType fromValue(final int value)
	{
		switch ( value )
		{
			case 1:
				return PERSONA;
			default:
				throw new IllegalArgumentException("No MemberLocusReltype element defined for value ("+value+")");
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
