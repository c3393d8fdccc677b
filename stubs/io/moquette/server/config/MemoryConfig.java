// Stand-in for the old moquette io.moquette.server.config.MemoryConfig: moquette-broker 0.17's MemoryConfig.
package io.moquette.server.config;

import java.util.Properties;

public class MemoryConfig extends io.moquette.broker.config.MemoryConfig implements IConfig {
    public MemoryConfig(Properties properties) {
        super(properties);
    }
}
