package com.calvaren.managerproject.framwork.bean;

import java.net.Socket;

/**
 * Pairs a socket with a phone model string.
 */
public class ClientInfo {
    public Socket socket;
    public String phoneMODEL;
}
