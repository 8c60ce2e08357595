/*
 * Binds Note objects to note cards and wires each card's actions to the "Options" preferences.
 * There, a note's text sits under "anotacoes_" plus book, chapter and verse joined by underscores.
 * A card tap stores a reading position and opens HomeFragment, while copy and share work on the
 * note text. Edit opens showEditNoteDialog, whose save writes the key and patches the in-memory
 * note. Erase goes through NoteDeleteClickListener and NoteDeleteConfirmListener, which reach back
 * into this adapter's package-private notes, editor and backupManager. One editor, one share
 * dialog and one backup manager serve every row.
 */
package br.com.prilafen.tdjakes.bible.android.resources;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import br.com.prilafen.nivlive.R;

import br.com.prilafen.tdjakes.bible.bibleoffline.home.HomeFragment;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.NoteViewHolder> {
  /**
   * Package-private so NoteDeleteConfirmListener can remove rows from it directly.
   */
  List<Note> notes;
  public Context context;
  ViewGroup parent;

  ShareDialog shareDialog;
  /**
   * Together with dialog, holds the most recently opened edit dialog and its text field; each
   * showEditNoteDialog call replaces both, and the save listener reads them.
   */
  EditText noteEditText;
  BackupManager backupManager;
  private SharedPreferences preferences;
  String version;
  SharedPreferences.Editor editor;
  AlertDialog dialog;
  /**
   * When true and the list holds exactly one note, onBindViewHolder hides every action button on
   * that row.
   */
  Boolean empty = false;

  public NoteAdapter(List<Note> notes, Context context, ViewGroup parent, Boolean empty) {
    this.notes = notes;
    this.context = context;
    this.parent = parent;
    // The Activity cast requires an Activity context; the fragment transactions later also need a
    // FragmentActivity.
    shareDialog = new com.facebook.share.widget.ShareDialog((Activity)context);

    this.backupManager = new BackupManager(context);

    preferences = context.getSharedPreferences("Options", Context.MODE_PRIVATE);
    // Defaults to the versaob string resource; it is a path segment of the link shared through
    // Facebook.
    version = preferences.getString("versaob", context.getString(R.string.versaob));
    BibleUtils.setVersion(version, context);
    editor = preferences.edit();
    this.empty = empty;
  }

  @Override
  public int getItemCount() {
    return notes.size();
  }

  public void setNotes(List<Note> notes) {
    // Copies into a new list, so later changes to the caller's list do not reach the adapter, then
    // redraws all rows.
    this.notes = new ArrayList<Note>();
    this.notes.addAll(notes);
    this.notifyDataSetChanged();
  }

  @Override
  public NoteAdapter.NoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardnoteslayout, parent, false);
    return new NoteViewHolder(view, context);
  }

  @Override
  public void onBindViewHolder(NoteViewHolder holder, final int position) {
    Note note = notes.get(position);
    holder.title.setText(note.getTitle());
    holder.text.setText(note.getText());
    // Card and share tags carry the book code from BibleUtils, while the erase and edit tags use
    // the raw note.book number, matching the preference key format.
    holder.cardView.setTag(R.string.livro , BibleUtils.getBookCode(note.book));
    holder.cardView.setTag(R.string.capitulo , note.chapter);
    holder.cardView.setTag(R.string.versiculo , note.verse);
    holder.cardView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        editor.putString("livro",String.valueOf(view.getTag(R.string.livro)));
        // The (int) casts unbox the tags, so chapter and verse must be non-null.
        editor.putInt("cap",(int) view.getTag(R.string.capitulo));
        editor.putInt("ver",(int) view.getTag(R.string.versiculo));

        // commit writes synchronously, so the position is stored before the backup notice and
        // before HomeFragment is added over the current fragment in parent.
        editor.commit();
        backupManager.dataChanged();

        FragmentTransaction transactionHome = (
            (FragmentActivity) context).getSupportFragmentManager().beginTransaction();
        transactionHome.add(parent.getId(), new HomeFragment());
        transactionHome.addToBackStack(null);
        transactionHome.commit();

      }
    });
    holder.copyButton.setTag(note.getText());
    holder.copyButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(String.valueOf(view.getTag()));
        Snackbar.make(holder.itemView, context.getString(R.string.copiarm), Snackbar.LENGTH_LONG).show();
      }
    });
    // The erase tag is the note's preference key, e.g. book 1, chapter 3 and verse 16 give
    // "anotacoes_1_3_16"; the delete listeners read it from the clicked view.
    holder.eraseButton.setTag("anotacoes_" + note.book + "_" + note.chapter + "_" + note.verse);
    holder.eraseButton.setOnClickListener(new NoteDeleteClickListener(this, holder));
    holder.shareButton.setTag(R.string.anotacoes_texto,note.getText());
    holder.shareButton.setTag(R.string.livro,BibleUtils.getBookCode(note.book));
    holder.shareButton.setTag(R.string.capitulo,note.chapter);
    holder.shareButton.setTag(R.string.versiculo,note.verse);
    holder.shareButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        shareVerse(String.valueOf(view.getTag(R.string.anotacoes_texto)), String.valueOf(view.getTag(R.string.livro)), (Integer)view.getTag(R.string.capitulo), (Integer)view.getTag(R.string.versiculo));
      }
    });
    holder.editButton.setTag(R.string.anotacoes_texto,note.getText());
    holder.editButton.setTag(R.string.livro,note.book);
    holder.editButton.setTag(R.string.capitulo,note.chapter);
    holder.editButton.setTag(R.string.versiculo,note.verse);

    holder.editButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // getAdapterPosition is read at click time, not taken from the bound position, so the save
        // targets the row's current index after earlier rows were removed.
        showEditNoteDialog(context.getString(R.string.anotacoes),context.getString(R.string.eanotacoes),(int)view.getTag(R.string.livro), (int)view.getTag(R.string.capitulo), (int)view.getTag(R.string.versiculo), view, holder.getAdapterPosition());
      }
    });

    // A single row under the empty flag gets no visible actions.
    if ((getItemCount() == 1) && (empty)) {
      holder.editButton.setVisibility(View.INVISIBLE);
      holder.copyButton.setVisibility(View.INVISIBLE);
      holder.shareButton.setVisibility(View.INVISIBLE);
      holder.eraseButton.setVisibility(View.INVISIBLE);
    }
  }


  public class NoteViewHolder extends RecyclerView.ViewHolder {
    protected TextView title;
    protected TextView text;

    protected ImageView editButton;
    protected ImageView shareButton;
    protected ImageView copyButton;
    protected ImageView eraseButton;

    protected CardView cardView;

    public NoteViewHolder(View view, Context context) {
      super(view);
      this.title = view.findViewById(R.id.title) ;
      this.text = view.findViewById(R.id.nota) ;

      this.editButton = view.findViewById(R.id.imageEdit);
      this.shareButton = view.findViewById(R.id.imageShare);
      this.copyButton = view.findViewById(R.id.imageCopy);
      this.eraseButton = view.findViewById(R.id.imageErase);

      cardView = view.findViewById(R.id.card_view);
    }
  }

  /**
   * Lists plain-text ACTION_SEND targets in reversed package manager order. Facebook packages get
   * a link share only when canShow allows it, and others get an explicit intent with the text as
   * EXTRA_TEXT.
   */
  public void shareVerse(String anotacoes_texto, String livro, Integer capitulo, Integer versiculo)
  {
    Intent prototype = new Intent(android.content.Intent.ACTION_SEND);
    prototype.setType("text/plain");

    List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(prototype, 0);
    Collections.reverse(infos);
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(context.getString(R.string.share));
    AppChooserAdapter appChooserAdapter = new AppChooserAdapter((Activity) context, R.layout.list_action, infos.toArray() );
    builder.setAdapter(appChooserAdapter, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int item) {
        // Do something with the selection
        ResolveInfo info = (ResolveInfo) appChooserAdapter.getItem(item);


        if (info.activityInfo.packageName.contains("facebook")) {
          if (com.facebook.share.widget.ShareDialog.canShow(ShareLinkContent.class)) {

            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse("https://share.example/app/" + version + "/" + livro + "/" + capitulo + "/" + versiculo))
                .setQuote(anotacoes_texto)
                .build();
            shareDialog.show(linkContent);
          }
        } else {
          Intent shareIntent = new Intent(Intent.ACTION_SEND);
          shareIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
          shareIntent.setType("text/plain");
          shareIntent.putExtra(Intent.EXTRA_TEXT, anotacoes_texto);
          ((Activity)context).startActivity(shareIntent);
        }
      }
    });
    AlertDialog alert = builder.create();
    alert.show();

  }

  /**
   * Opens the note editor prefilled with the text stored for this verse, or empty when none is
   * stored, with only cancel and save shown.
   */
  protected void showEditNoteDialog(String title, String message, int livro, int capitulo, int versiculo, View view, int listPosition) {
    String anotacoes = preferences.getString("anotacoes_" + livro + "_" + capitulo + "_" + versiculo, "");

    LayoutInflater layoutInflaterAndroid = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    View mView = layoutInflaterAndroid.inflate(R.layout.custom_dialog, (ViewGroup)view.findViewById(R.id.layout_root));
    Button cancelButton = mView.findViewById(R.id.btncancel);
    ImageView saveButton = mView.findViewById(R.id.btnsave);
    // Save is tinted with the theme's colorAccent.
    saveButton.setColorFilter(BibleUtils.getThemeColor(context, R.attr.colorAccent));
    ImageView deleteButton = mView.findViewById(R.id.btndelete);
    deleteButton.setVisibility(View.GONE);

    ImageView copyButton = mView.findViewById(R.id.btncopy);
    copyButton.setVisibility(View.GONE);

    ImageView shareButton = mView.findViewById(R.id.btnshare);
    shareButton.setVisibility(View.GONE);

    cancelButton.setVisibility(View.VISIBLE);
    noteEditText = mView.findViewById(R.id.txtanotacoes);
    noteEditText.setText(anotacoes);
    AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(context);
    alertDialogBuilderUserInput.setView(mView);
    // Stored in the field so the cancel and save listeners close this dialog; opening another
    // replaces it.
    dialog = alertDialogBuilderUserInput.create();

    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.cancel();
      }
    });
    saveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Same key format as the erase tag, so an edited note is later deleted under the same key.
        editor.putString("anotacoes_" + livro + "_" + capitulo + "_" + versiculo, noteEditText.getText().toString());
        editor.commit();
        backupManager.dataChanged();
        // cancel only closes the dialog; the text is already committed.
        dialog.cancel();
        // The in-memory note is patched and its row redrawn with the note as payload, so the list
        // shows the new text without reloading preferences.
        Note theNote = notes.get(listPosition);
        theNote.text = noteEditText.getText().toString();
        notifyItemChanged(listPosition, theNote);
      }
    });
    dialog.show();
  }

}
