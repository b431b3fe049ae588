/*
 * Every profile value is a string except allow_communication, a boolean; a field the answer lacks
 * stays null, or false for allow_communication.
 */
package com.lorrorio.gminy.data.responses;

/**
 * The answer of the profile and view calls; the profile calls carry the user's profile, named as
 * the parameters that an update sends.
 */
public class ResponseUserData extends ResponseBase {
    public String email;
    public String name;
    public String surname;
    public String nick;
    public String birth;
    public String city;
    public String district;
    public String phone;
    public String pesel;
    public String sex;
    public boolean allow_communication;
}
