/*
 * Stateless result for a restart refused while the session is stopping; all instances are equal
 * and share one fixed hash code.
 */
package app.session;

public final class RejectedState extends SessionBase2
{
	@Override
	public String toString() 
	{
		return "Rejected(reason=Cannot restart session being stopped)";
	}

	@Override
	public boolean equals(Object other) 
	{
		if(this == other)
			return true;
		if(!(other instanceof RejectedState))
			return false;
		return true;
	}

	@Override
	public int hashCode() 
	{
		return 531086804;
	}

}
