package com.dravinex.dnl.lansavel.start;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Starts the stand-in game server as its own process, once for the whole run; it ends with this
 * JVM, whose end closes its standard input. Its log is target/standin/server.log.
 */
public class Servers {
	private static final int HTTPS_PORT = 443;
	private static final int HTTP_PORT = 80;
	private static final int PAY_PORT = 81;

	public static synchronized void ensureStarted() throws Exception {
		if (listening(HTTPS_PORT)) {
			return;
		}
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		ProcessBuilder builder = new ProcessBuilder(java, "-cp", "target/classes", "standin.GameServer");
		builder.redirectErrorStream(true);
		builder.redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/standin/server.log")));
		final Process process = builder.start();
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		for (int i = 0; i < 100 && !(listening(HTTPS_PORT) && listening(HTTP_PORT) && listening(PAY_PORT)); i++) {
			Thread.sleep(100);
		}
		if (!listening(HTTPS_PORT) || !listening(HTTP_PORT) || !listening(PAY_PORT)) {
			throw new IllegalStateException("the stand-in server did not start: see target/standin/server.log");
		}
	}

	private static boolean listening(int port) {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress("127.0.0.1", port), 200);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** The email code that the server made last for this address, read from its log. */
	public static String lastCode(String email) throws Exception {
		return lastLog("email code for " + email + ": ");
	}

	/** The end of the last line of the server's log that starts with prefix. */
	public static String lastLog(String prefix) throws Exception {
		String code = null;
		for (String line : java.nio.file.Files.readAllLines(new File("target/standin/server.log").toPath())) {
			if (line.startsWith(prefix)) {
				code = line.substring(line.lastIndexOf(' ') + 1);
			}
		}
		return code;
	}
}
