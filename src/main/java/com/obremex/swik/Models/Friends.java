package com.obremex.swik.Models;

/**
 * A Friends/<uid>/<friend uid> node: the date the two became friends, as shown text.
 */
public class Friends {

    public String date;

    public Friends() {
    }

    public String getDate() {
        return date;
    }
}
