package io.moquette.server.config;

/**
 * Core configuration management interface.
 * It works like a property container.
 */
public interface IConfig {
	
    void setProperty(String name, String value);

    /**
     * Names and values are plain strings; callers parse any numeric settings.
     */
    String getProperty(String name);
    
    String getProperty(String name, String defaultValue);
	
}
