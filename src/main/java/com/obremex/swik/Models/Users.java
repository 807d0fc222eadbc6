package com.obremex.swik.Models;

/**
 * A Users/<uid> node as RegisterActivity writes it; Firebase fills the public fields.
 */
public class Users {

    public String username;
    public String status;
    public String thumb_image;

    public Users() {
    }

    public String getUsername() {
        return username;
    }

    public String getStatus() {
        return status;
    }

    public String getThumb_image() {
        return thumb_image;
    }
}
