/*
 * Shows one location of a place in detail and lets the user act on it: get directions, open the
 * map, call, visit the website, toggle saved or visited, rate thumbs up or down, and share by
 * email, SMS, Facebook or Twitter. onCreate loads the location, its place and the first
 * leaderboard user through ORMLite DAOs and records a screen view, and onCreateView fills the
 * layout from those objects. onClick routes this fragment's buttons, and the share dialog's
 * Facebook, email and SMS buttons, to one handler each, and every toggle writes the place back at
 * once through placeDao. Social sharing runs in order: authorize, then ResponseListener swaps the
 * shared dialog's content to an editable message, then MessageListener reports the post and
 * dismisses the dialog. Each change of the visited state starts a background task that counts
 * visits per year, posts them with a derived number to a leaderboard service and stores the user
 * it returns.
 */
package com.milezo.thebigshared;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.milezo.network.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.brickred.socialauth.Profile;
import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthError;
import org.brickred.socialauth.android.SocialAuthListener;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own buttons and for buttons inside the share dialog, so any
 * new button id must also be added to the dispatch in onClick or its taps are ignored.
 */
public class PlaceDetailFragment extends Fragment implements View.OnClickListener
{

   /**
    * The place that owns the shown location, reached through location.place in onCreate; the save,
    * visit and rating handlers change this object and persist it with placeDao.update.
    */
   private Place place;
   /**
    * Stays null when the arguments lack ARG_LOCATION_ID, and in that case onCreateView fills no
    * detail views and attaches no listeners.
    */
   private Location location;
   /**
    * The hosting activity, captured in onCreate and used for intents, toasts, dialogs, the font
    * asset and the package manager.
    */
   private Context context;

   /**
    * The value stored under this key must be a decimal string, because onCreate reads it with
    * getString and Integer.parseInt; a non-numeric value throws NumberFormatException.
    */
   static public final String ARG_LOCATION_ID = "location_id";

   /**
    * First row of the leaderboard table, or null when the table is empty; while null, toggling
    * visited saves the place but posts nothing to the leaderboard.
    */
   private LeaderboardUser currentLeaderboardUser;

   private RuntimeExceptionDao<Location, Integer> locationDao;

   private RuntimeExceptionDao<LeaderboardUser, Integer> leaderboardUserDao;

   private RuntimeExceptionDao<Place, Integer> placeDao;

   /**
    * One dialog reused across share(), showUpdateDialog and both listeners; the cancel buttons
    * dismiss it and set it to null, while the MessageListener callbacks only dismiss it.
    */
   private Dialog shareDialog;

   // The path as for Google Analytics should include the bundle identification so when used 
   // with multiple apps it is obvious which events come from which app
   private static String path = ApplicationSurrogate.getAppContext().getPackageName() + ".PlaceDetailFragment";

   /**
    * Loads state only when the location id argument is present; without it every model and DAO
    * field stays null.
    */
   public void onCreate( Bundle savedInstanceState )
   {
      super.onCreate( savedInstanceState );
      if( getArguments().containsKey( ARG_LOCATION_ID ) )
      {
         int locationID = Integer.parseInt( getArguments().getString( ARG_LOCATION_ID ) );

         // grab the dao to the database
         context = getActivity();
         // All three DAOs come from the single helper that OpenHelperManager hands out for this
         // context.
         DatabaseHelper databaseHelper = OpenHelperManager.getHelper( context, DatabaseHelper.class );
         placeDao = databaseHelper.getPlaceRuntimeExceptionDao();
         leaderboardUserDao = databaseHelper.getLeaderboardUserRuntimeExceptionDao();
         locationDao = databaseHelper.getLocationRuntimeExceptionDao();

         // Looks the location up by primary key, then takes its place through the location's place
         // field, so both objects come from one query path.
         location = locationDao.queryForId( locationID );
         place = location.place;

         // The adapter receives authorization results in ResponseListener; Facebook and Twitter
         // are registered with the icons the library shows for them.
         adapter = new SocialAuthAdapter( new ResponseListener() );
         // Add providers
         adapter.addProvider( SocialAuthAdapter.Provider.FACEBOOK, R.drawable.facebook );
         adapter.addProvider( SocialAuthAdapter.Provider.TWITTER, R.drawable.twitter );

         // Only the first stored row counts as the current user; an empty result leaves the field
         // null.
         List<LeaderboardUser> leaderboardUsers = leaderboardUserDao.queryForAll();
         if( leaderboardUsers.size() > 0 )
         {
            currentLeaderboardUser = leaderboardUsers.get( 0 );
         }
         else
         {
            currentLeaderboardUser = null;
         }

         // send view to Google Analytics
         Tracker t = ApplicationSurrogate.getAppTracker();
         // The screen name is the package-qualified path, a space, then the place title, e.g. a
         // title of Tacos gives "<package>.PlaceDetailFragment Tacos".
         t.setScreenName( path + ' ' + place.title );
         t.send( new HitBuilders.AppViewBuilder().build() );
      }
   }

