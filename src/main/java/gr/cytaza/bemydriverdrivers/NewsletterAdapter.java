/*
 * Turns the fragment's list of Newsletter items into list rows, each showing a thumbnail, the
 * title, a trimmed text and the date. A red icon marks items whose ID is absent from the JSON
 * array stored under articles_ids_viewed in default preferences. Tapping a row replaces the
 * content area with an ArticleActivity fragment carrying that item's fields.
 */
package gr.cytaza.bemydriverdrivers;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.adorsys.android.securestoragelibrary.SecurePreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class NewsletterAdapter extends BaseAdapter {

    /**
     * Replaced by the constructor with the fragment's own list, so later clears and refills of
     * that list show here.
     */
    private List<Newsletter> newsletter = new ArrayList<>();
    private NewsletterActivity activity;

    public NewsletterAdapter(List<Newsletter> newsletter, NewsletterActivity activity){
        this.newsletter = newsletter;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return newsletter.size();
    }

    @Override
    public Object getItem(int position) {
        return newsletter.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the ID.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call; convertView is not reused.
        View article_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.newsletter_adapter_item, parent, false);
        final Newsletter item = newsletter.get(position);

        String unviewed = "1";

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(article_view.getContext());
        try{
            // Stored IDs are read as numbers and item IDs are strings, so each stored ID is
            // converted before comparing: a stored 12 matches item ID "12". A non-integer entry
            // makes getInt throw, the catch logs it and the visibility step is skipped.
            JSONArray ids = new JSONArray(prefs.getString("articles_ids_viewed", "[]"));
            Log.wtf("articles_ids_viewed", String.valueOf(ids));

            for (int i=0; i<ids.length(); i++){
                if(item.getID().equals(String.valueOf(ids.getInt(i)))){
                    unviewed = "0";
                }
            }

            if(unviewed.equals("1")){
                Log.wtf("Newsletter", "Found unread");
                article_view.findViewById(R.id.redicon).setVisibility(View.VISIBLE);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        article_view.findViewById(R.id.the_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // item is captured by this listener, so the bundle below holds this row's values.
                FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                ArticleActivity nextFrag= new ArticleActivity();

                Bundle data = new Bundle();
                data.putString("article_id", item.getID());
                data.putString("article_title", item.getTitle());
                data.putString("article_text", item.getText());
                data.putString("article_image", item.getImage());
                data.putString("article_date", item.getDate());

                nextFrag.setArguments(data);//pass bundle to the next fragment

                fragmentTransaction.replace(R.id.content_fragment, nextFrag);
                fragmentTransaction.commit();
            }
        });

        ImageView image_view= (ImageView) article_view.findViewById(R.id.article_image);

        String url = SecurePreferences.getStringValue(article_view.getContext(), "api_url","");
        // Joins api_url, /images/articles/ and the item's image name. Picasso then loads the image
        // into the view asynchronously.
        String imageUrl = url+"/images/articles/"+item.getImage();
        Picasso.get().load(imageUrl).into(image_view);

        String title = item.getTitle();


        TextView title_view = (TextView) article_view.findViewById(R.id.article_title);
        title_view.setText(title);

        String text = item.getText();
        String newText;

        // Text longer than 150 characters is cut to its first 150 plus "...": a 200-character text
        // shows 153 characters, while text of exactly 150 characters is shown whole.
        if(text.length() > 150){
            newText = text.substring(0,150)+"...";
        }else{
            newText = text;
        }

        TextView text_view = (TextView) article_view.findViewById(R.id.article_text);
        text_view.setText(newText);

        TextView date = (TextView) article_view.findViewById(R.id.article_date);
        date.setText(item.getDate());

        return article_view;
    }
}
