package lib3c.ui.settings.fragments;

import androidx.fragment.app.Fragment;

/**
 * Help page of the settings; the settings export reports its result to it.
 */
public class lib3c_help_fragment extends Fragment {
}
