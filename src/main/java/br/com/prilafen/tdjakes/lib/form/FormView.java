/*
 * Wraps a RecyclerView as a vertical form: the constructor builds a FormAdapter around the
 * caller's listener and attaches it with a linear layout manager, after which elements are pushed
 * in through setElements and read back through getElement. Edits made in the rows flow to the
 * adapter, which updates the FormElement objects and then calls the OnElementChangedListener.
 */
package br.com.prilafen.tdjakes.lib.form;

import android.content.Context;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.prilafen.tdjakes.lib.form.adapter.FormAdapter;
import br.com.prilafen.tdjakes.lib.form.listener.OnElementChangedListener;
import br.com.prilafen.tdjakes.lib.form.model.FormElement;

import java.util.List;

public class FormView {

    private FormAdapter adapter;

    public FormView(Context context, RecyclerView recyclerView, OnElementChangedListener listener) {
        setUp(context, recyclerView, listener);
    }

    private void setUp(Context context, RecyclerView recyclerView, OnElementChangedListener listener) {
        adapter = new FormAdapter(context, listener);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        linearLayoutManager.setStackFromEnd(false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    public void setElements(List<FormElement> elements) {
        adapter.setItems(elements);
    }

    /**
     * Passes the argument to FormAdapter.getItem, which compares it with each element's getId
     * rather than its list position, and returns null when no element matches.
     */
    public FormElement getElement(int index) {
        return adapter.getItem(index);
    }

    public void refresh(){
        RecyclerView.Adapter adapter = this.adapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

}
