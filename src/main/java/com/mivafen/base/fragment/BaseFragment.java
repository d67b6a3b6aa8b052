package com.mivafen.base.fragment;

import android.support.v4.app.Fragment;

/**
 * A fragment that BaseActivity can host: it names itself for the fragment manager and gives the
 * toolbar its title.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Implemented by the hosting activity; push stacks a fragment above the current one.
     */
    public interface FragmentListener {
        void push(BaseFragment fragment);
    }

    /**
     * Defaults to the simple class name, so two instances of one subclass get the same name.
     */
    public String getFragmentName() {
        return getClass().getSimpleName();
    }

    public abstract String getActionBarTitle();
}
