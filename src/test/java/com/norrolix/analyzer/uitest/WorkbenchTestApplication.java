package com.norrolix.analyzer.uitest;

import static org.junit.platform.engine.discovery.DiscoverySelectors.selectClass;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.engine.JupiterTestEngine;
import org.junit.platform.engine.TestExecutionResult;
import org.junit.platform.engine.discovery.ClassSelector;
import org.junit.platform.launcher.Launcher;
import org.junit.platform.launcher.TestExecutionListener;
import org.junit.platform.launcher.TestIdentifier;
import org.junit.platform.launcher.core.LauncherConfig;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;
import org.junit.platform.launcher.listeners.SummaryGeneratingListener;
import org.junit.platform.launcher.listeners.TestExecutionSummary;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.wiring.BundleWiring;

import com.norrolix.analyzer.advisor.ApplicationWorkbenchAdvisor;

/**
 * Test application (id {@code com.norrolix.analyzer.uitest}, contributed by the test fragment's fragment.xml).
 * Starts the workbench exactly like {@code com.norrolix.analyzer.Application} (same advisor), and once the first workbench
 * window is up, runs the JUnit Platform over the {@code *UITest} classes of the fragment on a background
 * thread, prints {@code N passed, N failed}, closes the workbench and returns
 * 0 (all passed), 1 (failures), 2 (no test ran) or 3 (runner error / workbench never came up).
 */
public class WorkbenchTestApplication implements IApplication {
    /** Resource-name glob of the test classes (BundleWiring.listResources syntax). */
    static final String INCLUDE = System.getProperty("analyzer.uitest.include", "*UITest.class");
    static final long STARTUP_TIMEOUT_MS = 120_000;

