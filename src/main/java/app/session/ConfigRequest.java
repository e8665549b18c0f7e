/*
 * Container box that passes the given header straight to ContainerBox.
 */
package app.session;

import org.jcodec.containers.mp4.boxes.Header;

public final class ConfigRequest extends ContainerBox 
{

	public ConfigRequest(Header header) 
	{
		super(header);
	}

}
