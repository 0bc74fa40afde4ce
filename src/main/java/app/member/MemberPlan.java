/*
 * Maps the eight member plans to wire numbers 1 to 8, and back again through fromValue and
 * getValue.
 */
package app.member;

import app.proto.wire.Valued;

public enum MemberPlan implements Valued{
	PAID_REGULAR( 1 ),
	PAID_PREMIUM( 2 ),
	FREE_WEB( 3 ),
	 FREE_DOODLY( 4 ),
	CHILD_FREE( 5 ),
	CHILD_PAID ( 6 ),

	PROMO( 7 ),
	COMP( 8 );

	private final int value;
	
	private MemberPlan ( int value )
	{
		this.value = value;
	}

	/**
	 * Each case must stay in step with its constant's constructor argument. Numbers outside 1 to 8
	 * throw IllegalArgumentException.
	 */
	public static MemberPlan fromValue(final int value)
	{
		switch ( value )
		{
			case 1: return PAID_REGULAR;
			case 2: return PAID_PREMIUM;
			case 3: return FREE_WEB;
			case 4: return FREE_DOODLY;
			case 5: return CHILD_FREE;
			case 6: return CHILD_PAID;
			case 7: return PROMO;
			case 8: return COMP;
			default:
				throw new IllegalArgumentException("No MemberPlan element defined for value ("+value+")");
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
