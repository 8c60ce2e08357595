/*
 * Mutable model of one form row, shared between the code that builds a form and the view holders
 * that show and edit it. Id, type and title are fixed at construction. Hint and options are set
 * through chaining setters, and the value changes as the user types or picks.
 */
package br.com.prilafen.tdjakes.lib.form.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a form: its type (the view type codes of FormAdapter), its id, the title and hint
 * shown, the options of a dialog or spinner row, and the value typed or picked.
 */
public class FormElement {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_NUMBER = 2;
    public static final int TYPE_PHONE = 3;
    public static final int TYPE_MULTILINE = 4;
    public static final int TYPE_EMAIL = 5;
    public static final int TYPE_PASSWORD = 6;
    public static final int TYPE_DATE = 7;
    public static final int TYPE_DIALOG = 8;
    public static final int TYPE_SPINNER = 9;
    public static final int TYPE_TIME = 10;
    public static final int TYPE_SWITCH = 11;

    private final int id;
    private final int type;
    private final String title;
    /**
     * Hint and value start as "", so views never get null from a fresh element.
     */
    private String hint = "";
    private String value = "";
    /**
     * Stored by reference: setOptions keeps the caller's list and getOptions returns it live, so
     * changes on either side show in later dialogs.
     */
    private List<String> options = new ArrayList<>();

    public FormElement(int id, int type, String title) {
        this.id = id;
        this.type = type;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getHint() {
        return hint;
    }

    public FormElement setHint(String hint) {
        this.hint = hint;
        return this;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        // Null is stored as "", keeping getValue non-null for comparisons such as the one in
        // FormEditTextViewHolder.bind; setHint does no such mapping.
        this.value = value == null ? "" : value;
    }

    public List<String> getOptions() {
        return options;
    }

    public FormElement setOptions(List<String> options) {
        this.options = options;
        return this;
    }
}
