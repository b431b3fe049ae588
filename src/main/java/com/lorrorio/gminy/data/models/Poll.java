/*
 * Plain data holder for one poll; questions hold PollQuestion entries, and results holds
 * PollResult entries shaped like the answers of ResponsePollResults.
 */
package com.lorrorio.gminy.data.models;

/**
 * A poll; filled and results are kept locally.
 */
public class Poll {
    public long id;
    public String name;
    public long activeTill;
    public boolean active;
    public String terms;
    public PollQuestion[] questions;
    public boolean filled;
    public PollResult[] results;
    public int likes;
    public int dislikes;
    public int comments;
    public boolean isDeleted;
}
