/*
 * Asks for confirmation before a note is erased, titling the dialog with the anotacoes string and
 * reusing the ebookmark message. Yes hands the clicked erase button, whose tag holds the
 * preference key, to NoteDeleteConfirmListener; No, Back or a tap outside does nothing.
 */
package br.com.prilafen.tdjakes.bible.android.resources;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import br.com.prilafen.nivlive.R;

class NoteDeleteClickListener
  implements View.OnClickListener
{
  /**
   * Kept for the confirm listener, which reads the adapter's state and the holder's current
   * position.
   */
  final NoteAdapter adapter;
  final NoteAdapter.NoteViewHolder holder;

  NoteDeleteClickListener(NoteAdapter adapter, NoteAdapter.NoteViewHolder holder)
  {
    this.adapter = adapter;
    this.holder = holder;
  }

  public void onClick(final View view)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);

    builder.setMessage(adapter.context.getString(R.string.ebookmark));
    builder.setTitle(adapter.context.getString(R.string.anotacoes));
    builder.setCancelable(true);
    builder.setPositiveButton(adapter.context.getString(R.string.yes),
            new NoteDeleteConfirmListener(this, view));
    builder.setNegativeButton(adapter.context.getString(R.string.no),
            new DialogInterface.OnClickListener()
            {
              public void onClick(DialogInterface dialogInterface, int i)
              {
              }
            });
    builder.show();
  }

}
