/*
 * Acceptor contract: initialize takes the protocol processor, configuration and SSL context
 * creator and may throw IOException; close ends it.
 */
package io.moquette.server;

import io.moquette.server.config.IConfig;
import io.moquette.spi.impl.ProtocolProcessor;
import io.moquette.spi.security.ISslContextCreator;

import java.io.IOException;

public interface ServerAcceptor {

	void initialize(ProtocolProcessor processor, IConfig props, ISslContextCreator sslCtxCreator) throws IOException;

	void close();

}
