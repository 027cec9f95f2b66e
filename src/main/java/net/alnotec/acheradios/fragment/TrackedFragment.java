package net.alnotec.acheradios.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the home screen's tab fragments.
 */
public class TrackedFragment extends Fragment {
}
