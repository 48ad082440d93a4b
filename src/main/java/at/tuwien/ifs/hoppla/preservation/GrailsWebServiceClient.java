/*
 * Talks to a preservation server over HTTP, sending XML and reading XML back through JAXB.
 * sendCollectionProfile bundles the collection, user and system profiles, posts them to the
 * "update" endpoint and returns the rules of the migration plan the server answers with. getTool
 * fetches one tool description, and download streams a file to disk while reporting progress.
 * Every request takes a fresh connection from a ConnectionFactory, which joins base URL and
 * relative path with a slash. A GrailsConnection is used in the order open, getWriter, getReader,
 * close, and replies pass through LogReader, which echoes the received text at debug level.
 */
package at.tuwien.ifs.hoppla.preservation;

import at.tuwien.hoppla.client.api.datamodel.PARule;
import at.tuwien.hoppla.client.api.migration.CollectionProfile;
import at.tuwien.hoppla.client.api.migration.DownloadMonitor;
import at.tuwien.hoppla.client.api.migration.MigrationPlan;
import at.tuwien.hoppla.client.api.migration.MigrationToolInformation;
import at.tuwien.hoppla.client.api.migration.SystemProfile;
import at.tuwien.hoppla.client.api.migration.UserProfile;
import at.tuwien.hoppla.client.api.migration.WebService;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the communcation with the Web Service.
 */

public class GrailsWebServiceClient implements WebService {
    /**
     * Static so the nested GrailsConnection can log through it as well.
     */
    private static final Logger log = LoggerFactory.getLogger(GrailsWebServiceClient.class);

    /**
     * Each request method asks this factory for a new connection and closes that connection before
     * returning.
     */
    private ConnectionFactory factory;

    public GrailsWebServiceClient() {
        factory = new GrailsConnectionFactory("http://server.example:8180/hoppla-server");
    }

    /**
     * Create new webservice client
     * @param baseURL the url to the servlet endpoint, e.g. http://localhost:8000/hoppla/
     */
    public GrailsWebServiceClient(String baseURL) {
        factory = new GrailsConnectionFactory(baseURL);
    }

    /**
     * Uses the given connection factory instead of the default one.
     * 
     * @param factory the factory creating the connections to the server
     */
    public GrailsWebServiceClient(ConnectionFactory factory) {
        this.factory = factory;
    }

    /**
     * Unmarshals the server response with DTDs and external entities disabled.
     */
    private static Object unmarshalSafely(Unmarshaller unmarshaller, Reader reader) throws JAXBException {
        // A new factory is built per call; the two properties stop the StAX parser from processing
        // DOCTYPE declarations or resolving external entities before JAXB sees the events.
        XMLInputFactory xif = XMLInputFactory.newInstance();
        xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        try {
            return unmarshaller.unmarshal(xif.createXMLStreamReader(reader));
        } catch (XMLStreamException e) {
            // Stream creation errors are wrapped so callers only deal with JAXBException.
            throw new JAXBException(e);
        }
    }

    @Override
    public List<PARule> sendCollectionProfile(CollectionProfile collectionProfile, UserProfile userProfile,
            SystemProfile systemProfile) {
        IConnection con = factory.createConnection("update");
        try {
            con.open();
            HopplaProfile profile = new HopplaProfile(collectionProfile, userProfile, systemProfile);
            // The context knows both the outgoing HopplaProfile and the incoming
            // MigrationPlanImpl, so one context serves the marshaller and the unmarshaller.
            JAXBContext ctx = JAXBContext.newInstance(HopplaProfile.class, MigrationPlanImpl.class);

            Writer writer = con.getWriter();
            Marshaller marshaller = ctx.createMarshaller();
    		marshaller.marshal(profile, writer);
            writer.write("\n");
            // Flushing pushes the buffered XML into the connection's output stream before the
            // debug copy and the close.
            writer.flush();
            // The profile is marshalled a second time into a string only when debug is on, because
            // the first copy already went to the network.
            if (log.isDebugEnabled()) {
                StringWriter logWriter = new StringWriter();
                marshaller.marshal(profile, logWriter);
                log.debug(logWriter.toString());
            }
            // Closing the writer completes the request body; the response is read only after that.
            writer.close();
            Reader reader = new LogReader(log, con.getReader());
            Unmarshaller unmarshaller = ctx.createUnmarshaller();
            log.debug("Start reading migration plan");
            // The cast requires the reply's root element to map to a class implementing
            // MigrationPlan; otherwise a ClassCastException is raised and wrapped below.
            MigrationPlan migrationPlan = (MigrationPlan) unmarshalSafely(unmarshaller, reader);
            reader.close();
            return migrationPlan.getRules();
        } catch (Exception e) {
            // I/O, JAXB and cast failures all become one RuntimeException that keeps the cause.
            throw new RuntimeException("Communication problem with server", e);
        } finally {
            con.close();
        }
    }

    /**
     * Reader decorator that logs each chunk as it is read; Reader's other read methods funnel into
     * the overridden read, so everything consumed gets logged.
     */
    private static class LogReader extends Reader {
        private Logger logger;
        private Reader delegate;

