/*
 * Shows and edits a chapter-by-chapter Bible reading plan kept in the "Options" shared
 * preferences. The user picks a starting book, a chapter and a plan length in months; the button
 * stores these with a start date of now and an end date that many months ahead. refreshPlan then
 * lays out the chapters and writes fresh per-day read flags. reloadPlan splits the chapters from
 * the start point over the plan's days into the parallel chapters, books and verses arrays,
 * indexed by the shared day field. showVerses draws one check box per chapter of that day, plus a
 * button that opens the day's first chapter in HomeFragment, and the action-bar arrows move day
 * and redraw; reloadPlan must run before showVerses, because showVerses reads the arrays and day
 * that reloadPlan fills.
 */
package br.com.prilafen.tdjakes.bible.bibleoffline.plan;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import br.com.prilafen.nivlive.R;
import br.com.prilafen.tdjakes.lib.core.data.database.DatabaseHelper;
import br.com.prilafen.tdjakes.bible.android.resources.BibleUtils;
import br.com.prilafen.tdjakes.bible.bibleoffline.home.HomeFragment;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Plan state lives in fields shared by the lifecycle methods, the listeners and the helpers, while
 * the plano_* and i_plano_r_sel preferences hold what survives between visits; the arrays are
 * rebuilt from them.
 */
public class PlanFragment extends Fragment {

