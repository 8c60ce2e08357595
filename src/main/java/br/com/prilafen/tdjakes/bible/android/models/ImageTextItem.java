/*
 * Plain data holder; the constructor unboxes its Boolean transId argument into a primitive field,
 * so passing null throws NullPointerException.
 */
package br.com.prilafen.tdjakes.bible.android.models;

public class ImageTextItem {
	public int imageId;
	public String txt;
	public boolean transId;
	public String url;

	public ImageTextItem(int imageId, String txt, Boolean transId, String url) {
		this.imageId = imageId;
		this.txt = txt;
		this.transId = transId;
		this.url = url;
	}

}
