package com.qualadex.android.model;

import com.google.gson.Gson;

import java.util.List;

/**
 * The order in which the user put the answers of an ordered response question, stored as the raw answer data.
 */
public class OrderedResponseEntry {

    private int[] ordered_answer_ids = new int[0];

    public OrderedResponseEntry() {
    }

    public OrderedResponseEntry(List<AnswerAsset> answers) {
        ordered_answer_ids = new int[answers.size()];
        for (int i = 0; i < answers.size(); i++) {
            ordered_answer_ids[i] = answers.get(i).getId();
        }
    }

    public int[] getOrderedAnswerIds() {
        return ordered_answer_ids;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
