/*
 * Static helpers around the shared XMPP connection held in SynoriaApplication: an availability
 * check that logs why it fails, and thin calls into ChatLoginUtil that close or start the chat
 * connection.
 */
package com.synoria.chat.utils;

import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;

import org.jivesoftware.smack.XMPPException;

public class XmppTools {
    /**
     * Returns false when there is no network, no connection object, or a connection that is
     * neither connected nor authenticated. Being connected or authenticated on its own is enough
     * to count as available. The method is synchronized on the class, so concurrent checks run one
     * at a time.
     */
    public synchronized static boolean isConnected() throws XMPPException {
        boolean isAvailable=true;
        if (!Tools.isNetworkConnected()) {
        	Tools.addConnectedLog("Tools.isNetworkConnected()", "false");
            isAvailable=false;
        }else if(SynoriaApplication.xmppConnection==null){
        	Tools.addConnectedLog("xmppConnection == null", "true");
            isAvailable=false;
        }else if(!SynoriaApplication.xmppConnection.isConnected() && !SynoriaApplication.xmppConnection.isAuthenticated()){
        	Tools.addConnectedLog("!xmppConnection.isConnected()&&!xmppConnection.isAuthenticated()", !SynoriaApplication.xmppConnection.isConnected()+" "+!SynoriaApplication.xmppConnection.isAuthenticated());
           isAvailable=false;
        }
        return isAvailable;
    }

    /**
     * 描述:关闭xmpp连接
     */
    public static void closeConnected(boolean isStartChatService){
        // The flag is only written to the debug log; closing does not depend on it.
        Tools.addDebuglog("closeConnected isStartChatService="+isStartChatService,"chatUnavailable.txt");
        ChatLoginUtil.getInstance().closeXmpp();
    }

    public  static void startChatConnected(){
         ChatLoginUtil.getInstance().startChat();
    }

}
