/*
 * Carries a message string and a taken string, both null until set and returned unchanged by their
 * getters.
 */
package com.melnotix.mainmodule.response;

public class BaseParserBean {
    private String message;
    private String taken;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTaken() {
        return taken;
    }

    public void setTaken(String taken) {
        this.taken = taken;
    }
}
