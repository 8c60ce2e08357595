package br.com.prilafen.tdjakes.bible.bibleoffline.home.adapter;

import android.app.backup.BackupManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import br.com.prilafen.nivlive.R;
import br.com.prilafen.tdjakes.bible.android.models.VerseDisplayModel;
import br.com.prilafen.tdjakes.bible.android.resources.BibleUtils;
import br.com.prilafen.tdjakes.bible.bibleoffline.home.CheckViewActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;
import java.util.concurrent.Executors;

public class VersesAdapter extends RecyclerView.Adapter<VersesAdapter.VerseViewHolder> {

    /**
     * Held by reference; the positions passed to getItemViewType and onBindViewHolder index
     * straight into this list.
     */
    private List<VerseDisplayModel> verses;
    public Context context;
    /**
     * Notified after a note is saved or deleted so that system backup picks up the changed
     * preferences.
     */
    private BackupManager backupManager;
    /**
     * Bottom padding in pixels for each plain verse card, read once from the "espac" preference
     * when the adapter is built, so later changes to that preference take effect only in a new
     * adapter.
     */
    private Integer spacing;
    private SharedPreferences preferences;
    /**
     * One editor shared by read toggling and the note dialogs; each write is followed by commit,
     * which writes synchronously.
     */
    private SharedPreferences.Editor editor;
    /**
     * Static, so one listener serves every adapter instance and every holder; calling setListener
     * on any adapter replaces it for all of them.
     */
    private static OnItemClickListener listener;

    /**
     * The context is used both to start activities and to build AlertDialogs, so it needs to be
     * one that can host a dialog.
     */
    public VersesAdapter(List<VerseDisplayModel> list, Context context) {
        Executors.newSingleThreadExecutor();
        this.verses = list;
        this.context = context;
        this.backupManager = new BackupManager(this.context);
        this.preferences = this.context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        this.editor = this.preferences.edit();
        // A default of 0 means no extra bottom padding when the option was never saved.
        this.spacing = this.preferences.getInt("espac", 0);
    }

    @Override
    public int getItemCount() {
        return this.verses.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (this.verses.get(position).copyright) {
            return 2;
        }
        if (this.verses.get(position).read) {
            return 3;
        }
        if (this.verses.get(position).nvt) {
            return 4;
        }
        if (this.verses.get(position).publicidade) {
            return 5;
        }
        return 1;
    }

