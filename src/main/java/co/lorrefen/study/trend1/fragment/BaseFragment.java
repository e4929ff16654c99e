/*
 * Base fragment that caches the host activity as a Context during onCreate and offers a short
 * toast helper.
 */
package co.lorrefen.study.trend1.fragment;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

    /**
     * Set in onCreate, so null before it runs.
     */
    Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    public void showToast(String string) {
        Toast.makeText(getContext(), string, Toast.LENGTH_SHORT).show();
    }
}
