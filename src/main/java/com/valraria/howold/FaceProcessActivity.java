/*
 * Loads the photo named by the static uriFacePhoto, finds faces in it with Android's FaceDetector,
 * and shows a custom view that marks each face. Each mark is a rectangle with a box above it, a
 * gender icon and a random age. progressAge is shared across every draw, and a rebuilt view keeps
 * changing the same value. uriFacePhoto must be set before onCreate, because the view's
 * constructor decodes that file. The buttons share or save a JPEG of relativeLayoutForSave's
 * drawing cache, rebuild the view, open a store listing, or close the activity.
 */
package com.valraria.howold;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Random;

@SuppressLint("DrawAllocation")
public class FaceProcessActivity extends Activity implements View.OnClickListener {
	/**
	 * Detects at most one face and returns a square crop around it, or null when none is found.
	 * The crop is 3×eyeDistance on each side, starting 1.5×eyeDistance left of the midpoint and
	 * eyeDistance + eyeDistance/3 above it. For midpoint (200,150) and eyeDistance 40, that is
	 * x=140, y=96 and side 120. The crop must lie inside the bitmap, or createBitmap throws.
	 */
	public Bitmap checkFaceDefault(Uri uriFacePhoto, int number){
		Bitmap temp = null;
		BitmapFactory.Options option = new BitmapFactory.Options();
        // FaceDetector.findFaces only accepts RGB_565 bitmaps, so the decode asks for that config.
        option.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap myFaceBitmap = BitmapFactory.decodeFile(getRealPathFromURI(FaceProcessActivity.this, uriFacePhoto), option);
		int width = myFaceBitmap.getWidth();
		int height = myFaceBitmap.getHeight();
		int maxFaces = 1;
        FaceDetector.Face[] faces = new FaceDetector.Face[maxFaces];

        FaceDetector myFaceDetect = new FaceDetector (width, height, maxFaces); 
        int detectFaceNumber = myFaceDetect.findFaces(myFaceBitmap, faces);
        if (detectFaceNumber > 0)
        {
          FaceDetector.Face face = faces[0];

          PointF mPoint = new PointF();
          face.getMidPoint (mPoint);

          float eyeDistance = face.eyesDistance();

          Matrix  matrix = new Matrix();

          Bitmap faceCutted = Bitmap.createBitmap(
        		  myFaceBitmap, 
                  (int) (mPoint.x - eyeDistance - eyeDistance/2),
                  (int) (mPoint.y - eyeDistance - eyeDistance/3),
                  (int) (eyeDistance * 3),
                  (int) (eyeDistance * 3),
                  matrix,
                  true);
          
          
          temp = faceCutted;
        }
		return temp;
	}
	/**
	 * Turns a content Uri into a file path by reading the MediaStore DATA column of the first row.
	 * getColumnIndexOrThrow throws if that column is absent. The finally block closes the cursor
	 * even on the return path.
	 */
	public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try { 
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
	public static Uri uriFacePhoto;
	public static String[] arrayAnswer;
	public static Bitmap bitMapFace1, BitmapProfileFace1;
	/**
	 * Decodes the photo and runs detection once in the constructor, then draws the markers over
	 * the bitmap on each onDraw call.
	 */
	private class MyView extends View {
		private int NUMBER_OF_FACES = 4;
		private Bitmap myBitmap;
		private int width, height, NUMBER_OF_FACE_DETECTED;
		private FaceDetector.Face[] detectedFaces;
		private FaceDetector faceDetector;
		private float eyeDistance;
		private int widthFrame, heightFrame;

		public MyView(Context context,Uri uriFacePhoto) {
			super(context);
			BitmapFactory.Options option = new BitmapFactory.Options();
	        option.inPreferredConfig = Bitmap.Config.RGB_565;
			// relativeContent must already be assigned, or this throws a NullPointerException;
			// onCreate looks it up just before building the view.
			widthFrame = relativeContent.getWidth();
			heightFrame = relativeContent.getHeight();
			myBitmap = BitmapFactory.decodeFile(getRealPathFromURI(FaceProcessActivity.this, uriFacePhoto), option);
			width = myBitmap.getWidth();
			height = myBitmap.getHeight();
			detectedFaces = new FaceDetector.Face[NUMBER_OF_FACES];
			faceDetector = new FaceDetector(width, height, NUMBER_OF_FACES);
			// The returned count bounds the loop in onDraw; array slots past it stay null.
			NUMBER_OF_FACE_DETECTED = faceDetector.findFaces(myBitmap,detectedFaces);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(myBitmap, 0, 0, null);
			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(3);
			for (int i = 0; i < NUMBER_OF_FACE_DETECTED; i++) {
				FaceDetector.Face face = detectedFaces[i];
				PointF midPoint = new PointF();
				face.getMidPoint(midPoint);
				eyeDistance = face.eyesDistance();
				
				// Face rectangle spans midpoint.x ± eyeDistance and is shifted down by
				// eyeDistance/2. Midpoint (200,150) with eyeDistance 40 gives 160,130 to 240,210.
				canvas.drawRect(
						0 + (midPoint.x - eyeDistance),
						(midPoint.y - eyeDistance) + eyeDistance/2,
						0 + (midPoint.x + eyeDistance),
						(midPoint.y + eyeDistance) + eyeDistance/2,
						paint);
				// Background box above the face
				int left = (int) (midPoint.x - eyeDistance + 0);
				// Background box has the face rectangle's width and runs from two eye distances
				// above the midpoint to half an eye distance above it. In the example that is top
				// 70, bottom 130.
				int top = (int) (midPoint.y - eyeDistance - eyeDistance);
				int right = (int) (midPoint.x + eyeDistance + 0);
				int bottom = (int) (midPoint.y - eyeDistance/2);
				Drawable bgBox = getResources().getDrawable(R.drawable.bg_box);
				bgBox.setBounds(left, top, right, bottom);
				bgBox.draw(canvas);
		        // Gender icon fills the left half of the box, from its top down to one eye
		        // distance above the midpoint: 160,70 to 200,110 in the example.
		        int left1 = (int) (midPoint.x - eyeDistance + 0);
				int top1 = (int) (midPoint.y - eyeDistance - eyeDistance);
				int right1 = (int) (midPoint.x + 0);
				int bottom1 = (int) (midPoint.y - eyeDistance);
		        int topAge = (int) (midPoint.y - eyeDistance);
		        Typeface tpf = Typeface.createFromAsset(getAssets(),"fonts/Waffle Regular.otf");
		        Paint paintText = new Paint();
				paintText.setTypeface(tpf);		    //set type face
				paintText.setColor(Color.rgb(235, 114, 48));   //set color of text
				// Text size scales with box width using integer arithmetic: a width of 80 gives
				// 13600/320 = 42.
				paintText.setTextSize(((right-left) * 170)/320);  //set size of text
		        
		        
		        // progressAge persists across faces, draws and rebuilt views. While it is 0 it
		        // gets a value in 16..30 and the male icon. After that, each face drawn moves it
		        // up or down by 1 or 2 at random and uses the female icon.
		        if (progressAge == 0){
		        	progressAge = randomBetween(16,30);
		        	genderDrawable = getResources().getDrawable(R.drawable.male);
		        }
		        else if (randomBetween(1,2) == 1){
		        	progressAge += randomBetween(1,2);
		        	genderDrawable = getResources().getDrawable(R.drawable.female);
		        }
		        else{
		        	progressAge -= randomBetween(1,2);
		        	genderDrawable = getResources().getDrawable(R.drawable.female);
		        }
		        
				genderDrawable.setBounds(left1, top1, right1, bottom1);
				genderDrawable.draw(canvas);
				// Baseline sits one eye distance above the midpoint, starting at midpoint.x, so
				// the number lands in the right half of the box.
				canvas.drawText(String.valueOf(progressAge), (0 + midPoint.x), (topAge), paintText);
				
			}
			
			// Checked on every onDraw call, so the toast appears on each redraw of a view with no
			// faces.
			if (NUMBER_OF_FACE_DETECTED == 0)
			{
				Toast.makeText(FaceProcessActivity.this, "Sorry, Couldn’t detect any faces.", Toast.LENGTH_LONG).show();	
			}
		}
	}
	public Button buttonShare,buttonSave,buttonProcessAgain,buttonTry;
	public TextView textViewAge,textViewAnswer,textViewTitleBy;
	public Handler handler;
	public LinearLayout relativeLayoutForSave,relativeContent;
	Drawable genderDrawable;
	public static String fileName;
	public File cacheDir;
	public File fileForSave;
	@Override
	public void onClick(View v) {
		// Share writes under fileName, which only changes in onCreate and updateViewRunnable.
		// Repeated shares of the same view reuse one file, and the FileOutputStream truncates it
		// each time.
		if (v == buttonShare){
			/// save
			if (Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED))
		        cacheDir=new File(android.os.Environment.getExternalStorageDirectory(),"HowOld/");
		    else
		        cacheDir=getCacheDir();
		    if(!cacheDir.exists())
		        cacheDir.mkdirs();
		    // Enabling the drawing cache makes getDrawingCache render the layout into a bitmap.
		    // The finally block disables the cache again, whether or not the write succeeded.
		    relativeLayoutForSave.setDrawingCacheEnabled(true);  
			Bitmap bm = relativeLayoutForSave.getDrawingCache();  
			fileForSave= new File(cacheDir, fileName);
			FileOutputStream fos = null;
			try {
				if (!fileForSave.exists())
			        fileForSave.createNewFile();
			    fos = new FileOutputStream(fileForSave);
			    // A false return from compress becomes an IOException, so it reaches the same
			    // toast-and-return path as other failures and no share intent is sent.
			    if (!bm.compress(Bitmap.CompressFormat.JPEG, 100, fos))
			    	throw new IOException("JPEG not written");
			    fos.close();
			    relativeLayoutForSave.invalidate();
			} catch (Exception e) {
			    e.printStackTrace();
			    Toast.makeText(getApplicationContext(), "Could not share the image", Toast.LENGTH_LONG).show();
			    return;
			} finally {
				relativeLayoutForSave.setDrawingCacheEnabled(false); // clear drawing cache  
				if (fos != null)
					try { fos.close(); } catch (IOException e) {}
			}
			/// share
			Intent i = new Intent(android.content.Intent.ACTION_SEND);
			// The JPEG goes out as a file Uri in EXTRA_STREAM, and the chooser lets the user pick
			// the receiving app.
			Uri uri = Uri.fromFile(fileForSave);
			i.setType("image/jpg");
			i.putExtra(android.content.Intent.EXTRA_STREAM, uri);
			startActivity(Intent.createChooser(i, "Share"));
		}
		else
		if (v == buttonProcessAgain){
			// The rebuild is posted, so it runs on the main thread after this click handler
			// returns. The store intent is then started only when queryIntentActivities finds an
			// activity to handle it; otherwise a toast explains the failure.
			handler.post(updateViewRunnable);
		  
			Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			marketIntent.setData(Uri.parse("market://details?id=com.valraria.howold"));
	        PackageManager manager = getPackageManager();
	        List<ResolveInfo> infos = manager.queryIntentActivities(marketIntent, 0);
	        if (infos.size() > 0) {
	        	startActivity(marketIntent);
	        	return;
	        }

			Toast.makeText(getApplicationContext(), "Could not open Android market, please install the market app", Toast.LENGTH_LONG).show();
		}
		if (v == buttonSave){
			//save file
			File saveDir;
			if (Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED))
		        saveDir=new File(android.os.Environment.getExternalStorageDirectory(),"HowOld/");
		    else
		        saveDir=getCacheDir();
		    if(!saveDir.exists())
		        saveDir.mkdirs();
		    // Each save picks a fresh name Image-0..9999.jpg. If a number repeats, the earlier
		    // file with that name is overwritten.
		    Random generatorSave = new Random();
		    int nSave = 10000;
		    nSave = generatorSave.nextInt(nSave);
		    String fileNameSave = "Image-" + nSave + ".jpg";
		    
		    
		    relativeLayoutForSave.setDrawingCacheEnabled(true);  
			Bitmap bm = relativeLayoutForSave.getDrawingCache();  
			 File fileForSave1= new File(saveDir, fileNameSave);
			FileOutputStream fos = null;
			try {
				if (!fileForSave1.exists())
			        fileForSave1.createNewFile();
			    fos = new FileOutputStream(fileForSave1);
			    if (!bm.compress(Bitmap.CompressFormat.JPEG, 100, fos))
			    	throw new IOException("JPEG not written");
			    fos.close();
			    relativeLayoutForSave.invalidate();
			} catch (Exception e) {
			    e.printStackTrace();
			    Toast.makeText(getApplicationContext(), "Could not save the image", Toast.LENGTH_LONG).show();
			    return;
			} finally {
				relativeLayoutForSave.setDrawingCacheEnabled(false); 
				if (fos != null)
					try { fos.close(); } catch (IOException e) {}
			}

			// prepare the alert box
			String strFile = getResources().getString(R.string.save);
			String msg = getResources().getString(R.string.save);
        
			AlertDialog.Builder builder = new AlertDialog.Builder(FaceProcessActivity.this);
			builder.setTitle(strFile);
			builder.setMessage(msg)
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
			}});
			builder.create();
			builder.show();
		}
		else
		if (v == buttonTry){
			finish();
		}
	}
	
	/**
	 * Replaces the content with a new MyView, which decodes the photo and runs detection again. It
	 * also picks a new fileName, so the next share writes a new file.
	 */
	final Runnable updateViewRunnable = new Runnable() {
		public void run() {
			relativeContent.removeAllViewsInLayout();
			relativeContent.addView(new MyView(FaceProcessActivity.this,uriFacePhoto));
			Random generator = new Random();
			int n = 10000;
			n = generator.nextInt(n);
			fileName = "Image-" + n + ".jpg";
		}
	};
	
	public int countClickAgainX = 1;
	public int progressAge = 0;
	/**
	 * Returns a uniform value in [min, max] inclusive; randomBetween(16,30) adds nextInt(15), i.e.
	 * 0..14, to 16. min == max returns min, and max < min makes nextInt throw
	 * IllegalArgumentException.
	 */
	public int randomBetween(int min,int max){
		Random generator = new Random();
		return min + generator.nextInt(max + 1 - min);
	}
    /**
     * Order matters here. relativeContent is found before MyView is built, which reads its size.
     * The handler and fileName exist before any button listener is attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
	       
                setContentView(R.layout.activity_process2);
                TextView textViewResult = findViewById(R.id.textView1);
                textViewResult.setTextSize(30);
				relativeLayoutForSave = findViewById(R.id.viewForSave);
			    relativeContent = findViewById(R.id.LinearLayoutContent);
			    relativeContent.addView(new MyView(FaceProcessActivity.this,uriFacePhoto));
				handler = new Handler();
				Random generator = new Random();
				int n = 10000;
				n = generator.nextInt(n);
				fileName = "Image-" + n + ".jpg";
				//Initialization
				buttonShare = findViewById(R.id.Button02);
				buttonSave = findViewById(R.id.Button01);
				buttonProcessAgain = findViewById(R.id.Button03);
				buttonTry = findViewById(R.id.Buttontry);
				//
				buttonTry.setOnClickListener(FaceProcessActivity.this);
				buttonShare.setOnClickListener(FaceProcessActivity.this);
				buttonSave.setOnClickListener(FaceProcessActivity.this);
				buttonProcessAgain.setOnClickListener(FaceProcessActivity.this);

				textViewTitleBy = findViewById(R.id.TextView02);
				textViewTitleBy.setTextSize(35);
				
				// The banner ad is created in code, added to the LinearLayoutAdMob container, and
				// loaded with a default request.
				mAdView = new AdView(this);
				mAdView.setAdSize(AdSize.BANNER);
				mAdView.setAdUnitId(AD_UNIT_ID);
				LinearLayout layout = findViewById(R.id.LinearLayoutAdMob);
				// Add the adView to it
				layout.addView(mAdView);

				// Initiate a generic request to load it with an ad
				adRequest = new AdRequest.Builder().build();
				mAdView.loadAd(adRequest);
    }
	private AdRequest adRequest;
	private static final String LOG_TAG = "InterstitialSample";
	private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	private AdView mAdView;
	
	/**
	 * Adds no items; returning true lets the menu be displayed.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


}
