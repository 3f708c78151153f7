/*
 * A Runnable task contract with an execute entry point and three shared UUID constants.
 */
package com.minobex.stream.session;

import java.util.UUID;

public interface Session extends Runnable
{
	static final UUID primaryUuid = UUID.fromString( "" );
	static final UUID secondaryUuid = UUID.fromString( "" );
	static final UUID tertiaryUuid = UUID.fromString( "" );

	public void execute();
}
