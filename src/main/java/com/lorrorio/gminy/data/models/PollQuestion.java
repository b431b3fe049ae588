/*
 * Plain holder of one question's id, its text and its answer strings.
 */
package com.lorrorio.gminy.data.models;

/**
 * A poll question with its answer texts.
 */
public class PollQuestion {
    public long id;
    public String text;
    public String[] answers;
}
