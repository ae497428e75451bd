/*
 * Tests the Other Transactions screen, which shows unfiled SMS messages as cards that are filed by
 * choosing a category and typing a note. User "1" starts with two cards: an expense of 750, then
 * an income of 2000. Saving a card removes it, and its amount then shows in Home's totals. open
 * waits on Home for the static expense categories, which the card spinners list, and then waits
 * for both cards. Other tests cover the category and note checks, the arrows that scroll between
 * cards, and failed requests.
 */
package com.ralnovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralnovia.Activity.MainActivity;
import com.ralnovia.Fragment.Home;
import com.ralnovia.Fragment.OtherTransactions;

import backend.Backend;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OtherTransactionsTest extends AppTestCase {
    private MainActivity main;
    private View screen;

    private void open() {
        loginAs("1");
        main = start(MainActivity.class);
        shown(main, Home.class);
        // The card spinners draw on these categories, so they must be loaded before this screen
        // opens.
        waitFor(() -> !Home.expenseCategories.isEmpty());
        main.findViewById(R.id.nav_other).performClick();
        screen = shown(main, OtherTransactions.class).getView();
        // Two cards: the 750 debit first, the 2000 credit second.
        waitFor(() -> cards().getAdapter().getItemCount() == 2);
    }

    @Test
    public void savingACardWithACategoryAndANoteFilesItAndTheCardLeaves() {
        open();
        View card = card(0);
        assertEquals("Rs.750 debited at CAFE MOCHA", text(card, R.id.tv_sms_msg));
        assertEquals("Rs. 750", text(card, R.id.tv_amount));
        // Position 0 of the expense card's spinner is Food.
        save(card, 0, "Coffee"); // Food
        waitFor(() -> cards().getAdapter().getItemCount() == 1);
        assertEquals("Rs.2000 credited by NEFT", text(card(0), R.id.tv_sms_msg));

        // filed under Food: Home's Food row now holds 400 + 600 + 750
        main.findViewById(R.id.nav_home).performClick();
        final RecyclerView rows = (RecyclerView) shown(main, Home.class).getView().findViewById(R.id.recycler_view);
        // Home had five expense rows, and moving the 750 out of Other leaves four; the first row
        // must also be bound before it is read.
        waitFor(() -> rows.getAdapter().getItemCount() == 4 && rows.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Food", text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.tv_category));
        assertEquals("Rs. 1,750", text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.tv_amount));
    }

    @Test
    public void aCardAsksForACategoryThenForANote() {
        open();
        View card = card(0);
        // With no category selected, the category check fails before the note is looked at.
        card.findViewById(R.id.btn_save).performClick();
        assertEquals("Please select a category", ShadowToast.getTextOfLatestToast());
        ((Spinner) card.findViewById(R.id.spinner_dialog_add_category)).setSelection(0);
        waitFor(() -> true);
        card.findViewById(R.id.btn_save).performClick();
        assertEquals("Please add a note", ShadowToast.getTextOfLatestToast());
        // Both refused saves leave both cards in place.
        assertEquals(2, cards().getAdapter().getItemCount());
    }

    @Test
    public void theNoRecordLayoutShowsOnceNoCardIsLeft() {
        open();
        save(card(0), 0, "Coffee");
        waitFor(() -> cards().getAdapter().getItemCount() == 1);
        // This card is the income one, so position 2 in its list of Salary, Business, Interest is
        // Interest.
        save(card(0), 2, "Deposit interest"); // Interest
        // With no card left, the screen swaps the SMS layout for the no-record layout.
        waitFor(() -> screen.findViewById(R.id.layout_norecord).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.layout_sms).getVisibility());
    }

    @Test
    public void aCategoryIsTakenFromTheListOfTheCardItIsPickedOn() {
        open();
        // the income card is bound last, then the view goes back to the expense card
        card(0).findViewById(R.id.btn_right).performClick();
        card(1).findViewById(R.id.btn_left).performClick();
        // Position 0 must be back in view before its card is read.
        waitFor(() -> ((LinearLayoutManager) cards().getLayoutManager()).findFirstVisibleItemPosition() == 0);
        save(card(0), 0, "Coffee"); // Food, the first expense category
        waitFor(() -> cards().getAdapter().getItemCount() == 1);
        // 1,750 holds only if position 0 came from the expense list; a category from the income
        // list would leave Food at 1,000.
        assertEquals("Rs. 1,750", homeFoodTotal());
    }

    @Test
    public void aCardIsSavedOnlyWithTheCategoryPickedOnIt() {
        open();
        ((Spinner) card(0).findViewById(R.id.spinner_dialog_add_category)).setSelection(0);
        waitFor(() -> true);
        card(0).findViewById(R.id.btn_right).performClick();
        View second = card(1);
        type(second, R.id.et_add_note, "Refund");
        second.findViewById(R.id.btn_save).performClick();
        // The second card is refused despite its note, so a selection made on one card does not
        // carry over to another.
        assertEquals("Please select a category", ShadowToast.getTextOfLatestToast());
        waitFor(() -> true);
        assertEquals(2, cards().getAdapter().getItemCount());
    }

    @Test
    public void aFailedRequestWithoutAMessageShowsOneAndHidesTheLoader() {
        // The SMS request fails with 403 and brings no message of its own, so the generic one is
        // expected.
        Backend.fault("Api_income/getuserothersms", 403);
        openFailing();
    }

    @Test
    public void aServerErrorWhoseBodyIsNotJsonShowsAMessageAndHidesTheLoader() {
        // A 500 reply with a body that is not JSON must end the same way as the 403.
        Backend.fault("Api_income/getuserothersms", 500);
        openFailing();
    }

    private void openFailing() {
        loginAs("1");
        main = start(MainActivity.class);
        shown(main, Home.class);
        waitFor(() -> !Home.expenseCategories.isEmpty());
        main.findViewById(R.id.nav_other).performClick();
        shown(main, OtherTransactions.class);
        waitForToast("Something went wrong. Please try again.");
        // The loader dialog opened for the request is no longer showing after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private String homeFoodTotal() {
        main.findViewById(R.id.nav_home).performClick();
        final RecyclerView rows = (RecyclerView) shown(main, Home.class).getView().findViewById(R.id.recycler_view);
        waitFor(() -> rows.getAdapter().getItemCount() == 4 && rows.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Food", text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.tv_category));
        return text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.tv_amount);
    }

    @Test
    public void theArrowsMoveBetweenTheCards() {
        open();
        View first = card(0);
        // The first card has no left arrow and the last card has no right arrow; INVISIBLE keeps
        // their space in the layout.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.btn_left).getVisibility());
        first.findViewById(R.id.btn_right).performClick();
        View second = card(1);
        assertEquals(View.INVISIBLE, second.findViewById(R.id.btn_right).getVisibility());
        assertEquals("Rs.2000 credited by NEFT", text(second, R.id.tv_sms_msg));
        second.findViewById(R.id.btn_left).performClick();
        waitFor(() -> ((LinearLayoutManager) cards().getLayoutManager()).findFirstVisibleItemPosition() == 0);
    }

    private RecyclerView cards() {
        return (RecyclerView) screen.findViewById(R.id.recycler_view_sms);
    }

    private View card(int position) {
        // findViewHolderForAdapterPosition returns null until the card is laid out, so this waits
        // for it first.
        waitFor(() -> cards().findViewHolderForAdapterPosition(position) != null);
        return cards().findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * category is a spinner position in the card's own list, not a category id; the selection, the
     * note and the click follow in that order.
     */
    private static void save(View card, int category, String note) {
        ((Spinner) card.findViewById(R.id.spinner_dialog_add_category)).setSelection(category);
        waitFor(() -> true);
        type(card, R.id.et_add_note, note);
        card.findViewById(R.id.btn_save).performClick();
    }
}
