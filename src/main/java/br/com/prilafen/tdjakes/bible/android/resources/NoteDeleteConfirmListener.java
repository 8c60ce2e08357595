/*
 * Deletes a confirmed note: removes the preference key stored in the erase button's tag, commits,
 * notifies backup, then drops the row from the adapter's list.
 */
package br.com.prilafen.tdjakes.bible.android.resources;

import android.content.DialogInterface;
import android.view.View;

class NoteDeleteConfirmListener
  implements DialogInterface.OnClickListener
{
  final NoteDeleteClickListener clickListener;
  final View view;

  NoteDeleteConfirmListener(NoteDeleteClickListener clickListener, View view)
  {
    this.clickListener = clickListener;
    this.view = view;
  }

  public void onClick(DialogInterface dialogInterface, int i)
  {
    clickListener.adapter.editor.remove(String.valueOf(view.getTag()));
    clickListener.adapter.editor.commit();
    clickListener.adapter.backupManager.dataChanged();

    // The position is read from the holder at confirm time; the range notice makes later rows
    // rebind with shifted positions.
    clickListener.adapter.notes.remove( this.clickListener.holder.getAdapterPosition());

    clickListener.adapter.notifyItemRemoved(this.clickListener.holder.getAdapterPosition());
    clickListener.adapter.notifyItemRangeChanged(this.clickListener.holder.getAdapterPosition(), clickListener.adapter.getItemCount());
  }

}
