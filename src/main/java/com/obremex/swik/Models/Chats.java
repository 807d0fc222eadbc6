/*
 * Holds a chat summary: the last message, a seen flag stored as a string, and a timestamp. Getters
 * and setters read and write the public fields directly.
 */
package com.obremex.swik.Models;

public class Chats {

    public String lastMessage;
    public String seen;
    public long timestamp;

    public Chats() {
    }

    /**
     * Leaves seen null and timestamp 0.
     */
    public Chats(String lastMessage) {
        this.lastMessage = lastMessage;

    }

    public Chats(String lastMessage, String seen, long timestamp) {
        this.lastMessage = lastMessage;
        this.seen = seen;
        this.timestamp = timestamp;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Returns the seen string as stored, not a boolean.
     */
    public String isSeen() {
        return seen;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setSeen(String seen) {
        this.seen = seen;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
