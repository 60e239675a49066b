/*
 * Shows an information screen with a back button labelled from the caller's "fromIntent" extra, a
 * transparent WebView that loads a remote page, and the Google Play services open-source license
 * text. Analytics tracking starts in onStart and stops in onStop. The public handlers take the
 * clicked View, which is the signature layout onClick handlers use. The email handler first checks
 * that some activity can take a send intent, and shows a dialog if none can. Both back paths
 * finish with the same slide-right animation.
 */
package com.fendanix.happyhour;

import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class AboutActivity extends Activity {
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView, because Android throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about);        
        
        // Set button text from the calling intent
        Button b_btn = (Button)findViewById(R.id.back_button);
        // A missing extra yields null, which TextView shows as an empty label.
        b_btn.setText(getIntent().getCharSequenceExtra("fromIntent"));
        
        WebView locationWebView = (WebView)findViewById(R.id.locationWebView);
        // The WebView is made transparent so the layout's background shows behind the page.
        locationWebView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        locationWebView.loadUrl("http://www.appmaker.example/data/citylist.html");
          
        TextView license_tv = (TextView)findViewById(R.id.android_legalnotices_textview);
        license_tv.setText(GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(getApplicationContext()));
    }
    
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }
    
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }
  
    public void emailButtonPressed(View view) {
    	
    	final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        
        PackageManager packageManager = getPackageManager();
        // MATCH_DEFAULT_ONLY counts only activities that accept the intent when it is launched
        // implicitly. An empty list sends control to the dialog branch.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(emailIntent, PackageManager.MATCH_DEFAULT_ONLY);
        boolean isIntentSafe = activities.size() > 0;

        if (isIntentSafe) {
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "HappyHour Android Support");
            // EXTRA_EMAIL must be a String array, even for one recipient.
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@appmaker.example"});
            try {
                // The chooser makes the user pick a handler each time. Any launch exception is
                // printed to standard output and otherwise ignored.
                startActivity(Intent.createChooser(emailIntent, "Contact Happy Hour"));
            } catch (Exception e) {
                System.out.println(e);
            }
        }
        else {
            AlertDialog.Builder mAlert=new AlertDialog.Builder(this);
            mAlert.setMessage("It looks like your device can't send e-mail.");
            // Because the dialog can't be cancelled, only OK dismisses it. The null listener
            // simply closes it.
            mAlert.setCancelable(false);
            mAlert.setTitle("No eMail Access");
            mAlert.setNegativeButton("OK", null);
            mAlert.show();
        }
    }
    
    public void likeUsOnFacebookButtonPressed(View view) {
        
    	Uri likeUsUri = Uri.parse("https://www.facebook.com/pages/Example-Page/100000000000000");
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, likeUsUri);
        // Unlike the email path, this starts the activity without first checking for a handler.
        startActivity(launchBrowser);        
    }
    
    public void backButtonPressed(View view) {
    	
        finish();
        // The transition override must follow finish() so it applies to this exit.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // System back gets the same slide-right exit as the on-screen back button.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }
}
