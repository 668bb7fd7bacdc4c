/*
 * Exercises the backend server over real HTTP POSTs: SMS-code login and tokens, list paging,
 * publishing a request with an uploaded photo, and letter case in paths. The post and upload
 * helpers build a form or multipart body, and send POSTs it to Backend.HOST and requires status
 * 200. The reply is then parsed by Json into a map whose "statu" holds the result code, with
 * numbers as Long, as the comparisons with 0L show. Each test makes its own random mobile, so
 * tests share one server without relying on each other's users.
 */
package backend;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Random;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of the backend stand-in that the app rests on, over HTTP as the app uses them. */
public class BackendTest {
    /**
     * Runs once before any test of the class, so the server is up before the first request.
     */
    @BeforeClass
    public static void start() { Backend.ensureRunning(); }

    @Test
    public void loginWorksOnlyWithTheIssuedCode() throws IOException {
        String mobile = newMobile();
        // statu 0 means a code was issued; Backend.lastCode reads back the code the server kept
        // for this mobile, since no SMS reaches the test.
        assertEquals(0L, post("/app/Userapp/getCode.json", "umobile", mobile).get("statu"));
        String code = Backend.lastCode(mobile);
        assertTrue(code, code.matches("\\d{6}"));
        // A six-digit code that differs from the issued one: add 1 modulo 1 000 000 and pad, so
        // 999999 becomes 000000 rather than a seven-digit number.
        String wrong = String.format("%06d", (Integer.parseInt(code) + 1) % 1_000_000);
        assertNotEquals(0L, post("/app/Userapp/login.json", "umobile", mobile, "code", wrong).get("statu"));
        // The right code with another mobile must fail too, which shows the code is bound to its
        // number.
        assertNotEquals(0L, post("/app/Userapp/login.json", "umobile", newMobile(), "code", code).get("statu"));

        Map<?, ?> result = (Map<?, ?>) post("/app/Userapp/login.json", "umobile", mobile, "code", code).get("result");
        String token = (String) result.get("token");
        assertTrue(token.matches("[A-Za-z0-9]+"));
        assertEquals(mobile, ((Map<?, ?>) result.get("user")).get("umobile"));
        // Here the token travels in the query string, with an empty body.
        Map<String, Object> info = post("/app/Userapp/userinfo.json?token=" + token);
        assertEquals(0L, info.get("statu"));
        assertEquals(mobile, ((Map<?, ?>) info.get("result")).get("umobile"));
        // One extra leading character makes the token unknown, which must give statu 1.
        assertEquals(1L, post("/app/Userapp/userinfo.json?token=x" + token).get("statu"));
    }

    @Test
    public void listsPageBy15AndAnswer18PastTheEnd() throws IOException {
        // Walks pages from 1 until statu is no longer 0; when page n arrives, total must be
        // exactly 15 times (n - 1), so every earlier page was full, e.g. page 3 arrives with 30
        // rows counted.
        int page = 1, total = 0;
        Map<String, Object> answer;
        while ((answer = post("/app/Homeapp/get_message.json", "page", "" + page, "tid", "0", "tyid", "0")).get("statu").equals(0L)) {
            int rows = ((List<?>) answer.get("result")).size();
            assertTrue(rows > 0 && rows <= 15);
            assertTrue("only the last page may be short", total == 15 * (page - 1));
            total += rows;
            page++;
        }
        // The first non-zero statu must be 18, the past-the-end answer, and it still carries a
        // result.
        assertEquals(18L, answer.get("statu"));
        assertNotNull(answer.get("result"));
        // page ends one past the last page that had rows, so a value above 2 means pages 1 and 2
        // both held rows.
        assertTrue("seeded requests fill a 2nd page", page > 2);
    }

    @Test
    public void publishedRequestShowsInMyIssueUnderReview() throws IOException {
        // A fresh user logs in first, because the upload and the publish need its token.
        String mobile = newMobile();
        post("/app/Userapp/getCode.json", "umobile", mobile);
        Map<?, ?> login = (Map<?, ?>) post("/app/Userapp/login.json", "umobile", mobile, "code", Backend.lastCode(mobile)).get("result");
        String token = (String) login.get("token");
        // A short byte array that starts like a PNG header, compared after the round trip through
        // upload and download.
        byte[] photo = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4};
        String url = (String) upload("/app/homeapp/publish_helpimg.json", token, photo).get("result");
        // The returned URL names the app's public host; swapping in Backend.HOST fetches the file
        // from the test server, and the content must come back unchanged.
        assertEquals(new String(photo, UTF_8), new String(get(url.replace("api.example", Backend.HOST)), UTF_8));