   @Override
   public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
   {

      // attachToRoot is false because the fragment framework adds the returned view to the
      // container itself.
      View rootView = inflater.inflate( R.layout.fragment_place_detail, container, false );
      MainActivity mainActivity = (MainActivity) getActivity();
      // The activity's filter control is turned off while this detail screen is showing.
      mainActivity.setFilterEnabled( false );

      if( location != null )
      {
         Image image = null;
         // Picks the header image: the place's first image if it has any, otherwise the first
         // image of the first of its locations that has one; "first" follows each collection's
         // toArray order.
         if( place.images.size() > 0 )
         {
            image = (Image) place.images.toArray()[0];
         }
         else
         {
            for( Object o : place.locations.toArray() )
            {
               Location locationForImage = (Location) o;
               if( locationForImage.images.size() > 0 )
               {
                  image = (Image) locationForImage.images.toArray()[0];
                  break;
               }
            }

         }

         // don't let image be null!
         String thumbnailUrl = "";
         if( image != null )
         {
            // The large variant is used for the header; with no image the URL stays empty and the
            // placeholder drawable is given as the fallback.
            thumbnailUrl = image.largeUrl;
         }

         ImageView imageView = (ImageView) rootView.findViewById( R.id.imageView );
         UrlImageViewHelper.setUrlDrawable( imageView, thumbnailUrl, R.drawable.placeholder_food );

         // One font loaded from assets is applied to the directions, map and call buttons.
         Typeface font = Typeface.createFromAsset( context.getAssets(), "light.ttf" );

         Button directionsButton = (Button) rootView.findViewById( R.id.button_directions );
         Button mapButton = (Button) rootView.findViewById( R.id.button_map );
         Button callButton = (Button) rootView.findViewById( R.id.button_call );
         directionsButton.setTypeface( font );
         directionsButton.setOnClickListener( this );
         mapButton.setTypeface( font );
         mapButton.setOnClickListener( this );
         callButton.setTypeface( font );
         callButton.setOnClickListener( this );

         TextView titleLabel = (TextView) rootView.findViewById( R.id.titleTextView );
         // Title joins the list position and title, e.g. position 7 and title Tacos give "7.
         // Tacos".
         titleLabel.setText( place.position + ". " + place.title );

         TextView descriptionLabel = (TextView) rootView.findViewById( R.id.descriptionTextView );
         descriptionLabel.setText( place.desc );

         TextView placeNameLabel = (TextView) rootView.findViewById( R.id.placeNameTextView );
         placeNameLabel.setText( place.placeName );

         TextView addressLabel = (TextView) rootView.findViewById( R.id.addressTextView );
         String address = "Roving - see twitter";
         if( location != null )
         {
            address = location.address1;
         }
         addressLabel.setText( address );

         Button phoneButton = (Button) rootView.findViewById( R.id.button_phone_number );
         // With no phone number the number button is hidden and the call button disabled, so
         // neither tap path reaches phoneLocation.
         if( location.phone.isEmpty() )
         {
            phoneButton.setVisibility( View.GONE );
            callButton.setEnabled( false );
         }
         else
         {
            // Formatting is for display only; phoneLocation dials the unformatted location.phone.
            String phoneNumber = PhoneNumberUtils.formatNumber( location.phone );

            phoneButton.setOnClickListener( this );
            phoneButton.setText( phoneNumber );
         }

         TextView hoursLabel = (TextView) rootView.findViewById( R.id.hoursTextView );
         if( location.hours.isEmpty() )
         {
            hoursLabel.setVisibility( View.GONE );
         }
         else
         {
            // Hours are stored as HTML and shown as styled text, with trailing whitespace, such as
            // line breaks left by block tags, trimmed off.
            hoursLabel.setText( StringUtils.trimTrailingWhitespace( Html.fromHtml( location.hours ) ) );
         }

         Button websiteButton = (Button) rootView.findViewById( R.id.button_website );
         // The website button shows only for a non-null, non-empty URL, so visitWebsite always has
         // text to parse.
         if( place.website == null || place.website.isEmpty() )
         {
            websiteButton.setVisibility( View.GONE );
         }
         else
         {
            websiteButton.setOnClickListener( this );
         }

         ImageButton shareButton = (ImageButton) rootView.findViewById( R.id.button_share );
         ImageButton saveButton = (ImageButton) rootView.findViewById( R.id.button_save );
         ImageButton markAsVisitedButton = (ImageButton) rootView.findViewById( R.id.button_mark_as_visited );
         ImageButton rateThumbsUpButton = (ImageButton) rootView.findViewById( R.id.button_rate_thumbs_up );
         ImageButton rateThumbsDownButton = (ImageButton) rootView.findViewById( R.id.button_rate_thumbs_down );
         shareButton.setOnClickListener( this );
         saveButton.setOnClickListener( this );
         // Each button's selected state mirrors stored data: savedAt or visitedAt non-null, or
         // rating equal to the thumbs-up or thumbs-down integer resource.
         if( place.savedAt != null )
         {
            //Highlight the saved button
            saveButton.setSelected( true );
         }
         markAsVisitedButton.setOnClickListener( this );
         if( place.visitedAt != null )
         {
            markAsVisitedButton.setSelected( true );
         }
         rateThumbsUpButton.setOnClickListener( this );
         // Rating values are integer resources, so the stored rating must use the same numbers as
         // kRatingThumbsUp, kRatingThumbsDown and kRatingNoRating.
         if( place.rating == this.getResources().getInteger( R.integer.kRatingThumbsUp ) )
         {
            rateThumbsUpButton.setSelected( true );
         }
         rateThumbsDownButton.setOnClickListener( this );
         if( place.rating == this.getResources().getInteger( R.integer.kRatingThumbsDown ) )
         {
            rateThumbsDownButton.setSelected( true );
         }
      }

      // The banner ad loads whether or not a location was found.
      AdView adView = (AdView) rootView.findViewById( R.id.bannerAdView );
      AdRequest adRequest = new AdRequest.Builder().build();
      adView.loadAd( adRequest );

      return rootView;
   }

