// Stand-in for the Facebook SDK (sign-in): the error a Facebook login reports.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
