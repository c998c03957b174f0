// Stand-in for the Overpass API server (overpass-api.de, not reachable here): a local HTTP server that answers the
// app's Overpass QL queries (node/way statements with tag filters and "around:" radius filters, then "out") from the
// small OSM file overpass.osm beside it, filtering by real distance. Runs and tests set Endpoints.overpass to start().
package servers;

import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * start parses the OSM file once into Osm records, then serves each request on /api/interpreter by
 * decoding its data parameter and handing the query and records to answer. answer applies each
 * node or way statement through matches, which ANDs that statement's tag and around filters, using
 * distance for the around ones. Hits from all statements are merged in one sorted map, so an
 * element selected twice is printed once. The first out clause then decides whether coordinates
 * are dropped and how many elements are printed.
 */
public final class OverpassServer {
    /**
     * Group 2 is the run of bracketed tag filters and around clauses that directly follows node or
     * way; since at least one is required, a bare statement such as node; selects nothing.
     */
    private static final Pattern STATEMENT = Pattern.compile("(node|way)((?:\\[[^\\]]*\\]|\\(around:[^)]*\\))+)");
    /**
     * Groups 1 and 2 are a tag key and its optional value with quotes stripped, so ["shop"] tests
     * presence and ["shop"="bakery"] equality; groups 3 to 5 are an around clause's radius in
     * metres, lat and lng.
     */
    private static final Pattern FILTER = Pattern.compile("\\[\"?([^=\\]\"]+)\"?(?:=\"?([^\\]\"]*)\"?)?\\]|\\(around:([-\\d.]+),([-\\d.]+),([-\\d.]+)\\)");
    /**
     * For out tags 5; group 1 is tags and group 2 is 5; answer reads only the first out clause
     * found.
     */
    private static final Pattern OUT = Pattern.compile("out(?:\\s+([a-z]+))?(?:\\s+(\\d+))?\\s*;");

    /** An OSM node or way: coordinates are lat, lng pairs (one pair for a node, the way's nodes for a way). */
    private record Osm(String type, long id, double[] coords, List<Long> refs, Map<String, String> tags) {}

