/*
 * Builds one Selection per answer, pairing the answer's id with its list of matrix grid flags, and
 * renders the whole entry as a JSON string through Gson.
 */
package com.qualadex.android.model;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Helper class used to represent serialized user's matrix grid entry.
 */
public class MatrixGridEntry {

    /**
     * Instance field initializers run before this body, so matrix_grid_selections already exists
     * here. An empty input list gives an empty selection list.
     */
    public MatrixGridEntry(@NonNull ArrayList<AnswerAsset> answerAssets) {
        for (AnswerAsset answerAsset : answerAssets) {
            matrix_grid_selections.add(new Selection(answerAsset.getId(), answerAsset.getMatrixGridSelected()));
        }
    }

    public final ArrayList<Selection> matrix_grid_selections = new ArrayList<>();

    @Override
    @NonNull
    public String toString() {
        // Gson writes every non-transient field, e.g.
        // {"matrix_grid_selections":[{"answer_id":5,"selections":[true,false]}]}.
        return new Gson().toJson(this);
    }

    public static class Selection {

        /**
         * Keeps the given list reference rather than copying it.
         */
        public Selection(int answer_id, ArrayList<Boolean> selections) {
            this.answer_id = answer_id;
            this.selections = selections;
        }

        public int answer_id;
        public ArrayList<Boolean> selections;
    }
}
