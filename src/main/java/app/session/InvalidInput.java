/*
 * Stateless verification result for a blank session ID; equals checks only the type, so all
 * instances are equal and share one fixed hash code.
 */
package app.session;

public final class InvalidInput extends VerificationResult 
{
	@Override
	public String toString() 
	{
		return "InvalidInput(reason=Session ID is blank)";
	}

	@Override
	public boolean equals(Object other) 
	{
		if(this == other)
			return true;
		if(!(other instanceof InvalidInput))
			return false;
		return true;
	}

	@Override
	public int hashCode() 
	{
		return -2054335079;
	}

}
