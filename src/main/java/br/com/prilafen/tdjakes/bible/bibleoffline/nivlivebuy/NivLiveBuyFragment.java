/*
 * Presents the NIV Live purchase screen and drives buying through two activities started for a
 * result. An OK from either stores "compra_niv" in the "Options" preferences, requests a backup
 * and opens NivLiveListDownload. Any other result shows an error. A user whose flag is already set
 * is sent to the download list as soon as the view is built.
 */
package br.com.prilafen.tdjakes.bible.bibleoffline.nivlivebuy;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.MenuItemCompat;

import br.com.prilafen.nivlive.R;
import br.com.prilafen.tdjakes.bible.android.nivbill.ui.PurchasePassportActivity;
import br.com.prilafen.tdjakes.bible.android.nivbill.ui.RestorePurchaseActivity;
import br.com.prilafen.tdjakes.bible.android.nivbill.ui.base.BaseFragment;
import br.com.prilafen.tdjakes.bible.bibleoffline.video.FullscreenVideoActivity;

/**
 * The NIV Live paywall through Google Play: buying or restoring the item sets "compra_niv" and
 * opens the download list; an owner goes there at once.
 */
public class NivLiveBuyFragment extends BaseFragment {
    /**
     * Request codes that tell onActivityResult which flow returned, and so which error text to
     * show.
     */
    private static final int REQUEST_PURCHASE = 1;
    private static final int REQUEST_RESTORE = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the restore item isn't added.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.nivlivebuy, container, false);
        SharedPreferences prefs = getActivity().getSharedPreferences("Options", 0);
        // Adds this screen to the trail that HomeFragment's Back handler reads, as BuyFragment does.
        int tsize = prefs.getInt("tfragment_size", 0);
        // Writes at the current size and then bumps it: with size 2, the name lands in
        // "tfragment_2" and the size becomes 3. This runs on every view creation, so a rebuilt
        // view adds another entry.
        prefs.edit().putString("tfragment_" + tsize, NivLiveBuyFragment.class.getSimpleName()).putInt("tfragment_size", tsize + 1).commit();
        if (prefs.getBoolean("compra_niv", false)) {
            startActivity(new Intent(getActivity(), NivLiveListDownload.class));
        }
        View.OnClickListener buy = v -> startActivityForResult(new Intent(getActivity(), PurchasePassportActivity.class), REQUEST_PURCHASE);
        rootView.findViewById(R.id.card_view_niv_buy).setOnClickListener(buy);
        rootView.findViewById(R.id.buynow).setOnClickListener(buy);
        rootView.findViewById(R.id.card_view_niv_buy_video).setVisibility(View.GONE);
        rootView.findViewById(R.id.testaudio).setVisibility(View.GONE);
        rootView.findViewById(R.id.image_full).setOnClickListener(v -> startActivity(new Intent(getActivity(), FullscreenVideoActivity.class)));
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.nivlivebuy, menu);
        super.onCreateOptionsMenu(menu, inflater);
        // The restore item uses an action view, so the click is caught on the view inside it
        // rather than through onOptionsItemSelected.
        View restoreLayout = MenuItemCompat.getActionView(menu.findItem(R.id.restore_menu));
        restoreLayout.findViewById(R.id.restore_mode_niv).setOnClickListener(
                v -> startActivityForResult(new Intent(getActivity(), RestorePurchaseActivity.class), REQUEST_RESTORE));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, including the user cancelling, lands here; only REQUEST_RESTORE picks
        // the restore text.
        if (resultCode != Activity.RESULT_OK) {
            showMessage(getString(requestCode == REQUEST_RESTORE ? R.string.nivrestore_error : R.string.nivbuy_error));
            return;
        }
        SharedPreferences prefs = getActivity().getSharedPreferences("Options", 0);
        prefs.edit().putBoolean("compra_niv", true).commit();
        // Tells the backup service the preferences changed, so the flag can be scheduled for
        // backup.
        new BackupManager(getActivity()).dataChanged();
        startActivity(new Intent(getActivity(), NivLiveListDownload.class));
    }
}
