package com.selbeno.loopinkit.model.bean;

/**
 * The email address a verification code was sent to.
 */
public class Email {

    /**
     * This is set only by parsing the server's answer; there is no setter.
     */
    private String email;

    public String getEmail() {
        return email;
    }
}
