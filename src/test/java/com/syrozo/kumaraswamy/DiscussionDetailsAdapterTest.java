/*
 * Tests the discussion-details adapter on its own, without its screen: page() fetches a page of
 * discussion 1 from the backend with the same guest POST request and JSON parsing the details
 * screen uses. changeData then loads that page into the adapter, and bind() creates and binds a
 * view holder by hand so the tests can read the rendered row. page() stores the server time in
 * currentTime, so each changeData call must follow the page() call whose time it should use. The
 * first test follows the header's like toggle through the listener and changeLikeStatus. The
 * second checks where the loading footer sits and whether its spinner shows across two pages.
 */
package com.syrozo.kumaraswamy;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrozo.kumaraswamy.adapter.DiscussionDetailsAdapter;
import com.syrozo.kumaraswamy.bean.DiscussionDetailsBean;
import com.syrozo.kumaraswamy.utils.Constants;
import com.syrozo.kumaraswamy.utils.HTTPPostNewRequest;
import com.syrozo.kumaraswamy.utils.JsonParser;
import com.syrozo.kumaraswamy.utils.URLS;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** DiscussionDetailsAdapter driven the way DiscussionDetails drives it, with the backend's discussion 1. */
public class DiscussionDetailsAdapterTest extends AppTest {

    private Activity activity;
    private RecyclerView list;
    private DiscussionDetailsAdapter adapter;
    /**
     * Server time from the latest page() response, which the next changeData call receives.
     */
    private String currentTime;

    @Before
    public void setUpList() {
        // A bare activity supplies the context; the RecyclerView is never laid out and only serves
        // as the parent passed to createViewHolder.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // Starts with no items, so each test must load data through changeData before binding any
        // position.
        adapter = new DiscussionDetailsAdapter(activity, new ArrayList<DiscussionDetailsBean>(), "");
    }

    /** One page of discussion 1 as DiscussionDetails' GetDiscussionDetailsAsynctask fetches and parses it. */
    private ArrayList<DiscussionDetailsBean> page(int pageNo) throws Exception {
        HashMap<String, String> nameValuePairs = new HashMap<>();
        // Guest credentials; only pageNo changes between calls, and discussionId stays fixed at 1.
        nameValuePairs.put("userName", "GUEST");
        nameValuePairs.put("accessToken", "GUEST9087654312");
        nameValuePairs.put("pageNo", String.valueOf(pageNo));
        nameValuePairs.put("discussionId", "1");
        String answer = new HTTPPostNewRequest(URLS.GET_DISCUSSION_DETAILS_URL, nameValuePairs).ExecPOSTRequest();
        JsonParser parser = new JsonParser(answer);
        // Reads the response header first, as the screen does, before the discussion details are
        // parsed from the same parser.
        parser.parserResponseHeader();
        // The time is read from the raw JSON, apart from the parser, and kept for the changeData
        // call that follows.
        currentTime = new JSONObject(answer).getString("currentTime");
        return parser.parseDiscussionDetails(pageNo);
    }

