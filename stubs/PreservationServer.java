/*
 * Stand-in for the preservation web service that GrailsWebServiceClient talks to; the real server
 * can't be had here. JDK only, listening on 127.0.0.1. Start it with
 *
 *     java stubs/PreservationServer.java <port> <data folder>
 *
 * Under the base URL http://127.0.0.1:<port>/hoppla-server it answers:
 * - POST update: the rules of <data folder>/rules.xml whose sourceFormat is one of the formats of
 *   the posted profile, as a migration plan;
 * - POST toolInfo/<id>: <data folder>/toolInfo/<id>.xml, or 404;
 * - GET <path>: the file <data folder>/<path>, or 404.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PreservationServer {

    private static final String BASE = "/hoppla-server/";

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        Path data = Path.of(args[1]).toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(BASE, exchange -> {
            try {
                handle(exchange, data, exchange.getRequestURI().getPath().substring(BASE.length()));
            } catch (Exception e) {
                send(exchange, 500, e.toString().getBytes());
            } finally {
                exchange.close();
            }
        });
        server.start();
        System.out.println("Preservation stand-in at http://127.0.0.1:" + port + BASE + " serving " + data);
    }

    private static void handle(HttpExchange exchange, Path data, String path) throws Exception {
        if (path.equals("update")) {
            Set<String> formats = new HashSet<>();
            NodeList posted = parse(exchange.getRequestBody()).getElementsByTagName("format");
            for (int i = 0; i < posted.getLength(); i++) {
                formats.add(posted.item(i).getTextContent().trim());
            }
            Document plan = parse(Files.newInputStream(data.resolve("rules.xml")));
            for (Element rule : elements(plan.getElementsByTagName("rule"))) {
                String source = rule.getElementsByTagName("sourceFormat").item(0).getTextContent().trim();
                if (!formats.contains(source)) {
                    rule.getParentNode().removeChild(rule);
                }
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(plan), new StreamResult(answer));
            send(exchange, 200, answer.toByteArray());
        } else if (path.matches("toolInfo/\\d+")) {
            serve(exchange, data.resolve(path + ".xml"));
        } else {
            Path file = data.resolve(path).normalize();
            serve(exchange, file.startsWith(data) ? file : data.resolve("missing"));
        }
    }

    private static void serve(HttpExchange exchange, Path file) throws Exception {
        if (Files.isRegularFile(file)) {
            send(exchange, 200, Files.readAllBytes(file));
        } else {
            send(exchange, 404, ("Not found: " + file.getFileName()).getBytes());
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws java.io.IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Document parse(InputStream in) throws Exception {
        try (in) {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        }
    }

    private static List<Element> elements(NodeList nodes) {
        List<Element> result = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            result.add((Element) nodes.item(i));
        }
        return result;
    }
}
