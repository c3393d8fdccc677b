package net.branedor.serverextensions;

import net.branedor.ZenneRiaServer;
import net.branedor.serverclients.TCPClient;

public class Menu {

    private static transient int currentMenuID = 0;

    /**
     * Transient, so the client connection and server are left out when a Menu is serialized; only
     * the device code and menu ID are kept.
     */
    private transient TCPClient tcpClient = null;
    private transient ZenneRiaServer soInstance = null;
    private String devicecode = null;
    /**
     * -1 marks a menu with no ID assigned yet.
     */
    private int menuid = -1;

    /**
     * Constructor
     *
     * @param did device code
     */
    public Menu(String did) {
        // This constructor leaves the TCP client and server instance null.
        devicecode = did;
        setMenuID();
    }

    /**
     * Constructor
     *
     * @param client client whose unique id becomes the device code
     * @param soInstance server instance
     */
    public Menu(TCPClient client, ZenneRiaServer soInstance) {
        tcpClient = client;
        // Client and its unique id must be non-null, or this throws NullPointerException.
        devicecode = client.getUniqueId().toString();
        this.soInstance = soInstance;
        setMenuID();
    }

    /**
     *
     * @return Menu ID
     */
    public int getMenuID() {
        return menuid;
    }

    /**
     * Assigns the next menu ID from the shared counter.
     */
    private synchronized void setMenuID() {
        // Takes the counter's value then advances it, so the first call yields 0 and the next 1.
        menuid = currentMenuID;
        currentMenuID++;
    }

    /**
     * Returns the TcpClient object
     *
     * @return the TCP client
     */
    public TCPClient getTcpClient() {
        return tcpClient;
    }

    /**
     *
     * @return device code
     */
    public String getDeviceCode() {
        return devicecode;
    }

    public void setDeviceCode(String did) {
        devicecode = did;
    }

}
