package io.moquette.spi.security;

/**
 * Authorization interface for MQTT client.
 */
public interface IAuthorizator {
    /**
     * Check if given username can do action read on topic.
     */
    boolean canRead(String topic, String username, String client);
	
    /**
     * Check if given username can do action write on topic.
     */
    boolean canWrite(String topic, String username, String client);

}
