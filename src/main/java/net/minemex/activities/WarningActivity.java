/*
 * Shows one of several notice screens, chosen by the type extra of its starting intent, and sets
 * the text, image and button action to match. banned offers to email the contact address, and
 * maintenance just closes the screen. update and store_required open a URL taken from another
 * extra. A missing extras bundle falls back to a generic error whose button goes to MainActivity.
 */
package net.minemex.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Objects;

import net.minemex.R;
import net.minemex.utils.AppWidgets;

public class WarningActivity extends AppCompatActivity {

    /**
     * System.exit(0) ends the process, so pressing back here closes the whole app instead of
     * returning to the screen that launched the notice.
     */
    @Override
    public void onBackPressed() {
        System.exit(0);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warning);

        Button btn = findViewById(R.id.extras_button);
        TextView tv = findViewById(R.id.extras_text);
        ImageView img = findViewById(R.id.extras_img);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // requireNonNull throws if extras exist without a type. A type that matches no case
            // leaves the layout's default text, image and button, with no click action.
            String type = Objects.requireNonNull(extras.getString("type"));
            switch (type) {
                // banned keeps the layout's image and button text and changes only the message and
                // the action.
                case "banned":
                    tv.setText(getString(R.string.user_banned));
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Intent intent = new Intent(Intent.ACTION_SENDTO);
                            intent.setData(Uri.parse("mailto:" + getString(R.string.mail_url))); // only email apps should handle this
                            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name)+" "+getString(R.string.menu_contact));
                            intent.putExtra(Intent.EXTRA_TEXT, "");
                            // resolveActivity checks for a mail app first, so a device without one
                            // gets an error toast instead of a failed launch.
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(intent);
                            } else {
                                AppWidgets.SKToast(WarningActivity.this ,getApplicationContext(), getString(R.string.no_activity_found),"error",5000);
                            }
                        }
                    });
                    break;
                case "maintenance":
                    tv.setText(getString(R.string.maintenance_exist));
                    img.setImageDrawable(getResources().getDrawable(R.drawable.ic_maintenance));
                    btn.setText(getString(R.string.ok));
                    btn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            finish();

                        }
                    });
                    break;
                case "update":
                    // Only an update_type equal to standart selects update_avaiblale_text; any
                    // other value selects update_unforce_text, and a missing update_type throws.
                    tv.setText(getString(Objects.requireNonNull(extras.getString("update_type")).equals("standart") ? R.string.update_avaiblale_text : R.string.update_unforce_text));
                    img.setImageDrawable(getResources().getDrawable(R.drawable.ic_update));
                    btn.setText(getString(R.string.update_app));
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The URL is read from extras when the button is tapped, through the
                            // Bundle the listener captured.
                            Uri webpage = Uri.parse(extras.getString("update_url"));
                            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                            try {
                                startActivity(intent);
                                // finish runs only after startActivity returns, so a launch that
                                // throws ActivityNotFoundException keeps this screen open and
                                // shows a toast.
                                finish();
                            } catch (ActivityNotFoundException e) {
                                AppWidgets.SKToast(WarningActivity.this,getApplicationContext(), getString(R.string.no_activity_found),"error",5000);
                            }
                        }
                    });
                    break;
                case "store_required":
                    tv.setText(getString(R.string.play_store_required));
                    img.setImageDrawable(getResources().getDrawable(R.drawable.ic_forbidden));
                    btn.setText(getString(R.string.ok));
                    btn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            // Same flow as update, but the URL comes from download_url.
                            Uri webpage = Uri.parse(extras.getString("download_url"));
                            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                            try {
                                startActivity(intent);
                                finish();
                            } catch (ActivityNotFoundException e) {
                                AppWidgets.SKToast(WarningActivity.this,getApplicationContext(), getString(R.string.no_activity_found),"error",5000);
                            }
                        }
                    });
                    break;
            }

        } else {
            tv.setText(getString(R.string.something_went_wrong));
            btn.setText(getString(R.string.ok));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no extras at all, the button opens MainActivity and closes this screen.
                    Intent intent = new Intent(WarningActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        }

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
}