    /** Starts the server on a free port of 127.0.0.1 over stubs/servers/overpass.osm; returns the interpreter URL. */
    public static String start() throws Exception {
        // The path resolves against the JVM working directory, so start must run from the project
        // root.
        List<Osm> data = load(new File(System.getProperty("user.dir"), "stubs/servers/overpass.osm"));
        // Port 0 lets the system pick a free port, which the returned URL reports.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/interpreter", exchange -> {
            String query = "";
            String raw = exchange.getRequestURI().getRawQuery();
            // The raw query is split before decoding, so an encoded & inside the Overpass query
            // stays in it; with no data parameter the query is empty and the answer is an empty
            // elements array.
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                if (pair.startsWith("data=")) query = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
            }
            byte[] body;
            try {
                body = answer(data, query).toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
            } catch (Exception e) {
                body = ("Error: " + e.getMessage()).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(400, body.length);
            }
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/interpreter";
    }

    /**
     * Nodes are loaded before ways so that each way's nd refs can be resolved through nodeCoords;
     * a ref to a node absent from the file makes arraycopy throw and start fail.
     */
    private static List<Osm> load(File file) throws Exception {
        org.w3c.dom.Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        Map<Long, double[]> nodeCoords = new HashMap<>();
        List<Osm> elements = new ArrayList<>();
        for (String type : new String[]{"node", "way"}) {
            NodeList list = doc.getElementsByTagName(type);
            for (int i = 0; i < list.getLength(); i++) {
                Element element = (Element) list.item(i);
                long id = Long.parseLong(element.getAttribute("id"));
                Map<String, String> tags = new LinkedHashMap<>();
                NodeList tagList = element.getElementsByTagName("tag");
                for (int t = 0; t < tagList.getLength(); t++) {
                    tags.put(((Element) tagList.item(t)).getAttribute("k"), ((Element) tagList.item(t)).getAttribute("v"));
                }
                List<Long> refs = new ArrayList<>();
                double[] coords;
                if (type.equals("node")) {
                    coords = new double[]{Double.parseDouble(element.getAttribute("lat")), Double.parseDouble(element.getAttribute("lon"))};
                    nodeCoords.put(id, coords);
                } else {
                    NodeList nds = element.getElementsByTagName("nd");
                    // Coordinates are flattened to lat, lng pairs: a way of three nodes gives six
                    // doubles.
                    coords = new double[nds.getLength() * 2];
                    for (int n = 0; n < nds.getLength(); n++) {
                        refs.add(Long.parseLong(((Element) nds.item(n)).getAttribute("ref")));
                        System.arraycopy(nodeCoords.get(refs.get(n)), 0, coords, n * 2, 2);
                    }
                }
                elements.add(new Osm(type, id, coords, refs, tags));
            }
        }
        return elements;
    }

    /** Runs each statement of the query over the data; the union is printed in id order, nodes first. */
    static JSONObject answer(List<Osm> data, String query) throws Exception {
        TreeMap<String, Osm> found = new TreeMap<>();
        Matcher statement = STATEMENT.matcher(query);
        while (statement.find()) {
            for (Osm element : data) {
                if (element.type().equals(statement.group(1)) && matches(element, statement.group(2))) {
                    // The key is the type plus the id zero-padded to 20 digits, e.g.
                    // node00000000000000000042, so nodes sort before ways and non-negative ids
                    // sort numerically.
                    found.put(element.type() + String.format("%020d", element.id()), element);
                }
            }
        }
        Matcher out = OUT.matcher(query);
        boolean hasOut = out.find();
        boolean tagsOnly = hasOut && "tags".equals(out.group(1));
        int limit = hasOut && out.group(2) != null ? Integer.parseInt(out.group(2)) : Integer.MAX_VALUE;
        JSONArray elements = new JSONArray();
        for (Osm element : found.values()) {
            // The limit applies after sorting, so out 2; prints the two lowest-keyed elements.
            if (elements.length() >= limit) break;
            JSONObject json = new JSONObject().put("type", element.type()).put("id", element.id());
            // With out tags only type, id and tags are printed, without coordinates or node refs.
            if (!tagsOnly && element.type().equals("node")) json.put("lat", element.coords()[0]).put("lon", element.coords()[1]);
            if (!tagsOnly && element.type().equals("way")) json.put("nodes", new JSONArray(element.refs()));
            if (!element.tags().isEmpty()) json.put("tags", new JSONObject(element.tags()));
            elements.put(json);
        }
        return new JSONObject().put("version", 0.6).put("generator", "Overpass stand-in").put("elements", elements);
    }

    /**
     * Every filter must pass; a key=value filter fails when the tag is missing, because get
     * returns null and equals is false.
     */
    private static boolean matches(Osm element, String filters) {
        Matcher filter = FILTER.matcher(filters);
        while (filter.find()) {
            if (filter.group(3) != null) {
                double radius = Double.parseDouble(filter.group(3));
                // A distance equal to the radius still passes.
                if (distance(element.coords(), Double.parseDouble(filter.group(4)), Double.parseDouble(filter.group(5))) > radius) return false;
            } else if (filter.group(2) == null ? !element.tags().containsKey(filter.group(1)) : !filter.group(2).equals(element.tags().get(filter.group(1)))) {
                return false;
            }
        }
        return true;
    }

    /** Distance in metres from a point to a node, or to the nearest segment of a way, on the plane around the point. */
    private static double distance(double[] coords, double lat, double lng) {
        double metresPerDegree = 6371008.8 * Math.PI / 180;
        double cos = Math.cos(Math.toRadians(lat));
        double best = Double.MAX_VALUE;
        for (int i = 0; i < coords.length; i += 2) {
            // j is the next pair, clamped to the last one: for a three-node way i=0,2,4 gives
            // j=2,4,4, and for a node i=j=0, so the segment collapses to the point itself.
            int j = Math.min(i + 2, coords.length - 2);
            double ax = (coords[i + 1] - lng) * cos * metresPerDegree;
            double ay = (coords[i] - lat) * metresPerDegree;
            double bx = (coords[j + 1] - lng) * cos * metresPerDegree;
            double by = (coords[j] - lat) * metresPerDegree;
            double length = (bx - ax) * (bx - ax) + (by - ay) * (by - ay);
            // t projects the query point (the origin) onto segment a to b, clamped to the ends;
            // for a=(-10,5), b=(10,5) the length is 400 and the dot is -200, so t=0.5 and the
            // distance is 5 m.
            double t = length == 0 ? 0 : Math.max(0, Math.min(1, -(ax * (bx - ax) + ay * (by - ay)) / length));
            best = Math.min(best, Math.hypot(ax + t * (bx - ax), ay + t * (by - ay)));
        }
        return best;
    }
}
