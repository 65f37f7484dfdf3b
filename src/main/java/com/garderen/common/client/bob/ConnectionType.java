package com.garderen.common.client.bob;

import com.garderen.common.client.util.TypeObject;

/**
 * Constants defining the type of communication to a Knowledge Server.
 * <ul>
 * <li>TCP is sockets
 * <li>SOCKS is SOCKS
 * <li>HTTP is socket tunneled through the standard HTTP port using the HTTP
 * protocol.
 * </ul>
 */

public final class ConnectionType extends TypeObject {
    public static final String rcsID = "@(#)$Id$";

    public final static int TCP_VAL = 0;
    public final static int HTTP_VAL = 1;
    public final static int SOCKS_VAL = 2;
    
    private ConnectionType(int val) {
    		super(val);
    }
    
    public boolean isHttp() {return this == HTTP;}
    public boolean isSocks() {return this == SOCKS;}
    public boolean isTcp() {return this == TCP;}
    
    public final static ConnectionType TCP = new ConnectionType(TCP_VAL);
    public final static ConnectionType HTTP = new ConnectionType(HTTP_VAL);
    public final static ConnectionType SOCKS = new ConnectionType(SOCKS_VAL);
    
    public static ConnectionType parse (String val) {
    		if (val.equalsIgnoreCase("TCP")) return TCP;
    		if (val.equalsIgnoreCase("HTTP")) return HTTP;
    		if (val.equalsIgnoreCase("SOCKS")) return SOCKS;
    		throw new IllegalArgumentException("Invalid connection type: <" + val
    							+ ">");
    		}

    public String toString() {
    		switch (val) {
    		case TCP_VAL: return "TCP";
    		case HTTP_VAL: return "HTTP";
    		case SOCKS_VAL: return "Socks";
    		default: return "Unknown";
    		}
    }
    		

}
