/*
 * Pairs one answer text with the number of votes it got.
 */
package com.lorrorio.gminy.data.models;

/**
 * An answer of a poll question with its vote count.
 */
public class PollResultAnswer {
    public String text;
    public int votes;
}
