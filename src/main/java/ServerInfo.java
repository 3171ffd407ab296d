/**
 * Protocol and port of the application server a sheet talks to.
 */
class ServerInfo
{
    String protocol;
    int port;

    ServerInfo(String protocol, int port)
    {
        this.protocol = protocol;
        this.port = port;
    }
}
