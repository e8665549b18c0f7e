package app.session;

import mp4.BoxHeader;

public final class ConfigRequest extends ContainerBox 
{

	/**
	 * Adds nothing to ContainerBox; the header fully decides the box type.
	 */
	public ConfigRequest(BoxHeader header) 
	{
		super(header);
	}

}
