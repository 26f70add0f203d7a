/*
 * Builds a static about/FAQ screen of three questions and their answers, plus a version label.
 * onCreateView inflates the layout and caches its labels through bindViews. It then shows the app
 * version and reads a saved language choice; when one exists it hands that choice to
 * applyLanguage, which overwrites the label texts. onCreateView also fetches an analytics Tracker
 * from the application object, and onResume later uses it to report a screen view, so the
 * lifecycle order onCreateView then onResume is what keeps the shared fields valid.
 */
package org.zaldenia.measureapp.faq;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Objects;

import org.zaldenia.measureapp.R;
import org.zaldenia.measureapp.analytics.AnalyticsApplication;
import org.zaldenia.measureapp.util.AppUtils;
import org.zaldenia.measureapp.util.VersionChecker;

public class AboutUsFragment extends Fragment
{
    /**
     * These are package-private and are null until bindViews runs, so applyLanguage must not be
     * called before onCreateView has bound them.
     */
    TextView questionOne, questionTwo, questionThree;
    /**
     * Answer two is split across two labels and answer three across seven, each holding one
     * numbered item.
     */
    TextView answerOne, answerTwoFirst, answerTwoSecond, answerThreeFirst, answerThreeSecond, answerThreeThird, answerThreeFourth, answerThreeFifth, answerThreeSixth, answerThreeSeventh;
    TextView versionText;

    /**
     * Shared between onCreateView, which assigns it, and onResume, which reads it.
     */
    Tracker tracker;

    /**
     * Only looks up views inside rootView and assigns the fields; it sets no text, so the labels
     * show the layout's own text until applyLanguage replaces it.
     */
    private void bindViews(View rootView)
    {
        questionOne = rootView.findViewById(R.id.tv_ques_1);
        questionTwo = rootView.findViewById(R.id.tv_ques_2);
        questionThree = rootView.findViewById(R.id.tv_ques_3);

        answerOne = rootView.findViewById(R.id.tv_ans_1);
        answerTwoFirst = rootView.findViewById(R.id.tv_ans_2_1);
        answerTwoSecond = rootView.findViewById(R.id.tv_ans_2_2);
        answerThreeFirst = rootView.findViewById(R.id.tv_ans_3_1);
        answerThreeSecond = rootView.findViewById(R.id.tv_ans_3_2);
        answerThreeThird = rootView.findViewById(R.id.tv_ans_3_3);
        answerThreeFourth = rootView.findViewById(R.id.tv_ans_3_4);
        answerThreeFifth = rootView.findViewById(R.id.tv_ans_3_5);
        answerThreeSixth = rootView.findViewById(R.id.tv_ans_3_6);
        answerThreeSeventh = rootView.findViewById(R.id.tv_ans_3_7);

        versionText = rootView.findViewById(R.id.tv_version);
    }

    @Override
    public void onResume()
    {
        // tracker is assigned only in onCreateView(...), so this relies on onCreateView(...) having run first; otherwise
        // tracker is null and the next line throws NullPointerException.
        super.onResume();

        // The screen name is set on the tracker itself, so the screen-view hit built on the next
        // line carries it, and so does any later hit from the same tracker until the name is
        // changed.
        tracker.setScreenName("About Us Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment returns the view and the framework adds it to
        // container; passing container still lets the layout's root parameters be resolved against
        // it.
        View rootView = inflater.inflate(R.layout.about_us, container, false);

        bindViews(rootView);

        // The new instance is not stored anywhere, so only the work done by its constructor has
        // any effect.
        new VersionChecker(getActivity());
        // This label is set here and never touched by applyLanguage, so the version text stays the
        // same whichever language is chosen.
        versionText.setText("Version : " + AppUtils.getAppVersionName(getActivity()));

        // requireNonNull turns a null getActivity() into an immediate NullPointerException here instead of a
        // later one. The preference file and the key are both named "language".
        SharedPreferences pref = Objects.requireNonNull(getActivity()).getSharedPreferences("language", Context.MODE_PRIVATE);
        // Without the key, applyLanguage is skipped and the layout's default texts remain.
        if (pref.contains("language"))
        {
            // The empty default is only a fallback for getString; the contains check above means a
            // stored value is normally what is passed.
            applyLanguage(pref.getString("language", ""));
        }

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) Objects.requireNonNull(getActivity()).getApplication();
        // This is the only place tracker is set, and onResume() depends on it. The cast above throws
        // ClassCastException unless the application object is an AnalyticsApplication.
        tracker = application.getTracker();

        // The fields now point into this view, so a later applyLanguage call updates what is on
        // screen.
        return rootView;
    }

