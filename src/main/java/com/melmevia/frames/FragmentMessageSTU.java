package com.melmevia.frames;

import android.support.v4.app.Fragment;

// PLACEHOLDER: to be written.
public class FragmentMessageSTU extends Fragment {
}
