package com.norrolix.analyzer.uitest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Answers modal dialogs that app code opens while a test is running (e.g. {@code MessageDialog.openError}
 * inside an {@code okPressed()}, which blocks the UI thread in a nested event loop).
 * <p>
 * A {@link Display#timerExec} tick (every 50 ms, on the UI thread; it keeps firing inside nested modal loops)
 * looks for visible modal shells that did not exist when the answerer was installed, records their title and
 * label texts, and presses the button with the given label (or closes the shell if there is none).
 *
 * <pre>
 * try (ModalDialogAnswerer answerer = ModalDialogAnswerer.pressing("OK")) {
 *     UI.run(() -> UI.press(okButton));          // returns once the error box has been answered
 *     assertEquals(List.of(...), answerer.seen());
 * }
 * </pre>
 */
public final class ModalDialogAnswerer implements AutoCloseable {
    /** A dialog the answerer handled: shell title, its labels' texts joined by '\n', the button pressed. */
    public record Seen(String title, String message, String answer) {
    }

    private static final int MODAL = SWT.APPLICATION_MODAL | SWT.PRIMARY_MODAL | SWT.SYSTEM_MODAL;

    private final Display display;
    private final String buttonLabel;
    private final Set<Shell> ignored = new HashSet<>(); // UI thread only
    private final List<Seen> seen = new CopyOnWriteArrayList<>();
    private final Runnable tick = this::tick;
    private volatile boolean active = true;

    private ModalDialogAnswerer(Display display, String buttonLabel) {
        this.display = display;
        this.buttonLabel = buttonLabel;
        Collections.addAll(ignored, display.getShells()); // what is open now is not ours to answer
        display.timerExec(50, tick);
    }

    /** Installs an answerer (call from the test thread or the UI thread). */
    public static ModalDialogAnswerer pressing(String buttonLabel) {
        return UI.sync(() -> new ModalDialogAnswerer(UI.display(), buttonLabel));
    }

    public List<Seen> seen() {
        return new ArrayList<>(seen);
    }

    private void tick() {
        if (!active || display.isDisposed()) {
            return;
        }
        for (Shell shell : display.getShells()) {
            if (shell.isDisposed() || !shell.isVisible() || (shell.getStyle() & MODAL) == 0 || !ignored.add(shell)) {
                continue;
            }
            List<String> texts = new ArrayList<>();
            collectLabels(shell, texts);
            Button button = UI.findButton(shell, buttonLabel);
            seen.add(new Seen(shell.getText(), String.join("\n", texts), button != null ? buttonLabel : "<closed>"));
            if (button != null) {
                UI.press(button);
            } else {
                shell.close();
            }
        }
        display.timerExec(50, tick);
    }

    private static void collectLabels(Composite parent, List<String> out) {
        for (Control c : parent.getChildren()) {
            if (c instanceof Label l && !l.getText().isEmpty()) {
                out.add(l.getText());
            } else if (c instanceof Composite child) {
                collectLabels(child, out);
            }
        }
    }

    @Override
    public void close() {
        active = false;
        if (!display.isDisposed()) {
            display.asyncExec(() -> display.timerExec(-1, tick));
        }
    }
}
