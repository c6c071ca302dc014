/* Stand-in for the styled-dialogs library's ISimpleDialogListener (no registry serves it). */
package eu.inmite.android.lib.dialogs;

public interface ISimpleDialogListener {
	void onPositiveButtonClicked(int requestCode);
}
