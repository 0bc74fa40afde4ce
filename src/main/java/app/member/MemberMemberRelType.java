/*
 * Defines a single member-to-member relation kind, CHILD, with wire number 1.
 */
package app.member;

import app.proto.wire.Valued;

public enum MemberMemberRelType implements Valued{
	CHILD( 1 );

	private final int value;
	
	private MemberMemberRelType ( int value )
	{
		this.value = value;
	}

	/**
	 * Only 1 is accepted and every other number throws IllegalArgumentException, so adding a kind
	 * means adding a case here as well.
	 */
	public static MemberMemberRelType fromValue(final int value)
	{
		switch ( value )
		{
			case 1:
				return CHILD;
			default:
				throw new IllegalArgumentException("No MemberMemberReltype element defined for value ("+value+")");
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
