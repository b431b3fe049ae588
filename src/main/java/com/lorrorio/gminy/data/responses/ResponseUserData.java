package com.lorrorio.gminy.data.responses;

/**
 * The answer of the profile and view calls.
 */
public class ResponseUserData extends ResponseBase {
}