        public LogReader(Logger logger, Reader delegate) {
            this.delegate = delegate;
            this.logger = logger;
        }

        @Override
        public int read(char[] cbuf, int off, int len) throws IOException {
            int result = delegate.read(cbuf, off, len);
            // End of stream (-1) is not logged, and only the result characters actually filled
            // from off are logged.
            if (result != -1 && logger.isDebugEnabled())
                logger.debug(new String(cbuf, off, result));
            return result;
        }

        @Override
        public void close() throws IOException {
            delegate.close();
        }
    }

    @Override
    public MigrationToolInformation getTool(long id) {
        // For example, id 42 gives baseURL + "/toolInfo/42".
        IConnection con = factory.createConnection("toolInfo/" + id);
        try {
            JAXBContext ctx = JAXBContext.newInstance(MigrationToolInformationImpl.class);
            con.open();
            // The writer is opened and closed with no body, which still sets the XML headers and
            // output mode, so this request is sent as an empty POST.
            con.getWriter().close();
            Reader reader = new LogReader(log, con.getReader());
            return (MigrationToolInformation) unmarshalSafely(ctx.createUnmarshaller(), reader);
        } catch (JAXBException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            con.close();
        }
    }

    /**
     * One request and response exchange; the implementation needs open first and the writer before
     * the reader.
     */
    public interface IConnection {
        public void open() throws IOException;

        public Reader getReader() throws IOException;

        public Writer getWriter() throws IOException;

        public void close();
    }

    public interface ConnectionFactory {
        public IConnection createConnection(String relativeUrl);

        /**
         * Returns a plain HttpURLConnection without the XML headers; download uses it.
         */
        public HttpURLConnection createRawConnection(String relativeUrl) throws IOException;
    }

    public static class GrailsConnectionFactory implements ConnectionFactory {
        private String baseURL;

        public GrailsConnectionFactory(String baseURL) {
            this.baseURL = baseURL;
        }

        @Override
        public IConnection createConnection(String relativeUrl) {
            return new GrailsConnection(baseURL + "/" + relativeUrl);
        }

        @Override
        public HttpURLConnection createRawConnection(String relativeUrl) throws IOException {
            // openConnection does not yet contact the server; the request goes out when the length
            // or stream is first asked for.
            return (HttpURLConnection) new URL(baseURL + "/" + relativeUrl).openConnection();
        }
    }

    public static class GrailsConnection implements IConnection {
        private String url;
        private HttpURLConnection con;

        public GrailsConnection(String url) {
            this.url = url;
        }

        @Override
        public void open() throws IOException {
            log.debug("Connecting to " + url);
            // Only creates the connection object; getWriter, getReader or close before this fails
            // because con is still null.
            con = (HttpURLConnection) new URL(url).openConnection();
        }

        @Override
        public Writer getWriter() throws IOException {
            // Headers and output mode must be set before getOutputStream commits the request; with
            // doOutput true the request becomes a POST.
            con.setRequestProperty("Content-Type", "application/xml");
            con.addRequestProperty("accept", "application/xml");
            con.setDoOutput(true);
            return new BufferedWriter(new OutputStreamWriter(con.getOutputStream(), StandardCharsets.UTF_8));
        }

        @Override
        public Reader getReader() throws IOException {
            log.debug("Wrote XML to server ");
            // Asking for the response code completes the request; getInputStream then throws
            // IOException for error status codes.
            log.debug("Got response code: " + con.getResponseCode());
            return new BufferedReader(new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8));
        }

        @Override
        public void close() {
            con.disconnect();
        }
    }

    @Override
    public void download(String relativeUrl, File destination, DownloadMonitor monitor) {
        OutputStream os = null;
        InputStream is = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(destination));
            HttpURLConnection con = factory.createRawConnection(relativeUrl);
            // This is -1 when the server sends no length, and that value is passed unchanged to
            // monitor.start.
            long length = con.getContentLength();
            is = con.getInputStream();

            long counter = 0;
            byte[] buf = new byte[4096];
            int i = 0;

            // The URL reported is the connection's final URL after any redirects.
            monitor.start(con.getURL().toString(), destination.getAbsolutePath(), length);
            i = is.read(buf);
            // At most 4096 bytes are copied per read and progress gets the running total, e.g.
            // reads of 4096, 4096 and 100 report 4096, 8192 and 8292.
            while (i != -1) {
                os.write(buf, 0, i);
                counter += i;
                monitor.progress(counter);
                i = is.read(buf);
            }
        } catch (IOException e) {
            // A failure mid-copy leaves the partly written file at destination.
            throw new RuntimeException(e);
        } finally {
            // Both streams are closed here. A null stream or a close error is logged and ignored.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Throwable e) {
                log.debug("Ignoring exception while closing streams", e);
            }
            try {
                os.close();
            } catch (Throwable e) {
                log.debug("Ignoring exception while closing streams", e);
            }
        }
    }
}
