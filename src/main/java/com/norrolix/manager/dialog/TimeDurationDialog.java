package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.model.DateTimeValue;
import com.norrolix.manager.model.TimeDuration;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks for a time range: a begin and an end, each a date and a time of day (only the times of day
 * when made time-only). With dates, an end before the begin is refused and the dialog stays open.
 */
public class TimeDurationDialog extends Dialog {

	private final boolean timeOnly;

	private DateTime beginDate;
	private DateTime beginTime;
	private DateTime endDate;
	private DateTime endTime;

	private TimeDuration timeDuration;

	/** timeOnly: ask for times of day only, without dates. */
	public TimeDurationDialog(Shell parentShell, boolean timeOnly) {
		super(parentShell);
		this.timeOnly = timeOnly;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("manager.dialog.time_duration_dialog.title"));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite comp = (Composite) super.createDialogArea(parent);
		comp.setLayout(new GridLayout(timeOnly ? 2 : 3, false));

		new Label(comp, SWT.NONE).setText(Messages.getMessage("manager.dialog.time_duration_dialog.begin"));
		if (!timeOnly) {
			beginDate = new DateTime(comp, SWT.DATE | SWT.DROP_DOWN | SWT.BORDER);
		}
		beginTime = new DateTime(comp, SWT.TIME | SWT.BORDER);

		new Label(comp, SWT.NONE).setText(Messages.getMessage("manager.dialog.time_duration_dialog.end"));
		if (!timeOnly) {
			endDate = new DateTime(comp, SWT.DATE | SWT.DROP_DOWN | SWT.BORDER);
		}
		endTime = new DateTime(comp, SWT.TIME | SWT.BORDER);
		return comp;
	}

	@Override
	protected void okPressed() {
		LocalTime bt = timeOf(beginTime);
		LocalTime et = timeOf(endTime);
		LocalDate bd = timeOnly ? null : dateOf(beginDate);
		LocalDate ed = timeOnly ? null : dateOf(endDate);
		if (!timeOnly && LocalDateTime.of(ed, et).isBefore(LocalDateTime.of(bd, bt))) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.time_duration_dialog.end_before_begin"));
			endDate.setFocus();
			return;
		}
		timeDuration = new TimeDuration(new DateTimeValue(bd, bt), new DateTimeValue(ed, et));
		super.okPressed();
	}

	private static LocalDate dateOf(DateTime w) {
		return LocalDate.of(w.getYear(), w.getMonth() + 1, w.getDay());
	}

	private static LocalTime timeOf(DateTime w) {
		return LocalTime.of(w.getHours(), w.getMinutes(), w.getSeconds());
	}

	/** The range entered, set when the dialog was closed with OK. */
	public TimeDuration getTimeDuration() {
		return timeDuration;
	}
}
