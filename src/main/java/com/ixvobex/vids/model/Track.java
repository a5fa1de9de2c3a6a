/*
 * Holds one list item's text fields and a playable flag, and carries them between screens as a
 * Parcelable in intent extras or through Java serialization. Callers fill it through the setters.
 * The alias getters below return the same fields under the names the screens use. writeToParcel
 * and CREATOR must keep one field order.
 */
package com.ixvobex.vids.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One video, comment, channel or category. Several fields carry other data than their names (see
 * api/TrackLoader.parseVideos): summary is the comment count, uploader the channel title, upload
 * date the user URI, author the picture link, and thumbnail the page link until a download puts
 * the local file there.
 */
public class Track implements Parcelable, Serializable {

	private String vimeoPath;
	private String title;
	private String thumbnailUrl;
	private String author;
	private String category;
	private String duration;
	private String uploadDate;
	private String uploader;
	private String views;
	private String tags;
	private String embedCode;
	private String summary;
	/**
	 * New tracks start as playable; only setPlayable or a parcel holding 0 turns this off.
	 */
	private boolean playable = true;

	public Track() {
	}

	public String getVimeoPath() { return vimeoPath; }
	public void setVimeoPath(String vimeoPath) { this.vimeoPath = vimeoPath; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getThumbnailUrl() { return thumbnailUrl; }
	public void setThumbnailUrl(String thumbnailUrl) { this.thumbnailUrl = thumbnailUrl; }
	public String getAuthor() { return author; }
	public void setAuthor(String author) { this.author = author; }
	public String getCategory() { return category; }
	public void setCategory(String category) { this.category = category; }
	public String getDuration() { return duration; }
	public void setDuration(String duration) { this.duration = duration; }
	public String getUploadDate() { return uploadDate; }
	public void setUploadDate(String uploadDate) { this.uploadDate = uploadDate; }
	public String getUploader() { return uploader; }
	public void setUploader(String uploader) { this.uploader = uploader; }
	public String getViews() { return views; }
	public void setViews(String views) { this.views = views; }
	public String getTags() { return tags; }
	public void setTags(String tags) { this.tags = tags; }
	public String getEmbedCode() { return embedCode; }
	public void setEmbedCode(String embedCode) { this.embedCode = embedCode; }
	public void setSummary(String summary) { this.summary = summary; }
	public boolean isPlayable() { return playable; }
	public void setPlayable(boolean playable) { this.playable = playable; }

	/**
	 * These five read existing fields under other names: name and display title are the title,
	 * channel title is the uploader, comment count is the summary, and file path is the thumbnail
	 * link.
	 */
	public String getName() { return title; }
	public String getDisplayTitle() { return title; }
	public String getChannelTitle() { return uploader; }
	public String getCommentCount() { return summary; }
	public String getFilePath() { return thumbnailUrl; }

	/**
	 * The video's page link, "https://vimeo.com/{id}": it ends with the numeric id that
	 * VimeoApi.loadVideoFromUrl reads. Null without a path.
	 */
	public String getVideoUrl() {
		if (vimeoPath == null) {
			return null;
		}
		return "https://vimeo.com" + vimeoPath.substring(vimeoPath.lastIndexOf('/'));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The twelve strings go in this exact order, and createFromParcel reads them back by index
		// 0 to 11, so adding a field means changing both places.
		out.writeStringArray(new String[] { vimeoPath, title, thumbnailUrl, author, category, duration,
				uploadDate, uploader, views, tags, embedCode, summary });
		// The flag follows the array as an int, so it has to be read after the array.
		out.writeInt(playable ? 1 : 0);
	}

	public static final Creator<Track> CREATOR = new Creator<Track>() {
		@Override
		public Track createFromParcel(Parcel in) {
			String[] f = in.createStringArray();
			Track track = new Track();
			track.vimeoPath = f[0];
			track.title = f[1];
			track.thumbnailUrl = f[2];
			track.author = f[3];
			track.category = f[4];
			track.duration = f[5];
			track.uploadDate = f[6];
			track.uploader = f[7];
			track.views = f[8];
			track.tags = f[9];
			track.embedCode = f[10];
			track.summary = f[11];
			track.playable = in.readInt() == 1;
			return track;
		}

		@Override
		public Track[] newArray(int size) {
			return new Track[size];
		}
	};
}
