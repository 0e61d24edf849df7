/*
 * Shows one joke at a time from a fixed list in a fullscreen activity. Buttons step forward or
 * back, jump at random or open a store search, and a tap on the joke reads it aloud through
 * TextToSpeech. Every click goes through onClick, which moves jokeNumberValue and then calls
 * updateJoke to redraw the text and counter and, on every 26th update, to try an interstitial ad.
 * The SharedPreferences file "user_preferences" holds the current joke index, a launch counter and
 * a hint flag. The counter is read in onCreate and written in onDestroy and the review dialog, and
 * it decides when the review prompt and the one-time promotion dialog appear.
 */
package com.telbedex.flachwitzenew2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Locale;
import java.util.Random;

public class MainActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Indexed by jokeNumberValue; its length is captured once into jokesNumber and bounds every
	 * index move, and the on-screen counter shows the index plus one.
	 */
	public static String[] jokes={
		"Treffen sich zwei Tischler, sagt der eine: \"Halt die Fräse!\" Meint der andere: \"Ich hab' doch gar nichts gesägt!\"",
		"Ich bin ganz gerührt, sagte der Teig.",
		"Was sagt ein Origami-Lehrer zu seinem Schüler? - Das kannste knicken!",
		"Sitzen zwei Irre auf den Schienen der DB und knabbern an den Gleisen. Sagt der eine: \"Mann die Dinger sind aber hart!\" Sagt der andere:\" Probier mal die da drüben, da ist eine Weiche\"",
		"Habe heute beim Sumo-Ringer angerufen! - Aber er hat mich wegedrückt.",
		"Wo wohnt eine Katze am liebsten? In einem Miezhaus!",
		"Was ist orange und geht einen Berg hoch? - Eine Wanderine",
		"Kommt ein Clown zum Arzt: \"Herr Doktor, ich hoffe es ist nichts Ernstes!\"",
		"Kommt ein Mann zum Arzt und sagt: \"Herr Doktor, ich habe das Gefühl, keiner nimmt mich ernst.\" Doktor: \"Sie scherzen.\"",
		"Was ist ein Bier zum mitnehmen? - Ein Fußpils",
		"Was ist ein Ermittler auf ´nem Karussell? - Ein Drehtektiv!",
		"Was ist ein Einarmiger mit einem Kartenspiel? - Mischen Impossible",
		"Wie nennt man einen Alligator in einer Weste? - Investigator",
		"Was steht auf dem Grabstein einer Putzfrau? Die kehrt nie wieder...",
		"Warum geht eine Apothekerin am Medikamentenschrank immer leise vorbei? Weil sie die Schlaftabletten nicht aufwecken will.",
		"Was ist alt und schwimmt im Teich? - Eine Rente",
		"Was ist gelb und kann schießen? - Eine Banone",
		"Was ist biegsam, bunt und lebt im Wald? - Ein Gummibär ",
		"Was unterscheidet Kirchen und Bischöfe? - Kirchen sind nur noch selten voll!",
		"Was ist groß, grau und kann telefonieren? - Ein Telefant ",
		"Was ist süß, klebrig und schwingt sich von Baum zu Baum? - Tarzipan ",
		"Was ist grün, hat 4 Beine und fällt vom Baum? - Ein Billardtisch",
		"Was ist grün, rund und qualmt? - Kohldampf! ",
		"Wie heißt ein türkischer Wirbelsturm? - Örcan",
		"Wie heißt der chinesische Verkehrsminister? - Um Lei Tung",
		"Wer wohnt im Dschungel und schummelt? - Mogli",
		"Was ist elektrisch, schwimmt und Chattet?- Ein Twitteraal",
		"Was ist ist das gegenteil von Karlsruhe? - Karlskrach",
		"Wie nennt man die Pennermeile in der Stadtmitte? - Bettelfield ",
		"Was ist groß, rot und gefährlich? - Ein Himbär!",
		"Was sitzt auf einem Baum und trägt einen Turban? - Ein Scheichhörnchen. ",
		"Was ist braun, zäh und fliegt umher? - Eine Ledermaus",
		"Was schmiert sich ein Inder auf sein Brot? - Buddha",
		"\"Bist du per Anhalter gekommen?\" \"Wieso?\" \"Du siehst so mitgenommen aus.\"",
		"Was dreht man ins Holz und wird später ein Schmetterling - Eine Schraupe",
		"Wie heißt der Flur eines Iglus? - Eisdiele",
		"Geht ein Neutron in die Disco. Sagt der Türsteher: \"Hier kommen nur geladene Gäste rein!\"",
		"Was ist ist braun, hat einen Beutel und hängt am Baum? - Ein Hänguruh.",
		"Wie heißt ein Spanier ohne Auto? - Carlos!",
		"Was ist ein Pferd auf Schienen? - Selbstmordgepferdet",
		"Was ist grün und macht die Toilette sauber? - Ein Klokodil",
		"Egal wie dicht du bist, Goethe war Dichter.",
		"Was ist rechtlich geschützt und schwimmt auf dem See? - Die PatEnte",
		"Ich habe gestern bei Weight Watchers angerufen. Hat keiner abgenommen.",
		"Welches Getränk trinken Firmenchefs? - Leitungswasser!",
		"Treffen sich zwei Anwälte. Fragt der eine: \"Na, wie geht's?\" Sagt der andere: \"Naja, ich kann nicht klagen.\"",
		"Was hängt im Urwald an den Bäumen? - Urlaub!",
		"Was ist silber, glänzend und stört beim Laufen?- Ein Messer im Rücken",
		"Wie viel wiegt ein Hipster? - Insta Gram",
		"Wie nennt man einen Diener aus Bern? - Bernerdiener",
		"Wie nennt man ein sabberndes Flugzeug? - Jetleck",
		"Was ist ein Mörder im Krankenhaus? - Ein Sani-Täter.",
		"Was ist braun, knusprig und läuft mit dem Korb durch den Wald? - Brotkäppchen.",
		"Was ist ein Cowboy ohne Pferd? - Ein Sattelschlepper",
		"Japan oder Neinpan",
		"Wie schmeckt Kaka am besten? - Mit \"o\" am Ende",
		"Was ist grün und spielt gerne Schiffe versenken? - Ein Eisbergsalat!",
		"Was ist das größte Problem für Fußballer, neben einer Rasenallergie? - Platzangst",
		"Was ist Beamtenmikado? - Wer sich als erstes bewegt verliert! ",
		"Welche Katze ist suizidgefährdet? - Die Kamikatze!",
		"Was ist grün und wird auf Knopfdruck rot? - Ein Frosch im Mixer.",
		"Wie nennt man einen Azubi beim Zoll? - Filzstift",
		"Was macht die Knackwurst so knackig? - das N!",
		"Ich habe einem Hipster ins Bein geschossen ... jetzt hopster!",
		"Wie nennt man einen klugen Toiletten-Besucher? - Klugscheißer",
		"Gott sprach zu Abraham: \"Es wird eine große Dürre kommen.\" Abraham: \"Ne kleine Dicke wär mir lieber.\"",
		"Wo haben Flüsse kein Wasser? - Auf der Landkarte",
		"Was ist grün und ziemlich schlau? - Günter Lauch",
		"Wie heißt der Ausgang eines Bordells? - Auspuff",
		"Neulich habe ich zu schnell die Küche geputzt und wurde geblitzt - Nun ist der Lappen weg!",
		"Was liegt am Strand und versteht man ganz schlecht? - Eine Nuschel",
		"Was duscht in der Wüste? - Eine Hygiäne",
		"Was ist verdammt langsam und hat ne große Zunge? -Eine Schlecke",
		"Bei welchem Arzt ist Pinocchio in Behandlung? – Beim Holz-Nasen-Ohren-Arzt!...",
		"Was ist braun und hängt an der Wand? - Ein Plakot",
		"Was sind günstige Nudeln? - SPARghetti",
		"Was ist grün und klopft an die Tür? - Ein Klopfsalat",
		"Was macht ein Ossi am See? - Im Drüben fischen",
		"Was ist braun, süß und rennt durch den Wald? - Eine Joggolade",
		"A lion never would cheat his wife, but a Tiger Wood",
		"Was macht ein sächsischer Gorilla vor der Haustür? - Ging Gong",
		"Wo findet man Schildkröten ohne Beine? - Dort, wo man sie hingelegt hat.",
		"Wie nennt man einen vegetarischen, jüdischen Geistlichen? - Kohlrabbi",
		"Was ist haarig und kommt in die Pfanne? - Bartkartoffeln",
		"Was ist schwaz-rot gestreift? - Ein Zebra mit Sonnenbrand",
		"Sagt ein Hai zu einem Hai: \"Hi\"",
		"Thunfisch und Wal unterhalten sich: \"Was wollen wir tun Fisch?\" \"Du hast die Wahl Fisch!\"",
		"Wie heißt ein übergewichtiger #Vegetarier? - Biotonne",
		"Wie heißt eine Haustier ohne Haare? - Klatze!",
		"Wie hieß der Bodyguard von Bin Laden? - Ladenhüter",
		"Wie hieß der größte Konkurrent von Vivaldi? - Rivaldi",
		"Was ist laut und hält vom frieren ab? - Eine Lärmflasche!",
		"Wo sind Meerschweinchen unerwünscht? - In Hamsterdam!",		
		"Wer macht den Fischen das Leben schwer? - Die Seemobben!",
		"Warum ist ein Bahnübergang die beste Droge? - Ein Zug und du bist weg!",
		"Wie nennt man einen Stau in Holland? - Campingplatz!",
		"Was ist ein betrunkener Farmer? - Ein Blauer",
		"Was steht auf dem Herd und ist ganz geheim? - Topf Secret",
		"Wie nennt man eine IPhone-Hülle? - Apfeltasche",
		"Was essen Supermodels, wenn's mal schnell gehen muss? - Ein Laufsteak"
	};
	
	/**
	 * Bound in loadViews and given this activity as click listener in configViews; onClick tells
	 * them apart by view id.
	 */
	private Button next,previous,random,more;
	private TextView joke,jokeNumber;
	private String jokeValue="";
	private TextToSpeech tts;
	/**
	 * opened counts completed sessions from preferences, maxOpened is the back-press threshold for
	 * the review prompt, and updatedJokes counts updateJoke calls since the last interstitial
	 * attempt.
	 */
	private int opened,jokeNumberValue,jokesNumber=jokes.length,maxOpened=3,updatedJokes;
	private Random rand=new Random();
	private AdView ad;
	/**
	 * Set true only inside the TextToSpeech init callback on success.
	 */
	private boolean ttsEnabled;
	private InterstitialAd interstitial;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android accepts window feature requests only
		// before content is added.
		setFullscreen();
		setContentView(R.layout.activity_main);
		// Loads the saved index and launch count before anything reads them, so the first
		// updateJoke shows the joke from the last session.
		loadSharedPreferences();
		// Binds the view fields that configViews and updateJoke dereference, so these three calls
		// must stay in this order.
		loadViews();	
		configViews();
		updateJoke();
		// Both checks can show a dialog in the same launch, each built independently on top of the
		// activity.
		checkShowNewAppAd();
		checkFirstStartNewTTSUpdate();	
		initTTS();
	}
	
	/**
	 * Runs once per launch, after loadSharedPreferences has set opened. It fires once the stored
	 * count reaches 5, which a review answer and onDestroy together can step past. After that,
	 * opened drops so far below zero that the later increments in onDestroy and the review dialog
	 * can never bring it back to 5. From that point the review check in onBackPressed (opened > 3)
	 * also stays false.
	 */
	private void checkShowNewAppAd(){
		if(opened >= 5){
			if(appInstalled("com.telbedex.flachwitze4")){
				showOKDialog("Cool, dass du Flachwitze 4 installiert hast, du bist ein wirklich treuer Benutzer :) --Kalauer Studio");
			}
			else{
				showNewAppAdDialog();
			}	
			// push the counter far away so the dialog does not appear again
			opened = -Integer.MAX_VALUE;
		}
	}
	
	/**
	 * Asks PackageManager for the package's info; NameNotFoundException means it is absent, so any
	 * other outcome counts as installed.
	 */
	private boolean appInstalled(String packageName){
		 try {
		       getPackageManager().getPackageInfo(packageName,PackageManager.GET_ACTIVITIES);
		       return true;
		 } catch (PackageManager.NameNotFoundException e) {
		       return false;
		 }
		}
	
	private void showNewAppAdDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(getResources().getDrawable(R.drawable.app_ad_icon));
        builder.setTitle("Flachwitze Teil 3");
        builder.setMessage("Hallo, es gibt einen dritten Teil dieser App. Wenn du noch mehr Flachwitze willst, kann ich ihn dir wirklich empfehlen!");
        // Not cancelable, so the dialog only closes through one of the two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton("Download", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {
                	Toast.makeText(MainActivity.this, "Viel Spaß damit :)", Toast.LENGTH_SHORT).show();
                	openPlayStoreApp(getPackageName());
                	dialog.dismiss();
                }

				private void openPlayStoreApp(String packageName) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.telbedex.flachwitze3")));	
				}
        });
        builder.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	Toast.makeText(MainActivity.this, "Okay. Trotzdem noch viel Spaß mit dieser App hier!", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
        });
       
        AlertDialog alert = builder.create();         
        alert.show(); 
	}
	
	/**
	 * Initialisation is asynchronous. Until onInit reports success, ttsEnabled stays false, so
	 * every call that uses tts elsewhere, except shutdown, is guarded by that flag.
	 */
	private void initTTS(){
		tts=new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
			
			@Override
			public void onInit(int status) {
				// Any status other than ERROR counts as success; the engine is then switched to
				// German for the German joke texts.
				if(status != TextToSpeech.ERROR){
					ttsEnabled = true;
					tts.setLanguage(Locale.GERMANY);
				}
				else{
					Toast.makeText(MainActivity.this, "Leider wird das Vorlesen von Texten von deinem Gerät nicht unterstützt.", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/**
	 * One-time hint: the key is absent on first start and reads as 0, so the dialog shows and 1 is
	 * stored; commit writes synchronously, so later launches skip it.
	 */
	private void checkFirstStartNewTTSUpdate(){
		SharedPreferences sp = getSharedPreferences("user_preferences", MODE_PRIVATE);
		if(sp.getInt("tts_update_msg", 0) == 0){
			showOKDialog("Tippe auf die Witze um sie dir vorlesen zu lassen :) Viel Spaß!");
			SharedPreferences.Editor spe = sp.edit();
			spe.putInt("tts_update_msg", 1);
			spe.commit();
		}
	}
		
	 private void showOKDialog(String msg){
	    	AlertDialog.Builder adb=new AlertDialog.Builder(this);
	    	adb.setMessage(msg);
	    	// Cancelable, so back or an outside tap also closes it; the neutral button just
	    	// cancels.
	    	adb.setCancelable(true);
	    	adb.setNeutralButton("Okay", new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int id) {
	    			dialog.cancel();
	    		}
		    });
	    	adb.create().show();
	    } 
	
	private void setFullscreen(){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	@Override
	public void onClick(View v) {
		// Each navigation branch stops speech first so the old joke is not read over the new one;
		// the joke tap flushes and restarts reading the current joke.
		switch(v.getId()){
		case R.id.more:
			if(ttsEnabled)
			tts.stop();
			more();
			break;
		case R.id.previous: 	
			if(ttsEnabled)
			tts.stop();
			previousJoke();
			break;
		case R.id.random:
			if(ttsEnabled)
			tts.stop();
			randomJoke();
			break;
		case R.id.next:
			if(ttsEnabled)
			tts.stop();
			nextJoke();
			break;
		case R.id.joke:
			if(ttsEnabled){
			tts.stop();
			// QUEUE_FLUSH drops anything still queued, so repeated taps restart the text instead
			// of stacking.
			tts.speak(jokes[jokeNumberValue], TextToSpeech.QUEUE_FLUSH, null);
			}
			break;
		}
		// Runs after every branch, including the store button and the read-aloud tap, so those
		// clicks also advance the interstitial counter.
		updateJoke();
	}
	
	private void more(){
		// Opens the store's publisher search in a new task, clearing activities above it and
		// without a transition animation.
		startActivity(new
				Intent(Intent.ACTION_VIEW,Uri.parse("market://search?q=pub:Kalauer Studio")).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION));
	}
			
	private void updateJoke(){
		// Keeps jokeValue, the text view and the "n/total" counter in step with jokeNumberValue;
		// for index 0 the counter reads "1/" followed by the list length.
		jokeValue=jokes[jokeNumberValue];
		joke.setText(jokeValue);
		jokeNumber.setText(Integer.toString(jokeNumberValue + 1)+"/"+jokesNumber);
		updatedJokes++;
		// The onCreate call makes updatedJokes 1; after 25 clicks it reaches 26, which exceeds 25,
		// so it resets to 0 and an ad is tried. That gives one attempt every 26 updates.
		if(updatedJokes > 25){
			updatedJokes = 0;
			showInterstitial();
		}
	}
	
	private void showInterstitial(){
		// If no ad has loaded yet nothing is shown, and since the counter was already reset the
		// next attempt waits another 26 updates.
		if(interstitial.isLoaded()){
			interstitial.show();
			// Requests the next ad right after showing, so one can be ready for the following
			// attempt.
			interstitial.loadAd(new AdRequest.Builder().build());
		}
	}
	
	private void nextJoke(){
		jokeNumberValue++;
		// Wraps forward: from the last index, jokesNumber - 1, the next index is 0.
		if(jokeNumberValue > jokesNumber - 1){
			jokeNumberValue = 0;
		}
	}
	
	private void previousJoke(){
		jokeNumberValue--;
		// Wraps backward: from index 0, the previous index is the last one.
		if(jokeNumberValue < 0){
			jokeNumberValue = jokesNumber - 1;
		}
	}
	
	private void randomJoke() {
		// nextInt bounds the result to 0 through jokesNumber - 1; the current joke can be drawn
		// again.
		jokeNumberValue = rand.nextInt(jokesNumber);	
	}
	
	private void configViews(){
		next.setOnClickListener(this);
		previous.setOnClickListener(this);
		random.setOnClickListener(this);
		more.setOnClickListener(this);
		joke.setOnClickListener(this);
	}
	
	private void loadViews(){
		joke=findViewById(R.id.joke);
		jokeNumber=findViewById(R.id.joke_number);
		next=findViewById(R.id.next);
		previous=findViewById(R.id.previous);
		random=findViewById(R.id.random);
		more=findViewById(R.id.more);
		ad=findViewById(R.id.ad);
		// The banner is loaded once here, and the interstitial's first load is requested early so
		// it may be ready by the first attempt in updateJoke.
		ad.setVisibility(View.VISIBLE);
		ad.loadAd(new AdRequest.Builder().build());
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		interstitial.loadAd(new AdRequest.Builder().build());
		
	}
	
	@Override
	public void onPause(){
		// Pauses the banner and silences reading while hidden; the null check covers a pause
		// before initTTS has created the engine.
		ad.pause();
		if(tts != null && ttsEnabled)
		tts.stop();
		super.onPause();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		ad.resume();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Counts this session before saving, so opened grows by one per destroyed activity.
		opened++;
		if(tts != null)
		tts.shutdown();
		saveSharedPreferences();
		ad.destroy();
	}
	
	/**
	 * commit writes synchronously, so the values are stored before finish or destruction
	 * continues.
	 */
	private void saveSharedPreferences(){
		SharedPreferences settings=this.getSharedPreferences("user_preferences", MODE_PRIVATE);
		SharedPreferences.Editor spe=settings.edit();
		spe.putInt("joke_nr", jokeNumberValue);
		spe.putInt("opened", opened);
		spe.commit();
	}
	
	private void loadSharedPreferences(){
		SharedPreferences settings=this.getSharedPreferences("user_preferences", MODE_PRIVATE);
		jokeNumberValue=settings.getInt("joke_nr", 0);
		// The default of 1 makes the first launch read 1; after three destroyed sessions the
		// stored value is 4.
		opened=settings.getInt("opened", 1);
	}
		
	@Override
	public void onBackPressed(){
		// With the default of 1 and one increment per session, the fourth launch reads 4, which
		// exceeds 3, so from then on back shows the review prompt instead of closing.
		if(opened > maxOpened){
			showReviewDialog();
		}
		else{
			finish();
		}
	}		
    
    private void showReviewDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(getResources().getDrawable(R.drawable.ic_launcher));
        builder.setTitle("Bewertung");
        builder.setMessage("Hallo geehrter Nutzer meiner App :P\nWas hältst du davon eine Bewertung für "+getResources().getString(R.string.app_name)+" abzugeben? :)\n(Damit ich die App immer weiter verbessern und alle Bugs entfernen kann)");
        // Not cancelable, so back cannot dismiss it; only Ja or Nein closes it, and both finish
        // the activity.
        builder.setCancelable(false);
        // Both answers increment opened, save it immediately and finish, as the back press asked.
        // With the increment in onDestroy the next launch is past 5, where the new-app check
        // pushes the count negative, so the dialog does not appear again.
        builder.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {
                	Toast.makeText(MainActivity.this, "Vielen Dank für deine Unterstützung! :)", Toast.LENGTH_SHORT).show();
                	openPlayStoreApp(getPackageName());
                	opened++;
                	saveSharedPreferences();
                	dialog.dismiss();
                	finish();
                }

				private void openPlayStoreApp(String packageName) {
					// Opens this app's own store page, using the package name passed in from
					// getPackageName.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageName)));	
				}
        });
        builder.setNegativeButton("Nein", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	Toast.makeText(MainActivity.this, "Alles klar, ich werde dich nicht nochmal stören :)", Toast.LENGTH_SHORT).show();
                	opened++;
                	saveSharedPreferences();
                    dialog.dismiss();
                    finish();
                }
        });
       
        AlertDialog alert = builder.create();         
        alert.show(); 
	}
}
