/*
 * A plain holder for a registration outcome, a success flag with a message, kept as a nested
 * static class with a public constructor.
 */
package com.lorrorio.gminy.activities.user;

/**
 * Holds the registration outcome that ConnectionService stores as registration_status.
 */
public class ActivityRegister {

    public static class RegistrationStatus {
        public boolean success;
        public String message;

        public RegistrationStatus(boolean success, String message) {
            this.success = success;
            this.message = message;
        }
    }
}