    /**
     * Picks one branch by case-insensitive comparison of languageCode against four fixed names; a
     * code matching none leaves every label unchanged, and a null languageCode throws
     * NullPointerException at the first comparison.
     */
    public void applyLanguage(String languageCode)
    {
        // equalsIgnoreCase means a stored "English" or "ENGLISH" also selects this branch.
        if (languageCode.equalsIgnoreCase("english"))
        {
            // Each of the four branches writes the same thirteen labels, three questions and ten
            // answer lines, so switching from one language to another overwrites every translated
            // label.
            questionOne.setText("GeoMark Measure LAND");
            questionTwo.setText("Features of GeoMark MEASURE LAND");
            questionThree.setText("Use of GeoMark Measure Land");

            // answerOne holds the whole first answer, unlike the later answers, which are split
            // across several labels.
            answerOne.setText("GeoMark MEASURE LAND is the most accurate, easy to use and very useful land measurement application. It is the most powerful free measurement application in the world.");

            // The "1 :" and "2 :" prefixes number items inside the text itself; the labels are not
            // numbered by the layout.
            answerTwoFirst.setText("1 : Measure Area : Measure the exact area of your home, farm, college, office or any facility by simply adding vertices in the easiest possible manner.");
            answerTwoSecond.setText("2 : Measure Distance : Measure the precise length of the outside road or width of your house easily. All you have to do is simply add the points on the veritices.");

            // The seven labels of the third answer are filled in order from answerThreeFirst to
            // answerThreeSeventh, matching their "1 :" to "7 :" prefixes.
            answerThreeFirst.setText("1 : MEASURE ANYWHERE FOR FREE : Search to your preferred location anywhere in the world and just start measuring easily.");
            answerThreeSecond.setText("2 : PRECISION AND ACCURACY : MEASURE LAND enables you to add as many edges and vertices to make your measurement very precise and accurate, down to 2 decimal places.");
            answerThreeThird.setText("3 : FAST, SIMPLE AND EASY : Easiest to use measure application in the world. It just works!");
            answerThreeFourth.setText("4 : UNDO ACTIONS : Marked a vertex by mistake on the map? Don’t worry! Simply tap “Undo” button");
            answerThreeFifth.setText("5 : MEASURE MULTIPLE ELEMENTS AT ONCE : Want to measure more than 1 plot? Simply measure multiple things at the same time with “Done” button");
            answerThreeSixth.setText("6 : SHARE WITH FRIENDS: Measure your favourite places and easily share screenshots with your friends");
            answerThreeSeventh.setText("7 : CHANGE MEASUREMENT UNITS: Easily change measurement units to improve the accuracy of your results");
        }
        else if (languageCode.equalsIgnoreCase("hindi"))
        {
            // The Devanagari text in this branch is held directly in the string literals, with no
            // resource lookup, so editing a translation means editing this code.
            questionOne.setText("जियोमार्क \u095bमीन नापो ");
            questionTwo.setText("जियोमार्क की विशेषताएं");
            questionThree.setText("जियोमार्क का उपयोग");

            answerOne.setText("जियोमार्क उपाय भूमि सबसे सटीक, उपयोग करने में आसान और बहुत उपयोगी भूमि माप आवेदन है। यह दुनिया में सबसे शक्तिशाली मुक्त माप आवेदन है।");

            answerTwoFirst.setText("1: उपाय क्षेत्र: सबसे आसान संभव तरीके से शिखर जोड़कर अपने घर, खेत, कॉलेज, कार्यालय या किसी भी सुविधा के सटीक क्षेत्र को मापें।");
            answerTwoSecond.setText("2: दूरी मापें: बाहरी सड़क की सटीक लंबाई या अपने घर की चौड़ाई को आसानी से मापें। आपको बस इतना करना है कि वे वाक्यों को अंक जोड़ दें।");

            answerThreeFirst.setText("1: मुफ़्त में कहीं भी उपाय: दुनिया में कहीं भी अपने पसंदीदा स्थान पर खोजें और बस आसानी से मापना शुरू करें।");
            answerThreeSecond.setText("2: सटीकता और सटीकता: उपाय भूमि आपको अपने माप को बहुत सटीक और सटीक बनाने के लिए कई किनारों और शिखरों को जोड़ने में सक्षम बनाता है, 2 दशमलव स्थानों तक।");
            answerThreeThird.setText("3: तेज़, सरल और आसान: दुनिया में माप अनुप्रयोग का उपयोग करना सबसे आसान है। यह सिर्फ काम करता है!");
            answerThreeFourth.setText("4: पूर्ववत क्रियाएं: मानचित्र पर गलती से एक चरम पर चिह्नित? चिंता मत करो! बस \"पूर्ववत करें\" बटन टैप करें");
            answerThreeFifth.setText("5: कई बार तत्वों को मापें: 1 से अधिक साजिश को मापना चाहते हैं? बस \"पूर्ण\" बटन के साथ एक साथ कई चीजों को मापें");
            answerThreeSixth.setText("6: दोस्तों के साथ साझा करें: अपने पसंदीदा स्थानों को मापें और आसानी से अपने दोस्तों के साथ स्क्रीनशॉट साझा करें");
            answerThreeSeventh.setText("7: परिवर्तन माप इकाइयों: अपने परिणामों की सटीकता में सुधार करने के लिए आसानी से माप इकाइयों को बदलें");
        }
        else if (languageCode.equalsIgnoreCase("marathi"))
        {
            questionOne.setText("जियोमार्क जमीन मोजा");
            questionTwo.setText("च्या वैशिष्ट्ये जियोमार्क जमीन मोजा");
            questionThree.setText("जियोमार्क जमीन मोजणीचा वापर");

            answerOne.setText("जियोमार्क जमीन मोजा सर्वात अचूक, वापरण्यास सोपा आणि अत्यंत उपयुक्त जमीन मोजणी अनुप्रयोग आहे. हे जगातील सर्वात शक्तिशाली विनामूल्य मापन अनुप्रयोग आहे");

            answerTwoFirst.setText("1 : मापन क्षेत्र : सुलभतेने शक्यतो शिर्षक जोडून आपल्या घर, शेत, कॉलेज किंवा कोणत्याही सुविधाचे अचूक क्षेत्र मोजा");
            answerTwoSecond.setText("2 : अंतर मोजा : बाहेरील रस्त्याच्या किंवा आपल्या घराच्या रुंदीची अचूक लांबी मोजा. आपल्याला केवळ शिर्षकांवर बिंदू जोडणे आवश्यक आहे.");

            answerThreeFirst.setText("1 : विनामूल्य कुठेही मापन करा : जगात कुठेही आपल्या पसंतीच्या स्थानावर शोधा आणि सहजतेने मोजायला सुरुवात करा");
            answerThreeSecond.setText("2 : अचूकता आणि अचूकता / परिशुद्धता आणि शुद्धता : मोजमाप भूमी आपल्याला आपले मोजमाप अगदी अचूक आणि स्पष्ट करण्यासाठी 2 दशांश स्थानांपर्यंत अनेक किनारी आणि शिरोबिंदू जोडण्यास सक्षम करते.  ");
            answerThreeThird.setText("3 : वेगवान, साधा आणि सोपे : जगातील मापन अनुप्रयोग वापरण्याचा सर्वात सोपा मार्ग.  हे फक्त कार्य करते!");
            answerThreeFourth.setText("4 : क्रिया पूर्ववत करा : नकाशावर चुकीने चुकीचे चिन्हांकित केले? काळजी करू नका! फक्त 'पूर्ववत करा' बटण दाबा");
            answerThreeFifth.setText("5 : एकाच वेळी एकाधिक घटक मोजा : एकापेक्षा जास्त प्लॉट मोजू इच्छित आहात? फक्त 'पूर्ण झाले' बटणासह एकाच वेळी एकाधिक ठिकाणी मोजा.");
            answerThreeSixth.setText("6 : मित्रांसह सामायिक करा: आपल्या आवडत्या ठिकाणांचे मोजमाप करा आणि आपल्या मित्रांसह स्क्रीनशॉट सहज सामायिक करा");
            answerThreeSeventh.setText("7 :मापन घटक बदला: आपल्या परिणामांची अचूकता सुधारण्यासाठी मापन एककास सहजतेने बदला.");
        }
        else if (languageCode.equalsIgnoreCase("telugu"))
        {
            questionOne.setText("GeoMark భూమి కొలత");
            questionTwo.setText("GeoMark ల్యాండ్ కొలత యొక్క లక్షణాలు ");
            // The leading space inside this literal is part of the displayed text.
            questionThree.setText(" GeoMark కొలత భూమి ఉపయోగం");

            answerOne.setText("GeoMark భూమి కొలత అత్యంత ఖచ్చితమైన, ఉపయోగించడానికి సులభమైన మరియు చాలా ఉపయోగకరమైన భూమి కొలత అప్లికేషన్. ఇది ప్రపంచంలో అత్యంత శక్తివంతమైన ఉచిత కొలత అప్లికేషన్.");

            answerTwoFirst.setText("1 : ప్రాంతం కొలత: మీ హోమ్, వ్యవసాయ, కళాశాల, ఆఫీసు లేదా ఏదైనా సదుపాయాన్ని ఖచ్చితమైన ప్రదేశాన్ని సులభంగా సాధ్యం చేయడంలో శీర్షాలను జోడించడం ద్వారా కొలవవచ్చు.");
            answerTwoSecond.setText("2 : దూరం కొలత :రహదారి పొడవుని లేదా మీ ఇంటి యొక్క వెడల్పు ఖచ్చితమైన సులభంగా కొలవండి. మీరు చేయాల్సిందల్లా కేవలం  పాయింట్లు చేర్చండి.");

            answerThreeFirst.setText("1 : ఉచిత భూమి కొలత : ప్రపంచంలోని ఎక్కడైనా మీ ఇష్టపడే స్థానానికి వెతకండి మరియు సులభంగా కొలిచే ప్రారంభించండి.");
            answerThreeSecond.setText("2 : ఖచ్చితత్వం  : భూమి కొలత మీ కొలత చాలా ఖచ్చితమైన మరియు ఖచ్చితమైన చేయడానికి, రెండు దశాంశ స్థానాలు వరకు అనేక అంచులు మరియు శీర్షాలను జోడించడానికి మిమ్మల్ని అనుమతిస్తుంది.");
            answerThreeThird.setText("3 : వేగవంతం, సులభమైన మరియు సులభం : భూమి కొలత అప్లికేషన్ ప్రపంచంలో ఉపయోగించడానికి సులభమైన. ఇది పనిచేస్తుంది!");
            answerThreeFourth.setText("4 : చర్యలు అన్డు : మాప్లో పొరపాటున ఒక వెర్రిని గుర్తించారా? చింతించకండి! కేవలం 'అన్డు' బటన్ ");
            answerThreeFifth.setText("5 : ఒకసారి బహుళ అంశాలు ఎనిమిది : 1 కన్నా ఎక్కువ ప్లాట్లు కొలిచాలనుకుంటున్నారా? 'పూర్తయింది' బటన్తో ఒకేసారి పలు విషయాలను కొలిచండి");
            answerThreeSixth.setText("6 : మిత్రులతో పంచుకొనుట: మీకు ఇష్టమైన ప్రదేశాలను అంచనా వేయండి మరియు మీ స్నేహితులతో స్క్రీన్షాట్లను సులభంగా భాగస్వామ్యం చేయండి");
            // After this line all thirteen labels hold Telugu text, while versionText keeps the
            // value set in onCreateView.
            answerThreeSeventh.setText("7 : మార్పు కొలత యూనిట్లు : మీ ఫలితాల ఖచ్చితత్వాన్ని మెరుగుపరిచేందుకు సులభంగా కొలత యూనిట్లను మార్చండి");
        }
    }
}
