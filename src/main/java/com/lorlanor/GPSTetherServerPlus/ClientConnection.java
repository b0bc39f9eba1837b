/*
 * Result of TetherServer.acceptClient: the remote host and port on success, or a null host, port 0
 * and errorCode 1 when accept failed.
 */
package com.lorlanor.GPSTetherServerPlus;

/**
 * A client accepted by TetherServer; errorCode 0 means the accept succeeded.
 */
class ClientConnection
{
  private final String host;
  private final int port;
  final int errorCode;

  ClientConnection(String host, int port, int errorCode)
  {
    this.host = host;
    this.port = port;
    this.errorCode = errorCode;
  }

  String getHost()
  {
    return host;
  }

  int getPort()
  {
    return port;
  }
}
