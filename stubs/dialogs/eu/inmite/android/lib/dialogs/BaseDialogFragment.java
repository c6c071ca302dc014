/*
 * Stand-in for the styled-dialogs library's BaseDialogFragment (no registry serves it): a support
 * DialogFragment whose Builder gathers a title with its icon, a view and two buttons, and makes
 * a plain AlertDialog of them. A button calls its own listener and leaves dismissing to it.
 */
package eu.inmite.android.lib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.view.View;

public abstract class BaseDialogFragment extends DialogFragment {

	public static class Builder {
		private final Context context;
		private int titleId;
		private int iconId;
		private View view;
		private int positiveTextId;
		private View.OnClickListener positiveListener;
		private int negativeTextId;
		private View.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int titleId, int iconId) {
			this.titleId = titleId;
			this.iconId = iconId;
			return this;
		}

		public Builder setView(View view) {
			this.view = view;
			return this;
		}

		public Builder setPositiveButton(int textId, View.OnClickListener listener) {
			positiveTextId = textId;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, View.OnClickListener listener) {
			negativeTextId = textId;
			negativeListener = listener;
			return this;
		}

		Dialog create() {
			AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(view);
			if (titleId != 0) {
				builder.setTitle(titleId).setIcon(iconId);
			}
			if (positiveListener != null) {
				builder.setPositiveButton(positiveTextId, null);
			}
			if (negativeListener != null) {
				builder.setNegativeButton(negativeTextId, null);
			}
			final AlertDialog dialog = builder.create();
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface d) {
					if (positiveListener != null) {
						dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(positiveListener);
					}
					if (negativeListener != null) {
						dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(negativeListener);
					}
				}
			});
			return dialog;
		}
	}
}
