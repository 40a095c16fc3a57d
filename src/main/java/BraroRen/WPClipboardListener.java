/*
 * Callback that WPClipboard invokes on each listener after new contents are stored.
 */
package BraroRen;

public interface WPClipboardListener {
    public void WPCBPosted();
    
}
