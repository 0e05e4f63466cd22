package com.lantelio.base.ui.base;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

/**
 * Base of the SDK's fragments: they live in a BaseActivity, which hands them back presses and
 * activity results.
 */
public abstract class BaseFragment extends Fragment {

    protected BaseActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity; any other context fails this cast.
        activity = (BaseActivity) context;
        // Injection runs on attach, before onCreate, so injected fields are set by the time views
        // are created.
        injectDependencies(activity);
    }

    /**
     * Does nothing by default; fragments that need injection override it.
     */
    protected void injectDependencies(BaseActivity activity) {
    }

    /**
     * True when the fragment has handled the back press.
     */
    public abstract boolean onBackPressed();

    /**
     * True when the fragment has handled the activity result.
     */
    public boolean passActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void showToast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    public void showError(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