    @Override
    public Object start(IApplicationContext context) throws Exception {
        Display display = PlatformUI.createDisplay();
        AtomicInteger exitCode = new AtomicInteger(3);
        Thread runner = new Thread(() -> {
            try {
                awaitWorkbenchWindow(display);
                exitCode.set(runTests());
            } catch (Throwable t) {
                log("runner error: " + t);
                t.printStackTrace(System.out);
            } finally {
                closeWorkbench(display);
            }
        }, "uitest-runner");
        runner.setDaemon(true);
        runner.start();
        try {
            int rc = PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor());
            log("workbench returned " + rc);
        } finally {
            display.dispose();
        }
        runner.join(10_000);
        log("exit code " + exitCode.get());
        System.out.flush();
        return exitCode.get();
    }

    @Override
    public void stop() {
        if (PlatformUI.isWorkbenchRunning()) {
            closeWorkbench(PlatformUI.getWorkbench().getDisplay());
        }
    }

    private static void awaitWorkbenchWindow(Display display) throws InterruptedException {
        long deadline = System.currentTimeMillis() + STARTUP_TIMEOUT_MS;
        while (System.currentTimeMillis() < deadline) {
            if (PlatformUI.isWorkbenchRunning() && !display.isDisposed()) {
                boolean[] up = new boolean[1];
                display.syncExec(() -> {
                    IWorkbench wb = PlatformUI.getWorkbench();
                    up[0] = !wb.isStarting() && wb.getWorkbenchWindowCount() > 0;
                });
                if (up[0]) {
                    return;
                }
            }
            Thread.sleep(100);
        }
        throw new IllegalStateException("no workbench window within " + STARTUP_TIMEOUT_MS + " ms");
    }

    private static int runTests() throws Exception {
        // Test classes are in the fragment, i.e. on the HOST bundle's class path (same class loader,
        // same runtime packages as the app -> package-private access works).
        Bundle host = FrameworkUtil.getBundle(WorkbenchTestApplication.class);
        Collection<String> resources = host.adapt(BundleWiring.class).listResources("/", INCLUDE,
                BundleWiring.LISTRESOURCES_RECURSE | BundleWiring.LISTRESOURCES_LOCAL);
        List<ClassSelector> selectors = new ArrayList<>();
        for (String r : resources.stream().sorted().toList()) {
            if (!r.contains("$")) {
                selectors.add(selectClass(host.loadClass(r.substring(0, r.length() - 6).replace('/', '.'))));
            }
        }
        log("test classes: " + selectors.stream().map(s -> s.getClassName()).collect(Collectors.joining(", ")));

        // No ServiceLoader look-ups under OSGi: the TCCL cannot see other bundles' META-INF/services,
        // so the engine is registered explicitly and every other auto-registration is off.
        Launcher launcher = LauncherFactory.create(LauncherConfig.builder()
                .enableTestEngineAutoRegistration(false)
                .enableLauncherSessionListenerAutoRegistration(false)
                .enableLauncherDiscoveryListenerAutoRegistration(false)
                .enablePostDiscoveryFilterAutoRegistration(false)
                .enableTestExecutionListenerAutoRegistration(false)
                .addTestEngines(new JupiterTestEngine())
                .build());
        SummaryGeneratingListener summary = new SummaryGeneratingListener();
        Thread.currentThread().setContextClassLoader(WorkbenchTestApplication.class.getClassLoader());
        launcher.execute(LauncherDiscoveryRequestBuilder.request().selectors(selectors).build(),
                summary, new ProgressListener());

        TestExecutionSummary s = summary.getSummary();
        PrintWriter out = new PrintWriter(System.out, true);
        if (s.getTotalFailureCount() > 0) {
            s.printFailuresTo(out, 30);
        }
        long passed = s.getTestsSucceededCount();
        long failed = s.getTotalFailureCount(); // failed tests + failed containers (e.g. @BeforeAll)
        long skipped = s.getTestsSkippedCount() + s.getTestsAbortedCount();
        out.println();
        out.println(passed + " passed, " + failed + " failed" + (skipped > 0 ? ", " + skipped + " skipped" : ""));
        out.flush();
        return failed > 0 ? 1 : passed == 0 ? 2 : 0;
    }

    /**
     * Closes dialogs a failed test may have left open (a modal one keeps a nested event loop running),
     * then closes the workbench on a later turn of the event loop.
     */
    static void closeWorkbench(Display display) {
        if (display.isDisposed()) {
            return;
        }
        display.asyncExec(() -> {
            if (!PlatformUI.isWorkbenchRunning()) {
                return;
            }
            closeLeftoverShells();
            IWorkbench wb = PlatformUI.getWorkbench();
            display.timerExec(200, () -> {
                if (PlatformUI.isWorkbenchRunning() && !wb.isClosing()) {
                    wb.close();
                }
            });
        });
    }

    /** UI thread: closes visible shells other than the workbench windows (dialogs a test left open). */
    static void closeLeftoverShells() {
        IWorkbench wb = PlatformUI.getWorkbench();
        Set<Shell> windows = Arrays.stream(wb.getWorkbenchWindows()).map(IWorkbenchWindow::getShell)
                .collect(Collectors.toSet());
        for (Shell shell : wb.getDisplay().getShells()) {
            // visible only: e4 keeps an invisible "PartRenderingEngine's limbo" shell that must stay
            if (!shell.isDisposed() && shell.isVisible() && !windows.contains(shell)) {
                log("closing leftover shell '" + shell.getText() + "'");
                shell.close(); // also disposes its child shells (e.g. an error box on top of it)
            }
        }
    }

    static void log(String s) {
        System.out.println("UITEST: " + s);
        System.out.flush();
    }

    /** One line per finished test. */
    private static final class ProgressListener implements TestExecutionListener {
        private final java.util.Map<String, Long> started = new java.util.concurrent.ConcurrentHashMap<>();

        @Override
        public void executionStarted(TestIdentifier id) {
            started.put(id.getUniqueId(), System.nanoTime());
        }

        @Override
        public void executionFinished(TestIdentifier id, TestExecutionResult result) {
            if (id.isTest() && PlatformUI.isWorkbenchRunning()) { // isolate tests: no dialog leaks into the next one
                Display d = PlatformUI.getWorkbench().getDisplay();
                if (!d.isDisposed()) {
                    d.syncExec(WorkbenchTestApplication::closeLeftoverShells);
                }
            }
            if (!id.isTest() && result.getStatus() == TestExecutionResult.Status.SUCCESSFUL) {
                return;
            }
            long ms = (System.nanoTime() - started.getOrDefault(id.getUniqueId(), System.nanoTime())) / 1_000_000;
            log(result.getStatus() + " " + id.getLegacyReportingName() + " [" + id.getUniqueId().replaceAll(".*\\[class:([^\\]]*)\\].*", "$1")
                    + "] (" + ms + " ms)" + result.getThrowable().map(t -> " -> " + t).orElse(""));
        }

        @Override
        public void executionSkipped(TestIdentifier id, String reason) {
            log("SKIPPED " + id.getDisplayName() + ": " + reason);
        }
    }
}
