/*
 * Checks how JsonParser and HTTPPostNewRequest behave on the backend's answers and when a request
 * fails. The dashboard test sends the page 1 request and reads the recorded request back from the
 * backend's requests table. It then parses the header and the feed, and hands the rows to
 * NewsListRecyclerAdapter to match each row's view type against its news id. The multipart test
 * posts a picture, then edits the same news without one, checking each recorded request and the
 * stored news row. The last two tests cover a malformed photo address and a server that accepts
 * but never answers, with the shared static READ_TIMEOUT lowered and then restored.
 */
package com.syrozo.kumaraswamy;

import android.app.Activity;

import com.syrozo.kumaraswamy.adapter.NewsListRecyclerAdapter;
import com.syrozo.kumaraswamy.bean.NewsBean;
import com.syrozo.kumaraswamy.bean.NewsList;
import com.syrozo.kumaraswamy.utils.HTTPPostNewRequest;
import com.syrozo.kumaraswamy.utils.JsonParser;
import com.syrozo.kumaraswamy.utils.URLS;
import com.syrozo.kumaraswamy.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/** JsonParser and HTTPPostNewRequest rules the jobs rest on, against the backend stand-in. */
public class ParsingAndNetworkTest extends AppTest {

    /**
     * Access token given to both news posts in the multipart test; the test only needs the backend
     * to answer responseCode 1 for it.
     */
    private static final String TOKEN = "USER2TOKEN0000000000000000000001";

    /** The dashboard's page 1 request, sent as Dashboard's GetCommunityNewsAsynctask sends it. */
    private static String dashboardPage1() throws Exception {
        // The fields match the guest dashboard request: user GUEST, the guest token, page 1 and
        // community 80; the first test reads pageNo and communityId back from the recorded
        // request.
        HashMap<String, String> nameValuePairs = new HashMap<>();
        nameValuePairs.put("userName", "GUEST");
        nameValuePairs.put("accessToken", "GUEST9087654312");
        nameValuePairs.put("pageNo", "1");
        nameValuePairs.put("communityId", "80");
        // ExecPOSTRequest hands back the raw answer body as a String, which the callers parse
        // themselves.
        return new HTTPPostNewRequest(URLS.GET_DASHBOARD_URL, nameValuePairs).ExecPOSTRequest();
    }

