package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.Log;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.widget.ImageButton;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Cache of icon bitmaps. When an image button is loaded it checks whether the
 * bitmap is present in the cache, otherwise it starts a background task that
 * decodes the icon from the bundled resources. Later requests are served from
 * the cache.
 * 
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
class ImageFactory {
    private static final String LOGTAG = ImageFactory.class.getSimpleName();
    private LruCache<String, Bitmap> mMemoryCache;
    final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
    /**
     * 1024 * 512 = 524,288 units; since sizeOf counts kilobytes, about 512 MB of bitmaps fit
     * before least-recently-used entries are evicted.
     */
    final int cacheSize = 1024 * 512;
    private Context mContext;

    // File base path where all icons are stored
    private static final String ICON_PACKAGE_PATH = "aero/panasonic/inflight/services/mediaplayer/icons/";

    ImageFactory(Context context) {
        mContext = context;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            // Integer division rounds down. A 100x100 ARGB_8888 bitmap (40,000 bytes) counts as
            // 39, and one under 1,024 bytes counts as 0.
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }

        };
    }

    /**
     * This functions helps us to add bitmaps in the cache.
     *
     * @param key key to find image in cache
     * @param bitmap actual image to store in cache
     */
    protected void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // Only the first bitmap stored under a key is kept. A null result from a failed decode is
        // never cached, so a later request for that name decodes again.
        if (bitmap != null && getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    /**
     * This functions helps us to get bitmaps from the cache.
     * 
     * @param key
     *            key to find image in cache
     */
    protected Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    /**
     * Load the bitmaps from cache, this method works on UI thread.
     *
     * @param imageRes resource name of the image
     * @param imageButton button that you want to load the image to
     *
     */
    public void loadBitmap(String imageRes,
                           ImageButton imageButton) {
        final String imageKey = imageRes;

        // The key is the bare resource name, not the density folder path, so the cache holds one
        // entry per name.
        final Bitmap bitmap = getBitmapFromMemCache(imageKey);
        if (bitmap != null) {
            imageButton.setImageBitmap(bitmap);
        } else {
            // Each miss starts its own task. Two buttons asking for the same uncached name both
            // decode, and the second put is skipped by the check in addBitmapToMemoryCache.
            new BitmapWorkerTask(imageButton).execute(imageRes);
        }
    }

    /**
     * Decodes the image file; the returned byte array is left empty.
     * @param imgname name of the file that has to be converted.
     * @return an empty byte array
     */
    protected static byte[] convertFileToByteArray(String imgname) {
        Bitmap bitmap;
        byte[] bitmapdata = new byte[0];
        try {
            bitmap = BitmapFactory.decodeFile(imgname);
            ByteArrayOutputStream blob = new ByteArrayOutputStream();
            bitmapdata = blob.toByteArray();
        } catch (Exception e) {
            Log.exception(e);
        }

        return bitmapdata;
    }

    /**
     * Convert byte array that we have to decode to a bitmap to load it on UI.
     *
     * @param bitmapdata byte array of the bitmap.
     * @return {@link Bitmap}
     */

    protected static Bitmap convertByteArrayToBitmap(byte[] bitmapdata) {
        // decodeByteArray returns null for an empty or undecodable array.
        return BitmapFactory.decodeByteArray(bitmapdata, 0,
                bitmapdata.length);
    }

    /**
     * Class that is used to decode bitmap on a different thread.
     * 
     */
    class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
        private Bitmap mBitMap;

        public BitmapWorkerTask(ImageButton imageButton) {
            mImageButton = imageButton;
        }

        // Decode image in background.
        @Override
        protected Bitmap doInBackground(String... params) {

                // This runs off the UI thread; the second argument has no effect on decoding.
                Bitmap bitmap = decodeSampledBitmapFromFile(params[0],false);
                Log.v(LOGTAG, "Bitmap after decoding" + bitmap+ " imageName " + params[0]);
                addBitmapToMemoryCache(params[0], bitmap);
                mBitMap = bitmap;
                return bitmap;
        }

        private ImageButton mImageButton;

        @Override
        protected void onPostExecute(Bitmap result) {
            // once complete, set the decoded bitmap on the button.
            super.onPostExecute(result);
            // This is the same bitmap as result, and it is null when decoding failed.
            this.mImageButton.setImageBitmap(this.mBitMap);
        }
    }
    
    /**
     * Decodes a bitmap from a resource matching the device density of the system.
     *
     * @param imageName the name of the target resource to decode
     * @param bol not used
     * @return the decoded bitmap that matched target
     */
    private Bitmap decodeSampledBitmapFromFile(String imageName, boolean bol) {

        DisplayMetrics dm = DeviceInfo.getDisplayMetrics(mContext);

        // Any density not listed here, such as in-between values, falls back to the mdpi folder.
        switch (dm.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                imageName = "drawable-ldpi/" + imageName;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                imageName = "drawable-mdpi/" + imageName;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                imageName = "drawable-hdpi/" + imageName;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                imageName = "drawable-xhdpi/" + imageName;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                imageName = "drawable-xxhdpi/" + imageName;
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                imageName = "drawable-xxxhdpi/" + imageName;
                break;
            default:
                imageName = "drawable-mdpi/" + imageName;
                break;
        }

        // Icons are read through the class loader rather than Android resources. For example,
        // "play.png" on an hdpi screen resolves to ".../icons/drawable-hdpi/play.png".
        InputStream is = ImageFactory.class.getClassLoader().getResourceAsStream(ICON_PACKAGE_PATH + imageName);
        if (is == null) {
            Log.e(LOGTAG, "error retrieving " + imageName);
            return null;
        } else {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // A sample size of 1 decodes at full resolution with no downsampling.
            opts.inSampleSize = 1;
            Bitmap bm = BitmapFactory.decodeStream(is, null, opts);
            // The stream is closed after decoding; if close fails, the already decoded bitmap is
            // discarded and null is returned.
            try {
                is.close();
            } catch (IOException e) {
                Log.exception(e);
                return null;
            }
            return bm;
        }
    }
}