    @Override
    public VerseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View inflate;
        // Each type maps to its own layout; any type other than 1 to 5 falls back to the plain
        // verse card, the same as type 1.
        if (viewType == 1) {
            inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_mainnew, viewGroup, false);
        } else if (viewType == 2) {
            inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_mainnew_copy, viewGroup, false);
        } else if (viewType == 3) {
            inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_mainnew_read, viewGroup, false);
        } else if (viewType == 4) {
            inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_mainnew_nvt, viewGroup, false);
        } else if (viewType != 5) {
            inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_mainnew, viewGroup, false);
        } else {
            inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_mainnew_ad_medium, viewGroup, false);
        }
        return new VerseViewHolder(inflate, this.context);
    }

    @Override
    public void onBindViewHolder(final VerseViewHolder verseViewHolder, int position) {
        // Every exception thrown while binding is swallowed below, so a model with a missing field
        // leaves its card partly bound instead of crashing the list.
        final VerseDisplayModel item = this.verses.get(position);
        try {
            if (item.copyright) {
                verseViewHolder.verseText.setText(Html.fromHtml(item.texto));
                verseViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        VersesAdapter.this.openTranslationSite(item.linguaBan);
                    }
                });
                if ("".equals(item.texto)) {
                    verseViewHolder.cardView.setVisibility(View.INVISIBLE);
                }
            } else {
                if (item.nvt) {
                    // nvt cards show their text on the button at the model's font size; a tap only
                    // logs a "clickNVT" event with an empty bundle, and any analytics failure is
                    // ignored.
                    verseViewHolder.inviteButton.setText(item.texto);
                    verseViewHolder.inviteButton.setTextSize(item.fonte.floatValue());
                    verseViewHolder.inviteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                FirebaseAnalytics instance = FirebaseAnalytics.getInstance(VersesAdapter.this.context);
                                Bundle bundle = new Bundle();
                                instance.logEvent("clickNVT", bundle);
                            } catch (Exception unused) {
                            }
                        }
                    });
                } else if (item.read) {
                    // The label follows the stored value under readkey, falling back to
                    // readchapter when nothing is stored: true shows progress_naolido, false shows
                    // progress_lido. toggleReadStatus flips that same key and sets the label the
                    // same way.
                    if (this.preferences.getBoolean(item.readkey, item.readchapter)) {
                        verseViewHolder.inviteButton.setText(this.context.getString(R.string.progress_naolido));
                    } else {
                        verseViewHolder.inviteButton.setText(this.context.getString(R.string.progress_lido));
                    }
                    // The card and the button get identical handlers, so a tap anywhere on a read
                    // card toggles the state.
                    verseViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            VersesAdapter versesAdapter = VersesAdapter.this;
                            Button button = verseViewHolder.inviteButton;
                            VerseDisplayModel verse = item;
                            versesAdapter.toggleReadStatus(button, verse.cap, verse.livro, verse.linguaBan, verse.readkey, verse.readtotalkey, verse.readchapter);
                        }
                    });
                    verseViewHolder.inviteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            VersesAdapter versesAdapter = VersesAdapter.this;
                            Button button = verseViewHolder.inviteButton;
                            VerseDisplayModel verse = item;
                            versesAdapter.toggleReadStatus(button, verse.cap, verse.livro, verse.linguaBan, verse.readkey, verse.readtotalkey, verse.readchapter);
                        }
                    });
                } else if (!item.publicidade) {
                    // Plain verse path: the noti text is parsed as HTML, and the model's
                    // visibility value is applied to the container, note icon, verse and title
                    // alike before the later steps override some of them.
                    verseViewHolder.verseText.setText(Html.fromHtml(item.noti));
                    verseViewHolder.mainLinear.setVisibility(item.visibilidade);
                    verseViewHolder.mainLinear.setPadding(0, 0, 0, this.spacing.intValue());
                    verseViewHolder.editImage.setVisibility(item.visibilidade);
                    verseViewHolder.verseText.setVisibility(item.visibilidade);
                    verseViewHolder.titleText.setVisibility(item.visibilidade);
                    verseViewHolder.audioBar.setBackgroundColor(BibleUtils.getThemeColor(this.context, R.attr.colorAccent));
                    verseViewHolder.audioBar.setVisibility(item.audiobar);
                    // The verse TextView's id is replaced with the row position, so row 0 gets id
                    // 0, row 1 gets id 1, and so on.
                    verseViewHolder.verseText.setId(position);
                    // The apostolic panel appears only for the "apostolica" version, only on the
                    // first row, and only when at least one of personagens, ofertas or estudos is
                    // set; in every other case it is GONE.
                    if (item.linguaBan.contentEquals("apostolica")) {
                        if (position == 0) {
                            if (item.personagens || item.ofertas || item.estudos) {
                                // tup is a single View carried by the model, and a View can have
                                // only one parent, so it is detached from its previous parent
                                // first; otherwise addView would throw an IllegalStateException.
                                if (item.tup.getParent() != null) {
                                    ((ViewGroup) item.tup.getParent()).removeView(item.tup);
                                }
                                verseViewHolder.apostolicLinear.addView(item.tup);
                                verseViewHolder.apostolicLinear.setVisibility(View.VISIBLE);
                            } else {
                                verseViewHolder.apostolicLinear.setVisibility(View.GONE);
                            }
                        } else {
                            verseViewHolder.apostolicLinear.setVisibility(View.GONE);
                        }
                    } else {
                        verseViewHolder.apostolicLinear.setVisibility(View.GONE);
                    }
                    if (Build.VERSION.SDK_INT >= 18) {
                        verseViewHolder.verseText.setTextDirection(2);
                    }
                    verseViewHolder.verseText.setTextSize(item.fonte.floatValue());
                    verseViewHolder.verseText.setTypeface(item.tyfontes);
                    // In modo 1 the verse gets one fixed color, except under the "amarelo"
                    // highlight, which uses the same color as every other mode; the highlight
                    // background always comes from cores.
                    if (item.modo.intValue() == 1) {
                        verseViewHolder.verseText.setTextColor(-1);
                        if (item.cores.contentEquals("amarelo")) {
                            verseViewHolder.verseText.setTextColor(-16777216);
                        }
                    } else {
                        verseViewHolder.verseText.setTextColor(-16777216);
                    }
                    verseViewHolder.verseText.setBackgroundResource(BibleUtils.getHighlightBackground(item.cores));
                    // The note icon appears only when anotacoes is non-empty; its tag is set to
                    // the row position and a tap opens the note dialog for the row's book, chapter
                    // and verse.
                    if (!item.anotacoes.isEmpty()) {
                        verseViewHolder.editImage.setVisibility(View.VISIBLE);
                        verseViewHolder.editImage.setTag(Integer.valueOf(position));
                        verseViewHolder.editImage.setColorFilter(BibleUtils.getThemeColor(this.context, R.attr.colorAccent));
                        verseViewHolder.editImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                VersesAdapter.this.showNoteDialog(item.livro, item.cap, item.versiculo);
                            }
                        });
                    } else {
                        verseViewHolder.editImage.setVisibility(View.GONE);
                    }
                    // The title is shown only when titulo is non-empty, at 7 more than the verse
                    // font size, so fonte 18 gives a title of 25. The return skips the hiding step
                    // below.
                    if (!"".equals(item.titulo)) {
                        verseViewHolder.titleText.setVisibility(View.VISIBLE);
                        verseViewHolder.titleText.setText(Html.fromHtml(item.titulo));
                        verseViewHolder.titleText.setTextSize(item.fonte.floatValue() + 7.0f);
                        verseViewHolder.titleText.setTypeface(item.tyfontes);
                        if (item.modo.intValue() == 1) {
                            verseViewHolder.titleText.setTextColor(-1);
                        } else {
                            verseViewHolder.titleText.setTextColor(-16777216);
                        }
                        verseViewHolder.titleText.setPadding(0, 7, 0, 7);
                        return;
                    }
                    // Reached only when the row has no title, so a recycled holder does not keep
                    // showing an earlier row's title.
                    verseViewHolder.titleText.setVisibility(View.GONE);
                }
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Writes the static field, so the listener applies to every holder of every adapter.
     */
    public void setListener(OnItemClickListener onItemClickListener) {
        listener = onItemClickListener;
    }

    /**
     * Caches the card's child views by id and forwards the root view's click, long click and touch
     * events, along with the holder's current position, to the static listener.
     */
    public class VerseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
        public LinearLayout apostolicLinear;
        public View audioBar;
        public CardView cardView;
        public ImageView editImage;
        public Button inviteButton;
        public LinearLayout mainLinear;
        public TextView titleText;
        public TextView verseText;

        public VerseViewHolder(View view, Context context) {
            super(view);
            // The holder registers itself for all three events on the root view; child views with
            // their own click handlers, such as the read button, take their taps before the root
            // does.
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            view.setOnTouchListener(this);
            this.verseText = view.findViewById(R.id.mainnewverse);
            this.titleText = view.findViewById(R.id.mainnewtitulo);
            this.mainLinear = view.findViewById(R.id.mainnewlinear);
            this.apostolicLinear = view.findViewById(R.id.apostolicalinear);
            this.editImage = view.findViewById(R.id.imageEdit);
            this.inviteButton = view.findViewById(R.id.btnappinvite);
            this.cardView = view.findViewById(R.id.mainnewcard);
            this.audioBar = view.findViewById(R.id.audioBar);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns NO_POSITION (-1) when the holder is detached or its
            // position is pending, and that value is passed through unchanged.
            VersesAdapter.listener.onItemClick(getAdapterPosition(), view);
        }

        @Override
        public boolean onLongClick(View view) {
            VersesAdapter.listener.onItemLongClick(getAdapterPosition(), view);
            // Returning false marks the long press as not consumed.
            return false;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            VersesAdapter.listener.onItemTouch(getAdapterPosition(), view, motionEvent);
            // Returning false leaves the event unconsumed, so the view's own click and long-click
            // detection still runs.
            return false;
        }
    }

    /**
     * Flips the read mark for one chapter, recounts the book's read chapters into readTotalKey,
     * and opens CheckViewActivity only when the chapter has just been marked read. The readChapter
     * argument is not used here.
     */
    private void toggleReadStatus(Button button, Integer chapter, String book, String version, String readKey, String readTotalKey, Boolean readChapter) {
        boolean markedRead;
        // An unset key counts as not read here.
        boolean wasRead = this.preferences.getBoolean(readKey, false);
        String[] bookNames = BibleUtils.getBookNames(version, this.context);
        try {
            FirebaseAnalytics instance = FirebaseAnalytics.getInstance(this.context);
            Bundle bundle = new Bundle();
            // The item id joins book and chapter with an underscore, so book "X" and chapter 3
            // give "X_3"; analytics failures are ignored and do not stop the toggle.
            bundle.putString("item_id", book + "_" + chapter);
            bundle.putString("versionsid", version);
            instance.logEvent("readchapter", bundle);
        } catch (Exception unused) {
        }
        if (wasRead) {
            markedRead = false;
            this.editor.putBoolean(readKey, false);
            button.setText(this.context.getString(R.string.progress_lido));
        } else {
            markedRead = true;
            this.editor.putBoolean(readKey, true);
            button.setText(this.context.getString(R.string.progress_naolido));
        }
        // Committed before counting so the loop below reads the new value of readKey.
        this.editor.commit();
        int readCount = 0;
        // Counts the keys "read_<book>_<n>" that are set, for n from 1 to getChapterCount(book);
        // for a three-chapter book with chapters 1 and 3 marked, readCount is 2. readKey adds to
        // the count only if it has that form.
        for (int chapterIndex = 1; chapterIndex <= BibleUtils.getChapterCount(book); chapterIndex++) {
            if (this.preferences.getBoolean("read_" + book + "_" + chapterIndex, false)) {
                readCount++;
            }
        }
        // The total is stored even after unmarking, so it also drops when a chapter is cleared.
        this.editor.putInt(readTotalKey, readCount);
        this.editor.commit();
        // The activity receives the book's display name looked up by its index in bookNames, the
        // chapter number and the fresh total.
        if (markedRead) {
            Intent intent = new Intent(this.context, CheckViewActivity.class);
            intent.putExtra("livro", bookNames[BibleUtils.getBookIndex(book)]);
            intent.putExtra("cap", chapter);
            intent.putExtra("readtotal", readCount);
            this.context.startActivity(intent);
        }
    }

    /**
     * Each version code is tested on its own; a code that matches no branch starts nothing, and
     * one that matches starts a view intent for that version's web page.
     */
    private void openTranslationSite(String version) {
        if (version.contentEquals("kja")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://www.bibliakingjames.com.br/"));
            this.context.startActivity(intent);
        }
        if (version.contentEquals("ptrecebida") || version.contentEquals("ptantiga")) {
            Intent intent2 = new Intent(Intent.ACTION_VIEW);
            intent2.setData(Uri.parse("https://www.almeidarecebida.org/"));
            this.context.startActivity(intent2);
        }
        if (version.contentEquals("ntlh") || version.contentEquals("arc")) {
            Intent intent3 = new Intent(Intent.ACTION_VIEW);
            intent3.setData(Uri.parse("https://www.sbb.com.br/ofertar"));
            this.context.startActivity(intent3);
        }
        if (version.contentEquals("acf")) {
            Intent intent4 = new Intent(Intent.ACTION_VIEW);
            intent4.setData(Uri.parse("https://biblias.com.br/sobre"));
            this.context.startActivity(intent4);
        }
    }

    private void showNoteDialog(final String book, final Integer chapter, String verse) {
        // Notes are keyed by book index, chapter and verse, so book index 0, chapter 1 and verse
        // "1" give "anotacoes_0_1_1"; save and delete both use this same key.
        final String noteKey = "anotacoes_" + BibleUtils.getBookIndex(book) + "_" + chapter + "_" + verse;
        final String note = this.preferences.getString(noteKey, "");
        // Inflated with a null root because the dialog supplies the container when setView is
        // called.
        View dialogView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_dialog, null);
        Button cancelButton = dialogView.findViewById(R.id.btncancel);
        ImageView saveButton = dialogView.findViewById(R.id.btnsave);
        saveButton.setColorFilter(BibleUtils.getThemeColor(this.context, R.attr.colorAccent));
        ImageView deleteButton = dialogView.findViewById(R.id.btndelete);
        deleteButton.setColorFilter(BibleUtils.getThemeColor(this.context, R.attr.colorAccent));
        ImageView copyButton = dialogView.findViewById(R.id.btncopy);
        copyButton.setColorFilter(BibleUtils.getThemeColor(this.context, R.attr.colorAccent));
        final EditText editText = dialogView.findViewById(R.id.txtanotacoes);
        editText.setText(note);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the dialog without writing anything.
                dialog.cancel();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores the edited text as it stands, empty text included, then commits and
                // notifies backup before closing.
                VersesAdapter.this.editor.putString(noteKey, editText.getText().toString());
                VersesAdapter.this.editor.commit();
                VersesAdapter.this.backupManager.dataChanged();
                dialog.cancel();
            }
        });
        // Deleting asks for confirmation first; "yes" removes the key, notifies backup and closes
        // the note dialog, while "no" closes only the confirmation.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(VersesAdapter.this.context);
                confirmBuilder.setTitle(VersesAdapter.this.context.getString(R.string.eanotacoes_apagar));
                confirmBuilder.setMessage(VersesAdapter.this.context.getString(R.string.removenote));
                confirmBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        VersesAdapter.this.editor.remove(noteKey);
                        VersesAdapter.this.editor.commit();
                        VersesAdapter.this.backupManager.dataChanged();
                        dialog.cancel();
                    }
                });
                confirmBuilder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                    }
                });
                confirmBuilder.show();
            }
        });
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ClipboardManager) VersesAdapter.this.context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(VersesAdapter.this.context.getString(R.string.anotacoes), editText.getText().toString()));
                Snackbar.make(view, VersesAdapter.this.context.getString(R.string.copiarm), Snackbar.LENGTH_LONG).show();
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Callbacks receive the holder's adapter position and the view that raised the event.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, View view);

        void onItemTouch(int position, View view, MotionEvent motionEvent);

        void onItemLongClick(int position, View view);
    }
}
