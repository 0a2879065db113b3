package app.util;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

/**
 * Fragment showing one list; a click on a row hands the row view to onViewTagClick.
 */
public abstract class BaseListFragment extends Fragment implements AdapterView.OnItemClickListener {
    public Context context;
    public ListView listView;

    public abstract void onViewTagClick(View view);

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return new ListView(inflater.getContext());
    }

    /**
     * Picks up the list of the fragment's view once it exists.
     */
    public final void ensureList() {
        if (listView == null) {
            listView = (ListView) getView();
            listView.setOnItemClickListener(this);
        }
    }

    @Override
    public void onDestroyView() {
        listView = null;
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onViewTagClick(view);
    }
}
