/*
 * Mutable holder for one article of a feed, kept as strings plus a decoded title bitmap. Eight of
 * the fields have both a getter and a setter. The identifier and the bitmap have only getters, so
 * they start out null and this class offers no way to change them.
 */
package gallalia.reader.myanmarsoccerreader.model;

import android.graphics.Bitmap;

/**
 * One article of a provider's feed.
 */
public class ArticleModel {

	private String id;
	private String title;
	private String source;
	private String description;
	private String category;
	private String pubDate;
	private String author;
	private String imgUrl;
	private String descUrl;
	private Bitmap titleImage;

	/**
	 * Returns the id field as it stands; no method of this class writes it.
	 */
	public String getID() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getDescUrl() {
		return descUrl;
	}

	public void setDescUrl(String descUrl) {
		this.descUrl = descUrl;
	}

	public Bitmap getTitleImage() {
		return titleImage;
	}
}