   @Override
   public void onClick( View v )
   {
      // Dispatches on view id; the call button and the phone-number button both dial, and the
      // Facebook, email and SMS buttons inside the share dialog arrive here because share()
      // registers this fragment on them.
      if( v.getId() == R.id.button_directions )
      {
         showDirections( v );
      }
      else if( v.getId() == R.id.button_map )
      {
         showOnMap( v );
      }
      else if( v.getId() == R.id.button_call )
      {
         phoneLocation( v );
      }
      else if( v.getId() == R.id.button_phone_number )
      {
         phoneLocation( v );
      }
      else if( v.getId() == R.id.button_website )
      {
         visitWebsite( v );
      }
      else if( v.getId() == R.id.button_share )
      {
         share( v );
      }
      else if( v.getId() == R.id.button_save )
      {
         save( v );
      }
      else if( v.getId() == R.id.button_mark_as_visited )
      {
         markAsVisited( v );
      }
      else if( v.getId() == R.id.button_rate_thumbs_up )
      {
         rateThumbsUp( v );
      }
      else if( v.getId() == R.id.button_rate_thumbs_down )
      {
         rateThumbsDown( v );
      }
      else if( v.getId() == R.id.button_share_facebook )
      {
         setupFacebook( v );
      }
      else if( v.getId() == R.id.button_share_email )
      {
         shareEmail( v );
      }
      else if( v.getId() == R.id.button_share_sms )
      {
         shareSMS( v );
      }
   }

   /**
    * Builds a maps directions URL with daddr set to the encoded address, e.g. "1 Main St" becomes
    * "1%20Main%20St", and hands it to whatever app handles ACTION_VIEW for that URL.
    */
   public void showDirections( View sender )
   {
      String geoString = "https://maps.google.com/maps?f=d&daddr=";
      geoString = geoString + Uri.encode( location.address() );
      Intent i = new Intent( Intent.ACTION_VIEW, Uri.parse( geoString ) );
      startActivity( i );
   }

