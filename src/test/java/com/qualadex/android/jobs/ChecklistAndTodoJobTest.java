package com.qualadex.android.jobs;

import static com.qualadex.android.jobs.StudyScreens.rows;
import static com.qualadex.android.jobs.StudyScreens.tapRow;
import static com.qualadex.android.jobs.StudyScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.NumberPicker;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;
import com.qualadex.android.TodoListHelper;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.host.Host;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.ChecklistAsset;
import com.qualadex.android.model.ChecklistItemAsset;
import com.qualadex.android.model.ChecklistState;
import com.qualadex.android.model.TodoListItemAsset;
import com.qualadex.android.model.TodoListItemState;
import com.qualadex.android.provider.DatabaseContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A checklist's items are checked and the state is kept; a todo list's items start their content and are
 * marked done.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class ChecklistAndTodoJobTest {

    /** The row of a list showing this text. */
    private static View row(Host host, String text) {
        View view = Host.findText(host.top().getWindow().getDecorView(), text);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void checklistFromTheHomeItsItemsCheckedAndKept() throws Exception {
        Host host = new Host();
        // Signed up on a fresh install, the onboarding questionnaire answered: the sign-up began the onboarding
        // checklist, with "Create Account" done.
        String email = "chk-" + UUID.randomUUID() + "@example.com";
        AccountTest.fill(host, AccountTest.signUpScreen(host), "Chk", email, "password-1");
        host.click(host.top(), R.id.create_account);
        // While the onboarding questionnaire is on show, the person buys the premium plan on another device (topics
        // belong to it); the questionnaire's end downloads the account's receipts.
        String[] auth = Host.auth(email, "password-1");
        Host.receipt(auth, 2);
        host.click(host.top(), R.id.begin_button);
        host.clickText(host.top(), "Nursing student");
        host.click(host.top(), R.id.btn_next);
        host.click(host.top(), R.id.button_submit);
        host.click(host.top(), R.id.begin_button);
        host.backToHome();

        // The home's "Get started" tile opens its dashboard, whose checklist widget opens the checklist.
        host.clickText(host.top(), "Get started");
        host.click(host.top(), R.id.pinned_widgets_icon);
        assertTrue(texts(host).toString(), texts(host).containsAll(List.of("Get started", "Create Account", "Answer Practice Questions", "Bookmark a Topic", "Set Study Goal")));
        assertTrue(row(host, "Create Account").findViewById(R.id.status).isSelected());
        assertFalse(row(host, "Set Study Goal").findViewById(R.id.status).isSelected());

        // "Set Study Goal" opens the study goal screen; saving a goal checks the item.
        host.clickText(host.top(), "Set Study Goal");
        assertTrue(texts(host).toString(), texts(host).contains("Number of questions"));
        host.clickText(host.top(), "Number of questions");
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.number)).setValue(15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        host.back();
        assertTrue(row(host, "Set Study Goal").findViewById(R.id.status).isSelected());

        // "Bookmark a Topic" opens the topics; bookmarking one checks the item.
        host.clickText(host.top(), "Bookmark a Topic");
        host.clickText(host.top(), "Cardiology topics");
        host.clickText(host.top(), "Cardiac anatomy");
        host.clickText(host.top(), "Bookmark");
        while (!texts(host).contains("Set Study Goal")) {
            host.back();
        }
        assertTrue(row(host, "Bookmark a Topic").findViewById(R.id.status).isSelected());
        assertEquals("[checklist_id=701 completed_checklist_item_ids=[711,713,714]]",
                rows(host.top(), DatabaseContract.ChecklistStates.CONTENT_URI, "checklist_id", "completed_checklist_item_ids").toString());

        // Kept: the next start syncs it to the account.
        host.leaveApp();
        host.launchApp();
        assertEquals("[711,713,714]", Host.request("GET", "https://sync-service.example/api/v3/checklist_states", auth, null)
                .getJSONArray("records").getJSONObject(0).getJSONArray("completed_checklist_item_ids").toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h1400dp-xhdpi")
    public void todoItemsStartTheirContentAndAreMarkedDone() {
        Host host = new Host();
        host.signedInHome("Todo");
        host.click(host.top(), R.id.pinned_widgets_icon);
        assertTrue(texts(host).toString(), texts(host).containsAll(List.of("Your to-do list", "Create your account",
                "Answer the question of the day", "Answer 5 questions", "Watch the heart sounds video")));
        // The upgrade pill leaves the screen's title readable.
        Toolbar toolbar = host.top().findViewById(R.id.toolbar);
        Rect title = new Rect();
        Rect pill = new Rect();
        Host.findText(toolbar, toolbar.getTitle().toString()).getGlobalVisibleRect(title);
        host.top().getWindow().getDecorView().findViewWithTag("TAG_FAB_UPGRADE").getGlobalVisibleRect(pill);
        assertFalse(toolbar.getTitle() + " under the pill", Rect.intersects(title, pill));

        // "Answer 5 questions" starts the questions of its category.
        host.clickText(host.top(), "Answer 5 questions");
        assertTrue(host.top() instanceof ViewPagerActivity);
        host.back();

        // "Answer the question of the day" opens it; answering it marks the item done.
        host.clickText(host.top(), "Answer the question of the day");
        // Today's question (the seed's change with the date): one of its answers.
        String answer = List.of("Left ventricle", "72 bpm", "Peripheral edema").stream().filter(texts(host)::contains).findFirst().orElseThrow();
        tapRow(host, answer);
        host.click(host.top(), R.id.lbl_flip);
        host.click(host.top(), R.id.btn_green);
        while (!texts(host).contains("Your to-do list")) {
            host.back();
        }
        // Done: it leaves the list of active items, its state completed today.
        assertFalse(texts(host).toString(), texts(host).contains("Answer the question of the day"));
        assertTrue(texts(host).contains("Answer 5 questions"));
        List<String> states = rows(host.top(), DatabaseContract.TodoListItemStates.CONTENT_URI, "todo_list_item_id", "completed_at");
        assertTrue(states.toString(), states.contains("todo_list_item_id=812 completed_at=" + TodoListHelper.getFormattedDate()));
        assertTrue(states.toString(), states.contains("todo_list_item_id=813 completed_at="));
    }

    private static <T extends Parcelable> T parceled(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    /** A checklist with its items, state and item's destination, and a todo item's state with its assets, as a parcel hands them between screens. */
    @Test
    public void checklistAndTodoStatesKeepWhatTheyHoldThroughAParcel() {
        ChecklistItemAsset item = new ChecklistItemAsset();
        item.setDisplayName("Answer 5 questions");
        item.getNavigationItemAsset().setNavigationDestination("practice_questions");
        ChecklistAsset checklist = new ChecklistAsset();
        checklist.setChecklistItems(new ArrayList<>(List.of(item)));
        checklist.setCompletedChecklistItemId(3);
        checklist.setChecklistState(new ChecklistState());
        ChecklistAsset checklistCopy = parceled(checklist, ChecklistAsset.CREATOR);
        assertEquals(checklist, checklistCopy);
        assertEquals(3, checklistCopy.getCompletedChecklistItemId());

        TodoListItemState state = new TodoListItemState();
        state.setTodoListItemAsset(new TodoListItemAsset());
        state.getTodoListItemAsset().setDisplayName("Watch the heart sounds video");
        state.setAttachmentAsset(new AttachmentAsset());
        state.getAttachmentAsset().setId(402);
        TodoListItemState stateCopy = parceled(state, TodoListItemState.CREATOR);
        assertEquals(state.getTodoListItemAsset(), stateCopy.getTodoListItemAsset());
        assertEquals(402, stateCopy.getAttachmentAsset().getId());
    }
}
