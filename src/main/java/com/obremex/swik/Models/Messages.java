package com.obremex.swik.Models;

/**
 * A Messages/<uid>/<other uid>/<key> node. type is "text", "image" or "audio"; for the last two
 * message holds the stored file's link. from is the sender's uid.
 */
public class Messages {

    public String message;
    public String type;
    public String from;
    public String time;

    public Messages() {
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }

    public String getFrom() {
        return from;
    }

    public String getTime() {
        return time;
    }
}
