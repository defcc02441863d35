/*
 * Fragment that only inflates the review selection layout, without attaching it to the container,
 * and adds no behaviour or state of its own.
 */
package app.booking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.evvelio.bookingapp.R;

public class ReviewSelectionFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_review_selection, container, false);
    }
}
