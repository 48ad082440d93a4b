/*
 * Runs an external command-line program that migrates one source file into a target file, and
 * reports how the run ended. execute builds an argument list from the trimmed command, the
 * absolute source and target paths, and up to three optional parameter strings from the rule's
 * configuration. It then runs the command through a commons-exec executor in the fixed working
 * directory, with a watchdog timeout based on file size. The run counts as successful only when it
 * ends with the configured exit value. The inner stream handler collects standard output and error
 * on two threads, so both strings are ready by the time execute returns.
 */
package at.tuwien.ifs.hoppla.preservation;

import at.tuwien.hoppla.client.api.datamodel.PARule;
import at.tuwien.hoppla.client.api.migration.ExecutionInformation;
import at.tuwien.hoppla.client.api.migration.MigrationTool;
import at.tuwien.hoppla.client.api.migration.MigrationToolInformation;
import at.tuwien.hoppla.client.datamodel.ExecutionInformationImpl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteException;
import org.apache.commons.exec.ExecuteStreamHandler;
import org.apache.commons.exec.ExecuteWatchdog;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hoppla wrapper to access CMD line tools.
 */
public class CMDLineMigrationTool implements MigrationTool {
	
	/**
	 * the working directory.
	 */
	private final File workingDirectory;
	
	/**
	 * logger.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(CMDLineMigrationTool.class);
	
	/**
	 * specific tag.
	 */
	public static final String FIRST_PARAMETERS = "first";
	
	/**
	 * specific tag.
	 */
	public static final String SECOND_PARAMETERS = "second";
	
	/**
	 * specific tag.
	 */
	public static final String THIRD_PARAMETERS = "third";
	
	/**
	 * specific tag.
	 */
	public static final String SOURCE_PARAMETERS = "source";
	
	/**
	 * specific tag.
	 */
	public static final String TARGET_PARAMETERS = "target";
	
	/**
	 * specific tag.
	 */
	public static final String EXIT_VALUE = "exit_value";
	
	/**
	 * the return exit value.
	 */
	private final int exitValue;
	
	/**
	 * the command.
	 */
	private final String command;
	
