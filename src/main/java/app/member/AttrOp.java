/*
 * Maps attribute operations to fixed wire numbers 1 to 3 and back, with fromValue as the inverse
 * of getValue.
 */
package app.member;

import app.proto.wire.Valued;

public enum AttrOp implements Valued{
	 PUT( 1 ),
	 ADD( 2 ),
	 DELETE( 3 );

	private final int value;
	
	private AttrOp ( int value )
	{
		this.value = value;
	}

	/**
	 * Any number other than 1, 2 or 3, such as 0 or 4, throws IllegalArgumentException.
	 */
	public static AttrOp fromValue(final int value)
	{
		switch ( value )
		{
			case 1:
				return PUT;
			case 2:
				return ADD;
			case 3:
				return DELETE;
			default:
				throw new IllegalArgumentException("No AttrOp element defined for value ("+value+")");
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
