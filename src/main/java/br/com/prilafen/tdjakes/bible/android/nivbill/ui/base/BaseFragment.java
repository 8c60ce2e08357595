/*
 * Fragment counterpart of BaseActivity, whose showMessage shows short toasts. onCreate builds the
 * ActivityHolder and ToastHelper from the host activity returned by getActivity(), and onDestroy
 * clears the helper, so messages work only between onCreate and onDestroy.
 */
package br.com.prilafen.tdjakes.bible.android.nivbill.ui.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import br.com.prilafen.tdjakes.bible.android.nivbill.ui.feedback.ActivityHolder;
import br.com.prilafen.tdjakes.bible.android.nivbill.ui.feedback.ToastHelper;

public abstract class BaseFragment extends Fragment {

    private ToastHelper toaster;

    protected void showMessage( String message ) {
        toaster.showShort( message );
    }

    @Override
    public void onCreate(Bundle s) {
        super.onCreate( s );
        new ActivityHolder( getActivity() );
        toaster = new ToastHelper( getActivity() );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        toaster = null;
    }

}