   /**
    * Clears the activity's map filters, then swaps in a new map fragment told through
    * savedLocationId which location to center on; adding it to the back stack lets Back return to
    * this detail.
    */
   public void showOnMap( View sender )
   {
      MainActivity mainActivity = (MainActivity) getActivity();
      mainActivity.resetMapFilters();

      // when they say "show on map" it needs to center on the location with the detail showing
      MainMapFragment mapFragment = new MainMapFragment();
      mapFragment.savedLocationId = location.id;
      FragmentManager fragmentManager = getFragmentManager();
      fragmentManager.beginTransaction().replace( R.id.content_frame, mapFragment ).addToBackStack( "tag" ).commit();
   }

   public void phoneLocation( View sender )
   {
      // ACTION_CALL places the call directly rather than opening the dialer, which the platform
      // allows only with the CALL_PHONE permission.
      Intent intent = new Intent( Intent.ACTION_CALL );
      intent.setData( Uri.parse( "tel:" + location.phone ) );
      context.startActivity( intent );
   }

   public void visitWebsite( View sender )
   {
      Intent intent = new Intent( Intent.ACTION_VIEW );
      // Reads the website through the location's place, the same object as the place field.
      intent.setData( Uri.parse( location.place.website ) );
      context.startActivity( intent );
   }

   /**
    * Toggles saved: a null savedAt means not saved, a timestamp means saved; the button highlight
    * follows, and every tap writes the row.
    */
   public void save( View sender )
   {
      ImageButton button = (ImageButton) sender;
      // Toggle the saved state
      if( place.savedAt == null )
      {
         place.savedAt = new Date( System.currentTimeMillis() );
         button.setSelected( true );
      }
      else
      {
         place.savedAt = null;
         button.setSelected( false );
      }

      placeDao.update( place );
   }

   /**
    * Toggles visited the same way; both branches set needToCalculate, so each tap saves the place
    * and, when a leaderboard user exists, starts a fresh leaderboard update.
    */
   public void markAsVisited( View sender )
   {
      ImageButton button = (ImageButton) sender;
      boolean needToCalculate = false;
      if( place.visitedAt == null )
      {
         place.visitedAt = new Date( System.currentTimeMillis() );
         button.setSelected( true );
         needToCalculate = true;
      }
      else
      {
         place.visitedAt = null;
         button.setSelected( false );
         needToCalculate = true;
      }

      if( needToCalculate )
      {
         placeDao.update( place );
         if( currentLeaderboardUser != null )
         {
            // A new task is built per tap because an AsyncTask instance can only be executed once.
            new UpdateLeaderboardUser( context ).execute();
         }
      }

   }

   /**
    * Rating works as three states: tapping up when the rating is not up sets it to up and clears
    * the down highlight; tapping up again resets it to no rating. E.g. rating down, tap up: rating
    * becomes up, down is deselected.
    */
   public void rateThumbsUp( View sender )
   {
      ImageButton thumbUpButton = (ImageButton) sender;
      // The opposite button is looked up in the fragment's view so its highlight can be cleared
      // when the rating flips.
      ImageButton thumbDownButton = (ImageButton) this.getView().findViewById( R.id.button_rate_thumbs_down );
      if( place.rating != this.getResources().getInteger( R.integer.kRatingThumbsUp ) )
      {
         place.rating = this.getResources().getInteger( R.integer.kRatingThumbsUp );
         thumbUpButton.setSelected( true );
         thumbDownButton.setSelected( false );
      }
      else
      {
         place.rating = this.getResources().getInteger( R.integer.kRatingNoRating );
         thumbUpButton.setSelected( false );
      }

      placeDao.update( place );
   }

