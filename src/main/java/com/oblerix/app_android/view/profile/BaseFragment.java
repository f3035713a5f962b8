package com.oblerix.app_android.view.profile;

import android.support.v4.app.Fragment;

/**
 * Base of the screens shown inside MainActivity's tabs.
 */
public class BaseFragment extends Fragment {
}
