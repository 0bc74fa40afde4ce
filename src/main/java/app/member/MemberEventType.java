/*
 * Maps the seven member event kinds to wire numbers 1 to 7. MemberEvent reads and writes its tag 2
 * through these values.
 */
package app.member;

import app.proto.wire.Valued;

public enum MemberEventType implements Valued{

	MEMBER_CREATED ( 1 ),
	LOGIN( 2 ),
	PASSWORD_CHANGED ( 3 ),
	CHILD_MEMBER_ADDED ( 4 ),
	CHILD_MEMBER_REMOVED ( 5 ),
	DEVICE_APP_ADDED ( 6 ),
	DEVICE_FILE_UPLOAD ( 7 );

	private final int value;
	
	private MemberEventType ( int value )
	{
		this.value = value;
	}

	/**
	 * Anything outside 1 to 7, including 0, throws IllegalArgumentException, so a new kind needs
	 * both a constant and a case here.
	 */
	public static MemberEventType fromValue(final int value)
	{
		switch ( value )
		{
			case 1:
				return MEMBER_CREATED;
			case 2:
				return LOGIN;
			case 3:
				return PASSWORD_CHANGED;
			case 4:
				return CHILD_MEMBER_ADDED;
			case 5:
				return CHILD_MEMBER_REMOVED;
			case 6:
				return DEVICE_APP_ADDED;
			case 7:
				return DEVICE_FILE_UPLOAD;
			default:
				throw new IllegalArgumentException("No MemberEventType element defined for value ("+value+")");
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
