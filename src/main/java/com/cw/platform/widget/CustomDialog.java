/*
 * Builds a modal dialog from a fixed layout resource and style. The Builder collects a title,
 * either a message or a custom view, and up to two button texts with their listeners. create()
 * inflates the layout, fills it from those values and returns the dialog. Setters overwrite
 * earlier values and return the builder, so calls chain and the last call for a field wins. The
 * int overloads resolve a string resource through the builder's context at the moment they are
 * called.
 */
package com.cw.platform.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cw.platform.util.ResourceIds;

public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private View contentView;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}

		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveText = (String) context.getText(positiveButtonText);
			this.positiveListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveText = positiveButtonText;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeText = (String) context.getText(negativeButtonText);
			this.negativeListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeText = negativeButtonText;
			this.negativeListener = listener;
			return this;
		}

		/**
		 * A message wins over a custom view, which is used only when no message was set; with
		 * neither, the layout's own content stays. A null positive or negative text hides that button.
		 */
		public CustomDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final CustomDialog dialog = new CustomDialog(context, ResourceIds.StyleRes.customDialog);
			View layout = inflater.inflate(ResourceIds.LayoutRes.customDialog, null);
			// The layout is attached before its views are filled in. The title is set even when it
			// is null, which leaves the title view with empty text.
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			((TextView) layout.findViewById(ResourceIds.IdRes.dialogTitle)).setText(title);
			// A button whose text is set but whose listener is null is still shown, but it has no
			// click handler, so tapping it does nothing.
			if (positiveText != null) {
				((Button) layout.findViewById(ResourceIds.IdRes.dialogPositiveButton)).setText(positiveText);
				// The listener receives this dialog and BUTTON_POSITIVE. The click never dismisses
				// the dialog, so the listener must call dismiss() to close it.
				if (positiveListener != null) {
					((Button) layout.findViewById(ResourceIds.IdRes.dialogPositiveButton)).setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
								}

							});
				}
			} else {
				layout.findViewById(ResourceIds.IdRes.dialogPositiveButton).setVisibility(View.GONE);
			}
			if (negativeText != null) {
				((Button) layout.findViewById(ResourceIds.IdRes.dialogNegativeButton)).setText(negativeText);
				// As with the positive button, the listener gets BUTTON_NEGATIVE and must close
				// the dialog itself.
				if (negativeListener != null) {
					((Button) layout.findViewById(ResourceIds.IdRes.dialogNegativeButton)).setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
								}

							});
				}
			} else {
				layout.findViewById(ResourceIds.IdRes.dialogNegativeButton).setVisibility(View.GONE);
			}

			if (message != null) {
				((TextView) layout.findViewById(ResourceIds.IdRes.dialogMessage)).setText(message);
			} else if (contentView != null) {
				// The custom view fills the message's container, or takes the place of a plain
				// message text.
				View messageView = layout.findViewById(ResourceIds.IdRes.dialogMessage);
				// contentView must not already have a parent, since addView rejects a view that
				// has one. A LinearLayout container first loses whatever children the layout gave
				// it.
				if (messageView instanceof LinearLayout) {
					((LinearLayout) messageView).removeAllViews();
					((LinearLayout) messageView).addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				} else {
					// The message view is replaced at the same index, so sibling order is kept. If
					// the message text is child 1 of its parent, the custom view becomes child 1
					// and the later siblings keep their places.
					ViewGroup parent = (ViewGroup) messageView.getParent();
					int index = parent.indexOfChild(messageView);
					parent.removeView(messageView);
					parent.addView(contentView, index, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}
			}
			// With both outside touch and cancel turned off, neither a tap beside the dialog nor
			// the back key closes it. Only code, such as a button listener calling dismiss(),
			// does.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(layout);
			dialog.setCancelable(false);
			return dialog;
		}
	}

}