	/**
	 * One entry per plan day, holding that day's chapter numbers joined by commas; filled by
	 * reloadPlan and read by showVerses and the open-chapter button.
	 */
	String[] chapters;
	/**
	 * Per-day read flags parallel to chapters: each entry is "0" or "1" values joined by commas,
	 * one per chapter of the day, and the whole array joined by ";" is what i_plano_r_sel stores.
	 */
	String[] verses;
	/**
	 * Per-day book codes joined by commas, one per chapter in the matching chapters entry, so a
	 * single day can span two books.
	 */
	String[] books;
	Spinner bookSpinner;
	Spinner monthSpinner;
	/**
	 * Book spinner position; BibleUtils.getBookCode turns it into the code saved as plano_livro.
	 */
	Integer selectedBook;
	/**
	 * Zero-based chapter spinner position; the button saves it plus one as plano_cap.
	 */
	Integer selectedChapter;
	Spinner chapterSpinner;
	Integer savedChapter;
	/**
	 * Zero-based index of the plan day on screen, shared by the menu arrows, the check-box handler
	 * and the open-chapter button.
	 */
	Integer day;
	/**
	 * Records the month spinner position; the button turns it into a plan length of 12 minus that
	 * position in months, so position 0 means 12 months and position 9 means 3.
	 */
	public class MonthSpinnerListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			String s = "Entrei no Listener Month estado: " + active;
			selectedMonth = Integer.valueOf((int) pos);

		}

		@Override
		public void onNothingSelected(AdapterView parent) {
			// Do nothing.
		}

	}

	ArrayAdapter<Integer> chapterAdapter;
	/**
	 * Label inside the action view of the plano_data menu item, showing the day as an ordinal such
	 * as 1° for day index 0.
	 */
	TextView dayLabel;
	// Titular do banco de dados
	DatabaseHelper myDbHelper;
	/**
	 * True until the book spinner's first selection callback; that callback only records the book,
	 * so the saved chapter selected by fillChapterSpinner is not reset to the first one.
	 */
	Boolean firstBookSelection;
	Boolean active;
	/**
	 * Text size for the check boxes, from the fonte preference with 18 as default.
	 */
	Float fs;
	CheckBox[] chkBox;
	String[] livros;
	LinearLayout ll;
	/**
	 * Value of config_first when the view was built: false means no plan layout was written yet,
	 * so onCreateView calls refreshPlan.
	 */
	Boolean firstRun;
	private SharedPreferences.Editor myPrefsEdit;
	private SharedPreferences myPrefs;
	private Context context;
	Integer selectedMonth;
	/**
	 * Container the view was inflated into; the open-chapter button adds HomeFragment into it by
	 * id.
	 */
	private ViewGroup mContainer;
	/**
	 * Each write to the preferences is followed by dataChanged, so the backup service learns that
	 * the Options data changed.
	 */
	private BackupManager backupManager;
	String bibleVersion;
	MenuItem mi;

	/**
	 * Builds a new fragment carrying texto under the PLANO_FRAGMENT argument key; being an
	 * instance method, it needs an existing PlanFragment to be called on.
	 */
	public  PlanFragment newInstance(String texto) {
		PlanFragment myFragment = new PlanFragment();

		Bundle args = new Bundle();
		args.putString("PLANO_FRAGMENT", texto);
		myFragment.setArguments(args);

		return myFragment;
	}

	   @Override
	   public void onCreate(Bundle savedInstanceState)
	   {
	      super.onCreate(savedInstanceState);
	      // Makes the host call onCreateOptionsMenu and onOptionsItemSelected for this fragment,
	      // which supply the day label and the arrows.
	      setHasOptionsMenu(true);	   }

	   /**
	    * Number of plan days that the arrows wrap around; set by reloadPlan and raised to day when
	    * today is past the plan's end.
	    */
	   Integer totalDias;

		/**
		 * Inflates the plan menu, finds the day label in the item's action view and sets day from
		 * the saved start date; any exception is swallowed.
		 */
		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			try {
			        // Inflate the menu; this adds items to the action bar if it is present.
			        inflater.inflate(R.menu.plano_menu, menu);
				    mi = menu.findItem(R.id.plano_data);

				    dayLabel = (TextView) MenuItemCompat.getActionView(mi).findViewById(R.id.devotional_data);

				     backupManager = new BackupManager (getActivity());
					 myPrefs = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
					 myPrefsEdit = myPrefs.edit();

				     // The defaults apply when no plan was saved: start today and end twelve
				     // months later.
				     GregorianCalendar c = new GregorianCalendar();
				     
				     Date date = c.getTime(); // Date object
				     c.setTime(date); // sets calendar time/date
				     
				     GregorianCalendar cf = new GregorianCalendar();
				     cf.setTime(date); // sets calendar time/date
				     cf.add(Calendar.MONTH, 12);

				     int diai = myPrefs.getInt("plano_inicial_dia", c.get(Calendar.DAY_OF_MONTH));
				     int mesi = myPrefs.getInt("plano_inicial_mes", c.get(Calendar.MONTH));
				     int anoi = myPrefs.getInt("plano_inicial_ano", c.get(Calendar.YEAR));
				     int diaf = myPrefs.getInt("plano_final_dia", cf.get(Calendar.DAY_OF_MONTH));
				     int mesf = myPrefs.getInt("plano_final_mes", cf.get(Calendar.MONTH));
				     int anof = myPrefs.getInt("plano_final_ano", cf.get(Calendar.YEAR));
				     Integer livCap = (Integer) myPrefs.getInt("plano_cap", 1);
				     String livroStr = myPrefs.getString("plano_livro", "01O");
				     
				     String s= "-----------------> : "+myPrefs.getString("i_plano_r_sel", "0");
				     
				     // Calendar months are zero-based, hence the +1 for display: a stored month of
				     // 0 prints as 1.
				     String s1=diai+"/"+(mesi+1)+"/"+anoi;
				     String s2=diaf+"/"+(mesf+1)+"/"+anof;
				     
				     s="-----------------> : "+s1+" +++++ "+s2;
				     
				     // startDate and endDate keep the current time of day, so daysBetween counts
				     // whole days between instants at the same time of day.
				     GregorianCalendar startDate = new GregorianCalendar();
				     startDate.set(anoi, mesi, diai);

				     GregorianCalendar endDate = new GregorianCalendar();
				     endDate.set(anof, mesf, diaf);
				     Long total = daysBetween(startDate, endDate);
				     
				     GregorianCalendar today=new GregorianCalendar();
				     // On the start day daysBetween returns 1, so day is 0 and the label reads 1°;
				     // this writes the shared day field that the arrows and showVerses use.
				     Long dia=daysBetween(startDate, today)-1;
				     day=(int) (dia+0);
				     
				     Integer d = (int) (day+1);
					 dayLabel.setText(d+"\u00b0 "+getString(R.string.day));

			} catch (Exception e) {
			}
			
		}
	
	
	/**
	 * Loads the preferences, records this fragment in the tfragment list, inflates the layout,
	 * opens the database and sets up the three spinners from the saved plan. It then lays out or
	 * shows the plan, rebuilds the arrays and draws the current day's chapters.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		backupManager = new BackupManager(getActivity());
		myPrefs = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
		myPrefsEdit = myPrefs.edit();
		

		active = true;
		firstBookSelection = true;
		String m = myPrefs.getString("livro", "01O");
		savedChapter = myPrefs.getInt("cap", 1);
		fs = myPrefs.getFloat("fonte", 18);
		compraNoAds = myPrefs.getBoolean("compra_noads", false);
		bibleVersion = myPrefs.getString("versaob", getString(R.string.versaob));
		firstRun = myPrefs.getBoolean("config_first", false);
		mContainer = container;

       	// Salvar o nome do fragment na lista de fragments
        int v = myPrefs.getInt("tfragment_size", 0);
        // Appends the class name at index tfragment_size and raises the count, so each call to
        // onCreateView adds one more entry, duplicates included.
        myPrefsEdit.putString("tfragment_"+v, PlanFragment.class.getSimpleName().toString());
        myPrefsEdit.putInt("tfragment_size", v+1);
        myPrefsEdit.commit();
        
		// compra_noads picks between the two layouts; both must contain the view ids looked up
		// below.
		if (!compraNoAds) {
			rootView = inflater.inflate(R.layout.plano_fragment, container,
					false);

		} else {
			rootView = inflater.inflate(R.layout.plano_fragment_noads,
					container, false);
		}

		myDbHelper = new DatabaseHelper(getActivity());
		try {

			// prepareDatabase must succeed before openDatabase; an IOException becomes an Error
			// that ends setup, and a SQLException from opening is rethrown unchanged.
			myDbHelper.prepareDatabase();

		} catch (IOException ioe) {

			throw new Error("Unable to create database");

		}

		try {

			myDbHelper.openDatabase();

		} catch (SQLException sqle) {

			throw sqle;

		}
		int sp = android.R.layout.simple_spinner_item;

		// On API 10 and below the spinners use the app's own item layout instead of the platform
		// one.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			sp = R.layout.simple_2_spinner_item; // Layout do Simple Spinner para o
												// Combobox dos Dropdowns.
		}
		
		 // Include (3) spinner's on the layout file

		bookSpinner = rootView.findViewById(R.id.spinner1);

		// Create an ArrayAdapter using the string array and a default spinner
		// layout
		ArrayAdapter<CharSequence> bookSpinnerAdapter = ArrayAdapter
				.createFromResource(getActivity(),
						BibleUtils.getBookArrayId(bibleVersion), sp);

		// Specify the layout to use when the list of choices appears
		bookSpinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Apply the adapter to the spinner
		bookSpinner.setAdapter(bookSpinnerAdapter);

		// add an listener to detect if the user changes any of the Spinners
		// selection
		bookSpinner.setOnItemSelectedListener(new BookSpinnerListener());
		
		// The book spinner starts at the plan's saved book; the resulting first
		// BookSpinnerListener callback only records it, because firstBookSelection is true.
		String plr = myPrefs.getString("plano_livro","01O");
		bookSpinner.setSelection(BibleUtils.getBookIndex(plr));
		
		//Month
		monthSpinner = rootView.findViewById(R.id.spinner3);

		// Create an ArrayAdapter using the string array and a default spinner
		// layout
		ArrayAdapter<CharSequence> monthSpinnerAdapter = ArrayAdapter
				.createFromResource(getActivity(),
						R.array.tempo, sp);

		// Specify the layout to use when the list of choices appears
		monthSpinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Apply the adapter to the spinner
		monthSpinner.setAdapter(monthSpinnerAdapter);

		// add an listener to detect if the user changes any of the Spinners
		// selection
		monthSpinner.setOnItemSelectedListener(new MonthSpinnerListener());
		
		// plano_month holds the length in months, and the spinner position is 12 minus it, the
		// inverse of what the button saves: 3 months selects position 9.
		Integer l =myPrefs.getInt("plano_month", 12);
		monthSpinner.setSelection(12-l);

		// Fills the chapter spinner for the saved book and selects the saved chapter.
		fillChapterSpinner(plr);
		selectPlanStart(plr, Integer.valueOf(myPrefs.getInt("plano_cap",1)), l);
		
		Button button = rootView.findViewById(R.id.plano_botao);
		button.setOnClickListener(OnCp);
		// When config_first is false, refreshPlan computes the layout and writes all-zero read
		// flags; otherwise showPlan only updates the date and progress views and keeps the saved
		// flags.
		if(!firstRun)
		{
			refreshPlan();

		}
		else
		{
			showPlan();
			
		}
		// Marks setup as done, so later visits take the showPlan path.
		myPrefsEdit.putBoolean("config_first", true);
		myPrefsEdit.commit();
		backupManager.dataChanged();

			// Rebuilds chapters, books, verses, day and totalDias from the preferences; this must
			// come before showVerses, which indexes those arrays by day.
			reloadPlan();
		try {
			// When verses has no entry for day, for example 30 saved days while day is 40, the
			// last entry is shown instead; any exception, such as arrays still null after a failed
			// reload, is swallowed and no chapters are drawn.
			if(verses.length<=day)
			{
				day=(int) (verses.length-1);
			}
			showVerses((Integer) day, chapters[day], books[day], verses[day]);

		} catch (Exception e) {
		}
		return rootView;
	}



	/**
	 * Closes the database helper; onStop also closes it, so close can run twice.
	 */
	@Override
	public void onDestroy() {
		if (myDbHelper != null)
			myDbHelper.close();
		super.onDestroy();
	}

	/**
	 * The arrows step day by one and wrap at the ends of totalDias, then clamp day to the array
	 * lengths before redrawing; errors are swallowed and the item still counts as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

	        // Handle presses on the action bar items
	        switch (item.getItemId()) {
	            case R.id.plano_voltar:
	    			try {
	    			// Going back from day 0 wraps to the last day: with totalDias 90, day becomes
	    			// 89.
	    			if(day==0)
	    			{
	    				day=(int) (totalDias-1);
	    			}
	    			else
	    			{
	    				day=(int) (day-1);
	    			}
	    			// Keeps day inside verses when the saved flags cover fewer days than
	    			// totalDias.
	    			if(day>=verses.length)
	    			{
	    				day=(int) (verses.length-1);
	    			}

	    			Integer d = (int) (day+1);
	    			dayLabel.setText(d+"\u00b0 "+getString(R.string.day));
	    			String s="-----------------> Plano_Sel VO: "+day;
	    			s="-----------------> Plano_Sel VO: "+verses[day];
	    			s="-----------------> Plano_Sel VO: "+books[day];
	    			s="-----------------> Plano_Sel VO: "+chapters[day];
	    			showVerses((Integer) day, chapters[day], books[day], verses[day]);
	    			} catch (Exception e) {
	    			}
	                return true;
	            case R.id.plano_avancar:
	    			try {

	    			// Going forward from the last day wraps to 0; day is then capped to the
	    			// chapters array and reset to 0 if verses has no entry for it.
	    			if(day==(totalDias-1))
	    			{
	    				day=0;
	    			}
	    			else
	    			{
	    				day=(int) (day+1);
	    			}
	    			if(day>=chapters.length)
	    			{
	    				day=(int) (chapters.length-1);
	    			}
	    			if(verses.length<=day)
	    			{
	    				day=0;
	    			}

	    			
	    			Integer d = (int) (day+1);
	    			dayLabel.setText(d+"\u00b0 "+getString(R.string.day));
	    			
	    			String s="-----------------> Plano_Sel VO: "+verses[day]+" - "+books[day]+" - "+chapters[day];
	    			
	    			showVerses((Integer) day, chapters[day], books[day], verses[day]);
	    			} catch (Exception e) {
	    			}
	                return true;
	            default:
	                return super.onOptionsItemSelected(item);
	        }

	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Resets the flag so that the next book spinner callback only records the book and keeps the
	 * chapter selection.
	 */
	@Override
	public void onResume() {
		firstBookSelection = true;
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		// Closes the database helper when the fragment stops, as reloadPlan also does at the end
		// of each rebuild.
		super.onStop();
		// Fechar a conexao com o banco de dados
		if (myDbHelper != null)
			myDbHelper.close();
	}

	/**
	 * Starts a new plan from the spinners. It stores the book, the one-based chapter and the
	 * length in months, sets the start to now and the end that many months ahead, then lays out
	 * the plan, rebuilds the arrays and shows day 0's chapters.
	 */
	private View.OnClickListener OnCp = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			try {
			 // If selectedBook, selectedChapter or selectedMonth is still null, the exception
			 // stops the saving here, while refreshPlan and reloadPlan below still run on the
			 // previous preferences.
			 myPrefsEdit.putString("plano_livro", BibleUtils.getBookCode(selectedBook));
		     Integer livCap=(Integer) (selectedChapter+1);
			 myPrefsEdit.putInt("plano_cap", (int) livCap);
		     myPrefsEdit.putInt("plano_month", (int) (12-selectedMonth));
		     
		     
		     // current and future both carry the present time of day, so total is the exact day
		     // count to the same time that many months later.
		     GregorianCalendar current = new GregorianCalendar();
		     
		     Date date = current.getTime(); // Date object
		     current.setTime(date); // sets calendar time/date
		     
		     GregorianCalendar future = new GregorianCalendar();
		     future.add(Calendar.MONTH, (int) (12-selectedMonth));
		     
		     Long total = daysBetween(current, future);
		     
		     myPrefsEdit.putInt("plano_inicial_dia", current.get(Calendar.DAY_OF_MONTH));
		     myPrefsEdit.putInt("plano_inicial_mes", current.get(Calendar.MONTH));
		     myPrefsEdit.putInt("plano_inicial_ano", current.get(Calendar.YEAR));
		     myPrefsEdit.putInt("plano_final_dia", future.get(Calendar.DAY_OF_MONTH));
		     myPrefsEdit.putInt("plano_final_mes", future.get(Calendar.MONTH));
		     myPrefsEdit.putInt("plano_final_ano", future.get(Calendar.YEAR));
		     // The duration is stored as text, unlike the other plan values.
		     myPrefsEdit.putString("plano_duracao", String.valueOf(total));
		     myPrefsEdit.commit();
		     backupManager.dataChanged();
			} catch (Exception e) {
			}

		     
		     // refreshPlan rewrites i_plano_r_sel with all-zero flags for the new layout, so the
		     // old plan's marks are dropped before reloadPlan reads them back.
		     refreshPlan();

		     reloadPlan();

			try {
			showVerses((Integer) day, chapters[day], books[day], verses[day]);
			
			} catch (Exception e) {
			}		
		}
	};

	/**
	 * Toggles the read flag of the clicked check box in the current day's entry and saves all days
	 * back to i_plano_r_sel; the check box id is its index within the day, set in showVerses.
	 */
	private View.OnClickListener onItemCb = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
	
			String[] livroAtual = verses[day].split(",");
			String[] originalarray =  verses[day].split(",");
	
			String[] planoTxtCaps = chapters[day].split(",");
	
	
			// Pads a short flag list with "0": if verses[day] is "1" and the day has 3 chapters,
			// it becomes 1,0,0 before the toggle.
			if (livroAtual.length < planoTxtCaps.length) {
	
				livroAtual = new String[planoTxtCaps.length];
	
				for (int j = 0; j < planoTxtCaps.length; j++) {
					if (j < originalarray.length) {
						livroAtual[j] = originalarray[j];
					} else {
						livroAtual[j] = "0";
					}
	
				}
	
			}
	
			int count = planoTxtCaps.length;
			for (int i = 0; i < count; i++) {
				// Flips only the flag at the clicked index: "0" becomes "1", and anything else
				// becomes "0".
				if (i == v.getId()) {
					if (livroAtual[i].contentEquals("0")) {
						livroAtual[i] = "1";
					} else {
						livroAtual[i] = "0";
					}
				} else {
					livroAtual[i] = livroAtual[i];
				}
	
			}
			String s = ("-----------------> : " + v.getId());
	
			// Chapters within a day are joined with "," and days with ";", the same layout that
			// reloadPlan splits.
			verses[day] = TextUtils.join(",", livroAtual);
			String separator = ";";
			s = TextUtils.join(separator, verses);
			myPrefsEdit.putString("i_plano_r_sel", s);
			
			myPrefsEdit.commit();
			backupManager.dataChanged();
			} catch (Exception e) {
			}

		}
	};
	
	
	private void selectPlanStart(String livro, Integer capitulo, Integer meses) {

	}

	Boolean compraNoAds;
	View rootView;
	
	/**
	 * After the first callback, a new book resets selectedChapter to 0 and refills the chapter
	 * spinner from the database with its first chapter selected.
	 */
	public class BookSpinnerListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			String s = "Entrei no Listener LIVRO estado: " + pos;
				// Na primeira selecao apenas guarda o livro, sem recarregar os capitulos
				if (firstBookSelection) {
					firstBookSelection = false;
					selectedBook=Integer.valueOf((int) pos);

				} else {
					selectedChapter=0;
					selectedBook=Integer.valueOf((int) pos);
					loadChapterSpinner(BibleUtils.getBookCode(
							Integer.valueOf((int) pos)));
				}

		}

		@Override
		public void onNothingSelected(AdapterView parent) {
			// Do nothing.
		}

	}

	/**
	 * Tracks the zero-based chapter spinner position for the button.
	 */
	public class ChapterSpinnerListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			String s = "Entrei no Listener CAP estado: " + pos;
			selectedChapter=Integer.valueOf((int) pos);

		}

		@Override
		public void onNothingSelected(AdapterView parent) {
			// Do nothing.
		}

	}
	/**
	 * Shows the plan dates, length, elapsed days and percentage, then lays out the chapters from
	 * the plan's start chapter over its days. It writes one all-zero flag entry per day to
	 * i_plano_r_sel; database errors are swallowed and the stored flags stay as they were.
	 */
	private void refreshPlan() {
		
		TextView comeca = rootView.findViewById(R.id.comeca);
		TextView termina = rootView.findViewById(R.id.termina);
		TextView duracao = rootView.findViewById(R.id.duracao);
		TextView dia = rootView.findViewById(R.id.dia);
		TextView concluido = rootView.findViewById(R.id.concluido);
		ProgressBar progressBar = rootView.findViewById(R.id.progressBar1);
		
		
		GregorianCalendar c = new GregorianCalendar();
	     
	     Date date = c.getTime(); // Date object
	     c.setTime(date); // sets calendar time/date
	     
	     GregorianCalendar cf = new GregorianCalendar();
	     cf.setTime(date); // sets calendar time/date
	     cf.add(Calendar.MONTH, 12);

	     int diai = myPrefs.getInt("plano_inicial_dia", c.get(Calendar.DAY_OF_MONTH));
	     int mesi = myPrefs.getInt("plano_inicial_mes", c.get(Calendar.MONTH));
	     int anoi = myPrefs.getInt("plano_inicial_ano", c.get(Calendar.YEAR));
	     int diaf = myPrefs.getInt("plano_final_dia", cf.get(Calendar.DAY_OF_MONTH));
	     int mesf = myPrefs.getInt("plano_final_mes", cf.get(Calendar.MONTH));
	     int anof = myPrefs.getInt("plano_final_ano", cf.get(Calendar.YEAR));
	     Integer livCap = (Integer) myPrefs.getInt("plano_cap", 1);
	     String livroStr = myPrefs.getString("plano_livro", "01O");
	     

	     
	     String s1=diai+"/"+(mesi+1)+"/"+anoi;
	     String s2=diaf+"/"+(mesf+1)+"/"+anof;

	     GregorianCalendar startDate = new GregorianCalendar();
	     startDate.set(anoi, mesi, diai);

	     GregorianCalendar endDate = new GregorianCalendar();
	     endDate.set(anof, mesf, diaf);
	     Long total = daysBetween(startDate, endDate);
	     
	     GregorianCalendar today=new GregorianCalendar();
	     // Elapsed days counts the start day as 1, so this view reads one more than the zero-based
	     // day index.
	     Long dia_d=daysBetween(startDate, today);

		
		comeca.setText(s1);
		termina.setText(s2);
		duracao.setText(""+total);
		dia.setText(""+dia_d);
		
		// Integer percentage of the elapsed days: 30 of 365 gives 8.
		long val=(100*dia_d)/total;
		progressBar.setProgress((int) val);
		concluido.setText(""+val+"%");
		
		
	     try {
	     SQLiteDatabase db = myDbHelper.getWritableDatabase();
	     // Finds the _id of verse 1 of the saved start chapter; with no such row, getInt throws
	     // and the whole layout step is skipped.
	     Cursor planoTxtCap1 = db.query(
	      "bible",
	      new String[]{"_id"}, 
	      "livro = ? and capitulo = ? and versiculo = '1'",
	      new String[]{String.valueOf(livroStr), String.valueOf(livCap)}, null, null, null);

	     planoTxtCap1.moveToPosition(0);
	     Integer ida = planoTxtCap1.getInt(0);
	     planoTxtCap1.close();

	     // Returns one row per book and chapter from that verse on. The single projection string
	     // names three columns, so index 1 is capitulo and index 2 is livro, and the count t is
	     // the number of chapters to read.
	     planoTxtCap1 = db.query(
	      "bible",
	      new String[]{"_id,capitulo,livro"}, 
	      "_id >= '"+ida+"' group by livro,capitulo", 
	      null, null, null, null);
	     
	     String s="_id >= '"+ida+"' group by livro,capitulo";

	     Integer t=planoTxtCap1.getCount();
	     s="id total:"+String.valueOf(planoTxtCap1.getCount());
	     // A plan with more days than chapters is cut to t days of one chapter each, and the views
	     // are redrawn with the shorter length.
	     if(total>t)
	     {
	    		total=(long) (t+0);
				duracao.setText(""+total);
				dia.setText(""+dia_d);
				
				val=(100*dia_d)/total;
				progressBar.setProgress((int) val);
				concluido.setText(""+val+"%");
	     }
	     // iFinal is the whole number of chapters per day and d is the remainder: t = 7 and total
	     // = 3 give iFinal 2 and d 1, so day 0 takes 3 chapters and days 1 and 2 take 2.
	     Float i=(float) t/total;
	     Integer iFinal=i.intValue();
	     Integer d=t-(iFinal*total.intValue());
	     
	     // Working arrays with one slot per day; only the flag strings are written to the
	     // preferences.
	     String[] planoTxtCaps1 = new String[total.intValue()];
	     String[] planoTxtLivros1 = new String[total.intValue()];
	     String[] planoTxtTrecho1 = new String[total.intValue()];
	     Integer o=0;
	     s="-----------------> Plano_Sel JOIN T: "+t;
	     s="-----------------> Plano_Sel JOIN INT: "+total;
	     s="-----------------> Plano_Sel JOIN I: "+iFinal;
	     s="-----------------> Plano_Sel JOIN D: "+d;
	     s="-----------------> Plano_Sel JOIN C: "+planoTxtCaps1.length;
	     
	     
	     // Distribui os capitulos pelos dias: os primeiros d dias recebem um capitulo a mais
	     for (int m = 0; m < planoTxtCap1.getCount();) {
	    	 
		     if(o<d)
		     {
		    	 for (int n = 0; n < iFinal+1; n++) {

			    	 planoTxtCap1.moveToPosition(m);
			    	 if(n==0)
		    		 {
			    	 // The cursor-count and array-length checks stop reads past the cursor and
			    	 // writes past the last day.
			    	 if(m<planoTxtCap1.getCount())
			    	 {
			    		if(o<planoTxtCaps1.length) {
				    		 planoTxtCaps1[o]=planoTxtCap1.getString(1);
				    		 planoTxtLivros1[o]=planoTxtCap1.getString(2);
				    		 planoTxtTrecho1[o]="0";
			    		}
			    	 }
		    		 }
			    	 else
			    	 {
				    	 if(m<planoTxtCap1.getCount())
				    	 {
			    		if(o<planoTxtCaps1.length) {
				    		 planoTxtCaps1[o]=planoTxtCaps1[o]+","+planoTxtCap1.getString(1);
				    		 planoTxtLivros1[o]=planoTxtLivros1[o]+","+planoTxtCap1.getString(2);
				    		 planoTxtTrecho1[o]=planoTxtTrecho1[o]+",0";
			    		}
				    	 }
			    	 }
			    	 // m advances once per chapter taken, and o once per day at the end of the
			    	 // outer loop.
			    	 m++;

		    	 }
		     }
		     else
		     {
		    	 for (int n = 0; n < iFinal; n++) {
		    		 if(m<planoTxtCap1.getCount())
		    		 {
		    	 		planoTxtCap1.moveToPosition(m);
				    	 if(n==0)
			    		 {
				    		 if(m<planoTxtCap1.getCount())
				        	 {
				    		if(o<planoTxtCaps1.length) {
					    		 planoTxtCaps1[o]=planoTxtCap1.getString(1);
					    		 planoTxtLivros1[o]=planoTxtCap1.getString(2);
					    		 planoTxtTrecho1[o]="0";
				    		}
				        	 }
			    		 }
				    	 else
				    	 {
					    	 if(m<planoTxtCap1.getCount())
					    	 {
				    		if(o<planoTxtCaps1.length) {
					    		 planoTxtCaps1[o]=planoTxtCaps1[o]+","+planoTxtCap1.getString(1);
					    		 planoTxtLivros1[o]=planoTxtLivros1[o]+","+planoTxtCap1.getString(2);
					    		 planoTxtTrecho1[o]=planoTxtTrecho1[o]+",0";
				    		}
					    	 }
				    	 }
				    	 m++;
		    		 }
		    	 
		    	 }
		     }
		     

		     o=o+0+1;
	     }
	     planoTxtCap1.close();
	     
	     // If the last day stayed empty, it reuses the previous day's entry.
	     if(planoTxtTrecho1[planoTxtTrecho1.length-1]==null)
	     {
	    	 planoTxtTrecho1[planoTxtTrecho1.length-1]=planoTxtTrecho1[planoTxtTrecho1.length-2];
	     }	     
	     if(planoTxtCaps1[planoTxtCaps1.length-1]==null)
	     {
	    	 planoTxtCaps1[planoTxtCaps1.length-1]=planoTxtCaps1[planoTxtCaps1.length-2];
	     	}

	     if(planoTxtLivros1[planoTxtLivros1.length-1]==null)
	     {
	    	 planoTxtLivros1[planoTxtLivros1.length-1]=planoTxtLivros1[planoTxtLivros1.length-2];
	     }

	     
	     String separator = ";";
	     // For t = 7 over 3 days, the stored flags are 0,0,0;0,0;0,0.
	     String trechos = TextUtils.join(separator, planoTxtTrecho1);
	     s="-----------------> Plano_Sel JOIN: "+trechos;
	     s="-----------------> Plano_Sel RCAP: "+planoTxtCaps1[0];
	     myPrefsEdit.putString("i_plano_r_sel", trechos);
	     myPrefsEdit.commit();
	     backupManager.dataChanged();
	     } catch (Exception e) {
	     }
	}

	/**
	 * Fills the same date, length, elapsed-day and progress views as refreshPlan, including the
	 * cut to the number of chapters left, without touching the stored flags; every error is
	 * swallowed.
	 */
	private void showPlan() {
		try {
		 	TextView comeca = rootView.findViewById(R.id.comeca);
			TextView termina = rootView.findViewById(R.id.termina);
			TextView duracao = rootView.findViewById(R.id.duracao);
			TextView dia = rootView.findViewById(R.id.dia);
			TextView concluido = rootView.findViewById(R.id.concluido);
			ProgressBar progressBar = rootView.findViewById(R.id.progressBar1);
	
			GregorianCalendar c = new GregorianCalendar();
			
			Date date = c.getTime(); // Date object
			c.setTime(date); // sets calendar time/date
			
			GregorianCalendar cf = new GregorianCalendar();
			cf.setTime(date); // sets calendar time/date
			cf.add(Calendar.MONTH, 12);

		     int diai = myPrefs.getInt("plano_inicial_dia", c.get(Calendar.DAY_OF_MONTH));
		     int mesi = myPrefs.getInt("plano_inicial_mes", c.get(Calendar.MONTH));
		     int anoi = myPrefs.getInt("plano_inicial_ano", c.get(Calendar.YEAR));
		     int diaf = myPrefs.getInt("plano_final_dia", cf.get(Calendar.DAY_OF_MONTH));
		     int mesf = myPrefs.getInt("plano_final_mes", cf.get(Calendar.MONTH));
		     int anof = myPrefs.getInt("plano_final_ano", cf.get(Calendar.YEAR));
		     Integer livCap = (Integer) myPrefs.getInt("plano_cap", 1);
		     String livroStr = myPrefs.getString("plano_livro", "01O");
	    
		     
		     
		     String s1=diai+"/"+(mesi+1)+"/"+anoi;
		     String s2=diaf+"/"+(mesf+1)+"/"+anof;




		     GregorianCalendar startDate = new GregorianCalendar();
		     startDate.set(anoi, mesi, diai);

		     GregorianCalendar endDate = new GregorianCalendar();
		     endDate.set(anof, mesf, diaf);
		     Long total = daysBetween(startDate, endDate);

		     GregorianCalendar today=new GregorianCalendar();
		     Long dia_d=daysBetween(startDate, today);
			
			
			comeca.setText(s1);
			termina.setText(s2);
			duracao.setText(""+total);
			dia.setText(""+dia_d);
			
			long val=(100*dia_d)/total;
			progressBar.setProgress((int) val);
			concluido.setText(""+val+"%");
	
		     SQLiteDatabase db;
		     try {
		     db = myDbHelper.getWritableDatabase();
		     String s="livro = '"+livroStr+"' and capitulo = '"+livCap+"' and versiculo = '1'";
		     Cursor planoTxtCap1 = db.query(
		      "bible",
		      new String[]{"_id"}, 
		      "livro = ? and capitulo = ? and versiculo = '1'",
		      new String[]{String.valueOf(livroStr), String.valueOf(livCap)}, null, null, null);
	
		     planoTxtCap1.moveToPosition(0);
		     Integer ida = planoTxtCap1.getInt(0);
		     planoTxtCap1.close();
	
		     planoTxtCap1 = db.query(
		      "bible",
		      new String[]{"_id,capitulo,livro"}, 
		      "_id >= '"+ida+"' group by livro,capitulo", 
		      null, null, null, null);
		     
		     s="_id >= '"+ida+"' group by livro,capitulo";
	
		     Integer t=planoTxtCap1.getCount();
		     s="id total:"+String.valueOf(planoTxtCap1.getCount());
		     if(total>t)
		     {
		    		total=(long) (t+0);
					duracao.setText(""+total);
					dia.setText(""+dia_d);
					
					val=(100*dia_d)/total;
					progressBar.setProgress((int) val);
					concluido.setText(""+val+"%");
		     }
		     Float i=(float) t/total;
		     Integer iFinal=i.intValue()*total.intValue();
		     Integer d=iFinal;
		     d=t;
		     planoTxtCap1.close();
		     
		     
		      } catch (Exception e) {
			}

		} catch (Exception e) {
		}
	     
	}

	/**
	 * Rebuilds day, totalDias and the per-day chapters, books and verses arrays from the saved
	 * plan. verses comes from i_plano_r_sel when that holds saved flags, or is filled with zeros
	 * while it is still "0". The database helper is closed at the end, and any error is swallowed,
	 * leaving the fields from the last run.
	 */
	private void reloadPlan() {
		GregorianCalendar c = new GregorianCalendar();
		
		Date date = c.getTime(); // Date object
		c.setTime(date); // sets calendar time/date
		
		GregorianCalendar cf = new GregorianCalendar();
		cf.setTime(date); // sets calendar time/date
		cf.add(Calendar.MONTH, 12);

	     int diai = myPrefs.getInt("plano_inicial_dia", c.get(Calendar.DAY_OF_MONTH));
	     int mesi = myPrefs.getInt("plano_inicial_mes", c.get(Calendar.MONTH));
	     int anoi = myPrefs.getInt("plano_inicial_ano", c.get(Calendar.YEAR));
	     int diaf = myPrefs.getInt("plano_final_dia", cf.get(Calendar.DAY_OF_MONTH));
	     int mesf = myPrefs.getInt("plano_final_mes", cf.get(Calendar.MONTH));
	     int anof = myPrefs.getInt("plano_final_ano", cf.get(Calendar.YEAR));
	     Integer livCap = myPrefs.getInt("plano_cap", 1);
	     String livroStr = myPrefs.getString("plano_livro", "01O");
	     String selecionados = myPrefs.getString("i_plano_r_sel", "0");
	     String s= "-----------------> : "+selecionados;
	     
	     String s1=diai+"/"+(mesi+1)+"/"+anoi;
	     String s2=diaf+"/"+(mesf+1)+"/"+anof;
	     
	     s="-----------------> : "+s1+" +++++ "+s2;
	     
	     GregorianCalendar startDate = new GregorianCalendar();
	     // set(y, m, d) keeps the time of day this calendar was created with, so startDate is at most a
	     // few milliseconds before today: on the start day daysBetween(startDate, today) is 1, or 0 when both
	     // fall in the same millisecond.
	     startDate.set(anoi, mesi, diai);

	     GregorianCalendar endDate = new GregorianCalendar();
	     endDate.set(anof, mesf, diaf);

	     Long total=daysBetween(startDate, endDate);
	     
	     
	     
	     
	     GregorianCalendar today=new GregorianCalendar();
	     // The -1 turns the 1 counted on the start day into day index 0; Math.max below covers the
	     // 0 case and a start date later than today.
	     Long dia=daysBetween(startDate, today)-1;
	     
	     day=(int) Math.max(dia, 0);
	     totalDias=(int)(total+0);
	     // Past the plan's end, day can exceed the length; raising totalDias keeps the arrow wrap
	     // covering today.
	     if(day>totalDias)
	     {
	    	 totalDias=day;
	     }
	     
	     
	     SQLiteDatabase db;
	     try {
	     db = myDbHelper.getWritableDatabase();
	     Cursor planoTxtCap1 = db.query(
	      "bible",
	      new String[]{"_id"}, 
	      "livro = ? and capitulo = ? and versiculo = '1'",
	      new String[]{String.valueOf(livroStr), String.valueOf(livCap)}, null, null, null);

	     planoTxtCap1.moveToPosition(0);
	     Integer ida = planoTxtCap1.getInt(0);

	     planoTxtCap1.close();
	     planoTxtCap1 = db.query(
	      "bible",
	      new String[]{"_id,capitulo,livro"}, 
	      "_id >= '"+ida+"' group by livro,capitulo", 
	      null, null, null, null);

	     Integer t=planoTxtCap1.getCount();
	     // Fewer chapters than days cuts the plan to t days and totalDias to t - 1.
	     if(total>t)
	     {
	    	 total=(long) (t+0);
	    	 totalDias=(int)(t-1);
	    	 
	     }
	     Float i=t/Float.valueOf(total.intValue());
	     Integer iFinal=i.intValue();
	     Integer d=t-(iFinal*total.intValue());
	     Integer o=0;

	     // When today is past the plan's end, chapters gets day + 1 slots so that chapters[day]
	     // exists; the slots after the last planned day stay null, except the final one, which is
	     // filled below from the slot before it.
	     if(day>total.intValue())
	     {
	         chapters = new String [day + 1];
	     }
	     else
	     {
	         chapters = new String [total.intValue()];
	     }
	     books = new String [chapters.length];
	     
	     // Fresh zero flags are built only when no flags were saved; otherwise the saved string
	     // replaces verses after the loop.
	     if(selecionados.contentEquals("0"))
	     {
	     verses = new String [chapters.length];
	     }

	     for (int m = 0; m < t;) {
	    	 
		     // The first d days take iFinal + 1 chapters and the rest take iFinal. With t = 10
		     // and total = 4, days 0 and 1 take 3 chapters each and days 2 and 3 take 2.
		     if(o<d)
		     {
		    	 for (int n = 0; n < iFinal+1; n++) {
			    	 planoTxtCap1.moveToPosition(m);
			    	 if(n==0)
		    		 {
			    	 if(m<planoTxtCap1.getCount())
			    	 {
			    		if(o<chapters.length)
			    			{
					    	 chapters[o]=planoTxtCap1.getString(1);
				    		 books[o]=planoTxtCap1.getString(2);
				    		 if(selecionados.contentEquals("0"))
				    		 {
				    		 verses[o]="0";
				    		 }
			    			}
			    	 }
		    		 }
			    	 else
			    	 {
				    	 if(m<planoTxtCap1.getCount())
				    	 {
				    		 if(o<chapters.length)
				    		{
				    		 chapters[o]=chapters[o]+","+planoTxtCap1.getString(1);
				    		 books[o]=books[o]+","+planoTxtCap1.getString(2);
				    		 if(selecionados.contentEquals("0"))
				    		 {
				    		 verses[o]=verses[o]+",0";
				    		 }
				    		}
				    	 }
			    	 }
			    	 m++;
		    	 }
		     }
		     else
		     {
		    	 for (int n = 0; n < iFinal; n++) {
		    		 if(m<planoTxtCap1.getCount())
		    		 {
		    	 		planoTxtCap1.moveToPosition(m);
				    	 if(n==0)
			    		 {
				    	 if(m<planoTxtCap1.getCount())
				    	 {
				    		if(o<chapters.length)
				    		{
				    		 chapters[o]=planoTxtCap1.getString(1);
				    		 books[o]=planoTxtCap1.getString(2);
				    		 if(selecionados.contentEquals("0"))
				    		 {
				    		 verses[o]="0";
				    		 }	    			
				    		}
				    	 }
			    		 }
				    	 else
				    	 {
				    		 
					    	 if(m<planoTxtCap1.getCount())
					    	 {
								 if(o<chapters.length)
								 {
					    		 chapters[o]=chapters[o]+","+planoTxtCap1.getString(1);
					    		 books[o]=books[o]+","+planoTxtCap1.getString(2);
					    		 if(selecionados.contentEquals("0"))
					    		 {
					    		 verses[o]=verses[o]+",0";
					    		 }
								 }
					    	 }
				    	 }
				    	 m++;
		    		 }
		    	 
		    	 }
		     }
		    
				/*
				 * somente se for o primeiro registro efetua o set, caso contrario
				 * adiciona o texto ao final
				 */
		     
	     
		     o=o+0+1;
	     }


	     // The last day, if left empty, takes the previous day's entry.
	     if(chapters[chapters.length-1]==null)
	     {
	    	 chapters[chapters.length-1]=chapters[chapters.length-2];
	     }
	     
	     if(books[books.length-1]==null)
	     {
	    	 books[books.length-1]=books[books.length-2];
	     }
	      
	     // Saved flags are split into one entry per day, so their count follows the stored string
	     // rather than chapters.length, which is why the callers clamp day to verses.length.
	     if(!selecionados.contentEquals("0"))
	     {
		     verses= selecionados.split(";");
	     }
	     
	     if(verses[verses.length-1]==null)
	     {
	    	 verses[verses.length-1]=verses[verses.length-2];
	     }

	     planoTxtCap1.close();
	     myDbHelper.close();

	} catch (Exception e) {
	}
	}
	
	/**
	 * Replaces the contents of linearLayout1 with one check box per chapter of the given day,
	 * labelled with the book name and chapter number and ticked where the matching flag is "1",
	 * followed by a button that opens the day's first chapter. versiculos, livro and marcados are
	 * the day's comma-joined chapters, book codes and flags.
	 */
	private void showVerses(Integer dia, String versiculos, String livro, String marcados) {
		String livroStr = livro;

		String[] planoTxtCaps = versiculos.split(",");
		String[] planoTxtLivros = livroStr.split(",");
		String[] trechoAtual = marcados.split(",");
		
		// Book names for the current Bible version, indexed by BibleUtils.getBookIndex of a book
		// code.
		livros = BibleUtils.getBookNames(bibleVersion, context);
		
		chkBox = new CheckBox[planoTxtCaps.length];
		ll = rootView.findViewById(R.id.linearLayout1);
		ll.removeAllViews();
		
	     
		 for (int i = 0; i < planoTxtCaps.length; i++) {
				chkBox[i] = new CheckBox(getActivity());
				chkBox[i].setTextSize(fs);
				chkBox[i].isFocusable();
				chkBox[i].setPadding(60, 0, 0, 0);

			    // The id is the chapter's index within the day; onItemCb uses it to pick the flag
			    // to toggle.
			    chkBox[i].setId(i);
				chkBox[i].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
							TableRow.LayoutParams.MATCH_PARENT));
				chkBox[i].setText(livros[BibleUtils.getBookIndex(planoTxtLivros[i])]+ " "
						+ planoTxtCaps[i]);
				chkBox[i].setTypeface(null, Typeface.BOLD);
			
			    // A flag list shorter than the chapter list leaves the extra boxes unticked.
			    if(i < trechoAtual.length)
				{
					if(trechoAtual[i].contentEquals("1"))
					{
						chkBox[i].setChecked(true);
					}
				}
				chkBox[i].setOnClickListener(onItemCb);
			    ll.addView(chkBox[i]);
			

	
		 }
		    Button button = new Button(getActivity());
		    button.setText(getString(R.string.plano_biblia));
		    button.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
					TableRow.LayoutParams.WRAP_CONTENT));
		    
		    button.setOnClickListener(onItemCc);
		    button.setGravity(Gravity.CENTER);
		    ll.addView(button);
		 
			if (savedChapter == null) {
				savedChapter = 1;
			}
	}
	/**
	 * Saves the day's first chapter and book as the reader position with verse 1, then adds
	 * HomeFragment into the same container on the back stack, so Back returns to the plan.
	 */
	private View.OnClickListener onItemCc = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {

				// Only the first entry of the day's comma lists is used: for chapters "3,4,5", the
				// reader opens chapter 3.
				myPrefsEdit.putInt("cap", Integer.parseInt(chapters[day].split(",")[0]));
				myPrefsEdit.putInt("ver", 1);
				
				myPrefsEdit.putString("livro", books[day].split(",")[0]);
				myPrefsEdit.commit();
				backupManager.dataChanged();
				
				FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
				fragmentTransaction.add(mContainer.getId(), new HomeFragment());
				fragmentTransaction.addToBackStack(null);
				
				fragmentTransaction.commit();
				
			} catch (Exception e) {
			}

		}
	}; 

	/**
	 * Counts how many one-day steps from startDate it takes to reach or pass endDate, so a partial
	 * day counts as a whole one: from 10:00 to 09:00 two days later it returns 2. It returns 0
	 * when startDate is not before endDate, steps a clone so startDate is unchanged, and loops
	 * once per day.
	 */
	public static long daysBetween(Calendar startDate, Calendar endDate) {
        Calendar date = (Calendar) startDate.clone();
        long daysBetween = 0;
        while (date.before(endDate)) {
            date.add(Calendar.DAY_OF_MONTH, 1);
            daysBetween++;
        }
        return daysBetween;
    }
    
	/**
	 * Fills the chapter spinner with 1 to N, where N is the number of distinct chapters of the
	 * given book, and selects the first; called by BookSpinnerListener when the user picks another
	 * book.
	 */
	private void loadChapterSpinner(String book) {// This method called when any
		// user change the
		// selection of the spinner
		SQLiteDatabase db = myDbHelper.getWritableDatabase();

		Integer total;

		// Grouping by capitulo gives one row per chapter, so the cursor count is the chapter
		// count.
		final Cursor chapters = db.query(
				"bible",
				new String[] { "livro", "capitulo", "versiculo", "texto" }, // colunas
																			// para
																			// retornar
				"livro = ? group by capitulo", // clausula WHERE
				new String[] { String.valueOf(book) }, null, null, null);

		total = chapters.getCount();
		chapters.close();

		Integer[] floatListItems = new Integer[total];

		for (int i = 0; i < total; i++) {
			floatListItems[i] = i + 1;
		}

		int sp = android.R.layout.simple_spinner_item;

		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			sp = R.layout.simple_2_spinner_item; // Layout do Simple Spinner para o
												// Combobox dos Dropdowns.
		}

		chapterAdapter = new ArrayAdapter<Integer>(getActivity(), sp,
				floatListItems);

		chapterAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		chapterSpinner = rootView.findViewById(R.id.spinner_cap);
		chapterSpinner.setAdapter(chapterAdapter);

		chapterSpinner.setOnItemSelectedListener(new ChapterSpinnerListener());

		Integer capitulo = (Integer) (myPrefs.getInt("plano_cap", 1) - 1);
		chapterSpinner.setSelection(0);

	}
	/**
	 * Works like loadChapterSpinner but selects the saved plano_cap chapter, so plano_cap 5
	 * selects position 4, and swallows errors; used when the view is first built.
	 */
	private void fillChapterSpinner(String book) {
		try {
			SQLiteDatabase db = myDbHelper.getWritableDatabase();
	
			Integer total;
	
			final Cursor chapters = db.query(
					"bible",
					new String[] { "livro", "capitulo", "versiculo", "texto" }, // colunas
																				// para
																				// retornar
					"livro = ? group by capitulo", // clausula WHERE
					new String[] { String.valueOf(book) }, null, null, null);
	
			total = chapters.getCount();
			chapters.close();
	
			Integer[] floatListItems = new Integer[total];
	
			for (int i = 0; i < total; i++) {
				floatListItems[i] = i + 1;
			}
	
			int sp = android.R.layout.simple_spinner_item;
	
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
				sp = R.layout.simple_2_spinner_item; // Layout do Simple Spinner para o
													// Combobox dos Dropdowns.
			}
	
			chapterAdapter = new ArrayAdapter<Integer>(getActivity(), sp,
					floatListItems);
	
			chapterAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	
			chapterSpinner = rootView.findViewById(R.id.spinner_cap);
			chapterSpinner.setAdapter(chapterAdapter);
	
			chapterSpinner.setOnItemSelectedListener(new ChapterSpinnerListener());
	
			Integer capitulo = (Integer) (myPrefs.getInt("plano_cap", 1));
			chapterSpinner.setSelection(capitulo-1);
		} catch (Exception e) {
		}

	}

}
