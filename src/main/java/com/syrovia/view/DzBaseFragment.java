/*
 * Empty abstract Fragment base that adds no behaviour of its own.
 */
package com.syrovia.view;

import androidx.fragment.app.Fragment;

public abstract class DzBaseFragment extends Fragment {
}
