/*
 * Declares the cancel and confirm callbacks that a dialog caller implements.
 */
package com.telrodex.dialog;

public interface IDialogInterface {

	public void onCancel();

	public void onSure();
}
