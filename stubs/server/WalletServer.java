/*
 * Stand-in for the wallet app's server (com.AlleRo), which cannot be had. It answers the form POSTs
 * that Login, SignUp and AepsHome send to ApiConstants.BaseUrl, keeping members, balances and bank
 * details in memory, seeded from wallet.json beside this file.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletServer {

    private final HttpServer http;
    private final JSONArray members;
    private final JSONArray news;
    private final SecureRandom random = new SecureRandom();

    /** Starts serving on the loopback address; port 0 takes a free one. */
    public WalletServer(int port) throws IOException, JSONException {
        try (InputStream in = WalletServer.class.getResourceAsStream("wallet.json")) {
            JSONObject seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            members = seed.getJSONArray("members");
            news = seed.getJSONArray("news");
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** The address to give ApiConstants.BaseUrl. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api";
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        String operation = "";
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            String key = URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            // Login sends the operation as OPERATIONNAME, AepsHome as OperationName.
            if (key.equalsIgnoreCase("OPERATIONNAME")) operation = value;
            else form.put(key, value);
        }
        byte[] reply;
        try {
            reply = answer(operation.toLowerCase(), form).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private synchronized JSONObject answer(String operation, Map<String, String> form) throws JSONException {
        JSONObject member = null;
        switch (operation) {
            case "login":
                member = find("Mobile", form.get("mobile"));
                if (member == null || !member.getString("Password").equals(form.get("password"))) {
                    return reply(operation, status("0", "Invalid mobile number or password"));
                }
                JSONObject login = status("1", "Login successful");
                for (String field : new String[]{"Msrno", "TransactionPassword", "Mobile", "Balance", "Memberid",
                        "Email", "MemberName", "MyCode", "MemberImage", "MemberTypeID"}) {
                    login.put(field, member.getString(field));
                }
                return reply(operation, login.put("aepsbal", member.getString("walletbal")));
            case "optrs":
                return reply(operation, status(find("MyCode", form.get("mcode")) == null ? "0" : "1", ""))
                        .put("news", news);
            case "forgotpassword":
                return reply(operation, find("Mobile", form.get("mobile")) == null
                        ? status("0", "Mobile number is not registered")
                        : status("1", "Your password has been sent to your registered mobile number"));
            case "signup":
                return reply(operation, signUp(form));
            case "aepsbal":
            case "getbankdtl":
            case "ubankdtl":
                member = find("Memberid", form.get("memberid"));
                if (member == null || !member.getString("MyCode").equals(form.get("mcode"))) {
                    return reply(operation, new JSONObject().put("RESPONSE", "FAILED").put("RESP_MSG", "Unknown member"));
                }
                return reply(operation, aeps(operation, member, form));
            default:
                return reply(operation, status("0", "Unknown operation"));
        }
    }

    private JSONObject aeps(String operation, JSONObject member, Map<String, String> form) throws JSONException {
        String[] bank = {"bankname", "bankifsc", "bankac", "branchname", "custmername"};
        JSONObject out = new JSONObject();
        if (operation.equals("aepsbal")) {
            for (String field : new String[]{"usebal", "walletbal", "fzbal"}) out.put(field, member.getString(field));
        } else if (operation.equals("getbankdtl")) {
            for (String field : bank) out.put(field, member.getString(field));
        } else if (empty(form.get("bankname")) || empty(form.get("bankifsc")) || empty(form.get("bankac"))) {
            out.put("RESPONSE", "FAILED").put("RESP_MSG", "Bank name, IFSC code and account number are required");
        } else {
            for (String field : bank) member.put(field, form.getOrDefault(field, ""));
            out.put("RESPONSE", "SUCCESS").put("RESP_MSG", "Bank details updated");
        }
        return out;
    }

    private JSONObject signUp(Map<String, String> form) throws JSONException {
        String name = form.get("name"), mobile = form.get("mobile"), password = form.get("password");
        if (empty(name) || empty(password) || mobile == null || !mobile.matches("\\d{10}")) {
            return status("0", "Please give your name, a 10 digit mobile number and a password");
        }
        if (find("Mobile", mobile) != null) {
            return status("0", "Mobile number is already registered");
        }
        int number = members.length() + 1;
        String id = "AR" + (1000 + number);
        String mpin = String.format("%04d", random.nextInt(10000));
        JSONObject member = new JSONObject().put("Msrno", String.valueOf(number)).put("Mobile", mobile)
                .put("Password", password).put("TransactionPassword", mpin).put("MemberName", name)
                .put("Email", form.getOrDefault("email", "")).put("Memberid", id).put("MyCode", id)
                .put("Balance", "0.00").put("MemberImage", "").put("MemberTypeID", "5")
                .put("usebal", "0.00").put("walletbal", "0.00").put("fzbal", "0.00");
        for (String field : new String[]{"bankname", "bankifsc", "bankac", "branchname", "custmername"}) {
            member.put(field, "");
        }
        members.put(member);
        return status("1", "Registration successful. Your MPIN is " + mpin);
    }

    private JSONObject find(String field, String value) throws JSONException {
        for (int i = 0; i < members.length(); i++) {
            if (members.getJSONObject(i).getString(field).equals(value)) return members.getJSONObject(i);
        }
        return null;
    }

    private static JSONObject status(String code, String message) throws JSONException {
        return new JSONObject().put("ResponseCode", code).put("ResponseStatus", message);
    }

    private static JSONObject reply(String operation, JSONObject entry) throws JSONException {
        return new JSONObject().put(operation, new JSONArray().put(entry));
    }

    private static boolean empty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