    private View bind(int position) {
        // Each call builds a fresh holder for that position's view type, so the returned row
        // always reflects the adapter's data at call time; after changeLikeStatus the tests call
        // bind again rather than reuse the old view.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row) {
        // Uses Robolectric's drawable shadow to get the resource id the like icon was created
        // from, so it can be compared with R.mipmap ids.
        return shadowOf(((ImageView) row.findViewById(R.id.likeImg)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void likeToggleChangesIconTextAndCount() throws Exception {
        ArrayList<DiscussionDetailsBean> first = page(1);
        // Position 0 becomes the header, built from the first bean, and its reply count is passed
        // as the total; the last argument matches the page just fetched.
        adapter.changeData(first, currentTime, first.get(0).getReplyCount(), 1);
        // Holds the listener's arguments as strings: discussion id, like status, position.
        final String[] clicked = new String[3];
        adapter.setOnLikeClick(new DiscussionDetailsAdapter.LikeDiscussionListener() {
            @Override
            public void onClick(String discussionId, String likeStatus, int pos) {
                clicked[0] = discussionId;
                clicked[1] = likeStatus;
                clicked[2] = String.valueOf(pos);
            }
        });

        View header = bind(0);
        assertEquals("How should the town use the lake?", text(header, R.id.topicTV));
        assertEquals("2 Likes", text(header, R.id.likesCountTV));
        assertEquals("3 Replies", text(header, R.id.replyCountTV));
        assertEquals("Like", text(header, R.id.likeTV));
        assertEquals(R.mipmap.upvote, icon(header));

        // The host device has been up for a while; the first tap is not within clickWaitingTime.
        idle(Constants.clickWaitingTime);
        header.findViewById(R.id.likeLayout).performClick();
        // The listener gets the status as it was before the tap: N for discussion 1, which the
        // header shows at position 0.
        assertEquals("1,N,0", clicked[0] + "," + clicked[1] + "," + clicked[2]);
        // The server accepted the like: DiscussionDetails flips the row.
        adapter.changeLikeStatus(0, "Y");
        // After rebinding, the count has gone from 2 to 3, the label reads Unlike and the icon is
        // the selected one.
        header = bind(0);
        assertEquals("3 Likes", text(header, R.id.likesCountTV));
        assertEquals("Unlike", text(header, R.id.likeTV));
        assertEquals(R.mipmap.upvote_s, icon(header));

        // A second tap within clickWaitingTime is ignored; a later one sends the unlike.
        clicked[1] = null;
        header.findViewById(R.id.likeLayout).performClick();
        assertNull(clicked[1]);
        idle(Constants.clickWaitingTime);
        header.findViewById(R.id.likeLayout).performClick();
        assertEquals("Y", clicked[1]);
        // Unliking takes the count back from 3 to 2.
        adapter.changeLikeStatus(0, "N");
        header = bind(0);
        assertEquals("2 Likes", text(header, R.id.likesCountTV));
        assertEquals("Like", text(header, R.id.likeTV));
        assertEquals(R.mipmap.upvote, icon(header));
    }

    /** Adds replies 100.. to discussion 1. */
    static void addReplies(BackendServer backend, int count) {
        // Reply ids run from 100 upward, so a count of 22 inserts ids 100 to 121, all by user 3
        // with the same date.
        for (int i = 0; i < count; i++) {
            Map<String, String> reply = new LinkedHashMap<>();
            reply.put("replyId", String.valueOf(100 + i));
            reply.put("discussionId", "1");
            reply.put("userId", "3");
            reply.put("reply", "Reply " + i);
            reply.put("replyDate", "2024-06-02 10:00:00");
            reply.put("app", "hdk");
            backend.insert("replies", reply);
        }
    }

    @Test
    public void loadingFooterStaysLastAndStopsAfterAShortPage() throws Exception {
        addReplies(backend, 22);
        // Page 1: the header and a full page of 20 replies, then the footer with its spinner.
        ArrayList<DiscussionDetailsBean> first = page(1);
        adapter.changeData(first, currentTime, first.get(0).getReplyCount(), 1);
        // 1 header + 20 replies + 1 footer = 22 items, so the footer sits at position 21.
        assertEquals(1 + 20 + 1, adapter.getItemCount());
        assertEquals(View.VISIBLE, bind(21).findViewById(R.id.progressent).getVisibility());

        // Page 2 (5 replies) replaces the old footer; being short, it turns the spinner off.
        ArrayList<DiscussionDetailsBean> second = page(2);
        // The total still comes from page 1's header bean, and page 2's replies are appended: 22
        // added + 3 seeded = 25 replies, split 20 + 5.
        adapter.changeData(second, currentTime, first.get(0).getReplyCount(), 2);
        adapter.changeLoadingStatus(false);
        adapter.notifyDataSetChanged();
        assertEquals(1 + 25 + 1, adapter.getItemCount());
        // Position 21, where the old footer was, now holds the first reply of page 2.
        assertEquals(second.get(0).getReply(), text(bind(21), R.id.replyTextTV));
        // The footer has moved to 1 + 25 = position 26, with its spinner hidden.
        assertEquals(View.GONE, bind(26).findViewById(R.id.progressent).getVisibility());
    }
}