   /**
    * Mirror of rateThumbsUp: sets down and clears the up highlight, or resets to no rating when
    * down is already set.
    */
   public void rateThumbsDown( View sender )
   {
      ImageButton thumbDownButton = (ImageButton) sender;
      ImageButton thumbUpButton = (ImageButton) this.getView().findViewById( R.id.button_rate_thumbs_up );
      if( place.rating != this.getResources().getInteger( R.integer.kRatingThumbsDown ) )
      {
         place.rating = this.getResources().getInteger( R.integer.kRatingThumbsDown );
         thumbDownButton.setSelected( true );
         thumbUpButton.setSelected( false );
      }
      else
      {
         place.rating = this.getResources().getInteger( R.integer.kRatingNoRating );
         thumbDownButton.setSelected( false );
      }

      placeDao.update( place );
   }

   /**
    * Builds a new untitled dialog each time; the transparent window background lets the layout's
    * own shape show, and its Facebook, email and SMS buttons are wired to this fragment's onClick.
    */
   public void share( View sender )
   {
      shareDialog = new Dialog( getActivity() );
      shareDialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
      shareDialog.getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );

      shareDialog.setContentView( R.layout.fragment_share );
      Button facebookButton = (Button) shareDialog.findViewById( R.id.button_share_facebook );
      Button emailButton = (Button) shareDialog.findViewById( R.id.button_share_email );
      Button textButton = (Button) shareDialog.findViewById( R.id.button_share_sms );
      Button cancelButton = (Button) shareDialog.findViewById( R.id.button_share_cancel );
      facebookButton.setOnClickListener( this );
      emailButton.setOnClickListener( this );
      textButton.setOnClickListener( this );
      cancelButton.setOnClickListener( new View.OnClickListener()
      {

         @Override
         public void onClick( View v )
         {
            shareDialog.dismiss();
            shareDialog = null;
         }
      } );
      shareDialog.show();
   }

   /**
    * Starts Facebook authorization; on success ResponseListener.onComplete calls showUpdateDialog,
    * which needs shareDialog to still be open.
    */
   public void setupFacebook( View v )
   {
      // Provide context (preferably an activity) and provider id
      adapter.authorize( context, SocialAuthAdapter.Provider.FACEBOOK );

   }

   /**
    * Starts Twitter authorization, with the same success path as Facebook through
    * ResponseListener.
    */
   public void setupTwitter( View v )
   {
      // Provide context (preferably an activity) and provider id
      adapter.authorize( context, SocialAuthAdapter.Provider.TWITTER );

   }

   public void shareEmail( View v )
   {

      // mailto with an empty address leaves the recipient to the user.
      Intent emailIntent = new Intent( Intent.ACTION_SENDTO, Uri.fromParts( "mailto", "", null ) );

      String bodyFormat = this.getResources().getString( R.string.share_email_subject_format );
      String emailSubject = String.format( bodyFormat, place.title, place.placeName );

      bodyFormat = this.getResources().getString( R.string.share_email_body_format );
      // The body format receives title, place name, year and blog URL in that order, so the string
      // resource's placeholders must match that order and those types.
      String emailBody = String.format( bodyFormat, place.title, place.placeName, place.year, place.blogUrl );

      emailIntent.putExtra( Intent.EXTRA_SUBJECT, emailSubject );
      emailIntent.putExtra( Intent.EXTRA_TEXT, emailBody );

      // Verify that the intent will resolve to an activity
      if( emailIntent.resolveActivity( context.getPackageManager() ) != null )
      {
         startActivity( Intent.createChooser( emailIntent, this.getResources().getString( R.string.share_email_button ) ) );
      }
      else
      {
         // setup the alert builder
         AlertDialog.Builder builder = new AlertDialog.Builder( context );
         builder.setTitle( this.getResources().getString( R.string.share_email_no_email ) );
         builder.setMessage( this.getResources().getString( R.string.share_email_no_email_error ) ).setCancelable( false );

         // create alert dialog
         AlertDialog alertDialog = builder.create();
         alertDialog.show();

      }

   }

   public void shareSMS( View v )
   {
      // Prepares an SMS with no recipient and the message body in the "sms_body" extra read by
      // messaging apps.
      Intent smsIntent = new Intent( Intent.ACTION_SENDTO );
      smsIntent.addCategory( Intent.CATEGORY_DEFAULT );
      smsIntent.setType( "vnd.android-dir/mms-sms" );
      smsIntent.setData( Uri.parse( "sms:" ) );

      String bodyFormat = this.getResources().getString( R.string.share_sms_body_format );
      // The SMS format receives title, place name and year, in that order.
      String smsMessage = String.format( bodyFormat, place.title, place.placeName, place.year );

      smsIntent.putExtra( "sms_body", smsMessage );

      // Verify that the intent will resolve to an activity
      if( smsIntent.resolveActivity( context.getPackageManager() ) != null )
      {
         startActivity( smsIntent );
      }
      else
      {
         // setup the alert builder
         AlertDialog.Builder builder = new AlertDialog.Builder( context );
         builder.setTitle( this.getResources().getString( R.string.share_sms_no_sms ) );
         builder.setMessage( this.getResources().getString( R.string.share_sms_no_sms_error ) ).setCancelable( false );

         // create alert dialog
         AlertDialog alertDialog = builder.create();
         alertDialog.show();

      }

   }

   /**
    * Created in onCreate and used both to authorize a provider and to post the status update.
    */
   SocialAuthAdapter adapter;
   Profile profileMap;

   // To receive the response after authentication
   private final class ResponseListener implements DialogListener
   {
      @Override
      public void onComplete( Bundle values )
      {
         // The provider name from the result bundle picks the layout in showUpdateDialog, which
         // compares it to facebook and twitter ignoring case.
         String providerName = values.getString( "provider" );

         showUpdateDialog( providerName );

      }

      /**
       * Back and cancel during authorization are ignored, leaving the share dialog as it was.
       */
      @Override
      public void onBack()
      {
      }

      @Override
      public void onCancel()
      {
      }

      @Override
      public void onError( SocialAuthError error )
      {
         // Only the "Message Not Posted" error shows a toast; other authorization errors are
         // silent. The toast is posted with runOnUiThread so it is created on the main thread.
         if( "Message Not Posted".equals( error.getMessage() ) )
         {
            getActivity().runOnUiThread( new Runnable()
            {
               @Override
               public void run()
               {
                  Toast.makeText( context, "Sorry, there's been a problem posting to Facebook. Please try again in a few minutes.", Toast.LENGTH_LONG ).show();
               }
            } );
         }
      }
   }

   /**
    * Replaces the share dialog's content with the provider's layout, prefilled from a format
    * string with title, place name and year; any provider other than facebook or twitter leaves
    * the dialog unchanged.
    */
   public void showUpdateDialog( final String provider )
   {

      if( provider.equalsIgnoreCase( "facebook" ) )
      {
         shareDialog.setContentView( R.layout.fragment_share_facebook );
         final EditText message = (EditText) shareDialog.findViewById( R.id.share_facebook_message );

         String bodyFormat = this.getResources().getString( R.string.share_facebook_body_format );
         String facebookMessage = String.format( bodyFormat, place.title, place.placeName, place.year );

         message.setText( facebookMessage );
         message.setOnFocusChangeListener( new View.OnFocusChangeListener()
         {
            public void onFocusChange( View v, boolean hasFocus )
            {
               if( hasFocus )
               {
                  shareDialog.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE );
               }
            }
         } );
         // The focus listener is set before requestFocus so this first focus already forces the
         // soft keyboard open.
         message.requestFocus();

         Button shareButton = (Button) shareDialog.findViewById( R.id.button_share_facebook_share );
         shareButton.setOnClickListener( new View.OnClickListener()
         {

            @Override
            public void onClick( View v )
            {
               String update = message.getText().toString();
               // Posts the text as the user edited it, not the prefilled message; MessageListener
               // reports the outcome.
               adapter.updateStatus( update, new MessageListener(), false );
            }
         } );
         Button cancelButton = (Button) shareDialog.findViewById( R.id.button_share_facebook_cancel );
         cancelButton.setOnClickListener( new View.OnClickListener()
         {

            @Override
            public void onClick( View v )
            {
               shareDialog.dismiss();
               shareDialog = null;
            }
         } );
      }
      else if( provider.equalsIgnoreCase( "twitter" ) )
      {
         // Same flow as the Facebook branch, using the Twitter layout, format string and button
         // ids.
         shareDialog.setContentView( R.layout.fragment_share_twitter );
         final EditText message = (EditText) shareDialog.findViewById( R.id.share_twitter_message );

         String bodyFormat = this.getResources().getString( R.string.share_twitter_body_format );
         String twitterMessage = String.format( bodyFormat, place.title, place.placeName, place.year );

         message.setText( twitterMessage );
         message.setOnFocusChangeListener( new View.OnFocusChangeListener()
         {
            public void onFocusChange( View v, boolean hasFocus )
            {
               if( hasFocus )
               {
                  shareDialog.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE );
               }
            }
         } );
         message.requestFocus();

         Button shareButton = (Button) shareDialog.findViewById( R.id.button_share_twitter_share );
         shareButton.setOnClickListener( new View.OnClickListener()
         {

            @Override
            public void onClick( View v )
            {
               String update = message.getText().toString();
               adapter.updateStatus( update, new MessageListener(), false );
            }
         } );
         Button cancelButton = (Button) shareDialog.findViewById( R.id.button_share_twitter_cancel );
         cancelButton.setOnClickListener( new View.OnClickListener()
         {

            @Override
            public void onClick( View v )
            {
               shareDialog.dismiss();
               shareDialog = null;
            }
         } );
      }

   }

   // To get status of message after authentication
   private final class MessageListener implements SocialAuthListener<Integer>
   {
      @Override
      public void onExecute( String provider, Integer status )
      {
         // HTTP 200, 201 and 204 (OK, Created, No Content) count as posted; any other status shows
         // the not-posted toast, and the dialog is dismissed either way.
         if( status.intValue() == 200 || status.intValue() == 201 || status.intValue() == 204 )
         {
            getActivity().runOnUiThread( new Runnable()
            {
               @Override
               public void run()
               {
                  Toast.makeText( context, "Message posted on " + provider, Toast.LENGTH_LONG ).show();
               }
            } );
         }
         else
         {
            getActivity().runOnUiThread( new Runnable()
            {
               @Override
               public void run()
               {
                  Toast.makeText( context, "Message not posted on " + provider, Toast.LENGTH_LONG ).show();
               }
            } );
         }

         shareDialog.dismiss();

      }

      @Override
      public void onError( SocialAuthError e )
      {
         // Any posting error shows one generic toast on the main thread and dismisses the dialog.
         getActivity().runOnUiThread( new Runnable()
         {
            @Override
            public void run()
            {
               Toast.makeText( context, "Sorry, there's been an error. Message not posted.", Toast.LENGTH_LONG ).show();
            }
         } );

         shareDialog.dismiss();

      }

   }

   /**
    * doInBackground reads all places, builds and posts the leaderboard data and stores the
    * returned user off the main thread; onPostExecute then reloads the stored user on the main
    * thread.
    */
   private class UpdateLeaderboardUser extends AsyncTask<Void, Void, Void>
   {
      /**
       * Shadows the fragment's context field; package lookup and the JSON parser use this copy.
       */
      private Context context;

      public UpdateLeaderboardUser( Context context )
      {
         this.context = context;
      }

      @Override
      protected void onPreExecute()
      {
         super.onPreExecute();
      }

      @Override
      protected Void doInBackground( Void... params )
      {
         // count the visited places per year
         Integer visited2013 = 0;
         Integer visited2014 = 0;
         Integer visited2015 = 0;
         // Counts places with a non-null visitedAt for each of 2013, 2014 and 2015; other years
         // are ignored. E.g. three visited 2013 places and one visited plus one unvisited 2014
         // place give 3, 1 and 0.
         List<Place> allPlaces = placeDao.queryForAll();
         for( Place place : allPlaces )
         {
            if( place.year == 2013 && place.visitedAt != null )
            {
               visited2013++;
            }

            if( place.year == 2014 && place.visitedAt != null )
            {
               visited2014++;
            }

            if( place.year == 2015 && place.visitedAt != null )
            {
               visited2015++;
            }

         }

         // pull the device identifier from the preferences, it is stored in base 62
         SharedPreferences prefs = getActivity().getPreferences( Context.MODE_PRIVATE );
         // A fixed fallback string is used when no identifier is stored, and it goes through the
         // same conversion.
         String base62DeviceIdentifier = prefs.getString( "deviceIdentifier", "abcd" );

         // The numeric form feeds the arithmetic below, while the base 62 string itself is posted
         // as did.
         long deviceIdentifier = Base62.toBase10( base62DeviceIdentifier );

         // derive an obscured value from the device identifier and the visit counts
         long visitedMultiple = visited2013 * visited2014;
         if( visitedMultiple == 0 )
         {
            // avoid dividing by zero
            visitedMultiple = 1;
         }
         // Integer division truncates before scaling. Trace with an identifier of 100, visited2013
         // = 2 and visited2014 = 3: the multiple is 6, step = 100 / 6 = 16, then 80, so pseudoAdid
         // = 6 + 80 = 86. If either count is 0 the multiple becomes 1 and the result is 1 + 5 ×
         // identifier.
         long step = deviceIdentifier / visitedMultiple;
         step *= 5;

         long pseudoAdid = visitedMultiple + step;

         // If the package lookup fails, installDate stays 0 and the epoch start is what gets
         // formatted.
         long installDate = 0;
         try
         {
            PackageInfo info = context.getPackageManager().getPackageInfo( getActivity().getPackageName(), 0 );
            installDate = info.firstInstallTime;
         }
         catch( PackageManager.NameNotFoundException e )
         {
            e.printStackTrace();
         }

         Calendar dt = Calendar.getInstance();
         dt.setTimeInMillis( installDate );

         // Formats the install time in the default time zone as year-month-day-hour-minute-second,
         // then milliseconds zero-padded to four digits, e.g. 45 ms becomes "0045".
         SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd-HH-mm-ss.SSSS", Locale.getDefault() );
         String sea = sdf.format( dt.getTime() );

         // Form-encoded body: the user's name and Facebook id go through Uri.encode, the rest are
         // numbers or the package name. currentLeaderboardUser is non-null here because
         // markAsVisited starts this task only when it is set.
         String postData = "n=" + Uri.encode( currentLeaderboardUser.name ) + "&fid=" + Uri.encode( currentLeaderboardUser.facebookId ) + "&vp13=" + visited2013 + "&vp14=" + visited2014 + "&vp15=" + visited2015 + "&did=" + base62DeviceIdentifier + "&aid=" + pseudoAdid + "&bid=" + getActivity().getPackageName() + "&sea=" + sea;
         String url = "https://leaderboard.example/update_user.json";
         JsonParser jsonParser = new JsonParser( context );
         // A null response means nothing came back, and the stored user is left unchanged.
         String jsonString = jsonParser.postJSONFromUrl( url, postData );
         if( jsonString != null )
         {
            JSONObject jsonObject = null;
            try
            {
               jsonObject = new JSONObject( jsonString );
               if( jsonObject != null )
               {
                  // The "user" object updates the existing first row in place, or builds a new
                  // user when the table is empty; createOrUpdate then inserts or updates it by id.
                  JSONObject leaderboardUserJson = jsonObject.optJSONObject( "user" );

                  LeaderboardUser newLeaderboardUser = null;
                  // see if there is a prior object
                  List<LeaderboardUser> leaderboardUsers = leaderboardUserDao.queryForAll();
                  if( leaderboardUsers.size() > 0 )
                  {
                     newLeaderboardUser = leaderboardUsers.get( 0 );
                     newLeaderboardUser.update( leaderboardUserJson );
                  }
                  else
                  {
                     newLeaderboardUser = new LeaderboardUser( leaderboardUserJson );
                  }

                  leaderboardUserDao.createOrUpdate( newLeaderboardUser );
               }
            }
            catch( JSONException e )
            {
               e.printStackTrace();
            }
         }

         return null;
      }

      @Override
      protected void onPostExecute( Void result )
      {
         super.onPostExecute( result );

         // Reloads the first row on the main thread so the fragment's field holds whatever
         // doInBackground stored.
         List<LeaderboardUser> leaderboardUsers = leaderboardUserDao.queryForAll();

         currentLeaderboardUser = leaderboardUsers.get( 0 );
      }
   }

   /**
    * Show a dialog asking the user to acknowledge they need to be closer
    */
   public void showCheckInAlert()
   {
      // setup the alert builder
      AlertDialog.Builder builder = new AlertDialog.Builder( context );
      // A non-cancelable alert whose only way out is the OK button; a null listener there just
      // closes the dialog.
      builder.setTitle( "Check in not allowed" );
      builder.setMessage( "You have to be within 500 feet of a location to check in there. Next time you're enjoying this dish, be sure to mark it off!" ).setCancelable( false );
      builder.setPositiveButton( "OK", null );

      // create alert dialog
      AlertDialog alertDialog = builder.create();
      alertDialog.show();
   }
}