    @Test
    public void dashboardAnswerParsesIntoHeaderNewsAndAdSlotsTheAdapterDraws() throws Exception {
        String answer = dashboardPage1();
        // Looks up the request row whose endpoint column is getDashboard, so the asserts prove the
        // fields reached the server as they were sent.
        Map<String, String> request = backend.row("requests", "endpoint", "getDashboard");
        assertEquals("1", request.get("pageNo"));
        assertEquals("80", request.get("communityId"));

        JsonParser parser = new JsonParser(answer);
        // The header is parsed first; the error code and message are read only after this call.
        parser.parserResponseHeader();
        assertEquals(1, parser.getErrorCode());
        assertEquals("Success", parser.getErrorMessage());
        // Page 1 is the page that carries the cover header row and the empty ad slots; the same
        // parser gives only news for page 2 further down.
        NewsList page = parser.parseNewsFeed(1);
        List<NewsBean> rows = page.getArrNewsList();

        // Row 0 is the header with the cover pictures; the seven published news follow, newest first.
        assertEquals(backend.table("cover").size(), rows.get(0).getArrCoverImages().size());
        // Rows with a null news id are the empty slots the adapter fills with an ad or the
        // promotion, so only real news ids are collected.
        List<String> ids = new ArrayList<>();
        for (NewsBean row : rows.subList(1, rows.size()))
            if (row.getNewsId() != null)
                ids.add(row.getNewsId());
        assertEquals(Arrays.asList("7", "6", "5", "4", "3", "2", "1"), ids);
        // 1 header row + 7 news + 2 empty slots = 10 rows, while the page carries 4 ads, so the
        // slot count does not follow the number of ads.
        assertEquals(1 + 7 + 2, rows.size());
        assertEquals(4, page.getArrAd().size());
        assertEquals("1", page.getArrAd().get(0).getAdId());

        // As the dashboard shows the page: every news item is drawn as a card, every empty slot as
        // the ad or the app promotion.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The adapter starts with an empty list; changeData then supplies a copy of the rows, the
        // answer's currentTime and the first ad.
        NewsListRecyclerAdapter adapter = new NewsListRecyclerAdapter(activity, new ArrayList<NewsBean>(), "");
        adapter.changeData(new ArrayList<>(rows), new JSONObject(answer).getString("currentTime"), "",
                page.getArrAd().get(0));
        // Row 1 is the newest news item (id 7), so its view type is the reference: every later row
        // must have that type exactly when it has a news id.
        int postType = adapter.getItemViewType(1);
        for (int i = 1; i < rows.size(); i++)
            assertEquals("row " + i + " news " + rows.get(i).getNewsId(), rows.get(i).getNewsId() != null,
                    adapter.getItemViewType(i) == postType);

        // A later page has neither the cover header nor slots; an answer missing a header field is refused.
        assertEquals(7, parser.parseNewsFeed(2).getArrNewsList().size());
        // The header field is removed from a copy of the real answer, so only that one field
        // differs; only the JSONException type is checked, not its message.
        JSONObject broken = new JSONObject(answer);
        broken.remove("responseMessage");
        try {
            new JsonParser(broken.toString()).parserResponseHeader();
            fail("header without responseMessage parsed");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void multipartNewsPostCarriesThePictureOnlyWhenAdded() throws Exception {
        // 1234 zero bytes are written, and the backend records the part as name plus size, so both
        // must survive the multipart encoding.
        File picture = new File(context().getFilesDir(), "picked.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        out.write(new byte[1234]);
        out.close();

        // The empty string is the news id for a new post and the final true is the photo flag; the
        // heading mixes Kannada with an ampersand and must arrive unchanged.
        String body = new HTTPPostNewRequest(URLS.UPLOADS_NEWS_URL).ExecSubmitNewsPOSTRequest(picture,
                "user@example.com", TOKEN, "ಹೊಸ ಸುದ್ದಿ & more", "Short", "Long text", "", true);
        JSONObject answer = new JSONObject(body);
        assertEquals(1, answer.getInt("responseCode"));
        // Index 0 is this post and index 1 the edit, since the rows are read in the order they
        // were sent.
        Map<String, String> request = backend.table("requests").get(0);
        assertEquals("uploadNews", request.get("endpoint"));
        assertEquals("<file picked.jpg, 1234 bytes>", request.get("image"));
        assertEquals("ಹೊಸ ಸುದ್ದಿ & more", request.get("heading"));
        // The newsId from the answer finds the stored row; its imagePath is non-empty because a
        // picture was uploaded.
        String newsId = answer.getString("newsId");
        String imagePath = backend.row("news", "newsId", newsId).get("imagePath");
        assertNotEquals("", imagePath);

        // The same file is passed again, but with the flag false: the request then has no image
        // part, isPhotoAdded is false and the stored imagePath stays as it was.
        body = new HTTPPostNewRequest(URLS.UPDATE_NEWS_URL).ExecSubmitNewsPOSTRequest(picture,
                "user@example.com", TOKEN, "Edited", "Short", "Long text", newsId, false);
        assertEquals(1, new JSONObject(body).getInt("responseCode"));
        request = backend.table("requests").get(1);
        assertEquals("updateNews", request.get("endpoint"));
        assertFalse(request.containsKey("image"));
        assertEquals("false", request.get("isPhotoAdded"));
        assertEquals("Edited", backend.row("news", "newsId", newsId).get("heading"));
        assertEquals(imagePath, backend.row("news", "newsId", newsId).get("imagePath"));
    }

    @Test
    public void downloadPhotoOfAMalformedAddressGivesNull() {
        // A relative path with no scheme gives null instead of an exception.
        assertNull(Utils.downloadPhoto("news_images/n3.jpg"));
    }

    @Test
    public void serverThatNeverAnswersRaisesSocketTimeout() throws Exception {
        // READ_TIMEOUT is static and applies to every later request, so it is saved here and put
        // back in finally, even when the test fails.
        int readTimeout = HTTPPostNewRequest.READ_TIMEOUT;
        // 500 ms keeps the test short; the acceptor holds the socket for 5000 ms, ten times
        // longer, so the read times out first.
        HTTPPostNewRequest.READ_TIMEOUT = 500;
        // Port 0 lets the system pick a free local port, read back with getLocalPort for the
        // request address.
        try (ServerSocket silent = new ServerSocket(0)) {
            Thread acceptor = new Thread(() -> {
                try {
                    // The connection is accepted but nothing is ever written, so the client
                    // connects and then waits only in the read.
                    Socket held = silent.accept();
                    Thread.sleep(5000);
                    held.close();
                } catch (Exception ignored) {
                }
            });
            // A daemon thread, so the sleeping acceptor cannot keep the JVM alive after the test.
            acceptor.setDaemon(true);
            acceptor.start();
            HashMap<String, String> nameValuePairs = new HashMap<>();
            nameValuePairs.put("pageNo", "1");
            new HTTPPostNewRequest("http://127.0.0.1:" + silent.getLocalPort() + "/getDashboard.php", nameValuePairs)
                    .ExecPOSTRequest();
            // Reached only if ExecPOSTRequest returns; its AssertionError is not caught by the
            // SocketTimeoutException clause below.
            fail("no timeout");
        } catch (SocketTimeoutException expected) {
        } finally {
            HTTPPostNewRequest.READ_TIMEOUT = readTimeout;
        }
    }
}
