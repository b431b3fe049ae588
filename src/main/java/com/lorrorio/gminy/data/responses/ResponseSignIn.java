/*
 * Adds the token and userId of the signed-in user to the common fields.
 */
package com.lorrorio.gminy.data.responses;

/**
 * The answer to a sign-in, with the access token.
 */
public class ResponseSignIn extends ResponseBase {
    public String token;
    public long userId;
}
