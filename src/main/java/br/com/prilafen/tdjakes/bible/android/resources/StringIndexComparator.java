/*
 * Orders positions in a string array by the strings stored there, so the index array from
 * createIndices can be sorted while each original position is kept; for values {"b","a"} the
 * indices sort to {1,0}.
 */
package br.com.prilafen.tdjakes.bible.android.resources;

import java.util.Comparator;

public class StringIndexComparator implements Comparator<Integer> {
  private final String[] values;

  public StringIndexComparator(String[] values) {
    this.values = values;
  }

  public Integer[] createIndices() {
    Integer[] generatedIndices = new Integer[values.length];
    for (int i = 0; i < values.length; i++) {
      generatedIndices[i] = i;
    }
    return generatedIndices;
  }

  @Override
  public int compare(Integer index1, Integer index2) {
    String one = values[index1];
    String two = values[index2];
    // Natural String order, which is case-sensitive, so "Z" comes before "a".
    return one.compareTo(two);
  }
}
