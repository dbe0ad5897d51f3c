/*
 * Declares an empty support fragment that adds nothing to Fragment.
 */
package com.velrato.impact.view;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;

@SuppressLint("StaticFieldLeak")
public class ImpactFragment extends Fragment {
}
