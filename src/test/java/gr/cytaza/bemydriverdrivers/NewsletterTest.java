/*
 * Tests the newsletter list and article screens: unread marks, marking an article read on opening,
 * the unread count in the drawer's newsletter title, and a rebuilt list without duplicates. The
 * read state lives in the shared preferences, with articles_ids_viewed as a JSON array of ids and
 * unviewed as a count. The screens are reached through the drawer or shown directly.
 */
package gr.cytaza.bemydriverdrivers;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class NewsletterTest extends WithServer {

    private ListView openNewsletter() {
        openDrawerItem(R.id.nav_newsletter);
        // The list counts as loaded once its adapter is set.
        final ListView list = (ListView) waitForScreen(NewsletterActivity.class).getView().findViewById(R.id.newsletter_list);
        Host.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private int unreadMark(ListView list, int position) {
        // Builds a fresh row for the position and reads its red icon, which is visible while the
        // article is unread.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.redicon).getVisibility();
    }

    @Test
    public void anOpenedArticleIsMarkedReadAndTheUnreadCountDrops() {
        signIn(ANNA, "Driver1");
        ListView list = openNewsletter();
        ListAdapter articles = list.getAdapter();
        assertEquals(3, articles.getCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, unreadMark(list, i));
        }

        articles.getView(0, null, list).findViewById(R.id.the_call).performClick();
        ArticleActivity article = waitForScreen(ArticleActivity.class);
        assertEquals("Payments on Fridays", ((TextView) article.getView().findViewById(R.id.article_title)).getText().toString());
        assertEquals("Payments for completed trips now arrive every Friday.",
                ((TextView) article.getView().findViewById(R.id.article_text)).getText().toString());
        assertEquals(19, ((TextView) article.getView().findViewById(R.id.article_date)).getText().length());
        // The first row opens article 3, which becomes the only viewed id. The unread count then
        // falls from 3 to 2, and the menu title shows it in brackets.
        assertEquals("[\"3\"]", prefs().getString("articles_ids_viewed", ""));
        Host.waitFor(() -> "2".equals(prefs().getString("unviewed", "")));
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        assertEquals("Newsletter (2)", nav.getMenu().findItem(R.id.nav_newsletter).getTitle().toString());

        article.getView().findViewById(R.id.newsletter_back).performClick();
        // The list is fetched again from the screen shown after going back, so its adapter is
        // awaited once more.
        list = (ListView) waitForScreen(NewsletterActivity.class).getView().findViewById(R.id.newsletter_list);
        final ListView shown = list;
        Host.waitFor(() -> shown.getAdapter() != null);
        assertEquals(View.GONE, unreadMark(list, 0));
        assertEquals(View.VISIBLE, unreadMark(list, 1));
    }

    @Test
    public void aNewViewListsEachArticleOnceAndALateAnswerIsDropped() {
        signIn(ANNA, "Driver1");
        NewsletterActivity newsletter = (NewsletterActivity) show(new NewsletterActivity());
        Host.waitFor(() -> ((ListView) newsletter.getView().findViewById(R.id.newsletter_list)).getAdapter() != null);
        // Detaching and attaching rebuilds the fragment's view. The new list must still hold 3
        // articles, not each one twice.
        main.getSupportFragmentManager().beginTransaction().detach(newsletter).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(newsletter).commitNow();
        ListView list = (ListView) newsletter.getView().findViewById(R.id.newsletter_list);
        Host.waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());

        leaveBeforeTheAnswer(new NewsletterActivity());
    }

    private ArticleActivity article(String id) {
        Bundle arguments = new Bundle();
        arguments.putString("article_id", id);
        ArticleActivity article = new ArticleActivity();
        article.setArguments(arguments);
        return article;
    }

    @Test
    public void theLastUnreadArticleClearsTheBadgeAndALateCountIsDropped() {
        // Set before sign-in: one unread article, with ids 1 and 2 already viewed, so the title
        // reads Newsletter (1).
        prefs().edit().putString("unviewed", "1").putString("articles_ids_viewed", "[\"1\",\"2\"]").commit();
        signIn(ANNA, "Driver1");
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        assertEquals("Newsletter (1)", nav.getMenu().findItem(R.id.nav_newsletter).getTitle().toString());
        show(article("3"));
        // Opening article 3, the last unread one, brings the count to 0 and removes the bracketed
        // count from the title.
        Host.waitFor(() -> "0".equals(prefs().getString("unviewed", "")));
        Host.waitFor(() -> "Newsletter".equals(nav.getMenu().findItem(R.id.nav_newsletter).getTitle().toString()));

        // Clearing the viewed ids makes article 1 unread again before the screen is left.
        prefs().edit().putString("articles_ids_viewed", "[]").commit();
        leaveBeforeTheAnswer(article("1"));
    }
}
