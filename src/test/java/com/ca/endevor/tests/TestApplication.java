/*
 * Runs the fragment's JUnit 5 tests inside the running Eclipse application. start collects every
 * class under /com/ca/endevor whose file ends in Test.class and runs them all in one launcher
 * request. It then prints the failures and a passed/failed count and turns the summary into the
 * exit code.
 */
package com.ca.endevor.tests;

import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.junit.platform.engine.DiscoverySelector;
import org.junit.platform.engine.discovery.DiscoverySelectors;
import org.junit.platform.launcher.Launcher;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;
import org.junit.platform.launcher.listeners.SummaryGeneratingListener;
import org.junit.platform.launcher.listeners.TestExecutionSummary;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Headless application of the test fragment: runs every *Test class of the fragment with JUnit 5
 * inside the Eclipse runtime, on the thread that owns the Display, and prints "N passed, N failed".
 */
public class TestApplication implements IApplication {

	@Override
	public Object start(IApplicationContext context) throws Exception {
		// Creates the display on this thread first, so tests that build widgets run on the
		// display's own thread.
		Display.getDefault();
		// The launcher looks up its test engines through the context class loader, so that loader
		// is set to this bundle's loader.
		Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
		Bundle bundle = FrameworkUtil.getBundle(getClass());
		List<DiscoverySelector> selectors = new ArrayList<>();
		Enumeration<URL> entries = bundle.findEntries("/com/ca/endevor", "*Test.class", true); //$NON-NLS-1$ //$NON-NLS-2$
		// findEntries answers null, not an empty enumeration, when nothing matches.
		for (URL entry : entries == null ? Collections.<URL>emptyList() : Collections.list(entries)) {
			String path = entry.getPath();
			// An entry path such as /com/ca/endevor/ui/dialogs/SearchDialogTest.class loses its
			// leading slash and its .class ending, and becomes
			// com.ca.endevor.ui.dialogs.SearchDialogTest.
			selectors.add(DiscoverySelectors.selectClass(bundle.loadClass(
					path.substring(1, path.length() - ".class".length()).replace('/', '.')))); //$NON-NLS-1$
		}
		Launcher launcher = LauncherFactory.create();
		SummaryGeneratingListener summary = new SummaryGeneratingListener();
		launcher.execute(LauncherDiscoveryRequestBuilder.request().selectors(selectors).build(), summary);
		TestExecutionSummary result = summary.getSummary();
		result.printFailuresTo(new PrintWriter(System.out), 25);
		long failed = result.getTotalFailureCount();
		System.out.println(result.getTestsSucceededCount() + " passed, " + failed + " failed"); //$NON-NLS-1$ //$NON-NLS-2$
		// Success needs no failures and at least one passed test, so a run that finds no tests
		// also exits with 1.
		return failed == 0 && result.getTestsSucceededCount() > 0 ? EXIT_OK : Integer.valueOf(1);
	}

	@Override
	public void stop() {
		// nothing to stop
	}
}
