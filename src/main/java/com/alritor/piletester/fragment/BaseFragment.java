/*
 * Abstract base for the app's fragments. Subclasses supply updateUI and clearUI and implement
 * MainActivity's back-press listener. They share one progressDlg field, which closeProgressDlg
 * dismisses only while it is showing.
 */
package com.alritor.piletester.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.alritor.piletester.MainActivity;

public abstract class BaseFragment extends Fragment implements MainActivity.onKeyBackPressedListener {
    protected View view;
    protected AlertDialog progressDlg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public abstract void updateUI();

    public abstract void clearUI();

    protected void closeProgressDlg() {
        if ((progressDlg != null) && progressDlg.isShowing()) {
            progressDlg.dismiss();
        }
    }
}
