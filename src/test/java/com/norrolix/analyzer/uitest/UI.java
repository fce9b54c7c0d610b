package com.norrolix.analyzer.uitest;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.function.ThrowingSupplier;
import org.opentest4j.AssertionFailedError;

/**
 * UI-thread helpers for tests that run on the (non-UI) JUnit runner thread.
 * {@link #sync} runs code on the UI thread and rethrows whatever it threw (assertion errors included) on the
 * calling thread, unwrapped; it fails instead of hanging when the UI thread does not get to it in time.
 */
public final class UI {
    public static final Duration TIMEOUT = Duration.ofSeconds(Long.getLong("analyzer.uitest.uiTimeoutSec", 30));

    private UI() {
    }

    public static Display display() {
        return PlatformUI.getWorkbench().getDisplay();
    }

    /** The first workbench window's shell (not getActiveWorkbenchWindow(): null whenever no window has focus). */
    public static Shell workbenchShell() {
        return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell();
    }

    public static <T> T sync(ThrowingSupplier<T> work) {
        Display d = display();
        if (d.getThread() == Thread.currentThread()) {
            try {
                return work.get();
            } catch (Throwable t) {
                throw sneaky(t);
            }
        }
        CompletableFuture<T> result = new CompletableFuture<>();
        d.asyncExec(() -> {
            try {
                result.complete(work.get());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        try {
            return result.get(TIMEOUT.toMillis(), TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            throw sneaky(e.getCause());
        } catch (TimeoutException e) {
            throw new AssertionFailedError("UI code did not finish within " + TIMEOUT
                    + " (blocked by an unanswered modal dialog?) shells: " + describeShellsQuickly());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new AssertionFailedError("interrupted", e);
        }
    }

    public static void run(Executable work) {
        sync(() -> {
            work.execute();
            return null;
        });
    }

    /** Polls {@code condition} on the UI thread until it is true. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + TIMEOUT.toMillis();
        while (!sync(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionFailedError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionFailedError("interrupted", e);
            }
        }
    }

    /** Depth-first search for a push button by its label (mnemonic '&amp;' ignored). UI thread only. */
    public static Button findButton(Composite root, String label) {
        String wanted = label.replace("&", "");
        for (Control c : root.getChildren()) {
            if (c instanceof Button b && (b.getStyle() & SWT.PUSH) != 0 && wanted.equals(b.getText().replace("&", ""))) {
                return b;
            }
            if (c instanceof Composite child) {
                Button b = findButton(child, label);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /** Presses a button the way a click does (Selection event to its listeners). UI thread only. */
    public static void press(Button button) {
        if (button == null) {
            throw new AssertionFailedError("button not found");
        }
        if (!button.isEnabled()) {
            throw new AssertionFailedError("button '" + button.getText() + "' is disabled");
        }
        button.notifyListeners(SWT.Selection, new Event());
    }

    private static String describeShellsQuickly() {
        CompletableFuture<String> f = new CompletableFuture<>();
        display().asyncExec(() -> f.complete(Arrays.stream(display().getShells())
                .map(s -> "'" + s.getText() + "'").collect(Collectors.joining(", "))));
        try {
            return f.get(2, TimeUnit.SECONDS);
        } catch (Exception e) {
            return "<UI thread not responding>";
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneaky(Throwable t) throws E {
        throw (E) t;
    }
}
