package com.ca.endevor.tests;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.ProjectController;
import com.ca.endevor.model.RepositoryController;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * Helpers of the tests: controls of a widget tree and answering modal boxes.
 */
public final class TestUtils {

	private TestUtils() {
	}

	/** The controls of a type under a composite, in creation order. */
	public static <T> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Composite) {
				found.addAll(find((Composite) c, type));
			}
		}
		return found;
	}

	/** An open shell that the display reports active, as the IDE's dialogs are. */
	public static Shell activeShell() {
		Shell shell = new Shell();
		shell.open();
		shell.forceActive();
		long end = System.currentTimeMillis() + 5000;
		while (shell.getDisplay().getActiveShell() != shell && System.currentTimeMillis() < end) {
			if (!shell.getDisplay().readAndDispatch()) {
				shell.getDisplay().sleep();
			}
		}
		return shell;
	}

	/** Presses Return in the modal box that the code under test is about to open. */
	public static void closeNextMessageBox() {
		Display display = Display.getCurrent();
		display.timerExec(700, () -> {
			for (int type : new int[] {SWT.KeyDown, SWT.KeyUp}) {
				Event e = new Event();
				e.type = type;
				e.character = SWT.CR;
				e.keyCode = SWT.CR;
				display.post(e);
			}
		});
	}

	/** A started HTTP server on a free port of this machine. */
	public static HttpServer serve(HttpHandler handler) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", handler);
		server.start();
		return server;
	}

	public static String url(HttpServer server) {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Answers an exchange with a text. */
	public static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/**
	 * Starts the stand-in server of stubs/ on a free port.
	 *
	 * @return its base URL, the service URL of a connection
	 */
	public static String startEndevorServer() throws Exception {
		HttpServer server = (HttpServer) Class.forName("EndevorServer").getMethod("start", int.class).invoke(null, 0);
		return url(server);
	}

	/**
	 * Presses the button of that text in each of the next dialogs of the display.
	 *
	 * @return the titles of the dialogs answered
	 */
	public static List<String> answer(String button, int dialogs) {
		List<String> seen = new ArrayList<>();
		Display display = Display.getCurrent();
		Runnable[] poll = new Runnable[1];
		int[] tries = {100};
		poll[0] = () -> {
			for (Shell shell : display.getShells()) {
				for (Button b : find(shell, Button.class)) {
					if (button.equals(b.getText())) {
						seen.add(shell.getText());
						b.notifyListeners(SWT.Selection, new Event());
						if (seen.size() < dialogs) {
							display.timerExec(100, poll[0]);
						}
						return;
					}
				}
			}
			if (--tries[0] > 0) {
				display.timerExec(100, poll[0]);
			}
		};
		display.timerExec(100, poll[0]);
		return seen;
	}

	/** A project of a new connection to a new stand-in server, added and listed as a search adds it. */
	public static Project listedProject(String name, String env, String sys, String sub) throws Exception {
		RepositoryController.getInstance().addConnection(
				new Connection(name, startEndevorServer(), "ENDEVOR", "user1", "pw"));
		Project project = new Project();
		project.setName(name);
		project.setConnection(name);
		project.setSearchLocation(env, sys, sub, "*");
		ProjectController.getInstance().addProject(project);
		Job.getJobManager().join("ProjectMapRetrieveJob" + name, null);
		return project;
	}
}
