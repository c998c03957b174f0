// Stand-in for the app's Cloud Functions back end: each callable the app calls, worked out from its
// request. Routes are straight legs between the given points (no road data here). The payment ones
// are a billing stand-in: they answer DECLINED unless a test sets another answer with setAnswer.
package com.google.firebase.functions;

import com.google.firebase.FirebaseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class CallableHandlers {
    private static final Map<String, String> ANSWERS = new HashMap<>();

    private CallableHandlers() {
    }

    /** The status that a payment callable ("crearFuenteDePago", "cobrarAlFinalizar", "consultarTransaccion") answers from now on. */
    public static synchronized void setAnswer(String function, String status) {
        ANSWERS.put(function, status);
    }

    private static synchronized String answer(String function) {
        return ANSWERS.getOrDefault(function, "DECLINED");
    }

    static Object handle(String name, Object data) throws FirebaseException {
        Map<?, ?> request = data instanceof Map ? (Map<?, ?>) data : new HashMap<>();
        Map<String, Object> response = new HashMap<>();
        switch (name) {
            case "optimizarRutaSegura":
                List<double[]> points = new ArrayList<>();
                points.add(point(request.get("origin")));
                if (request.get("waypoints") instanceof List) {
                    for (Object waypoint : (List<?>) request.get("waypoints")) points.add(point(waypoint));
                }
                points.add(point(request.get("destination")));
                double meters = 0;
                for (int i = 1; i < points.size(); i++) meters += distanceMeters(points.get(i - 1), points.get(i));
                // An urban average of 30 km/h.
                long seconds = Math.round(meters / (30 / 3.6));
                Map<String, Object> route = new HashMap<>();
                route.put("overview_polyline", encodePolyline(points));
                route.put("distance_m", Math.round(meters));
                route.put("duration_sec", seconds);
                route.put("duration_traffic_sec", seconds);
                route.put("riskScore", 0.0);
                route.put("riskLevel", "BAJO");
                route.put("esRapida", true);
                route.put("esSegura", true);
                response.put("rutas", List.of(route));
                response.put("elegidaRapidaIdx", 0);
                response.put("elegidaSeguraIdx", 0);
                return response;
            case "chatbotAutypp":
                response.put("respuesta", reply(String.valueOf(request.get("mensaje"))));
                return response;
            case "crearFuenteDePago":
                if (!(request.get("token") instanceof String) || !(request.get("customerEmail") instanceof String)) {
                    throw new FirebaseException("INVALID_ARGUMENT: token and customerEmail are required");
                }
                response.put("status", answer(name));
                if ("AVAILABLE".equals(response.get("status"))) response.put("paymentSourceId", UUID.randomUUID().toString());
                return response;
            case "cobrarAlFinalizar":
                if (!(request.get("idViaje") instanceof String)) throw new FirebaseException("INVALID_ARGUMENT: idViaje is required");
                // Cash and direct transfers are settled with the driver; the rest goes to the gateway.
                String method = String.valueOf(request.get("metodo"));
                String manual = method.toLowerCase(Locale.ROOT).startsWith("efectivo") ? "efectivo"
                        : method.toLowerCase(Locale.ROOT).contains("directo") ? "directo" : null;
                response.put("status", manual != null ? manual : answer(name));
                response.put("metodo", method);
                response.put("referencia", request.get("idViaje"));
                if (manual == null) response.put("wompiId", UUID.randomUUID().toString());
                return response;
            case "consultarTransaccion":
                response.put("status", answer(name));
                response.put("wompiId", request.get("wompiId"));
                return response;
            case "DirectionsProxy":
                return directions(request);
            default:
                throw new FirebaseException("NOT_FOUND: no callable function " + name);
        }
    }

    /** A "lat,lng" string as degrees. */
    private static double[] point(Object text) throws FirebaseException {
        String[] parts = String.valueOf(text).split(",");
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (RuntimeException e) {
            throw new FirebaseException("INVALID_ARGUMENT: not a \"lat,lng\" point: " + text);
        }
    }

    private static double distanceMeters(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371008.8 * Math.asin(Math.sqrt(h));
    }

    /** The app's directions call (app.helpers.Directions): one step and one leg a straight leg, at 30 km/h. */
    private static Map<String, Object> directions(Map<?, ?> request) throws FirebaseException {
        List<double[]> points = new ArrayList<>();
        points.add(point(request.get("origin")));
        if (request.get("waypoints") instanceof List) {
            for (Object waypoint : (List<?>) request.get("waypoints")) points.add(point(waypoint));
        }
        points.add(point(request.get("destination")));
        List<Map<String, Object>> steps = new ArrayList<>();
        long meters = 0, seconds = 0;
        for (int i = 1; i < points.size(); i++) {
            long legMeters = Math.round(distanceMeters(points.get(i - 1), points.get(i))), legSeconds = Math.round(legMeters / (30 / 3.6));
            Map<String, Object> step = new HashMap<>();
            step.put("polyline", encodePolyline(points.subList(i - 1, i + 1)));
            step.put("distance_m", legMeters);
            step.put("duration_sec", legSeconds);
            step.put("start_lat", points.get(i - 1)[0]);
            step.put("start_lng", points.get(i - 1)[1]);
            steps.add(step);
            meters += legMeters;
            seconds += legSeconds;
        }
        Map<String, Object> route = new HashMap<>();
        route.put("overview_polyline", encodePolyline(points));
        route.put("distance_m", meters);
        route.put("duration_sec", seconds);
        route.put("steps", steps);
        route.put("legs", steps);
        return route;
    }

    /** The encoded polyline format: each coordinate's change in 1e-5 degrees, five bits a character. */
    private static String encodePolyline(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5), lng = Math.round(point[1] * 1e5);
            for (long delta : new long[]{lat - lastLat, lng - lastLng}) {
                long value = delta < 0 ? ~(delta << 1) : delta << 1;
                for (; value >= 0x20; value >>= 5) out.append((char) ((0x20 | (value & 0x1f)) + 63));
                out.append((char) (value + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    /** The assistant's answer: how the app does what the message asks about. */
    private static String reply(String message) {
        String text = message.toLowerCase(Locale.ROOT);
        if (text.contains("grua")) return "Para pedir una grua, toca Grua en el mapa, elige el motivo y el tipo de vehiculo y confirma; veras las ofertas de los conductores cercanos.";
        if (text.contains("mudanza") || text.contains("trasteo")) return "Para una mudanza, toca Mudanza, indica origen, destino, tamano del vehiculo y objetos, y recibe la cotizacion.";
        if (text.contains("reserv") || text.contains("program")) return "Para programar un viaje, toca Programar, elige fecha, hora y ruta; tus reservas estan en Mis reservas.";
        if (text.contains("pago") || text.contains("tarjeta") || text.contains("nequi")) return "Puedes pagar en efectivo, con tarjeta, Nequi o Daviplata; administra tus metodos en Metodos de pago.";
        if (text.contains("taxi") || text.contains("viaje")) return "Para pedir un taxi, elige tu destino en el mapa, revisa la tarifa y toca Solicitar.";
        return "Puedo ayudarte con taxis, gruas, mudanzas, reservas y pagos. Sobre \"" + message + "\" no tengo informacion; cuentame que necesitas.";
    }
}
