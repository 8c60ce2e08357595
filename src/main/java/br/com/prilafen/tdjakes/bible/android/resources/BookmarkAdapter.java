/*
 * Shows a list of bookmarks, plus any ad rows, as cards in a RecyclerView, and wires each card's
 * actions to shared preferences, the backup service and fragment navigation. The constructor loads
 * the "versaob" setting and hands it to BibleUtils. It also creates one preferences editor and one
 * share dialog that every row's listeners reuse. Binding copies each BookInfo's values into view
 * tags, and the listeners read them back. A card tap stores a reading position and opens
 * HomeFragment, erase deletes a preference entry after confirmation and reopens BookmarkFragment,
 * copy fills the clipboard, and share goes through shareVerse.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import br.com.prilafen.nivlive.R;

import br.com.prilafen.tdjakes.bible.bibleoffline.bookmark.BookmarkFragment;
import br.com.prilafen.tdjakes.bible.bibleoffline.home.HomeFragment;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.snackbar.Snackbar;

import java.util.Collections;
import java.util.List;

/**
 * The context must be a FragmentActivity: the constructor casts it to Activity, and the listeners
 * cast it to FragmentActivity to run fragment transactions.
 */
public class BookmarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private final Context context;
  /**
   * Container whose id receives the fragments added on a card tap and after an erase; the parent
   * parameter of onCreateViewHolder shadows it.
   */
  ViewGroup parent;
  /**
   * Mixed list: BookInfo entries become bookmark cards and any other object becomes an ad row.
   */
  private List<Object> items;
  ShareDialog shareDialog;
  private BackupManager backupManager;
  private SharedPreferences preferences;
  /**
   * Bible version read in the constructor; it is also a path segment of the link shared through
   * Facebook.
   */
  String version;
  /**
   * Single editor shared by all listeners; each change is followed by commit and a backup notice.
   */
  private SharedPreferences.Editor editor;

  /**
   * True when the "compra_noads" preference is set; every row is then created and bound as a
   * bookmark card.
   */
  Boolean noAds;


  public BookmarkAdapter(Context context, List<Object> items, ViewGroup parent) {
    this.context = context;

    this.items = items;
    this.parent = parent;
    this.backupManager = new BackupManager(context);

    preferences = context.getSharedPreferences("Options", Context.MODE_PRIVATE);

    // Without a stored "versaob" value, the string resource of the same name is the default, and
    // BibleUtils receives the result before any book code is looked up during binding.
    version = preferences.getString("versaob", context.getString(R.string.versaob));
    BibleUtils.setVersion(version, context);
    // The cast means the context must be an Activity, or construction throws ClassCastException.
    shareDialog = new ShareDialog((Activity) context);
    editor = preferences.edit();
    noAds = preferences.getBoolean("compra_noads", false);

  }



  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public int getItemViewType(int position) {
    // An item that is not a BookInfo is an ad row (type 1); every bookmark is type 0.
    return (items.get(position) instanceof BookInfo ? 0 : 1);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
      int viewType) {
    if (noAds) viewType = 0;

    RecyclerView.ViewHolder holder = null;
    // Ad rows get only the inflated container; onBindViewHolder binds nothing for them.
    if (viewType != 0) {
      LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
      View row = layoutInflater.inflate(R.layout.native_express_ad_container, parent, false);
      holder = new AdViewHolder(row);
    } else {      View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardbookmarklayout, parent, false);
      holder = new BookmarkViewHolder(layoutView);
    }
    return holder;
  }


  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    // The type is recomputed here and overridden the same way as in onCreateViewHolder, so
    // creation and binding agree.
    int viewType = getItemViewType(position);
    if (noAds) viewType = 0;

    if (viewType == 0) {
      final BookmarkViewHolder bookmarkViewHolder = (BookmarkViewHolder) holder;

      final BookInfo bookInfo = (BookInfo) items.get(position);

      bookmarkViewHolder.title.setText(bookInfo.getReference());
      bookmarkViewHolder.note.setText(bookInfo.getText());
      bookmarkViewHolder.typeLabel.setText(bookInfo.getNote());
      // The value from getColorRes is used directly as a drawable resource ID.
      bookmarkViewHolder.colorMarker.setBackgroundResource(bookInfo.getColorRes());

      // Values travel to the click listener as view tags keyed by string resource IDs. The book
      // code comes from getBookIndex through getBookCode, the chapter from getChapter, and
      // the verse from getVerse.
      bookmarkViewHolder.cardView.setTag(R.string.livro , BibleUtils.getBookCode(bookInfo.getBookIndex()));
      bookmarkViewHolder.cardView.setTag(R.string.capitulo , bookInfo.getChapter());
      bookmarkViewHolder.cardView.setTag(R.string.versiculo , bookInfo.getVerse());
      bookmarkViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          editor.putString("livro",String.valueOf(view.getTag(R.string.livro)));
          // The (int) casts unbox the tags, so getChapter and getVerse must give non-null
          // integers.
          editor.putInt("cap",(int) view.getTag(R.string.capitulo));
          editor.putInt("ver",(int) view.getTag(R.string.versiculo));

          // commit writes synchronously, so the new position is stored before the backup manager
          // is told and before the home fragment is added.
          editor.commit();
          backupManager.dataChanged();

          FragmentTransaction transactionHome = (
              (FragmentActivity) context).getSupportFragmentManager().beginTransaction();
          // add, not replace, puts HomeFragment over the current fragment in the parent container;
          // with the back stack entry, Back removes it again.
          transactionHome.add(parent.getId(), new HomeFragment());
          transactionHome.addToBackStack(null);
          transactionHome.commit();
        }
      });

      // The copied text joins reference and verse text, e.g. a reference R and text T give "R. T".
      bookmarkViewHolder.copyButton.setTag(bookInfo.getReference() + ". " + bookInfo.getText());
      bookmarkViewHolder.copyButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          ClipboardManager clipboard = (ClipboardManager) context.getSystemService(
              Context.CLIPBOARD_SERVICE);
          // This is the legacy android.text.ClipboardManager, which takes plain text through
          // setText.
          clipboard.setText(String.valueOf(view.getTag()));
          Snackbar.make(bookmarkViewHolder.itemView, context.getString(R.string.copiarm), Snackbar.LENGTH_LONG).show();
        }
      });

      // The tag is the preference key to delete: type, book index, chapter and verse joined by
      // underscores, e.g. type T, book 43, chapter 3 and verse 16 give "T_43_3_16".
      bookmarkViewHolder.eraseButton.setTag(bookInfo.getType() + "_" + bookInfo.getBookIndex() + "_" + bookInfo.getChapter() + "_"  + bookInfo.getVerse());
      bookmarkViewHolder.eraseButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          AlertDialog.Builder builder = new AlertDialog.Builder(context);

          builder.setMessage(context.getString(R.string.ebookmark));
          builder.setTitle(context.getString(R.string.bookmark));
          // Cancelable, so Back or a tap outside closes the dialog without deleting, as the No
          // button does.
          builder.setCancelable(true);
          builder.setPositiveButton(context.getString(R.string.yes),
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                  // view is the erase button captured from the outer listener, so its tag still
                  // holds this row's key.
                  editor.remove(String.valueOf(view.getTag()));
                  editor.commit();
                  backupManager.dataChanged();


                  FragmentTransaction transactionHome = (
                      (FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                  // Instead of removing the item from items, a new BookmarkFragment is added on
                  // top of the container and pushed on the back stack.
                  transactionHome.add(parent.getId(), new BookmarkFragment());
                  transactionHome.addToBackStack(null);
                  transactionHome.commit();
                }
              });
          builder.setNegativeButton(context.getString(R.string.no),
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
              });
          builder.show();
        }});


      // Book code, chapter and verse go along so a Facebook share can build its link; other
      // targets get only the text.
      bookmarkViewHolder.shareButton.setTag(R.string.anotacoes_texto, bookInfo.getReference() + ". " + bookInfo.getText());
      bookmarkViewHolder.shareButton.setTag(R.string.livro , BibleUtils.getBookCode(bookInfo.getBookIndex()));
      bookmarkViewHolder.shareButton.setTag(R.string.capitulo , bookInfo.getChapter());
      bookmarkViewHolder.shareButton.setTag(R.string.versiculo , bookInfo.getVerse());
      bookmarkViewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          shareVerse(String.valueOf(view.getTag(R.string.anotacoes_texto)), String.valueOf(view.getTag(R.string.livro)), (Integer)view.getTag(R.string.capitulo), (Integer)view.getTag(R.string.versiculo));
          }});

    }

  }


  public class AdViewHolder extends RecyclerView.ViewHolder {
    AdViewHolder(View view) {
      super(view);
    }
  }

  public class BookmarkViewHolder extends RecyclerView.ViewHolder {
    private TextView title;
    private TextView note;
    private TextView typeLabel;
    private ImageView colorMarker;

    private ImageView copyButton;
    private ImageView shareButton;
    private ImageView eraseButton;

    protected CardView cardView;

    BookmarkViewHolder(View view) {
      super(view);
      colorMarker = view.findViewById(R.id.colorMarker);
      title = view.findViewById(R.id.title);
      note = view.findViewById(R.id.nota);
      typeLabel = view.findViewById(R.id.typeLabel);

      shareButton = view.findViewById(R.id.imageShare);
      copyButton = view.findViewById(R.id.imageCopy);
      eraseButton = view.findViewById(R.id.imageErase);

      cardView = view.findViewById(R.id.card_view);
    }
  }

  /**
   * Lists every activity that accepts a plain-text ACTION_SEND in a chooser dialog, in the reverse
   * of the order the package manager returned.
   */
  public void shareVerse(String anotacoes_texto, String livro, Integer capitulo, Integer versiculo) {
    Intent prototype = new Intent(Intent.ACTION_SEND);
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


        // Any target whose package name contains "facebook" goes to the SDK share dialog, with a
        // link built from version, book code, chapter and verse and the text as quote; when
        // canShow is false, nothing is shared.
        if (info.activityInfo.packageName.contains("facebook")) {
          if (com.facebook.share.widget.ShareDialog.canShow(ShareLinkContent.class)) {

            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse("http://links.example/app/" + version + "/" + livro + "/" + capitulo + "/" + versiculo))
                .setQuote(anotacoes_texto)
                .build();
            shareDialog.show(linkContent);
          }
        } else {
          Intent shareIntent = new Intent(Intent.ACTION_SEND);
          // setClassName makes the intent explicit, so it goes straight to the chosen activity
          // without a second system chooser.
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

}
