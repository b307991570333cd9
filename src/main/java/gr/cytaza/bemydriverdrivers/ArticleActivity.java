/*
 * Shows one newsletter article from its fragment arguments and records its id as read. The read
 * ids are kept as a JSON array string under "articles_ids_viewed" in the default shared
 * preferences. When an id is not in that array yet, it is appended, the array is written back, and
 * checkUnread is called. The image is loaded with Picasso from the api_url held in
 * SecurePreferences. The back button swaps the content area to NewsletterActivity.
 */
package gr.cytaza.bemydriverdrivers;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.adorsys.android.securestoragelibrary.SecurePreferences;

import org.json.JSONArray;

public class ArticleActivity extends MyFragment {
    /**
     * Starts as "1" and is set to "0" once the id is found among the read ids. Nothing in this
     * class sets it back to "1".
     */
    String new_article = "1";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View theView = inflater.inflate(R.layout.activity_article, container, false);

        android.os.Bundle arguments = getArguments();
        // A missing key gives "0". The fragment must have an arguments Bundle, because with none
        // getString is called on null and throws.
        String article_id = arguments.getString("article_id","0");
        String article_title = arguments.getString("article_title","0");
        String article_text = arguments.getString("article_text","0");
        String article_image = arguments.getString("article_image","0");
        String article_date = arguments.getString("article_date","0");

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = settings.edit();

        try {
            JSONArray articles_ids_viewed;
            // On first use there is no stored key, so the default "[]" starts an empty list.
            articles_ids_viewed = new JSONArray(settings.getString("articles_ids_viewed","[]"));
            for (int i = 0; i < articles_ids_viewed.length(); i++) {

              // Entries are read with getInt and compared as text. A stored entry that is not
              // numeric throws, and the catch then skips both the append and checkUnread.
              if (article_id.equals(String.valueOf(articles_ids_viewed.getInt(i))))
                  new_article = "0";
            }
            if (new_article.equals("1")){
                articles_ids_viewed.put(article_id);
                editor.putString("articles_ids_viewed", articles_ids_viewed.toString());
                Log.wtf("articles_ids_viewed", articles_ids_viewed.toString());
                // commit writes synchronously, so the updated list is saved before checkUnread is
                // called.
                editor.commit();
                checkUnread();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView article_title_tv = (TextView) theView.findViewById(R.id.article_title);
        article_title_tv.setText(article_title);

        TextView article_text_tv = (TextView) theView.findViewById(R.id.article_text);
        article_text_tv.setText(article_text);

        TextView article_date_tv = (TextView) theView.findViewById(R.id.article_date);
        article_date_tv.setText(article_date);

        ImageView article_image_tv = (ImageView) theView.findViewById(R.id.article_image);
        String api_url = SecurePreferences.getStringValue(getContext(),"api_url","");
        Picasso.get().load(api_url + "/images/articles/" + article_image).into(article_image_tv);

        Button newsletter_back = (Button) theView.findViewById(R.id.newsletter_back);

        newsletter_back.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                hideMenuItems();
                FragmentTransaction fr = getFragmentManager().beginTransaction();
                fr.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                // The transaction uses replace and is not added to the back stack.
                fr.replace(R.id.content_fragment, new NewsletterActivity());
                fr.commit();

            }
        });

        return theView;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * True only when an active network exists and reports that it is connected.
     */
    @Override
    public boolean isNetworkAvailable( ){

        ConnectivityManager connectivityManager
                = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
