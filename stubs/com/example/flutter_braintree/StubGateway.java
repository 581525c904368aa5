// Stand-in for the Braintree gateway on 127.0.0.1: configuration, and 3D Secure lookups with no challenge.
package com.example.flutter_braintree;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.UUID;

public class StubGateway implements AutoCloseable {

    private final HttpServer server;
    private final String url;
    public final String clientToken;

    public StubGateway() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
        clientToken = Base64.getEncoder().encodeToString(("{\"configUrl\":\"" + url
                + "/configuration\",\"authorizationFingerprint\":\"" + UUID.randomUUID() + "\"}").getBytes());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        JSONObject answer = new JSONObject();
        try {
            if (path[1].equals("configuration")) {
                answer.put("clientApiUrl", url).put("environment", "sandbox").put("merchantId", "stand-in")
                        .put("threeDSecureEnabled", true).put("cardinalAuthenticationJWT", UUID.randomUUID());
            } else if (path[path.length - 1].equals("lookup")) {
                String nonce = path[3];
                // The card digits are cut from the nonce text itself, so "tokencc_1111" gives
                // lastFour "1111" and lastTwo "11", whereas the real gateway reports the card's
                // stored details.
                String lastFour = nonce.substring(nonce.length() - 4);
                String posted = new String(exchange.getRequestBody().readAllBytes());
                answer.put("paymentMethod", new JSONObject().put("nonce", nonce).put("details", new JSONObject()
                                .put("lastTwo", lastFour.substring(2)).put("lastFour", lastFour).put("cardType", "Unknown")));
                answer.put("lookup", new JSONObject().put("acsUrl", JSONObject.NULL).put("termUrl", url)
                        .put("md", new JSONObject(posted).getString("df_reference_id")));
            }
        } catch (JSONException e) {
            answer = new JSONObject();
        }
        byte[] bytes = answer.toString().getBytes();
        exchange.sendResponseHeaders(answer.length() > 0 ? 200 : 404, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
