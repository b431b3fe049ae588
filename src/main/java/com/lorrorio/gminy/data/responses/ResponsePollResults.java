/*
 * Each PollResult in answers brings a question's text and the vote counts of its answers.
 */
package com.lorrorio.gminy.data.responses;

import com.lorrorio.gminy.data.models.PollResult;

/**
 * The results of a poll, one per question.
 */
public class ResponsePollResults extends ResponseBase {
    public PollResult[] answers;
}
