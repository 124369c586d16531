/*
 * Holds one encounter section of a note: slug, title, note text, a recording uuid and play length,
 * and a local-file flag. encounterText is transient, so Java serialization skips it, and Gson
 * skips transient fields by default. clone is a shallow field copy, and since every field is a
 * String or a primitive, the copy shares nothing that can be changed through it.
 */
package fragments.scribe.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ScribeSectionModel implements Serializable, Cloneable
{
	@SerializedName("slug")
	public String slug;
	@SerializedName("title")
	public String title;
	@SerializedName("note_text")
	public String noteText;
	public transient String encounterText;
	public String uuid;
	@SerializedName("play_length")
	public int playLength;

	public boolean isFileLocal;

	public String getSlug() {
		return slug + "";
	}

	public String getTitle() {
		return title + "";
	}

	@Override
	public ScribeSectionModel clone() {
		try {
			return (ScribeSectionModel) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	public ScribeSectionModel(String title, String slug) {
		this.title = title;
		this.slug = slug;
	}

	public ScribeSectionModel() {

	}

	/**
	 * Sets encounterText and uuid to "" and playLength to 0 explicitly, unlike the two-argument
	 * constructor, which leaves them at their defaults.
	 */
	public ScribeSectionModel(String slug, String title, String noteText) {
		this.slug = slug;
		this.title = title;
		this.noteText = noteText;
		this.encounterText = "";
		this.uuid = "";
		this.playLength = 0;
	}
}
