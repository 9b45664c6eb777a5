/* Stand-in for the kbeanie image-chooser library (not served): only the members this app calls. */
package com.kbeanie.imagechooser.api;

/**
 * A picked or taken picture, as a local file path.
 */
public class ChosenImage {

	private final String filePath;

	ChosenImage(String filePath) {
		this.filePath = filePath;
	}

	/** The picture file itself; callers scale it down when they read it. */
	public String getFileThumbnail() {
		return filePath;
	}
}
