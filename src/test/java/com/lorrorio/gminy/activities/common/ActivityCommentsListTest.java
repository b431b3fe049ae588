package com.lorrorio.gminy.activities.common;

import static com.lorrorio.gminy.activities.common.Screens.message;
import static com.lorrorio.gminy.activities.common.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.lists.ActivityNewsList;
import com.lorrorio.gminy.api.ApiStandIn;
import com.lorrorio.gminy.data.DBAdapter;
import com.lorrorio.gminy.services.ConnectionService;
import com.lorrorio.gminy.services.ConnectionWork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityCommentsListTest {
    private ApiStandIn mApi;
    private ActivityNewsList mNews;

    @Before
    public void setUp() {
        ConnectionWork.clear();
        mApi = ApiStandIn.start();
    }

    @After
    public void tearDown() {
        mApi.stop();
    }

    /** The comments of news 1001, opened from its row in the news list. */
    private ActivityCommentsList openFromNewsList() {
        // Module 1 selects which news are listed; mNews keeps the screen for the like check at the
        // end.
        ActivityNewsList news = mNews = Robolectric.buildActivity(ActivityNewsList.class,
                new Intent().putExtra("module_id", 1L)).setup().get();
        // Runs the news download so that news 1001 has a row; before it, position would give -1.
        ConnectionWork.runAll();
        ListView list = news.findViewById(R.id.listView);
        row(list, Screens.position(list, 1001)).findViewById(R.id.item_btn_comments).performClick();
        Intent opened = shadowOf(news).getNextStartedActivity();
        assertEquals("NEWS", opened.getStringExtra("object_type"));
        ActivityCommentsList a = Robolectric.buildActivity(ActivityCommentsList.class, opened).setup().get();
        // Runs the comment download that the new screen queued.
        ConnectionWork.runAll();
        return a;
    }

    /**
     * Presses the positive button of the latest dialog, then runs the work that the confirmed
     * action queued.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the dialog hands the click on through the main looper
        shadowOf(Looper.getMainLooper()).idle();
        ConnectionWork.runAll();
    }

    @Test
    public void commentsListedAddedLikedReportedAndOwnRemoved() {
        // Signs in through ConnectionService before the screen opens, so the comments can be
        // matched to the user.
        Screens.signIn("jan.kowalski@example.pl", "Wisnia2024");
        ActivityCommentsList a = openFromNewsList();
        ListView list = a.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        // ania's comment, then janek's (the signed-in user's): only his own can be removed
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.comment_btn_remove).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.comment_btn_remove).getVisibility());

        EditText field = a.findViewById(R.id.comments_ET_text);
        field.setText("Dziękujemy za informację");
        // Sending queues the new comment; after it runs, the list has 3 rows, the field is emptied
        // and the new comment is last.
        a.findViewById(R.id.comments_btn_send).performClick();
        ConnectionWork.runAll();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("", field.getText().toString());
        assertEquals("janek", ((TextView) row(list, 2).findViewById(R.id.comment_TV_author)).getText().toString());

        // Liking ania's comment raises its count from 0 to 1, shown as "Lubię 1".
        row(list, 0).findViewById(R.id.comment_btn_like).performClick();
        ConnectionWork.runAll();
        assertEquals("Lubię 1", ((Button) row(list, 0).findViewById(R.id.comment_btn_like)).getText().toString());

        // Reporting shows a message and keeps all 3 comments.
        row(list, 0).findViewById(R.id.comment_btn_report).performClick();
        confirm();
        assertEquals(a.getString(R.string.comment_reported), message(a));
        assertEquals(3, list.getAdapter().getCount());

        // Removing janek's original comment moves the one just added up to position 1.
        row(list, 1).findViewById(R.id.comment_btn_remove).performClick();
        confirm();
        assertEquals(a.getString(R.string.comment_removed), message(a));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Dziękujemy za informację",
                ((TextView) row(list, 1).findViewById(R.id.comment_TV_text)).getText().toString());

        // the news row's like button: one more like stored and shown
        ListView news = mNews.findViewById(R.id.listView);
        int likes = DBAdapter.getInstance(a).getNewsWithId(1001).likes;
        row(news, Screens.position(news, 1001)).findViewById(R.id.item_btn_like).performClick();
        ConnectionWork.runAll();
        assertEquals(likes + 1, DBAdapter.getInstance(a).getNewsWithId(1001).likes);
        // The row's label is row_like formatted with the new count.
        assertEquals(a.getString(R.string.row_like, likes + 1), ((Button) row(news, Screens.position(news, 1001))
                .findViewById(R.id.item_btn_like)).getText().toString());
    }

    @Test
    public void signedOutUserReadsButIsAskedToSignInToWrite() {
        ActivityCommentsList a = openFromNewsList();
        ListView list = a.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.comment_btn_remove).getVisibility());

        ((EditText) a.findViewById(R.id.comments_ET_text)).setText("Komentarz");
        a.findViewById(R.id.comments_btn_send).performClick();
        row(list, 0).findViewById(R.id.comment_btn_like).performClick();
        assertEquals(a.getString(R.string.sign_in_required), message(a));
        assertFalse(Screens.queued(ConnectionService.ACTION_CREATE_COMMENT));
        assertFalse(Screens.queued(ConnectionService.ACTION_LIKE_DISLIKE_COMMENT));
    }
}
