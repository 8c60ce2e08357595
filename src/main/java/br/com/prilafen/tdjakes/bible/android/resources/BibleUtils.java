package br.com.prilafen.tdjakes.bible.android.resources;

import android.content.Context;
import android.util.TypedValue;

import br.com.prilafen.nivlive.R;

/**
 * Book codes ("01O".."39O", "40N".."66N") and their indexes 0-65, chapter counts, book names per
 * version, and the theme and colour lookups shared by the screens.
 */
public class BibleUtils {

    /**
     * Chapters per book in canonical order, indexed 0-65: CHAPTERS[18] is 150 and CHAPTERS[39] is
     * 28.
     */
    private static final int[] CHAPTERS = {50, 40, 27, 36, 34, 24, 21, 4, 31, 24, 22, 25, 29, 36, 10, 13, 10, 42,
            150, 31, 12, 8, 66, 52, 5, 48, 12, 14, 3, 9, 1, 4, 7, 3, 3, 3, 2, 14, 4, 28, 16, 24, 21, 28, 16, 16, 13,
            6, 6, 4, 4, 5, 3, 6, 4, 3, 1, 13, 5, 5, 3, 5, 1, 1, 1, 22};

    private static String version = "niv";

    // Called once at start; the only version the app sets is "niv".
    public static void initialize() {
        version = "niv";
    }

    public static void setVersion(String newVersion, Context context) {
        version = newVersion;
    }

    // "01O" -> 0 ... "66N" -> 65. No position stored yet ("") is the first book.
    public static int getBookIndex(String bookCode) {
        // Only the two digits are read and the suffix is ignored, so "19O" gives 18; a non-numeric
        // prefix throws NumberFormatException.
        return bookCode.isEmpty() ? 0 : Integer.parseInt(bookCode.substring(0, 2)) - 1;
    }

    // 0 -> "01O" ... 65 -> "66N". An index before Genesis has no book: "00O" matches no row.
    public static String getBookCode(int index) {
        // Indexes 0-38 get "O" and the rest get "N": 38 gives "39O" and 39 gives "40N".
        return String.format(java.util.Locale.US, "%02d%s", index + 1, index < 39 ? "O" : "N");
    }

    public static int getChapterCount(String bookCode) {
        // An index outside 0-65 throws ArrayIndexOutOfBoundsException, and "" reads the first
        // book's 50.
        return CHAPTERS[getBookIndex(bookCode)];
    }

    public static int getBookArrayId(String version) {
        return R.array.livros_en;
    }

    public static String[] getBookNames(String version, Context context) {
        return context.getResources().getStringArray(getBookArrayId(version));
    }

    public static String getCopyright(String version, Context context) {
        return context.getString(R.string.copyright_text);
    }

    // The background of a highlighted verse for the colour names stored under "cores_...".
    public static int getHighlightBackground(String colour) {
        // Unknown names, including "", fall to transparent; a null colour throws, since a switch
        // on a String calls hashCode.
        switch (colour) {
            case "amarelo": return R.color.anotacoes_bible_offline_amarelo;
            case "vermelho": return R.color.anotacoes_bible_offline_vermelho;
            case "verde": return R.color.anotacoes_bible_offline_verde;
            case "azul": return R.color.anotacoes_bible_offline_azul;
            case "laranja": return R.color.anotacoes_bible_offline_laranja;
            case "rosa": return R.color.anotacoes_bible_offline_rosa;
            case "roxo": return R.color.anotacoes_bible_offline_roxo;
            case "cinza": return R.color.anotacoes_bible_offline_cinza;
            default: return R.color.anotacoes_bible_offline_transparent;
        }
    }

    public static int getThemeColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        // Passing true resolves references, so an attribute pointing at a colour resource yields
        // the colour value itself in data.
        context.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }

    // Mode 1 is the night mode.
    public static boolean isDarkMode(Integer mode) {
        // A null mode is treated as day mode.
        return mode != null && mode == 1;
    }

    public static int getThemeId(Integer mode, Boolean actionBar) {
        if (isDarkMode(mode)) {
            // actionBar is unboxed here, so it must not be null.
            return actionBar ? R.style.AppTheme_Dark : R.style.AppTheme_Dark_NoActionBar;
        }
        return actionBar ? R.style.AppTheme : R.style.AppTheme_NoActionBar;
    }

    public static String getTermsOfServiceUrl() {
        return "https://bible-app.example/terms";
    }

    public static String getPrivacyPolicyUrl() {
        return "https://bible-app.example/privacy";
    }
}
