/*
 * Maps the four database operation codes to wire numbers 1 to 4. ChangeSet reads its operation
 * field through fromValue.
 */
package app.member;

import app.proto.wire.Valued;

public enum DbOpCode implements  Valued{  
	CREATE( 1 ),

	PUT ( 2 ),
	
	UPDATE( 3 ),
	
	DELETE( 4 );

	private final int value;
	
	private DbOpCode ( int value )
	{
		this.value = value;
	}

	/**
	 * 0, negative numbers and anything above 4 throw IllegalArgumentException, so a bad number
	 * propagates out of ChangeSet.readField.
	 */
	public static DbOpCode fromValue(final int value)
	{
		switch ( value )
		{
			case 1:
				return CREATE;
			case 2:
				return PUT;
			case 3:
				return UPDATE;
			case 4:
				return DELETE;
			default:
				throw new IllegalArgumentException("No DBOpCode element defined for value ("+value+")");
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
