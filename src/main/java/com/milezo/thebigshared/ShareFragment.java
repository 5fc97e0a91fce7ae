/*
 * Empty fragment with no view or behavior of its own.
 */
package com.milezo.thebigshared;

import android.app.Fragment;

public class ShareFragment extends Fragment {

}
