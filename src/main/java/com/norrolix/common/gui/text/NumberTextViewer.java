package com.norrolix.common.gui.text;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A Text that accepts the digits 0-9 only, typed or pasted.
 */
public class NumberTextViewer {

	private final Text text;

	public NumberTextViewer(Composite parent, int style) {
		text = new Text(parent, style);
		text.addVerifyListener(e -> {
			for (char c : e.text.toCharArray()) {
				if (c < '0' || c > '9') {
					e.doit = false;
					return;
				}
			}
		});
	}

	public Text getControl() {
		return text;
	}
}
