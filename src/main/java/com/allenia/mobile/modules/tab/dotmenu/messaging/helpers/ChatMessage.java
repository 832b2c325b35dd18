/*
 * Plain mutable holder for one chat line: its text, a secondary info string and the flag that
 * ChatAdapter reads to place and colour the bubble left for incoming or right for outgoing.
 */
package com.allenia.mobile.modules.tab.dotmenu.messaging.helpers;

public class ChatMessage {
    private boolean incoming;
    private String info;
    private String message;

    public String getInfo() {
        return info;
    }

    public String getMessage() {
        return message;
    }

    public boolean isIncoming() {
        return incoming;
    }

    public void setInfo(final String info) {
        this.info = info;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    public void setIncoming(final boolean incoming) {
        this.incoming = incoming;
    }
}
