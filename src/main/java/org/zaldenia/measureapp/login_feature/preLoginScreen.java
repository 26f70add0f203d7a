/*
 * Shows a banner slider before login and a button that opens SignIn. The banner image URLs are
 * chosen by the "CALLING_ACTIVITY" extra of the launching intent. onCreate sets the layout and
 * then calls setupBanner, which builds the image list, registers the slider's image loader,
 * attaches the adapter, colours the status bar and wires the button.
 */
package org.zaldenia.measureapp.login_feature;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

import org.zaldenia.measureapp.R;
import org.zaldenia.measureapp.banner.BannerImageAdapter;
import org.zaldenia.measureapp.banner.PicassoImageLoader;
import org.zaldenia.measureapp.util.AppUtils;

import ss.com.bannerslider.Slider;

public class preLoginScreen extends AppCompatActivity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_login_screen);

        setupBanner();
    }

    /**
     * Passes the same "previous_screen" value that the sign-up screen uses when it sends an
     * existing user to SignIn.
     */
    private void onSignInClick(View view) {
        // opening the login screen
        startActivity(AppUtils.createIntent(this, SignIn.class).putExtra("previous_screen", "no_point"));
    }

    private void setupBanner() {
        // setting the banner images
        ArrayList<String> bannerImages = new ArrayList<>();

        // getting the type of banner images from the calling activity
        String callingActivity = getIntent().getStringExtra("CALLING_ACTIVITY");

        // setting some static images if calling activity is explore or point info
        if(!TextUtils.isEmpty(callingActivity)) {
            // The match ignores case. Any other value, or a missing extra, leaves the list empty,
            // and the adapter then gets no images.
            if (callingActivity.equalsIgnoreCase("EXPLORE")) {
                bannerImages.add("https://ae01.alicdn.com/kf/HTB15oAvXyQnBKNjSZFmq6AApVXag/Abstract-despair-hopelessness-mood-Living-room-home-art-decor-wood-frame-fabric-poster-Accept-customization-RW004.jpg_640x640.jpg");
                bannerImages.add("https://www.dhresource.com/0x0s/f2-albu-g6-M00-15-FF-rBVaR1uhsbyAJEgSAAPdej1S61o821.jpg/3d-wallpaper-custom-photo-europe-and-america.jpg");
                bannerImages.add("https://www.dhresource.com/0x0s/f2-albu-g4-M00-52-A0-rBVaEFn1LiiAcMsaAAMcxo36qt0198.jpg/modern-creative-art-graffiti-mural-wallpaper.jpg");
                bannerImages.add("https://ae01.alicdn.com/kf/HTB1o.QCjnAKL1JjSZFCq6xFspXaj/Black-Poster-A-Man-With-Yellow-Sunglass-Zebra-stripe-Abstract-Modern-New-Customization-Gradient-Simple-Art.jpg");

            } else if (callingActivity.equalsIgnoreCase("POINT_INFO")) {
                bannerImages.add("http://media.example/banner_images/a.png");
                bannerImages.add("http://media.example/banner_images/c.png");
                bannerImages.add("http://media.example/banner_images/b.png");

            }
        }

        // initialization of Slider
        Slider.init(new PicassoImageLoader(this));
        // The loader is registered through Slider.init before the slider view gets its adapter, so
        // the URLs in the list can be fetched.
        Slider slider =  findViewById(R.id.banner_slider1);
        slider.setAdapter(new BannerImageAdapter(bannerImages, this));

        // applying the status bar color
        AppUtils.applyStatusBarColor(this,this,1);

        // setting the click listener for sign in button
        Button signInButton = (Button) findViewById(R.id.btn_signin);
        // The button is looked up here, after onCreate has set the layout, so findViewById can
        // find it.
        signInButton.setOnClickListener(view -> onSignInClick(view));

    }
}
