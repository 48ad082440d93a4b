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
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GrailsWebServiceClient implements WebService {

    private static final Logger log = LoggerFactory.getLogger(GrailsWebServiceClient.class);
    private ConnectionFactory factory;

    public GrailsWebServiceClient() {
        factory = new GrailsConnnectionFactory("http://server.example:8180/hoppla-server");
    }
    /**
     * Create new webservice client
     * @param baseURL the url to the servlet endpoint, e.g. http://localhost:8000/hoppla/
     */
    public GrailsWebServiceClient(String baseURL) {
        factory = new GrailsConnnectionFactory(baseURL);
    }

    public GrailsWebServiceClient(ConnectionFactory fact) {
        factory = fact;
    }

    @Override
    public List<PARule> sendCollectionProfile(CollectionProfile collectionProfile, UserProfile userProfile, SystemProfile systemProfile) {

        IConnection con = factory.createConnection("update");
        try {
            con.open();
            HopplaProfile profile = new HopplaProfile(collectionProfile, userProfile, systemProfile);

            JAXBContext ctx = JAXBContext.newInstance(HopplaProfile.class, MigrationPlanImpl.class);
            Writer writer = con.getWriter();

            Marshaller marshaller = ctx.createMarshaller();
            marshaller.marshal(profile, writer);

            writer.write("\n");
            writer.flush();

            if (log.isDebugEnabled()) {
                StringWriter logWriter = new StringWriter();
                marshaller.marshal(profile, logWriter);
                log.debug(logWriter.toString());
            }

            writer.close();

            Reader reader = new LogReader(log, con.getReader());

            Unmarshaller unmarshaller = ctx.createUnmarshaller();
            log.debug("Start reading migration plan");

            MigrationPlan migrationPlan = (MigrationPlan) unmarshaller.unmarshal(reader);
            reader.close();
            return migrationPlan.getRules();
        } catch (Exception e) {
            throw new RuntimeException("Communication problem with server", e);
        } finally {
            con.close();
        }
    }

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
            if (result != -1 && logger.isDebugEnabled()) {
                logger.debug(new String(cbuf, off, result));
            }
            return result;
        }

        @Override
        public void close() throws IOException {
            delegate.close();
        }
    }

    @Override
    public MigrationToolInformation getTool(long id) {
        IConnection con = factory.createConnection("toolInfo/" + id);
        try {
            JAXBContext ctx = JAXBContext.newInstance(MigrationToolInformationImpl.class);
            con.open();
            con.getWriter().close();

            Reader reader = new LogReader(log, con.getReader());
            return (MigrationToolInformation) ctx.createUnmarshaller().unmarshal(reader);
        } catch (JAXBException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            con.close();
        }

    }

    public static class GrailsConnnectionFactory implements ConnectionFactory {

        private String baseURL;

        public GrailsConnnectionFactory(String baseURL) {
            this.baseURL = baseURL;
        }

        @Override
        public IConnection createConnection(String relativeUrl) {
            return new GrailsConnection(baseURL + "/" + relativeUrl);
        }

        @Override
        public HttpURLConnection createRawConnection(String relativeUrl) throws IOException {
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
            con = (HttpURLConnection) new URL(url).openConnection();
        }

        @Override
        public Writer getWriter() throws IOException {
            con.setRequestProperty("Content-Type", "application/xml");
            con.addRequestProperty("accept", "application/xml");
            con.setDoOutput(true);
            Writer writer = new BufferedWriter(new OutputStreamWriter(con.getOutputStream()));
            return writer;
        }

        @Override
        public Reader getReader() throws IOException {
            log.debug("Wrote XML to server ");

            log.debug("Got response code: " + con.getResponseCode());
            return new BufferedReader(new InputStreamReader(con.getInputStream()));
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
            long length = con.getContentLength();
            is = con.getInputStream();

            long counter = 0;
            byte[] buf = new byte[4096];
            int i = 0;
            monitor.start(con.getURL().toString(), destination.getAbsolutePath(), length);
            for (i = is.read(buf); i != -1; i = is.read(buf)) {
                os.write(buf, 0, i);
                counter += i;
                monitor.progress(counter);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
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
                //Ignore it
                log.debug("Ignoring exception while closing streams", e);
            }
        }
    }

    public interface IConnection {

        public void open() throws IOException;

        public Reader getReader() throws IOException;

        public Writer getWriter() throws IOException;

        public void close();
    }

    public interface ConnectionFactory {

        public IConnection createConnection(String relativeUrl);

        public HttpURLConnection createRawConnection(String relativeUrl) throws IOException;
    }
}