	/**
	 * Creates a CMD-Wrapper.
	 *  
	 */
	public CMDLineMigrationTool(final File workingDirectory, final String command, final int exitValue) {
		this.workingDirectory = workingDirectory;
		// The command is trimmed before CommandLine.parse splits it into the executable and its
		// fixed arguments.
		this.command = command.trim();
		this.exitValue = exitValue;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public ExecutionInformation execute(File source, File target,
			PARule rule) {
		
		ExecutionInformation execInfo;		
		Map<String, String> configuration = rule.getConfiguration();
		CommandLine c = CommandLine.parse(command);

		// Each parameter group is optional, and addArguments splits its string into separate
		// arguments; the resulting order is command, first, source, second, target, third.
		if (configuration.get(FIRST_PARAMETERS) != null) {
			c.addArguments(configuration.get(FIRST_PARAMETERS), false);
		}
		
		// On Windows the path is wrapped in quotes so a path with spaces stays one argument, and
		// handleQuoting false stops the library from adding quotes of its own.
		if (System.getProperty("os.name").toLowerCase().startsWith("win")) {
			c.addArgument("\"" + source.getAbsolutePath() + "\"", false);
		} else {
			c.addArgument(source.getAbsolutePath(), false);
		}
		
		if (configuration.get(SECOND_PARAMETERS) != null) {
			c.addArguments(configuration.get(SECOND_PARAMETERS), false);
		}

	
		if (System.getProperty("os.name").toLowerCase().startsWith("win")) {
			c.addArgument("\"" + target.getAbsolutePath() + "\"", false);
		} else {
			c.addArgument(target.getAbsolutePath(), false);
		}
		
		if (configuration.get(THIRD_PARAMETERS) != null) {
			c.addArguments(configuration.get(THIRD_PARAMETERS), false);
		}
		
		// run the cmd
		DefaultExecutor exec = new DefaultExecutor();
		// Only this exit code counts as success; any other code makes execute throw
		// ExecuteException.
		exec.setExitValue(exitValue);
		StringStreamHandler handler = new StringStreamHandler();
		exec.setStreamHandler(handler);
		exec.setWorkingDirectory(workingDirectory);
		// The timeout depends on the size of the source file only; the target file's size plays no
		// part.
		exec.setWatchdog(new ExecuteWatchdog(calculateTimeOut(source.length(), rule.getEstDurationPerMb())));
		
		LOG.debug("CMD-LINE parsed " + c.toString());
		
		try {
			int returnCode = exec.execute(c);
			String output = handler.getOutput();
			String errorOutput = handler.getError();
			execInfo = new ExecutionInformationImpl(returnCode, errorOutput, output, true);
		} catch (ExecuteException e) {
			LOG.warn("Migration of object [{}] might have failed!", source.getAbsolutePath());
			String output = handler.getOutput();
			String errorOutput = handler.getError();
			execInfo = new ExecutionInformationImpl(e.getExitValue(), errorOutput, output, false);
		} catch (IOException e) {
			LOG.error("Migration failed " + source.getAbsolutePath());
			throw new RuntimeException(e);
		}
		return execInfo;	
	}
	
	
	/**
	 * Calculate a time out depending on file size and estimated time duration. 
	 * @param length file size
	 * @param estDurationPerMb estimated duration 
	 * @return timeout in ms
	 */
	private long calculateTimeOut(long length, double estDurationPerMb) {
		// Files under one MiB count as 1, larger ones round up, and an estimate of zero counts as
		// 1; for example, 3.5 MiB with an estimate of 2.3 gives 4 * 3 * 1000 * 5 = 60000 ms.
		long mb = (length/(1024*1024) < 1) ? 1 :  (long) Math.ceil(length/(1024.0*1024.0));
		long est = estDurationPerMb == 0 ? 1 : (long) Math.ceil(estDurationPerMb);
		long millis = 1000;
		long hoppla_const = 5;
		long timeout = mb * est * millis * hoppla_const;
		LOG.debug("Calculated timeout is {}ms", timeout);
		return timeout;
	}

	/**
	 * Captures the process's standard output and error as whole strings; the process's standard
	 * input is never written.
	 */
	private final class StringStreamHandler implements ExecuteStreamHandler {

		private InputStream errorStream;
		private InputStream outputStream;
		
		private String output, error;
		private Thread errorReader, outputReader;

		public void setProcessErrorStream(InputStream errorStream)
				throws IOException {
			this.errorStream = errorStream;
		}

		public void setProcessInputStream(OutputStream inputStream) throws IOException {
		}

		public void setProcessOutputStream(InputStream outputStream)
				throws IOException {
			this.outputStream = outputStream;
		}

		/**
		 * Reads both streams in their own threads, so that neither pipe fills up while the other is
		 * read, and the executor goes on to start its watchdog.
		 */
		public void start() throws IOException {
			errorReader = new Thread(() -> error = read(errorStream));
			outputReader = new Thread(() -> output = read(outputStream));
			errorReader.start();
			outputReader.start();
		}

		/**
		 * Reads until the stream ends, using the platform default charset; a read failure yields
		 * null, so getOutput or getError can return null.
		 */
		private String read(InputStream stream) {
			try {
				return IOUtils.toString(stream);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		public String getOutput() {
			return output;
		}
		
		public String getError() {
			return error;
		}

		/**
		 * The executor calls this after the process ends, and joining both readers first ensures
		 * that output and error are fully assigned before execute reads them.
		 */
		public void stop() {
			try {
				errorReader.join();
				outputReader.join();
				errorStream.close();
				outputStream.close();
			} catch (IOException | InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * No state is kept between runs; each execute call creates its own executor and handler.
	 */
	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	@Override
	public void setMigrationToolInformation(
			MigrationToolInformation migrationToolInfo) {
	}
}
