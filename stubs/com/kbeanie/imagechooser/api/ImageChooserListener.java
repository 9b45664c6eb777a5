/* Stand-in for the kbeanie image-chooser library (not served): only the members this app calls. */
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {

	void onImageChosen(ChosenImage image);

	void onError(String reason);
}
