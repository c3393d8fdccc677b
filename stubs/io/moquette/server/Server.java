// Stand-in for the old moquette io.moquette.server.Server: moquette-broker 0.17's broker (startServer(config), stopServer()).
package io.moquette.server;

public class Server extends io.moquette.broker.Server {
}
