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
 * to account), {@link #requests}, {@link #donations}, {@link #currentVersion},
 * {@link #criticalVersion} and {@link #seed}; each {@link Account} holds its cards, notifications
 * and the requests it accepted or removed. Methods: {@link #otpFor(String)}, {@link #account(String)},
 * {@link #addAccount}, {@link #tokenFor(String)}, {@link #request(int)}, {@link #addRequest},
 * {@link #addComment}. Hooks and handlers synchronize on the server object.
 */
public class BackendServer {

    /** The app's one setting: the server listens where the app calls. */
    public static final String BASE_URL = com.belrolin.constant.AppConstant.BASE_URL;
    /**
     * The port comes from BASE_URL so the app's calls land here; if BASE_URL names no port,
     * getPort returns -1 and start fails when it builds the socket address.
     */
    public static final int PORT = java.net.URI.create(BASE_URL).getPort();
    /**
     * Has no leading slash because serve strips the '/' before matching; urls and profile append
     * it to BASE_URL to build absolute image links, which relies on BASE_URL ending in a slash.
     */
    public static final String IMAGE_PATH = "dev/customer_profile/";
    /**
     * Fixing the zone is required: an Instant has no calendar fields of its own, so formatting it
     * with this pattern would fail without withZone.
     */
    private static final DateTimeFormatter UTC =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    /**
     * The brand names saveCard accepts once it has turned the '-' of a token's brand part into
     * spaces, e.g. "American-Express" becomes "American Express".
     */
    private static final List<String> BRANDS =
            Arrays.asList("Visa", "MasterCard", "American Express", "JCB", "Discover", "Diners Club");
    /**
     * Keys and their answer order for requestDetails, copied by pick out of full's map.
     */
    private static final String[] REQUEST_DETAIL = {"req_causes", "parent_job_id", "req_type",
            "creation_datetime", "job_delivery_datetime", "req_amount", "funding_type", "job_status",
            "req_detail", "donationAmount", "modified_req_amount", "name", "type", "document_urls",
            "document_thumb_urls", "status", "delivery_image", "customer_job_id", "pendingAmount",
            "activeDonor", "campaign_title", "campaign_description"};
    /**
     * Keys of each requestList row; customer_job_id and amount here are per-donor values computed
     * by full.
     */
    private static final String[] REQUEST_ROW = {"parent_job_id", "customer_job_id", "req_type",
            "job_city", "job_state", "campaign_title", "job_address", "modified_req_amount", "amount", "status"};
    /**
     * Keys answered by notificationDetails for the notification's request.
     */
    private static final String[] NOTIFICATION_DETAIL = {"delivery_image", "req_type", "req_detail",
            "funding_type", "job_delivery_datetime", "donationAmount", "modified_req_amount", "job_status",
            "document_urls", "activeDonor", "pendingAmount"};
    /**
     * Keys of getDonationDetail; amount, createdAt, updatedAt and customer_payment_id come from
     * the donation overlay in full.
     */
    private static final String[] DONATION_DETAIL = {"donationAmount", "job_delivery_datetime", "req_detail",
            "req_amount", "parent_job_id", "job_address", "funding_type", "req_type", "modified_req_amount",
            "customer_id", "job_status", "document_urls", "customer_username", "amount", "customer_phone",
            "createdAt", "updatedAt", "delivery_image", "customer_payment_id", "pendingAmount", "activeDonor",
            "creation_datetime"};
    /**
     * Keys of each donation history row; customer_payment_id is the donation's id.
     */
    private static final String[] DONATION_ROW = {"req_type", "parent_job_id", "job_delivery_datetime",
            "modified_req_amount", "job_status", "customer_payment_id"};

    /** A donor account. */
    public static class Account {
        /**
         * Assigned from accountSeq by addAccount, so the first account made is 1.
         */
        public int id;
        public String firstName;
        public String lastName;
        public String email;
        public String phone;
        public String password;
        /**
         * Non-null marks a Facebook registration: register then creates the account verified,
         * registration reports is_fb_registration 1, and byFacebook matches on it.
         */
        public String facebookId;
        public String address;
        public String dob;
        /** Absolute URL of the profile image, or null. */
        public String imageUrl;
        /** The current 4-digit code while unverified, else null. */
        public String otp;
        public boolean verified;
        /**
         * Parallel lists in the seeded causes' order, rebuilt together by profile; the ids are
         * kept as strings.
         */
        public List<String> causeNames = new ArrayList<>();
        public List<String> causeIds = new ArrayList<>();
        /**
         * The card handlers keep exactly one card marked default whenever the list is not empty.
         */
        public final List<Card> cards = new ArrayList<>();
        /** Newest first. */
        public final List<Notification> notifications = new ArrayList<>();
        /**
         * Request ids the donor accepted or paid towards; status reads it as 1 until the request
         * is funded.
         */
        public final Set<Integer> accepted = new HashSet<>();
        /**
         * Request ids hidden from this donor's requestList; accepting a request again takes it out
         * of this set.
         */
        public final Set<Integer> removed = new HashSet<>();
    }

    /** A funding request; field names are the seed file's keys. */
    public static class Request {
        /**
         * Seeded ids are kept; addRequest uses the highest present plus one.
         */
        public int id;
        /**
         * Added to the number of distinct accounts that donated to give activeDonor.
         */
        public int donors;
        /**
         * 1 makes makePayment demand the whole pending amount in one donation.
         */
        public int fundingType;
        /**
         * 12 makes makePayment refuse with "This request is closed".
         */
        public int jobStatus;
        public String title;
        public String description;
        public String detail;
        public String reqType;
        public String org;
        public String orgType;
        public String cause;
        public String address;
        public String city;
        public String state;
        /**
         * Timestamp strings passed through as they are; addRequest fills both with now().
         */
        public String created;
        public String delivery;
        /** Goal. */
        public double amount;
        /** The amount given before the seed (by {@link #donors} donors without accounts). */
        public double donated;
        /**
         * File names, not URLs: image serves them under IMAGE_PATH and urls turns them into
         * absolute links.
         */
        public List<String> documents = new ArrayList<>();
        public List<String> deliveryImages = new ArrayList<>();
        /** Newest first. */
        public List<Comment> comments = new ArrayList<>();
    }

    /**
     * Request and donor are held by reference, and the totals match them by identity, so a
     * Donation counts only for those exact objects.
     */
    public static class Donation {
        public int id;
        public Request request;
        public Account donor;
        /**
         * Stored rounded to cents by makePayment.
         */
        public double amount;
        public String createdAt;
    }

    /**
     * token is the id made by saveCard and matched by the other card handlers.
     */
    public static class Card {
        public String token;
        public String brand;
        public String last4;
        public boolean isDefault;
    }

    /**
     * action is 1 for the donation receipts makePayment adds; jobId is the request's id, which
     * notificationDetails looks up again.
     */
    public static class Notification {
        public int id;
        public int action;
        public int jobId;
        public String title;
        public String text;
        public String createdAt;
    }

    /** commentedBy 1 = donor, else delivery staff. */
    public static class Comment {
        public int commentedBy;
        public String firstName;
        /**
         * An image URL; only the addDonorComments handler sets it, from the donor's profile image.
         */
        public String thumb;
        public String text;
        public String createdAt;
    }

    /**
     * Filled by Gson from the seed's causes array through its id and name keys.
     */
    static final class Cause {
        int id;
        String name;
    }

    /** Thrown by handlers: answered as {statusCode: code, message}. */
    static final class Fail extends RuntimeException {
        /**
         * Sent as the statusCode in the body; the HTTP status of the reply stays 200.
         */
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /**
     * Returns the value answered as data; null leaves the data key out.
     */
    private interface Handler {
        Object handle(Call call);
    }

    /** One API call: its parameters, uploaded image, and the message to answer with. */
    private final class Call {
        /**
         * Multipart fields of the same name keep the last value.
         */
        final Map<String, String> params = new HashMap<>();
        /**
         * The last file part whose file name is not empty; profile stores it as the profile image.
         */
        Forms.Part image;
        String message = "Success";
        /**
         * dispatch switches this to accessToken for the routes whose name ends in Comments.
         */
        String tokenKey = "access_token";
        /**
         * Set by account(), so it is valid only after that call; logout, updateProfile and the
         * accessToken route rely on it.
         */
        String token;

        /**
         * Blank counts as absent and values are trimmed, e.g. " 5 " gives "5" and "   " gives
         * null.
         */
        String opt(String key) {
            String value = params.get(key);
            return value == null || value.trim().isEmpty() ? null : value.trim();
        }

        String req(String key) {
            String value = opt(key);
            if (value == null) {
                throw new Fail(400, key + " is required");
            }
            return value;
        }

        /**
         * Parsed as a double and truncated, so "2.9" gives 2 and "-1.5" gives -1; absent or blank
         * gives def, anything unparseable a 400.
         */
        int num(String key, int def) {
            String value = opt(key);
            try {
                return value == null ? def : (int) Double.parseDouble(value);
            } catch (NumberFormatException e) {
                throw new Fail(400, "Invalid " + key);
            }
        }

        /**
         * The token is read without trimming; an absent, blank or unknown one answers 101 so the
         * app can treat the session as expired.
         */
        Account account() {
            token = params.get(tokenKey);
            Account account = token == null ? null : sessions.get(token);
            if (account == null) {
                throw new Fail(101, "Session expired");
            }
            return account;
        }
    }

    /**
     * Keyed by lower-cased email; the insertion order is the order byFacebook searches in.
     */
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    /**
     * An account can hold several tokens at once: each login adds one and logout removes only the
     * caller's.
     */
    public final Map<String, Account> sessions = new HashMap<>();
    public final List<Request> requests;
    /**
     * In payment order; donationsOf reverses it for newest first.
     */
    public final List<Donation> donations = new ArrayList<>();
    /**
     * Start from the seed and may be changed by tests; versionCheck reads these fields rather than
     * the seed.
     */
    public int currentVersion;
    public int criticalVersion;
    /** The seed file's content; the static pages (the FAQ among them) are read from it on each call. */
    public final JsonObject seed;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    /**
     * Keyed by the request path without its leading slash, which is the ApiInterface method name.
     */
    private final Map<String, Handler> routes = new HashMap<>();
    /**
     * File name to bytes: uploaded profile images and the generated images that image caches.
     */
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<Cause> causes;
    /**
     * The sequences start at 0 and are pre-incremented, so each kind of id starts at 1.
     */
    private int accountSeq;
    private int donationSeq;
    private int notificationSeq;
    private int uploadSeq;
    private HttpServer http;

    public BackendServer() {
        // A missing /seed.json makes getResourceAsStream return null, so the InputStreamReader
        // constructor throws NullPointerException.
        try (Reader in = new InputStreamReader(BackendServer.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The anonymous TypeToken subclass keeps the generic element type for Gson; keys a seed
        // request leaves out keep the field initializers, so its lists start empty.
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
        // Answers the session's account details with the same token, opening no new session.
        routes.put("accessToken", call -> registration(call.account(), call.token));
        routes.put("forgotPassword", this::forgotPassword);
        routes.put("changePassword", this::changePassword);
        routes.put("updateProfile", this::updateProfile);
        routes.put("logout", this::logout);
        routes.put("requestList", this::requestList);
        routes.put("requestDetails",
                call -> pick(full(call.account(), request(call.req("req_id")), null), REQUEST_DETAIL));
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
        // Reads the seed on each call, so a test that edits seed changes the answer.
        routes.put("faqApiHit", call -> map("faq", seed.get("faq")));
        routes.put("privacyPoilcyApiHit", call -> map("privacy_policy",
                List.of(map("privacy_policy_content", seed.get("privacyPolicy").getAsString()))));
        routes.put("tosApiHit", call -> map("terms_of_use", List.of(map("tos", seed.get("terms").getAsString()))));
        routes.put("contactUsApiHit", this::contactUs);
        routes.put("preferenceApi", this::preferences);
        routes.put("appVersionCheck", this::versionCheck);
    }

    public void start() {
        try {
            // Binds to loopback only; a backlog of 0 leaves the queue length to the system
            // default.
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // No executor is set, so the default one runs exchanges one at a time on the server's
        // dispatcher thread; the synchronized methods guard the test hooks called from other
        // threads.
        http.createContext("/", this::serve);
        http.start();
    }

    public void stop() {
        if (http != null) {
            // stop(0) closes at once without waiting for open exchanges; clearing http lets start
            // run again and makes a second stop do nothing.
            http.stop(0);
        }
        http = null;
    }

    // ---- test hooks ----

    /** The account's current verification code (null once verified or unknown). */
    public synchronized String otpFor(String email) {
        Account account = account(email);
        return account == null ? null : account.otp;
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
        // Replaces any account stored under the same lower-cased email; register checks for that
        // first.
        Account account = new Account();
        account.id = ++accountSeq;
        account.firstName = firstName;
        account.lastName = lastName;
        account.email = email;
        account.phone = phone;
        account.password = password;
        account.address = "1 Test Street, Springfield";
        account.dob = "1990/05/21";
        account.verified = verified;
        // Passing null lets newOtp accept its first code.
        account.otp = verified ? null : newOtp(null);
        accounts.put(email.toLowerCase(Locale.ROOT), account);
        return account;
    }

    /** Opens a new session for the account, as a login would, and returns its access token. */
    public synchronized String tokenFor(String email) {
        String token = UUID.randomUUID().toString();
        // An unknown email throws NullPointerException with the email as its message; earlier
        // tokens of the account stay valid.
        sessions.put(token, Objects.requireNonNull(account(email), email));
        return token;
    }

    public synchronized Request request(int id) {
        for (Request request : requests) {
            if (request.id == id) {
                return request;
            }
        }
        return null;
    }

    /** Appends a request with the next id and no donations, documents or comments. */
    public synchronized Request addRequest(String title, double amount, int fundingType) {
        // The new id is the highest existing one plus one, e.g. ids 3, 7 and 5 give 8, and an
        // empty list gives 1.
        Request request = new Request();
        for (Request other : requests) {
            request.id = Math.max(request.id, other.id);
        }
        request.id++;
        request.title = title;
        request.description = title + ": description.";
        request.detail = title + ": details.";
        request.reqType = "General";
        request.org = "Test Organisation";
        request.orgType = "Charity";
        // Needs at least one seeded cause.
        request.cause = causes.get(0).name;
        request.address = "1 Test Street";
        request.city = "Springfield";
        request.state = "IL";
        request.created = now();
        request.delivery = now();
        request.amount = amount;
        request.fundingType = fundingType;
        requests.add(request);
        return request;
    }

    /** Adds a comment as the newest one (commentedBy 1 donor, 2 delivery staff). */
    public synchronized Comment addComment(int requestId, int commentedBy, String firstName, String text) {
        Comment comment = new Comment();
        comment.commentedBy = commentedBy;
        comment.firstName = firstName;
        comment.text = text;
        comment.createdAt = now();
        // Inserting at index 0 keeps the list newest first; thumb stays null unless the caller
        // sets it.
        request(requestId).comments.add(0, comment);
        return comment;
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        // Drops the leading '/', e.g. "/login" becomes the route "login" and
        // "/dev/customer_profile/a.png" the image name "a.png".
        String path = ex.getRequestURI().getPath().substring(1);
        byte[] out;
        String type = "application/json; charset=utf-8";
        int code = 200;
        if (path.startsWith(IMAGE_PATH)) {
            String name = path.substring(IMAGE_PATH.length());
            out = image(name);
            // Picks the type from the file extension; names it cannot place are served as PNG.
            type = URLConnection.guessContentTypeFromName(name);
            if (type == null) {
                type = "image/png";
            }
            if (out == null) {
                code = 404;
            }
        } else if (!routes.containsKey(path)) {
            code = 404;
            out = null;
        } else {
            // Route answers go out with HTTP 200; success or failure is told by statusCode in the
            // body.
            out = gson.toJson(dispatch(path, ex)).getBytes(StandardCharsets.UTF_8);
        }
        if (out == null) {
            out = "{\"statusCode\":404,\"message\":\"Not found\"}".getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        // The exact length is sent before the body, and closing the stream ends the exchange.
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /**
     * Synchronized, so a handler never interleaves with another handler or a test hook.
     */
    private synchronized Map<String, Object> dispatch(String path, HttpExchange ex) throws IOException {
        Call call = new Call();
        // viewComments and addDonorComments read the session token from the accessToken key
        // instead of access_token.
        if (path.endsWith("Comments")) {
            call.tokenKey = "accessToken";
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            for (Forms.Part part : Forms.multipart(body, contentType)) {
                if (part.filename != null) {
                    // A file part with an empty file name, as a form sends when no file is chosen,
                    // leaves the image as it was.
                    call.image = part.filename.isEmpty() ? call.image : part;
                } else {
                    call.params.put(part.name, new String(part.data, StandardCharsets.UTF_8));
                }
            }
        } else {
            Forms.urlEncoded(new String(body, StandardCharsets.UTF_8), call.params);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        try {
            // routes.get cannot be null here because serve has already checked the path.
            Object data = routes.get(path).handle(call);
            answer.put("statusCode", 200);
            answer.put("message", call.message);
            // Handlers that return null answer only statusCode and message, e.g. verifyOtp gives
            // {statusCode: 200, message: "Phone number verified"}.
            if (data != null) {
                answer.put("data", data);
            }
        } catch (Fail fail) {
            answer.put("statusCode", fail.code);
            answer.put("message", fail.getMessage());
        }
        return answer;
    }

    private synchronized byte[] image(String name) {
        if (uploads.containsKey(name)) {
            return uploads.get(name);
        }
        // Known names are the seed's shareImage and any request's documents or delivery images;
        // anything else gives null and so a 404.
        boolean known = name.equals(seed.get("shareImage").getAsString());
        for (Request request : requests) {
            known |= request.documents.contains(name) || request.deliveryImages.contains(name);
        }
        if (!known) {
            return null;
        }
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        // String.hashCode is fixed for a given string, so each name gets the same colours on every
        // run.
        int color = name.hashCode() & 0xFFFFFF;
        for (int x = 0; x < 160; x++) {
            for (int y = 0; y < 120; y++) {
                // A checkerboard of 20-pixel squares (8 by 6) in the colour and its inverse, e.g.
                // x 25, y 5 gives 1 + 0, odd, so the inverse.
                img.setRGB(x, y, (x / 20 + y / 20) % 2 == 0 ? color : ~color & 0xFFFFFF);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Cached in uploads, so the next request for the name returns the same bytes without
        // drawing.
        uploads.put(name, bytes.toByteArray());
        return uploads.get(name);
    }

    // ---- accounts ----

    private Object register(Call call) {
        String email = call.req("email");
        // account() lower-cases the email, so a repeat differing only in case is refused too.
        if (account(email) != null) {
            throw new Fail(400, "This email is already registered");
        }
        String facebookId = call.opt("facebook_id");
        // A password is required only without a Facebook id; with one the account is created
        // verified and gets no code.
        if (facebookId == null) {
            call.req("password");
        }
        // Arguments are evaluated in order, so a missing first_name is reported before last_name
        // or phone.
        Account account = addAccount(call.req("first_name"), call.req("last_name"), email, call.req("phone"),
                call.opt("password"), facebookId != null);
        account.facebookId = facebookId;
        // Overwrites addAccount's address and dob, leaving them null when not sent.
        account.address = call.opt("address");
        account.dob = call.opt("dob");
        profile(call, account);
        call.message = account.verified ? "Registered successfully"
                : "Registered successfully. A verification code has been sent to " + account.phone;
        // Unverified accounts get a session too, which verifyOtp and resendOTP need.
        return registration(account, tokenFor(email));
    }

    private Object login(Call call) {
        Account account = account(call.req("email"));
        // The email is required before the password is read, so a call with neither reports the
        // email.
        String password = call.req("password");
        if (account == null) {
            throw new Fail(400, "No account is registered with this email");
        }
        if (!password.equals(account.password)) {
            throw new Fail(400, "Invalid password");
        }
        if (!account.verified) {
            // Each unverified login issues a fresh code, different from the previous one, and
            // still opens a session.
            account.otp = newOtp(account.otp);
            call.message = "Please verify your phone number. A verification code has been sent to " + account.phone;
        } else {
            call.message = "Logged in successfully";
        }
        return registration(account, tokenFor(account.email));
    }

    private Object facebookLogin(Call call) {
        // The first account in the accounts map's order with that Facebook id.
        Account account = byFacebook(call.req("facebook_id"));
        if (account == null) {
            throw new Fail(400, "No account is linked to this Facebook profile. Please sign up first");
        }
        call.message = "Logged in successfully";
        return registration(account, tokenFor(account.email));
    }

    private Object verifyOtp(Call call) {
        Account account = call.account();
        String code = call.req("verification_code");
        // Checked in this order: session, then code present, then already verified, then code
        // match.
        if (account.verified) {
            throw new Fail(400, "This account is already verified");
        }
        if (!code.equals(account.otp)) {
            throw new Fail(400, "Invalid verification code");
        }
        account.verified = true;
        account.otp = null;
        call.message = "Phone number verified";
        return null;
    }

    private Object resendOtp(Call call) {
        Account account = call.account();
        if (account.verified) {
            throw new Fail(400, "This account is already verified");
        }
        // The new code differs from the old, so the code a client already holds stops matching.
        account.otp = newOtp(account.otp);
        call.message = "A new verification code has been sent to " + account.phone;
        return null;
    }

    private Object forgotPassword(Call call) {
        String email = call.req("email");
        if (account(email) == null) {
            throw new Fail(400, "No account is registered with this email");
        }
        // Only checks that the account exists; no state changes and nothing else is sent.
        call.message = "A mail with a link to reset your password has been sent to " + email;
        return null;
    }

    private Object changePassword(Call call) {
        Account account = call.account();
        String old = call.req("old_password");
        String next = call.req("new_password");
        // Exact comparison; open sessions stay valid after the change.
        if (!old.equals(account.password)) {
            throw new Fail(400, "Old password is incorrect");
        }
        account.password = next;
        call.message = "Password changed successfully";
        return null;
    }

    private Object updateProfile(Call call) {
        Account account = call.account();
        String email = call.opt("customer_email");
        // A new email differing only in case is ignored, so the stored casing stays.
        if (email != null && !email.equalsIgnoreCase(account.email)) {
            if (account(email) != null) {
                throw new Fail(400, "This email is already registered");
            }
            // The old key goes before the new one is added; sessions hold the Account itself, so
            // existing tokens keep working.
            accounts.remove(account.email.toLowerCase(Locale.ROOT));
            account.email = email;
            accounts.put(email.toLowerCase(Locale.ROOT), account);
        }
        // Fields change only when sent non-blank, so this route cannot clear one.
        if (call.opt("first_name") != null) {
            account.firstName = call.opt("first_name");
        }
        if (call.opt("last_name") != null) {
            account.lastName = call.opt("last_name");
        }
        if (call.opt("customer_phone") != null) {
            account.phone = call.opt("customer_phone");
        }
        if (call.opt("address") != null) {
            account.address = call.opt("address");
        }
        if (call.opt("dob") != null) {
            account.dob = call.opt("dob");
        }
        profile(call, account);
        call.message = "Profile updated successfully";
        // Answers with the caller's own token.
        return registration(account, call.token);
    }

    private Object logout(Call call) {
        // Checks the session and sets call.token, which the removal needs; other tokens of the
        // account stay open.
        call.account();
        sessions.remove(call.token);
        call.message = "Logged out successfully";
        return null;
    }

    /** Causes (ids win over names) and the optional image of register and updateProfile. */
    private void profile(Call call, Account account) {
        // Given either array, both cause lists are rebuilt in seeded order and duplicates
        // collapse; ids win when both are sent, unknown entries are dropped and an empty array
        // clears them.
        JsonArray ids = array(call, "req_cause_ids");
        JsonArray names = array(call, "preferences");
        if (ids != null || names != null) {
            account.causeIds = new ArrayList<>();
            account.causeNames = new ArrayList<>();
            for (Cause cause : causes) {
                boolean chosen = false;
                for (JsonElement element : ids != null ? ids : names) {
                    String value = element.getAsString();
                    // Ids are rounded, e.g. "2.0" matches cause 2 and "2.6" matches 3; names match
                    // ignoring case.
                    chosen |= ids != null ? value.matches("[0-9.]+") && Math.round(Float.parseFloat(value)) == cause.id
                            : value.equalsIgnoreCase(cause.name);
                }
                if (chosen) {
                    account.causeIds.add(String.valueOf(cause.id));
                    account.causeNames.add(cause.name);
                }
            }
        }
        if (call.image != null) {
            // E.g. account 7's third upload of "my photo.jpg" becomes "profile7_3_my_photo.jpg";
            // the counter keeps older image URLs serving their own bytes.
            String name = "profile" + account.id + "_" + ++uploadSeq + "_"
                    + call.image.filename.replaceAll("[^A-Za-z0-9._-]", "_");
            uploads.put(name, call.image.data);
            account.imageUrl = BASE_URL + IMAGE_PATH + name;
        }
    }

    private JsonArray array(Call call, String key) {
        String value = call.opt(key);
        if (value == null) {
            return null;
        }
        try {
            // Both a parse error and a non-array value, such as "5", are RuntimeExceptions, so
            // each answers 400 "Invalid <key>".
            return JsonParser.parseString(value).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Fail(400, "Invalid " + key);
        }
    }

    private Account byFacebook(String facebookId) {
        for (Account account : accounts.values()) {
            if (facebookId.equals(account.facebookId)) {
                return account;
            }
        }
        return null;
    }

    private String newOtp(String old) {
        String otp;
        do {
            // Four digits with leading zeros, e.g. 42 gives "0042"; the loop repeats while the
            // code equals old.
            otp = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        } while (otp.equals(old));
        return otp;
    }

    private Map<String, Object> registration(Account account, String token) {
        // Flags go out as 0 or 1; null values, such as a missing image URL, are left out of the
        // JSON by Gson's defaults.
        return map("access_token", token, "customer_id", account.id, "first_name", account.firstName,
                "last_name", account.lastName, "customer_email", account.email, "customer_phone", account.phone,
                "address", account.address, "dob", account.dob, "profile_image_url", account.imageUrl,
                "is_fb_registration", account.facebookId != null ? 1 : 0,
                "verification_status", account.verified ? 1 : 0, "request_cause_pref", account.causeNames,
                "req_cause_pref_ids", account.causeIds);
    }

    // ---- requests and donations ----

    private Request request(String id) {
        // Only plain digits are looked up, so "12" finds request 12 while "-1" or "1.0" answers
        // "Request not found".
        Request request = id.matches("[0-9]+") ? request(Integer.parseInt(id)) : null;
        if (request == null) {
            throw new Fail(400, "Request not found");
        }
        return request;
    }

    private double donatedTotal(Request request) {
        double sum = request.donated;
        for (Donation donation : donations) {
            sum += donation.request == request ? donation.amount : 0;
        }
        // Rounds to cents, e.g. 0.1 + 0.2 gives 30.000000000000004 cents, which rounds to 30, so
        // 0.3.
        return Math.round(sum * 100) / 100.0;
    }

    private double donatedBy(Account account, Request request) {
        double sum = 0;
        for (Donation donation : donations) {
            sum += donation.request == request && donation.donor == account ? donation.amount : 0;
        }
        return Math.round(sum * 100) / 100.0;
    }

    private boolean funded(Request request) {
        // Counts as funded at or above the goal, including beyond it.
        return donatedTotal(request) >= request.amount;
    }

    /** The donor's status: 3 funded, 1 accepted (or donated to), 0 new. */
    private int status(Account account, Request request) {
        // Funded wins over accepted, so a request this donor accepted reads 3 once the total
        // reaches the goal.
        return funded(request) ? 3 : account.accepted.contains(request.id) || donatedBy(account, request) > 0 ? 1 : 0;
    }

    /** Every request key the models use, for this donor (and donation, if any). */
    private Map<String, Object> full(Account account, Request request, Donation donation) {
        // A set, so a donor with several donations to the request counts once in activeDonor.
        Set<Account> donors = new HashSet<>();
        for (Donation other : donations) {
            if (other.request == request) {
                donors.add(other.donor);
            }
        }
        double total = donatedTotal(request);
        String documents = urls(request.documents);
        // customer_job_id combines the two ids, e.g. account 2 and request 15 give 2015;
        // pendingAmount goes negative once donations exceed the goal, e.g. goal 100 and total 120
        // give -20.0.
        Map<String, Object> fields = map("req_causes", request.cause, "parent_job_id", request.id,
                "req_type", request.reqType, "creation_datetime", request.created,
                "job_delivery_datetime", request.delivery, "req_amount", request.amount,
                "funding_type", request.fundingType, "job_status", request.jobStatus, "req_detail", request.detail,
                "donationAmount", total, "modified_req_amount", request.amount, "name", request.org,
                "type", request.orgType, "document_urls", documents, "document_thumb_urls", documents,
                "status", status(account, request), "delivery_image", urls(request.deliveryImages),
                "customer_job_id", account.id * 1000 + request.id,
                "pendingAmount", Math.round((request.amount - total) * 100) / 100.0,
                "activeDonor", request.donors + donors.size(), "campaign_title", request.title,
                "campaign_description", request.description, "job_city", request.city, "job_state", request.state,
                "job_address", request.address, "amount", donatedBy(account, request), "customer_id", account.id,
                "customer_username", account.firstName + " " + account.lastName, "customer_phone", account.phone);
        if (donation != null) {
            // For a given donation, amount becomes that donation's amount instead of the donor's
            // total for the request.
            fields.putAll(map("amount", donation.amount, "createdAt", donation.createdAt,
                    "updatedAt", donation.createdAt, "customer_payment_id", donation.id));
        }
        return fields;
    }

    private static String urls(List<String> names) {
        List<String> urls = new ArrayList<>();
        for (String name : names) {
            urls.add(BASE_URL + IMAGE_PATH + name);
        }
        // Comma-joined absolute URLs; null when there are none, so the key drops out of the
        // answer.
        return urls.isEmpty() ? null : String.join(",", urls);
    }

    private Object requestList(Call call) {
        Account account = call.account();
        Set<Integer> wanted = new HashSet<>();
        // A JSON array of donor status codes, e.g. [0,1] lists new and accepted but not funded
        // requests; absent or empty lists every request not removed.
        JsonArray status = array(call, "status");
        try {
            if (status != null) {
                for (JsonElement element : status) {
                    wanted.add(element.getAsInt());
                }
            }
        } catch (RuntimeException e) {
            throw new Fail(400, "Invalid status");
        }
        List<Object> rows = new ArrayList<>();
        for (Request request : requests) {
            if (!account.removed.contains(request.id)
                    && (wanted.isEmpty() || wanted.contains(status(account, request)))) {
                rows.add(pick(full(account, request, null), REQUEST_ROW));
            }
        }
        return page(call, "request_list", rows);
    }

    private Object actionOnRequest(Call call) {
        Account account = call.account();
        Request request = request(call.req("job_id"));
        int jobStatus = call.num("job_status", -1);
        // 1 accepts and takes the request back from removed; 2 removes it unless funded but leaves
        // it in accepted; anything else, absent included, answers 400.
        if (jobStatus == 1) {
            account.accepted.add(request.id);
            account.removed.remove(request.id);
            call.message = "Request accepted";
        } else if (jobStatus == 2) {
            if (status(account, request) == 3) {
                throw new Fail(400, "A funded request can't be removed");
            }
            account.removed.add(request.id);
            call.message = "Request removed";
        } else {
            throw new Fail(400, "Invalid job_status");
        }
        return null;
    }

    private Object makePayment(Call call) {
        Account account = call.account();
        Request request = request(call.req("req_id"));
        double amount;
        try {
            amount = Double.parseDouble(call.req("amount"));
        } catch (NumberFormatException e) {
            throw new Fail(400, "Invalid amount");
        }
        double pending = request.amount - donatedTotal(request);
        // Written as a negation so that NaN, which "NaN" parses to, is refused as well.
        if (!(amount > 0)) {
            throw new Fail(400, "Please enter an amount greater than zero");
        }
        // A card must exist, but none is chosen or charged.
        if (account.cards.isEmpty()) {
            throw new Fail(400, "Please add a card first");
        }
        if (request.jobStatus == 12) {
            throw new Fail(400, "This request is closed");
        }
        if (funded(request)) {
            throw new Fail(400, "This request is already fully funded");
        }
        // With full funding, goal 100 and 40 given, pending is 60, so 59.99 is refused with
        // "$60.00"; other funding types take any positive amount, even above pending.
        if (request.fundingType == 1 && amount < pending) {
            throw new Fail(400,
                    String.format(Locale.US, "This request needs full funding: please donate $%.2f", pending));
        }
        Donation donation = new Donation();
        donation.id = ++donationSeq;
        donation.request = request;
        donation.donor = account;
        donation.amount = Math.round(amount * 100) / 100.0;
        donation.createdAt = now();
        donations.add(donation);
        account.accepted.add(request.id);
        Notification notification = new Notification();
        notification.id = ++notificationSeq;
        notification.action = 1;
        notification.jobId = request.id;
        notification.title = "Donation received";
        notification.text = String.format(Locale.US, "Thank you! Your donation of $%.2f to \"%s\" has been received.",
                donation.amount, request.title);
        notification.createdAt = donation.createdAt;
        // Index 0 keeps notifications newest first; the notification shares the donation's
        // timestamp.
        account.notifications.add(0, notification);
        call.message = "Payment successful";
        return null;
    }

    private List<Donation> donationsOf(Account account) {
        List<Donation> list = new ArrayList<>();
        for (Donation donation : donations) {
            if (donation.donor == account) {
                // Inserting at index 0 turns payment order into newest first.
                list.add(0, donation);
            }
        }
        return list;
    }

    private Object donationHistory(Call call) {
        Account account = call.account();
        List<Object> rows = new ArrayList<>();
        for (Donation donation : donationsOf(account)) {
            rows.add(pick(full(account, donation.request, donation), DONATION_ROW));
        }
        return page(call, "donations", rows);
    }

    private Object donationDetail(Call call) {
        Account account = call.account();
        Request request = request(call.req("req_id"));
        String id = call.req("donation_id");
        for (Donation donation : donationsOf(account)) {
            // Compares the id as text, so "1.0" does not find donation 1; another account's
            // donation is not found.
            if (donation.request == request && id.equals(String.valueOf(donation.id))) {
                return pick(full(account, request, donation), DONATION_DETAIL);
            }
        }
        throw new Fail(400, "Donation not found");
    }

    // ---- comments ----

    private Object viewComments(Call call) {
        call.account();
        List<Object> rows = new ArrayList<>();
        for (Comment comment : request(call.req("parent_job_id")).comments) {
            // Name keys carry the role as a prefix, e.g. commentedBy 2 gives fleet_first_name and
            // fleet_thumb_image.
            String who = comment.commentedBy == 1 ? "customer" : "fleet";
            rows.add(map("creation_datetime", comment.createdAt, "commented_by", comment.commentedBy,
                    who + "_first_name", comment.firstName, who + "_thumb_image", comment.thumb,
                    "comment_text", comment.text));
        }
        return page(call, "comments", rows);
    }

    private Object addComment(Call call) {
        Account account = call.account();
        Request request = request(call.req("parent_job_id"));
        // Calls the public hook with the donor's first name, then adds the profile image as thumb.
        Comment comment = addComment(request.id, 1, account.firstName, call.req("commentText"));
        comment.thumb = account.imageUrl;
        call.message = "Comment added successfully";
        return null;
    }

    // ---- cards ----

    private Object saveCard(Call call) {
        Account account = call.account();
        String[] parts = call.req("stripe_token").split("_");
        Card card = new Card();
        // Expects tok_<Brand>_<four digits>, e.g. "tok_American-Express_0005" gives brand
        // "American Express" and last4 "0005"; any other shape leaves brand null, which the check
        // below refuses.
        if (parts.length == 3 && parts[0].equals("tok") && parts[2].matches("[0-9]{4}")) {
            card.brand = parts[1].replace('-', ' ');
            card.last4 = parts[2];
        }
        if (!BRANDS.contains(card.brand)) {
            throw new Fail(400, "Invalid card token");
        }
        // The random part keeps tokens distinct after a deletion makes the count repeat.
        card.token = "card_" + account.id + "_" + (account.cards.size() + 1) + "_"
                + UUID.randomUUID().toString().substring(0, 8);
        // The first card, or one sent with default 1, becomes the only default; other cards are
        // not default.
        if (account.cards.isEmpty() || call.num("default", 0) == 1) {
            for (Card other : account.cards) {
                other.isDefault = false;
            }
            card.isDefault = true;
        }
        account.cards.add(card);
        call.message = "Card saved successfully";
        return null;
    }

    private Object userCards(Call call) {
        List<Object> rows = new ArrayList<>();
        for (Card card : call.account().cards) {
            rows.add(map("last4", card.last4, "is_default", card.isDefault ? 1 : 0, "brand", card.brand,
                    "card_token", card.token));
        }
        // Answers every card, not paged.
        return map("cards", rows);
    }

    private Card card(Call call, Account account) {
        String token = call.req("card_token");
        for (Card card : account.cards) {
            // Only the caller's cards are searched, so another account's token answers "Card not
            // found".
            if (card.token.equals(token)) {
                return card;
            }
        }
        throw new Fail(400, "Card not found");
    }

    private Object setDefaultCard(Call call) {
        Account account = call.account();
        Card chosen = card(call, account);
        for (Card card : account.cards) {
            card.isDefault = card == chosen;
        }
        call.message = "Default card updated";
        return null;
    }

    private Object deleteCard(Call call) {
        Account account = call.account();
        Card card = card(call, account);
        account.cards.remove(card);
        // When the default card is deleted, the first remaining card becomes default.
        if (card.isDefault && !account.cards.isEmpty()) {
            account.cards.get(0).isDefault = true;
        }
        call.message = "Card deleted successfully";
        return null;
    }

    // ---- notifications ----

    private Object notificationList(Call call) {
        Account account = call.account();
        List<Object> rows = new ArrayList<>();
        for (Notification notification : account.notifications) {
            rows.add(map("notification_id", notification.id, "notification_text", notification.text,
                    "notification_title", notification.title, "parent_job_id", notification.jobId,
                    "user_id", String.valueOf(account.id), "customer_id", account.id,
                    "action", notification.action, "creation_datetime", notification.createdAt));
        }
        // Paged under the key "data", so the rows sit at data.data in the answer.
        return page(call, "data", rows);
    }

    private Notification notification(Call call, Account account) {
        String id = call.req("notification_id");
        for (Notification notification : account.notifications) {
            if (id.equals(String.valueOf(notification.id))) {
                return notification;
            }
        }
        throw new Fail(400, "Notification not found");
    }

    private Object clearNotification(Call call) {
        Account account = call.account();
        // Absent or blank clears every notification; an unknown id answers "Notification not
        // found".
        if (call.opt("notification_id") == null) {
            account.notifications.clear();
            call.message = "All notifications cleared";
        } else {
            account.notifications.remove(notification(call, account));
            call.message = "Notification cleared";
        }
        return null;
    }

    private Object notificationDetails(Call call) {
        Account account = call.account();
        Notification notification = notification(call, account);
        // Goes through the request's id as text, so a request no longer listed answers "Request
        // not found".
        return pick(full(account, request(String.valueOf(notification.jobId)), null), NOTIFICATION_DETAIL);
    }

    // ---- static content ----

    private Object contactUs(Call call) {
        // Read from the seed on each call.
        JsonObject contact = seed.getAsJsonObject("contact");
        return map("contact_us_details", List.of(map("contact_us_phone", contact.get("phone").getAsString(),
                "contact_us_email", contact.get("email").getAsString(),
                "contact_us_address", contact.get("address").getAsString(),
                "contact_us_website", contact.get("website").getAsString())));
    }

    private Object preferences(Call call) {
        List<Object> rows = new ArrayList<>();
        for (Cause cause : causes) {
            rows.add(map("id", cause.id, "cause_name", cause.name));
        }
        return map("req_cause_pref", rows);
    }

    private Object versionCheck(Call call) {
        JsonObject version = seed.getAsJsonObject("version");
        // The version numbers come from the test-adjustable fields, the messages from the seed.
        return map("version_info", map("critical_version", criticalVersion, "current_version", currentVersion,
                "critical_message", version.get("criticalMessage").getAsString(),
                "update_message", version.get("updateMessage").getAsString()));
    }

    // ---- helpers ----

    private static Map<String, Object> page(Call call, String key, List<Object> rows) {
        // skip is clamped to 0..size and limit to at least 0, default 10, e.g. 25 rows, skip 20,
        // limit 10 give rows 20 to 24 with count 25, and skip 30 gives none.
        int skip = Math.min(Math.max(call.num("skip", 0), 0), rows.size());
        int limit = Math.max(call.num("limit", 10), 0);
        // Copied into a new list so the answer holds no view of rows.
        return map(key, new ArrayList<>(rows.subList(skip, Math.min(rows.size(), skip + limit))), "count", rows.size());
    }

    private static Map<String, Object> pick(Map<String, Object> from, String[] keys) {
        Map<String, Object> picked = new LinkedHashMap<>();
        for (String key : keys) {
            // Keys missing from the source map come out null and are then left out of the JSON.
            picked.put(key, from.get(key));
        }
        return picked;
    }

    /**
     * Arguments alternate key and value; the LinkedHashMap keeps their order in the JSON.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String now() {
        return UTC.format(Instant.now());
    }
}
