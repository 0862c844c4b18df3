// Stand-in for the app's own server, which is not in this repository.
package com.belrolin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Stands in for the app's own server, which is not in this repository. It answers every call of
 * the app's ApiInterface at AppConstant.BASE_URL + &lt;method name&gt; with HTTP 200 and
 * {statusCode, message, data} (200 ok, 101 session expired, 400 other errors), keeps its state in
 * memory and is seeded from the class-path resource /seed.json. Images are served at
 * /dev/customer_profile/&lt;name&gt;.
 * <p>
 * Test hooks: the public fields {@link #accounts} (by lower-case email), {@link #sessions} (token
 * to account), {@link #requests}, {@link #donations}, {@link #currentVersion} and
 * {@link #criticalVersion}; each {@link Account} holds its cards, notifications and the requests
 * it accepted or removed. Methods: {@link #otpFor(String)}, {@link #account(String)},
 * {@link #addAccount}, {@link #tokenFor(String)}, {@link #request(int)}, {@link #addRequest},
 * {@link #addComment}. Hooks and handlers synchronize on the server object.
 */
public class BackendServer {

    /** The app's one setting: the server listens where the app calls. */
    public static final String BASE_URL = com.belrolin.constant.AppConstant.BASE_URL;
    public static final int PORT = java.net.URI.create(BASE_URL).getPort();
    public static final String IMAGE_PATH = "dev/customer_profile/";
    private static final DateTimeFormatter UTC =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final List<String> BRANDS =
            Arrays.asList("Visa", "MasterCard", "American Express", "JCB", "Discover", "Diners Club");
    private static final String[] REQUEST_DETAIL = {"req_causes", "parent_job_id", "req_type",
            "creation_datetime", "job_delivery_datetime", "req_amount", "funding_type", "job_status",
            "req_detail", "donationAmount", "modified_req_amount", "name", "type", "document_urls",
            "document_thumb_urls", "status", "delivery_image", "customer_job_id", "pendingAmount",
            "activeDonor", "campaign_title", "campaign_description"};
    private static final String[] REQUEST_ROW = {"parent_job_id", "customer_job_id", "req_type",
            "job_city", "job_state", "campaign_title", "job_address", "modified_req_amount", "amount", "status"};
    private static final String[] NOTIFICATION_DETAIL = {"delivery_image", "req_type", "req_detail",
            "funding_type", "job_delivery_datetime", "donationAmount", "modified_req_amount", "job_status",
            "document_urls", "activeDonor", "pendingAmount"};
    private static final String[] DONATION_DETAIL = {"donationAmount", "job_delivery_datetime", "req_detail",
            "req_amount", "parent_job_id", "job_address", "funding_type", "req_type", "modified_req_amount",
            "customer_id", "job_status", "document_urls", "customer_username", "amount", "customer_phone",
            "createdAt", "updatedAt", "delivery_image", "customer_payment_id", "pendingAmount", "activeDonor",
            "creation_datetime"};
    private static final String[] DONATION_ROW = {"req_type", "parent_job_id", "job_delivery_datetime",
            "modified_req_amount", "job_status", "customer_payment_id"};

    /** A donor account. */
    public static class Account {
        public int id;
        public String firstName, lastName, email, phone, password, facebookId, address, dob, timezone;
        /** Absolute URL of the profile image, or null. */
        public String imageUrl;
        /** The current 4-digit code while unverified, else null. */
        public String otp;
        public boolean verified;
        public List<String> causeNames = new ArrayList<>(), causeIds = new ArrayList<>();
        public final List<Card> cards = new ArrayList<>();
        /** Newest first. */
        public final List<Notification> notifications = new ArrayList<>();
        public final Set<Integer> accepted = new HashSet<>(), removed = new HashSet<>();
    }

    /** A funding request; field names are the seed file's keys. */
    public static class Request {
        public int id, donors, fundingType, jobStatus;
        public String title, description, detail, reqType, org, orgType, cause, address, city, state, created, delivery;
        /** Goal, and the amount given before the seed (by {@link #donors} donors without accounts). */
        public double amount, donated;
        public List<String> documents = new ArrayList<>(), deliveryImages = new ArrayList<>();
        /** Newest first. */
        public List<Comment> comments = new ArrayList<>();
    }

    public static class Donation {
        public int id;
        public Request request;
        public Account donor;
        public double amount;
        public String cardToken, createdAt;
    }

    public static class Card {
        public String token, brand, last4;
        public boolean isDefault;
    }

    public static class Notification {
        public int id, action, jobId;
        public String title, text, createdAt;
    }

    /** commentedBy 1 = donor, else delivery staff. */
    public static class Comment {
        public int commentedBy;
        public String firstName, thumb, text, createdAt;
    }

    static final class Cause {
        int id;
        String name;
    }

    /** Thrown by handlers: answered as {statusCode: code, message}. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private interface Handler {
        Object handle(Call call);
    }

    /** One API call: its parameters, uploaded image, and the message to answer with. */
    private final class Call {
        final Map<String, String> p = new HashMap<>();
        Forms.Part image;
        String message = "Success";
        String tokenKey = "access_token", token;

        String opt(String key) {
            String v = p.get(key);
            return v == null || v.trim().isEmpty() ? null : v.trim();
        }

        String req(String key) {
            String v = opt(key);
            if (v == null) throw new Fail(400, key + " is required");
            return v;
        }

        int num(String key, int def) {
            String v = opt(key);
            try {
                return v == null ? def : (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                throw new Fail(400, "Invalid " + key);
            }
        }

        Account account() {
            token = p.get(tokenKey);
            Account a = token == null ? null : sessions.get(token);
            if (a == null) throw new Fail(101, "Session expired");
            return a;
        }
    }

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<String, Account> sessions = new HashMap<>();
    public final List<Request> requests;
    public final List<Donation> donations = new ArrayList<>();
    public int currentVersion, criticalVersion;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<Cause> causes;
    private final JsonObject seed;
    private int accountSeq, donationSeq, notificationSeq, uploadSeq;
    private HttpServer http;

    public BackendServer() {
        try (Reader in = new InputStreamReader(BackendServer.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        causes = gson.fromJson(seed.get("causes"), new TypeToken<List<Cause>>() { }.getType());
        requests = gson.fromJson(seed.get("requests"), new TypeToken<List<Request>>() { }.getType());
        JsonObject version = seed.getAsJsonObject("version");
        currentVersion = version.get("currentVersion").getAsInt();
        criticalVersion = version.get("criticalVersion").getAsInt();

        routes.put("register", this::register);
        routes.put("login", this::login);
        routes.put("facebookLogin", this::facebookLogin);
        routes.put("verifyOtp", this::verifyOtp);
        routes.put("resendOTP", this::resendOtp);
        routes.put("accessToken", c -> registration(c.account(), c.token));
        routes.put("forgotPassword", this::forgotPassword);
        routes.put("changePassword", this::changePassword);
        routes.put("updateProfile", this::updateProfile);
        routes.put("logout", this::logout);
        routes.put("requestList", this::requestList);
        routes.put("requestDetails", c -> pick(full(c.account(), request(c.req("req_id")), null), REQUEST_DETAIL));
        routes.put("actionOnRequest", this::actionOnRequest);
        routes.put("makePayment", this::makePayment);
        routes.put("getDonationHistory", this::donationHistory);
        routes.put("getDonationDetail", this::donationDetail);
        routes.put("viewComments", this::viewComments);
        routes.put("addDonorComments", this::addComment);
        routes.put("saveCard", this::saveCard);
        routes.put("getUserCards", this::userCards);
        routes.put("setDefaultCard", this::setDefaultCard);
        routes.put("deleteUserCard", this::deleteCard);
        routes.put("notificationList", this::notificationList);
        routes.put("clearNotification", this::clearNotification);
        routes.put("notificationDetails", this::notificationDetails);
        routes.put("faqApiHit", c -> map("faq", seed.get("faq")));
        routes.put("privacyPoilcyApiHit", c -> map("privacy_policy",
                List.of(map("privacy_policy_content", seed.get("privacyPolicy").getAsString()))));
        routes.put("tosApiHit", c -> map("terms_of_use", List.of(map("tos", seed.get("terms").getAsString()))));
        routes.put("contactUsApiHit", this::contactUs);
        routes.put("preferenceApi", this::preferences);
        routes.put("appVersionCheck", this::versionCheck);
    }

    public void start() {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.createContext("/", this::serve);
        http.start();
    }

    public void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    // ---- test hooks ----

    /** The account's current verification code (null once verified or unknown). */
    public synchronized String otpFor(String email) {
        Account a = account(email);
        return a == null ? null : a.otp;
    }

    public synchronized Account account(String email) {
        return accounts.get(email.toLowerCase(Locale.ROOT));
    }

    /**
     * Makes an account as register would, with no causes or image, address "1 Test Street,
     * Springfield" and dob "1990/05/21"; an unverified one gets a code. Opens no session.
     */
    public synchronized Account addAccount(String firstName, String lastName, String email, String phone,
                                           String password, boolean verified) {
        Account a = new Account();
        a.id = ++accountSeq;
        a.firstName = firstName;
        a.lastName = lastName;
        a.email = email;
        a.phone = phone;
        a.password = password;
        a.address = "1 Test Street, Springfield";
        a.dob = "1990/05/21";
        a.verified = verified;
        a.otp = verified ? null : newOtp(null);
        accounts.put(email.toLowerCase(Locale.ROOT), a);
        return a;
    }

    /** Opens a new session for the account, as a login would, and returns its access token. */
    public synchronized String tokenFor(String email) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, Objects.requireNonNull(account(email), email));
        return token;
    }

    public synchronized Request request(int id) {
        for (Request r : requests) {
            if (r.id == id) return r;
        }
        return null;
    }

    /** Appends a request with the next id and no donations, documents or comments. */
    public synchronized Request addRequest(String title, double amount, int fundingType) {
        Request r = new Request();
        for (Request other : requests) r.id = Math.max(r.id, other.id);
        r.id++;
        r.title = title;
        r.description = title + ": description.";
        r.detail = title + ": details.";
        r.reqType = "General";
        r.org = "Test Organisation";
        r.orgType = "Charity";
        r.cause = causes.get(0).name;
        r.address = "1 Test Street";
        r.city = "Springfield";
        r.state = "IL";
        r.created = now();
        r.delivery = now();
        r.amount = amount;
        r.fundingType = fundingType;
        requests.add(r);
        return r;
    }

    /** Adds a comment as the newest one (commentedBy 1 donor, 2 delivery staff). */
    public synchronized Comment addComment(int requestId, int commentedBy, String firstName, String text) {
        Comment c = new Comment();
        c.commentedBy = commentedBy;
        c.firstName = firstName;
        c.text = text;
        c.createdAt = now();
        request(requestId).comments.add(0, c);
        return c;
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        byte[] out;
        String type = "application/json; charset=utf-8";
        int code = 200;
        if (path.startsWith(IMAGE_PATH)) {
            String name = path.substring(IMAGE_PATH.length());
            out = image(name);
            type = URLConnection.guessContentTypeFromName(name);
            if (type == null) type = "image/png";
            if (out == null) code = 404;
        } else if (!routes.containsKey(path)) {
            code = 404;
            out = null;
        } else {
            out = gson.toJson(dispatch(path, ex)).getBytes(StandardCharsets.UTF_8);
        }
        if (out == null) out = "{\"statusCode\":404,\"message\":\"Not found\"}".getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized Map<String, Object> dispatch(String path, HttpExchange ex) throws IOException {
        Call call = new Call();
        if (path.endsWith("Comments")) call.tokenKey = "accessToken";
        byte[] body = ex.getRequestBody().readAllBytes();
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            for (Forms.Part part : Forms.multipart(body, contentType)) {
                if (part.filename != null) call.image = part.filename.isEmpty() ? call.image : part;
                else call.p.put(part.name, new String(part.data, StandardCharsets.UTF_8));
            }
        } else {
            Forms.urlEncoded(new String(body, StandardCharsets.UTF_8), call.p);
        }
        if (ex.getRequestURI().getRawQuery() != null) Forms.urlEncoded(ex.getRequestURI().getRawQuery(), call.p);
        Map<String, Object> answer = new LinkedHashMap<>();
        try {
            Object data = routes.get(path).handle(call);
            answer.put("statusCode", 200);
            answer.put("message", call.message);
            if (data != null) answer.put("data", data);
        } catch (Fail f) {
            answer.put("statusCode", f.code);
            answer.put("message", f.getMessage());
        }
        return answer;
    }

    private synchronized byte[] image(String name) {
        if (uploads.containsKey(name)) return uploads.get(name);
        boolean known = name.equals(seed.get("shareImage").getAsString());
        for (Request r : requests) known |= r.documents.contains(name) || r.deliveryImages.contains(name);
        if (!known) return null;
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        int color = name.hashCode() & 0xFFFFFF;
        for (int x = 0; x < 160; x++) {
            for (int y = 0; y < 120; y++) img.setRGB(x, y, (x / 20 + y / 20) % 2 == 0 ? color : ~color & 0xFFFFFF);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        uploads.put(name, bytes.toByteArray());
        return uploads.get(name);
    }

    // ---- accounts ----

    private Object register(Call c) {
        String email = c.req("email");
        if (account(email) != null) throw new Fail(400, "This email is already registered");
        String facebookId = c.opt("facebook_id");
        if (facebookId == null) c.req("password");
        if (facebookId != null && byFacebook(facebookId) != null) {
            throw new Fail(400, "This Facebook account is already registered");
        }
        Account a = addAccount(c.req("first_name"), c.req("last_name"), email, phone(c.req("phone")),
                c.opt("password"), facebookId != null);
        a.facebookId = facebookId;
        a.address = c.opt("address");
        a.dob = c.opt("dob");
        a.timezone = c.opt("timezone");
        profile(c, a);
        c.message = a.verified ? "Registered successfully"
                : "Registered successfully. A verification code has been sent to " + a.phone;
        return registration(a, tokenFor(email));
    }

    private Object login(Call c) {
        Account a = account(c.req("email"));
        String password = c.req("password");
        if (a == null) throw new Fail(400, "No account is registered with this email");
        if (!password.equals(a.password)) throw new Fail(400, "Invalid password");
        if (c.opt("timezone") != null) a.timezone = c.opt("timezone");
        if (!a.verified) {
            a.otp = newOtp(a.otp);
            c.message = "Please verify your phone number. A verification code has been sent to " + a.phone;
        } else {
            c.message = "Logged in successfully";
        }
        return registration(a, tokenFor(a.email));
    }

    private Object facebookLogin(Call c) {
        Account a = byFacebook(c.req("facebook_id"));
        if (a == null) throw new Fail(400, "No account is linked to this Facebook profile. Please sign up first");
        if (c.opt("timezone") != null) a.timezone = c.opt("timezone");
        c.message = "Logged in successfully";
        return registration(a, tokenFor(a.email));
    }

    private Object verifyOtp(Call c) {
        Account a = c.account();
        String code = c.req("verification_code");
        if (a.verified) throw new Fail(400, "This account is already verified");
        if (!code.equals(a.otp)) throw new Fail(400, "Invalid verification code");
        a.verified = true;
        a.otp = null;
        c.message = "Phone number verified";
        return null;
    }

    private Object resendOtp(Call c) {
        Account a = c.account();
        if (a.verified) throw new Fail(400, "This account is already verified");
        a.otp = newOtp(a.otp);
        c.message = "A new verification code has been sent to " + a.phone;
        return null;
    }

    private Object forgotPassword(Call c) {
        String email = c.req("email");
        if (account(email) == null) throw new Fail(400, "No account is registered with this email");
        c.message = "A mail with a link to reset your password has been sent to " + email;
        return null;
    }

    private Object changePassword(Call c) {
        Account a = c.account();
        String old = c.req("old_password"), next = c.req("new_password");
        if (!old.equals(a.password)) throw new Fail(400, "Old password is incorrect");
        a.password = next;
        c.message = "Password changed successfully";
        return null;
    }

    private Object updateProfile(Call c) {
        Account a = c.account();
        String email = c.opt("customer_email");
        if (email != null && !email.equalsIgnoreCase(a.email)) {
            if (account(email) != null) throw new Fail(400, "This email is already registered");
            accounts.remove(a.email.toLowerCase(Locale.ROOT));
            a.email = email;
            accounts.put(email.toLowerCase(Locale.ROOT), a);
        }
        if (c.opt("first_name") != null) a.firstName = c.opt("first_name");
        if (c.opt("last_name") != null) a.lastName = c.opt("last_name");
        if (c.opt("customer_phone") != null) a.phone = phone(c.opt("customer_phone"));
        if (c.opt("address") != null) a.address = c.opt("address");
        if (c.opt("dob") != null) a.dob = c.opt("dob");
        if (c.opt("timezone") != null) a.timezone = c.opt("timezone");
        profile(c, a);
        c.message = "Profile updated successfully";
        return registration(a, c.token);
    }

    private Object logout(Call c) {
        c.account();
        sessions.remove(c.token);
        c.message = "Logged out successfully";
        return null;
    }

    /** Causes (ids win over names) and the optional image of register and updateProfile. */
    private void profile(Call c, Account a) {
        JsonArray ids = array(c, "req_cause_ids"), names = array(c, "preferences");
        if (ids != null || names != null) {
            a.causeIds = new ArrayList<>();
            a.causeNames = new ArrayList<>();
            for (Cause cause : causes) {
                boolean chosen = false;
                for (JsonElement e : ids != null ? ids : names) {
                    String v = e.getAsString();
                    chosen |= ids != null ? v.matches("[0-9.]+") && Math.round(Float.parseFloat(v)) == cause.id
                            : v.equalsIgnoreCase(cause.name);
                }
                if (chosen) {
                    a.causeIds.add(String.valueOf(cause.id));
                    a.causeNames.add(cause.name);
                }
            }
        }
        if (c.image != null) {
            String name = "profile" + a.id + "_" + ++uploadSeq + "_" + c.image.filename.replaceAll("[^A-Za-z0-9._-]", "_");
            uploads.put(name, c.image.data);
            a.imageUrl = BASE_URL + IMAGE_PATH + name;
        }
    }

    private JsonArray array(Call c, String key) {
        String v = c.opt(key);
        if (v == null) return null;
        try {
            return JsonParser.parseString(v).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Fail(400, "Invalid " + key);
        }
    }

    private static String phone(String phone) {
        if (phone.replaceAll("[^0-9]", "").length() < 10) throw new Fail(400, "Invalid phone number");
        return phone;
    }

    private Account byFacebook(String facebookId) {
        for (Account a : accounts.values()) {
            if (facebookId.equals(a.facebookId)) return a;
        }
        return null;
    }

    private String newOtp(String old) {
        String otp;
        do {
            otp = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        } while (otp.equals(old));
        return otp;
    }

    private Map<String, Object> registration(Account a, String token) {
        return map("access_token", token, "customer_id", a.id, "first_name", a.firstName, "last_name", a.lastName,
                "customer_email", a.email, "customer_phone", a.phone, "address", a.address, "dob", a.dob,
                "profile_image_url", a.imageUrl, "is_fb_registration", a.facebookId != null ? 1 : 0,
                "verification_status", a.verified ? 1 : 0, "request_cause_pref", a.causeNames,
                "req_cause_pref_ids", a.causeIds);
    }

    // ---- requests and donations ----

    private Request request(String id) {
        Request r = id.matches("[0-9]+") ? request(Integer.parseInt(id)) : null;
        if (r == null) throw new Fail(400, "Request not found");
        return r;
    }

    private double donatedTotal(Request r) {
        double sum = r.donated;
        for (Donation d : donations) sum += d.request == r ? d.amount : 0;
        return Math.round(sum * 100) / 100.0;
    }

    private double donatedBy(Account a, Request r) {
        double sum = 0;
        for (Donation d : donations) sum += d.request == r && d.donor == a ? d.amount : 0;
        return Math.round(sum * 100) / 100.0;
    }

    private boolean funded(Request r) {
        return donatedTotal(r) >= r.amount;
    }

    /** The donor's status: 3 funded, 1 accepted (or donated to), 0 new. */
    private int status(Account a, Request r) {
        return funded(r) ? 3 : a.accepted.contains(r.id) || donatedBy(a, r) > 0 ? 1 : 0;
    }

    /** Every request key the models use, for this donor (and donation, if any). */
    private Map<String, Object> full(Account a, Request r, Donation d) {
        Set<Account> donors = new HashSet<>();
        for (Donation x : donations) {
            if (x.request == r) donors.add(x.donor);
        }
        double total = donatedTotal(r);
        String documents = urls(r.documents);
        Map<String, Object> m = map("req_causes", r.cause, "parent_job_id", r.id, "req_type", r.reqType,
                "creation_datetime", r.created, "job_delivery_datetime", r.delivery, "req_amount", r.amount,
                "funding_type", r.fundingType, "job_status", r.jobStatus, "req_detail", r.detail,
                "donationAmount", total, "modified_req_amount", r.amount, "name", r.org, "type", r.orgType,
                "document_urls", documents, "document_thumb_urls", documents, "status", status(a, r),
                "delivery_image", urls(r.deliveryImages), "customer_job_id", a.id * 1000 + r.id,
                "pendingAmount", Math.round((r.amount - total) * 100) / 100.0, "activeDonor", r.donors + donors.size(),
                "campaign_title", r.title, "campaign_description", r.description, "job_city", r.city,
                "job_state", r.state, "job_address", r.address, "amount", donatedBy(a, r), "customer_id", a.id,
                "customer_username", a.firstName + " " + a.lastName, "customer_phone", a.phone);
        if (d != null) {
            m.putAll(map("amount", d.amount, "createdAt", d.createdAt, "updatedAt", d.createdAt,
                    "customer_payment_id", d.id));
        }
        return m;
    }

    private static String urls(List<String> names) {
        List<String> urls = new ArrayList<>();
        for (String name : names) urls.add(BASE_URL + IMAGE_PATH + name);
        return urls.isEmpty() ? null : String.join(",", urls);
    }

    private Object requestList(Call c) {
        Account a = c.account();
        Set<Integer> wanted = new HashSet<>();
        JsonArray status = array(c, "status");
        try {
            if (status != null) for (JsonElement e : status) wanted.add(e.getAsInt());
        } catch (RuntimeException e) {
            throw new Fail(400, "Invalid status");
        }
        List<Object> rows = new ArrayList<>();
        for (Request r : requests) {
            if (!a.removed.contains(r.id) && (wanted.isEmpty() || wanted.contains(status(a, r)))) {
                rows.add(pick(full(a, r, null), REQUEST_ROW));
            }
        }
        return page(c, "request_list", rows);
    }

    private Object actionOnRequest(Call c) {
        Account a = c.account();
        Request r = request(c.req("job_id"));
        int jobStatus = c.num("job_status", -1);
        if (jobStatus == 1) {
            a.accepted.add(r.id);
            a.removed.remove(r.id);
            c.message = "Request accepted";
        } else if (jobStatus == 2) {
            if (status(a, r) == 3) throw new Fail(400, "A funded request can't be removed");
            a.removed.add(r.id);
            c.message = "Request removed";
        } else {
            throw new Fail(400, "Invalid job_status");
        }
        return null;
    }

    private Object makePayment(Call c) {
        Account a = c.account();
        Request r = request(c.req("req_id"));
        double amount;
        try {
            amount = Double.parseDouble(c.req("amount"));
        } catch (NumberFormatException e) {
            throw new Fail(400, "Invalid amount");
        }
        double pending = r.amount - donatedTotal(r);
        if (!(amount > 0)) throw new Fail(400, "Please enter an amount greater than zero");
        if (a.cards.isEmpty()) throw new Fail(400, "Please add a card first");
        if (r.jobStatus == 12) throw new Fail(400, "This request is closed");
        if (funded(r)) throw new Fail(400, "This request is already fully funded");
        if (r.fundingType == 1 && amount < pending) {
            throw new Fail(400, String.format(Locale.US, "This request needs full funding: please donate $%.2f", pending));
        }
        Donation d = new Donation();
        d.id = ++donationSeq;
        d.request = r;
        d.donor = a;
        d.amount = Math.round(amount * 100) / 100.0;
        d.createdAt = now();
        for (Card card : a.cards) d.cardToken = card.isDefault ? card.token : d.cardToken;
        donations.add(d);
        a.accepted.add(r.id);
        Notification n = new Notification();
        n.id = ++notificationSeq;
        n.action = 1;
        n.jobId = r.id;
        n.title = "Donation received";
        n.text = String.format(Locale.US, "Thank you! Your donation of $%.2f to \"%s\" has been received.", d.amount, r.title);
        n.createdAt = d.createdAt;
        a.notifications.add(0, n);
        c.message = "Payment successful";
        return null;
    }

    private List<Donation> donationsOf(Account a) {
        List<Donation> list = new ArrayList<>();
        for (Donation d : donations) {
            if (d.donor == a) list.add(0, d);
        }
        return list;
    }

    private Object donationHistory(Call c) {
        Account a = c.account();
        List<Object> rows = new ArrayList<>();
        for (Donation d : donationsOf(a)) rows.add(pick(full(a, d.request, d), DONATION_ROW));
        return page(c, "donations", rows);
    }

    private Object donationDetail(Call c) {
        Account a = c.account();
        Request r = request(c.req("req_id"));
        String id = c.req("donation_id");
        for (Donation d : donationsOf(a)) {
            if (d.request == r && id.equals(String.valueOf(d.id))) return pick(full(a, r, d), DONATION_DETAIL);
        }
        throw new Fail(400, "Donation not found");
    }

    // ---- comments ----

    private Object viewComments(Call c) {
        c.account();
        List<Object> rows = new ArrayList<>();
        for (Comment x : request(c.req("parent_job_id")).comments) {
            String who = x.commentedBy == 1 ? "customer" : "fleet";
            rows.add(map("creation_datetime", x.createdAt, "commented_by", x.commentedBy,
                    who + "_first_name", x.firstName, who + "_thumb_image", x.thumb, "comment_text", x.text));
        }
        return page(c, "comments", rows);
    }

    private Object addComment(Call c) {
        Account a = c.account();
        Request r = request(c.req("parent_job_id"));
        Comment x = addComment(r.id, 1, a.firstName, c.req("commentText"));
        x.thumb = a.imageUrl;
        c.message = "Comment added successfully";
        return null;
    }

    // ---- cards ----

    private Object saveCard(Call c) {
        Account a = c.account();
        String[] parts = c.req("stripe_token").split("_");
        Card card = new Card();
        if (parts.length == 3 && parts[0].equals("tok") && parts[2].matches("[0-9]{4}")) {
            card.brand = parts[1].replace('-', ' ');
            card.last4 = parts[2];
        }
        if (!BRANDS.contains(card.brand)) throw new Fail(400, "Invalid card token");
        card.token = "card_" + a.id + "_" + (a.cards.size() + 1) + "_" + UUID.randomUUID().toString().substring(0, 8);
        if (a.cards.isEmpty() || c.num("default", 0) == 1) {
            for (Card other : a.cards) other.isDefault = false;
            card.isDefault = true;
        }
        a.cards.add(card);
        c.message = "Card saved successfully";
        return null;
    }

    private Object userCards(Call c) {
        List<Object> rows = new ArrayList<>();
        for (Card card : c.account().cards) {
            rows.add(map("last4", card.last4, "is_default", card.isDefault ? 1 : 0, "brand", card.brand,
                    "card_token", card.token));
        }
        return map("cards", rows);
    }

    private Card card(Call c, Account a) {
        String token = c.req("card_token");
        for (Card card : a.cards) {
            if (card.token.equals(token)) return card;
        }
        throw new Fail(400, "Card not found");
    }

    private Object setDefaultCard(Call c) {
        Account a = c.account();
        Card chosen = card(c, a);
        for (Card card : a.cards) card.isDefault = card == chosen;
        c.message = "Default card updated";
        return null;
    }

    private Object deleteCard(Call c) {
        Account a = c.account();
        Card card = card(c, a);
        a.cards.remove(card);
        if (card.isDefault && !a.cards.isEmpty()) a.cards.get(0).isDefault = true;
        c.message = "Card deleted successfully";
        return null;
    }

    // ---- notifications ----

    private Object notificationList(Call c) {
        Account a = c.account();
        List<Object> rows = new ArrayList<>();
        for (Notification n : a.notifications) {
            rows.add(map("notification_id", n.id, "notification_text", n.text, "notification_title", n.title,
                    "parent_job_id", n.jobId, "user_id", String.valueOf(a.id), "customer_id", a.id,
                    "action", n.action, "creation_datetime", n.createdAt));
        }
        return page(c, "data", rows);
    }

    private Notification notification(Call c, Account a) {
        String id = c.req("notification_id");
        for (Notification n : a.notifications) {
            if (id.equals(String.valueOf(n.id))) return n;
        }
        throw new Fail(400, "Notification not found");
    }

    private Object clearNotification(Call c) {
        Account a = c.account();
        if (c.opt("notification_id") == null) {
            a.notifications.clear();
            c.message = "All notifications cleared";
        } else {
            a.notifications.remove(notification(c, a));
            c.message = "Notification cleared";
        }
        return null;
    }

    private Object notificationDetails(Call c) {
        Account a = c.account();
        Notification n = notification(c, a);
        return pick(full(a, request(String.valueOf(n.jobId)), null), NOTIFICATION_DETAIL);
    }

    // ---- static content ----

    private Object contactUs(Call c) {
        JsonObject s = seed.getAsJsonObject("contact");
        return map("contact_us_details", List.of(map("contact_us_phone", s.get("phone").getAsString(),
                "contact_us_email", s.get("email").getAsString(), "contact_us_address", s.get("address").getAsString(),
                "contact_us_website", s.get("website").getAsString())));
    }

    private Object preferences(Call c) {
        List<Object> rows = new ArrayList<>();
        for (Cause cause : causes) rows.add(map("id", cause.id, "cause_name", cause.name));
        return map("req_cause_pref", rows);
    }

    private Object versionCheck(Call c) {
        JsonObject s = seed.getAsJsonObject("version");
        return map("version_info", map("critical_version", criticalVersion, "current_version", currentVersion,
                "critical_message", s.get("criticalMessage").getAsString(),
                "update_message", s.get("updateMessage").getAsString()));
    }

    // ---- helpers ----

    private static Map<String, Object> page(Call c, String key, List<Object> rows) {
        int skip = Math.min(Math.max(c.num("skip", 0), 0), rows.size());
        int limit = Math.max(c.num("limit", 10), 0);
        return map(key, new ArrayList<>(rows.subList(skip, Math.min(rows.size(), skip + limit))), "count", rows.size());
    }

    private static Map<String, Object> pick(Map<String, Object> from, String[] keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String key : keys) m.put(key, from.get(key));
        return m;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private static String now() {
        return UTC.format(Instant.now());
    }
}
