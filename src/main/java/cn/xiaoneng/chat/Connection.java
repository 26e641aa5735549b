/*
 * Contract for a chat link that connects, disconnects, reports its id and sends strings.
 */
package cn.xiaoneng.chat;

public interface Connection
{
    void connect();
    
    void disconnect();
    
    String getId();
    
    void send(String message);
}
