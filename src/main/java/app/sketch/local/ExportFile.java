/*
 * Holds export settings for one drawing: a fixed width and height, plus a mutable file name,
 * title, sample size, quality and enabled flag. Each mutable field is read and written under the
 * object's lock.
 */
package app.sketch.local;

public class ExportFile {

	private final int width;
	private final int height;

	private String fileName;
	private String title;
	private int sampleSize;
	private int quality;
	private boolean enabled;

	public ExportFile(int width, int height) {
		this.width = width;
		this.height = height;

		// Sample size starts as the width and quality as the height; SketchStoreBase reads these
		// two back as the pixel width and height of sized bitmaps.
		setSampleSize(width);
		setQuality(height);
	}

	public synchronized String getTitle() {
		return title;
	}

	public synchronized void setQuality(int quality) {
		this.quality = quality;
	}

	public synchronized void setTitle(String title) {
		this.title = title;
	}

	public synchronized void setEnabled(boolean value_) {
		enabled = value_;
	}

	public synchronized String getFileName() {
		return fileName;
	}

	public synchronized void setSampleSize(int value) {
		sampleSize = value;
	}

	public synchronized void setFileName(String name) {
		fileName = name;
	}

	public synchronized int getQuality() {
		return quality;
	}

	/**
	 * Width and height are final, so their getters need no lock.
	 */
	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	public synchronized int getSampleSize() {
		return sampleSize;
	}

	public synchronized boolean isEnabled() {
		return enabled;
	}


}
