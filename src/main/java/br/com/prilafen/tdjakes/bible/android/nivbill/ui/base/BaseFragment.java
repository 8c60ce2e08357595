package br.com.prilafen.tdjakes.bible.android.nivbill.ui.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import br.com.prilafen.tdjakes.bible.android.nivbill.ui.feedback.ActivityHolder;
import br.com.prilafen.tdjakes.bible.android.nivbill.ui.feedback.ToastHelper;

public abstract class BaseFragment extends Fragment {

    private ToastHelper purchaseManager;

    protected void showMessage( String message ) {
        purchaseManager.showShort( message );
    }

    @Override
    public void onCreate(Bundle s) {
        super.onCreate( s );
        new ActivityHolder( getActivity() );
        purchaseManager = new ToastHelper( getActivity() );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        purchaseManager = null;
    }

}
