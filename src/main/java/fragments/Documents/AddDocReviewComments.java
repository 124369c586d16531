/*
 * An empty fragment whose factory returns a bare instance with no arguments set, and whose
 * creation only defers to the base fragment.
 */
package fragments.Documents;

import android.os.Bundle;

import fragments.BaseFragment;

public class AddDocReviewComments extends BaseFragment {
    public AddDocReviewComments() {
    }

    public static AddDocReviewComments getInstance() {
        AddDocReviewComments fragment = new AddDocReviewComments();
        new Bundle();
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
