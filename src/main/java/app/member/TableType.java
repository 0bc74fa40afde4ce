/*
 * Lists table and record kinds with fixed wire numbers grouped in ranges: 1 to 3, 10 to 17, 24 to
 * 28, 32 to 39 and 50 to 56. fromValue is the inverse of getValue over exactly these numbers.
 */
package app.member;

import app.proto.wire.Valued;

public enum TableType implements Valued{
	S3_THING( 1 ),
	QUERY_RESULT( 2 ),
	LOCUS_LOCUS_GROUPS(3),

	MEMBER_REC( 10 ),
	MEMBER_EVENT_REC( 11 ),
	EMAIL_REC( 12 ),
	AUTH_REC( 13 ),
	NAME_REC( 14 ),
	LOCUS_REC( 15 ),
	THING_REC( 16 ),	
	DEVICE_APP_REC(17),
	
	MEMBER_EVENT_LIST( 24 ),
	MEMBER_EVENT_BY_TYPE_LIST (25),
	DEVICE_APP_LIST( 26 ),
	MEMBER_CHILD_LIST( 27 ),
	MEMBER_PERSONA_LIST( 28 ),

	THING_LIST ( 32 ),
	THING_BY_TYPE_LIST( 33 ),
	REL_ROLE_THING_LIST( 34 ),
	THING_NAT_LIST( 36 ),
	THING_NAT_BY_TYPE_LIST( 37 ),
	THING_REL_LIST( 38 ),
	THING_REL_BY_TYPE_LIST( 39 ),
	
	VIEWS_BY_VIEW_TYPE_LIST ( 50 ),
	VIEWS_BY_TARGET_TYPE_LIST ( 51 ),
	VIEWS_BY_TARGET_LIST( 53 ),
	TARGET_VIEWS_LIST( 54 ),
	TARGET_VIEWS_BY_LOCUS_LIST( 55 ),
	TARGET_VIEWS_BY_TYPE_LIST( 56 );

	/**
	 * Each constant has its own value, which is what lets fromValue map a number back to a single
	 * constant.
	 */
	private final int value;
	
	private TableType ( int value )
	{
		this.value = value;
	}

	/**
	 * The gaps 4 to 9, 18 to 23, 29 to 31, 35, 40 to 49 and 52 have no constant and throw
	 * IllegalArgumentException, as does anything below 1 or above 56. For example, fromValue(35)
	 * throws while fromValue(36) returns THING_NAT_LIST. A new constant needs a matching case
	 * here.
	 */
	public static TableType fromValue(final int value)
	{
		switch ( value )
		{
			case 1:
				return S3_THING;
			case 2:
				return QUERY_RESULT;
			case 3:
				return LOCUS_LOCUS_GROUPS;
				
			case 10:
				return MEMBER_REC;
			case 11:
				return MEMBER_EVENT_REC;
			case 12:
				return EMAIL_REC;
			case 13:
				return AUTH_REC;
			case 14:
				return NAME_REC;
			case 15:
				return LOCUS_REC;
			case 16:
				return THING_REC;
			case 17:
				return DEVICE_APP_REC;
				
			case 24:
				return MEMBER_EVENT_LIST;
			case 25:
				return MEMBER_EVENT_BY_TYPE_LIST;
			case 26:
				return DEVICE_APP_LIST;
			case 27:
				return MEMBER_CHILD_LIST;
			case 28:
				return MEMBER_PERSONA_LIST;
				
			case 32:
				return THING_LIST;
			case 33:
				return THING_BY_TYPE_LIST;
			case 34:
				return REL_ROLE_THING_LIST;
			case 36:
				return THING_NAT_LIST;
			case 37:
				return THING_NAT_BY_TYPE_LIST;
			case 38:
				return THING_REL_LIST;
			case 39:
				return THING_REL_BY_TYPE_LIST;
				
			case 50:
				return VIEWS_BY_VIEW_TYPE_LIST;
			case 51:
				return VIEWS_BY_TARGET_TYPE_LIST;
			case 53:
				return VIEWS_BY_TARGET_LIST;
			case 54:
				return TARGET_VIEWS_LIST;
			case 55:
				return TARGET_VIEWS_BY_LOCUS_LIST;
			case 56:
				return TARGET_VIEWS_BY_TYPE_LIST;
			default:
				throw new IllegalArgumentException("No MCTable element defined for value ("+value+")");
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
