/*
 * Every Response class extends this, so all answers expose error, msg and reported.
 */
package com.lorrorio.gminy.data.responses;

/**
 * The fields every API answer carries.
 */
public class ResponseBase {
    public boolean error;
    public String msg;
    public String reported;
}