        // A random title lets the asserts pick out this request among the others the server holds.
        String title = "t" + new Random().nextInt(1_000_000);
        // The photo is sent by its URL under the indexed key pimimg[0], and the publish must
        // answer statu 0.
        assertEquals(0L, post("/app/homeapp/publish_help.json", "puname", "n", "pusex", "1", "puage", "30", "punum", "3",
                "pucard", "1", "pumobile", mobile, "puaddress", "a", "pname", title, "pdescription", "d", "psort", "4",
                "pufamily", "f", "pimimg[0]", url, "pnote", "rice", "token", token).get("statu"));
        // Page 1 of this new user's own requests must hold exactly the one just published.
        List<?> mine = (List<?>) post("/app/userapp/my_issue.json", "page", "1", "token", token).get("result");
        assertEquals(1, mine.size());
        Map<?, ?> row = (Map<?, ?>) mine.get(0);
        assertEquals(title, row.get("pname"));
        // pcheck 0 is the unreviewed state, and pimimg comes back as a list holding just the
        // uploaded URL.
        assertEquals(0L, row.get("pcheck"));
        assertEquals(List.of(url), row.get("pimimg"));
        // Searching the raw reply text is enough because the title is random.
        assertFalse("not listed in search before review", post("/app/Homeapp/get_message.json", "page", "1", "tid", "0", "tyid", "0")
                .toString().contains(title));
    }

    @Test
    public void pathsMatchWhateverTheLetterCase() throws IOException {
        // The same path in two letter cases must give equal parsed replies, and the image list
        // must not be empty.
        Map<String, Object> upper = post("/app/Homeapp/home_img.json"), lower = post("/APP/homeapp/HOME_IMG.json");
        assertEquals(0L, upper.get("statu"));
        assertFalse(((List<?>) upper.get("result")).isEmpty());
        assertEquals(upper, lower);
    }

    /**
     * "139" followed by eight random digits from 10000000 to 99999999, so the result is always 11
     * digits.
     */
    private static String newMobile() { return "139" + (10_000_000 + new Random().nextInt(90_000_000)); }

    /**
     * kv must alternate key and value, each of them URL-encoded and joined by &; with no arguments
     * the body is empty, as the token-in-query calls need.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> post(String path, String... kv) throws IOException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2)
            body.append(i == 0 ? "" : "&").append(URLEncoder.encode(kv[i], UTF_8)).append('=').append(URLEncoder.encode(kv[i + 1], UTF_8));
        // The cast expects every endpoint to answer with a JSON object.
        return (Map<String, Object>) Json.parse(new String(send(path, "application/x-www-form-urlencoded", body.toString().getBytes(UTF_8)), UTF_8));
    }

    /**
     * Hand-built multipart body: a token field, then the file as part pimimg named p.png, then the
     * closing boundary with trailing dashes.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> upload(String path, String token, byte[] file) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(("--XyZ\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n" + token + "\r\n--XyZ\r\n"
                + "Content-Disposition: form-data; name=\"pimimg\"; filename=\"p.png\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n").getBytes(UTF_8));
        b.write(file);
        b.write("\r\n--XyZ--\r\n".getBytes(UTF_8));
        // The boundary in the Content-Type header must match the XyZ markers written into the
        // body.
        return (Map<String, Object>) Json.parse(new String(send(path, "multipart/form-data; boundary=XyZ", b.toByteArray()), UTF_8));
    }

    /**
     * Every request is a POST with the given Content-Type; any status other than 200 fails the
     * test before the body is read.
     */
    private static byte[] send(String path, String type, byte[] body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + Backend.HOST + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        // Closing the stream ends the request body before the response code is asked for.
        try (OutputStream o = c.getOutputStream()) {
            o.write(body);
        }
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * A plain GET of a full URL, used to fetch the uploaded file.
     */
    private static byte[] get(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
