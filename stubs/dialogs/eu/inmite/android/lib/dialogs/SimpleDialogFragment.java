/*
 * Stand-in for the styled-dialogs library's SimpleDialogFragment (no registry serves it): its
 * dialog is what build makes of a new Builder, and its listener is the target fragment, else the
 * activity, where that is an ISimpleDialogListener.
 */
package eu.inmite.android.lib.dialogs;

import android.app.Dialog;
import android.os.Bundle;

public class SimpleDialogFragment extends BaseDialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return build(new Builder(getActivity())).create();
	}

	protected Builder build(Builder builder) {
		return builder;
	}

	protected ISimpleDialogListener getDialogListener() {
		if (getTargetFragment() instanceof ISimpleDialogListener) {
			return (ISimpleDialogListener) getTargetFragment();
		}
		if (getActivity() instanceof ISimpleDialogListener) {
			return (ISimpleDialogListener) getActivity();
		}
		return null;
	}
}
