/*
 * Callbacks that deliver incoming messages, operation results and status codes from a connection.
 */
package cn.xiaoneng.chat;

public interface ConnectionListener
{
    void onMessage(String message);
    
    void onResult(boolean success, String result);
    
    void onStatus(int status);
}
