// Stand-in for Wompi's card tokenization API (production.wompi.co/v1, a payment gateway: billing service, not rebuilt):
// a local HTTP server for POST tokens/cards that checks the card fields and answers declined, unless a test's own
// call approve(true) lets it answer with a card token (id, brand, last four). Runs and tests set Endpoints.wompi to start().
package servers;

import com.sun.net.httpserver.HttpServer;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.YearMonth;
import java.util.UUID;

/**
 * Each POST to /v1/tokens/cards is parsed as JSON and every card field is checked into a messages
 * object before any status is chosen. The status follows a fixed order: 401 for a wrong method or
 * a missing or non-pub_ bearer key, then 422 if any field failed, then 402 while approve is false,
 * else 201 with a new token. approve is static, so it holds for all servers in the JVM until a
 * test resets it.
 */
public final class WompiServer {
    /**
     * volatile lets the server's handler threads see a value set on the test's thread; it starts
     * false, so cards are declined.
     */
    private static volatile boolean approve;

    /** Only a test's own call sets the gateway to approve cards. */
    public static void approve(boolean value) {
        approve = value;
    }

    /** Starts the server on a free port of 127.0.0.1; returns its base URL (ending in /v1/). */
    public static String start() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/tokens/cards", exchange -> {
            int status;
            JSONObject answer;
            try {
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                // A body that is not a JSON object throws here and gives 400, even before the auth
                // check.
                JSONObject card = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                // Spaces are stripped, so 4242 4242 4242 4242 is checked as 16 digits and used for
                // the brand and last four.
                String number = card.optString("number").replace(" ", "");
                JSONObject messages = new JSONObject();
                if (!number.matches("\\d{13,19}") || !luhn(number)) messages.put("number", "Número de tarjeta inválido");
                // Months 1 to 12 pass with an optional leading zero, e.g. 7 or 07, while 00 and 13
                // fail.
                if (!card.optString("exp_month").matches("0?[1-9]|1[0-2]")) messages.put("exp_month", "Mes inválido");
                // The expiry check runs only when the month is valid; 07 and 24 become July 2024,
                // and only months before the current month count as expired.
                if (!card.optString("exp_year").matches("\\d{2}")) messages.put("exp_year", "Año inválido");
                else if (messages.isNull("exp_month") && YearMonth.of(2000 + Integer.parseInt(card.getString("exp_year")),
                        Integer.parseInt(card.getString("exp_month"))).isBefore(YearMonth.now())) messages.put("exp_year", "Tarjeta vencida");
                if (!card.optString("cvc").matches("\\d{3,4}")) messages.put("cvc", "CVC inválido");
                if (card.optString("card_holder").trim().length() < 5) messages.put("card_holder", "Nombre del titular inválido");
                // Field errors are ignored when authorization fails, because 401 is chosen first.
                if (!exchange.getRequestMethod().equals("POST") || auth == null || !auth.startsWith("Bearer pub_")) {
                    status = 401;
                    answer = new JSONObject().put("error", new JSONObject().put("type", "INVALID_ACCESS_TOKEN"));
                } else if (messages.length() > 0) {
                    status = 422;
                    answer = new JSONObject().put("error", new JSONObject().put("type", "INPUT_VALIDATION_ERROR").put("messages", messages));
                } else if (!approve) {
                    status = 402;
                    answer = new JSONObject().put("error", new JSONObject().put("type", "DECLINED").put("reason", "Tarjeta rechazada"));
                } else {
                    // Brand comes from the prefix: 4 is VISA, 51 to 55 or 22 to 27 MASTERCARD, 34
                    // or 37 AMEX.
                    String brand = number.startsWith("4") ? "VISA" : number.matches("(5[1-5]|2[2-7]).*") ? "MASTERCARD"
                            : number.matches("3[47].*") ? "AMEX" : "UNKNOWN";
                    String lastFour = number.substring(number.length() - 4);
                    status = 201;
                    // The token id is tok_test_ plus 32 hex digits of a random UUID, and name is
                    // brand and last four, e.g. VISA-4242.
                    answer = new JSONObject().put("status", "CREATED").put("data", new JSONObject()
                            .put("id", "tok_test_" + UUID.randomUUID().toString().replace("-", ""))
                            .put("brand", brand).put("name", brand + "-" + lastFour).put("last_four", lastFour)
                            .put("exp_month", card.getString("exp_month")).put("exp_year", card.getString("exp_year"))
                            .put("card_holder", card.getString("card_holder")));
                }
            } catch (Exception e) {
                // Any exception answers 400 with an empty JSON object.
                status = 400;
                answer = new JSONObject();
            }
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/";
    }

    /**
     * Every second digit from the right is doubled, less 9 above 9: for 4242424242424242, eight 2s
     * give 16 and eight doubled 4s give 64, a sum of 80, so it is valid.
     */
    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (digit * 2 > 9 ? digit * 2 - 9 : digit * 2) : digit;
        }
        return sum % 10 == 0;
    }
}
