/*
 * Holds one question's text and the vote count of each answer.
 */
package com.lorrorio.gminy.data.models;

/**
 * The results of one poll question.
 */
public class PollResult {
    public String text;
    public PollResultAnswer[] answers;
}
