/*
 * Gives fragments one progress dialog that is built lazily and then reused. showProgress creates
 * it on first use and shows it, dismissProgress hides it if it exists, and onDestroy dismisses it
 * so it does not stay up after the fragment is gone.
 */
package com.synoria.shopplatform.ui.fragment;

import android.support.v4.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;

public class BaseFragment extends Fragment {
    private MaterialDialog progressDialog;


    protected void showProgress(){
        // The dialog is built from the current context only on the first call; later calls show
        // the same instance again.
        if (null == progressDialog)
        progressDialog = new MaterialDialog.Builder(getContext())
                .content("请稍等...")
                .progress(true, 0)
                .canceledOnTouchOutside(true)
                .build();
        progressDialog.show();
    }

    protected void dismissProgress(){
        if (null != progressDialog) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissProgress();
    }


}
