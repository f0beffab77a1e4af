/*
 * Turns a skin JSON document into assets and widgets through SkinParser, then hands them to
 * SkinRenderer under a fixed root widget to build a player view. setSkin refills the shared asset
 * and widget lists and then calls the listener's onSkinReady. getplayerSkin must come after
 * setSkin, because it renders whatever widgets the last setSkin left. The Volley image loader used
 * for rendering is created later on the main thread. onAssetsReady stores a bitmap map and fires
 * onSkinReady again.
 */
package aero.panasonic.inflight.services.shellapp;

import aero.panasonic.inflight.services.utils.Log;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkinManager implements SkinDownloadManager.AssetsListener{

    private static String TAG = SkinManager.class.getSimpleName();
    private Context mContext;
    private String mSkinJson;
    private ImageLoader mVolleyImageLoader;
    private RequestQueue mVolleyRequestQueue;

    private Handler mHandler;
    /**
     * Passed to LruCache as its maximum size. Because sizeOf is not overridden, each bitmap counts
     * as one, so this caps the number of entries rather than bytes.
     */
    private static int LRU_CACHE_SIZE = 1048576;

    /**
     * Reset on every setSkin and then replaced by the skin's baseUrl key. It stays empty when the
     * JSON cannot be parsed or lacks that key.
     */
    private String baseUrl = "";

    private SkinParser mSkinParser = new SkinParser();
    private SkinRenderer mSkinRenderer = new SkinRenderer();

    private SkinListener mSkinListener;
    private Avod mAvod;

    private String mPlayerId;

    /**
     * One list instance for the manager's lifetime: setSkin clears and refills it rather than
     * replacing it.
     */
    private ArrayList<BaseAsset> assets = new ArrayList<BaseAsset>();
    /**
     * Replaced by each widget parse, so it becomes null if parseWidgets hits a JSON error.
     */
    private ArrayList<Widget> widgets = new ArrayList<Widget>();
    private HashMap<Integer, Bitmap> cachedBitmap;
    private SkinDownloadManager mSkinDownloadManager;


    public interface SkinListener{
        void onSkinReady(String playerId);
    }

    public SkinManager(Context context){
        mContext = context;
        // create a handler and post the creation of the Volley image loader to that handler
        mHandler = new Handler(Looper.getMainLooper());
        mSkinJson = null;
        // mVolleyImageLoader stays null until this runnable runs on the main looper, so a render
        // requested before then hands SkinRenderer a null loader.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // instantiate these on the main thread
                mVolleyRequestQueue = Volley.newRequestQueue(mContext);
                mVolleyImageLoader = new ImageLoader(mVolleyRequestQueue, new ImageLoader.ImageCache() {

                    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(LRU_CACHE_SIZE);

                    @Override
                    public void putBitmap(String key, Bitmap bitmap) {
                        Log.v("CACHE", "Putting to the cache: " + key);
                        mCache.put(key, bitmap);
                    }

                    @Override
                    public Bitmap getBitmap(String key) {
                        Log.v("CACHE", "Getting from the cache: " + key);
                        Log.v("CACHE", "Is available: " +  mCache.get(key));
                        return mCache.get(key);
                    }
                });
            }
        });

    }

    public Widget getRootWidget(){
        Widget rootWidget = new Widget();
        AssetColor colour = new AssetColor();
        colour.setAlpha(1.0f);
        colour.setColor("#00FF00");
        rootWidget.setBackgroundAsset(colour);
        Log.d(TAG, "Arraylist of widgets: "+ widgets);
        rootWidget.setWidgets(widgets);
        Log.d(TAG, "Returning  widget: "+ rootWidget);
        return rootWidget;
    }

    /**
     * Linear search by exact, case-sensitive name. With duplicate names the first in list order
     * wins, and a null name or no match gives null.
     */
    public static BaseAsset getAsset(String assetName, ArrayList<BaseAsset> providedAssets) {
        if (assetName != null) {
            for (BaseAsset asset : providedAssets) {
                Log.v(TAG, "asset : " + asset.getName() + " , assetName= " + assetName);
                if (asset.getName().equals(assetName))
                    return asset;
            }
        }
        return null;
    }

    public void setSkin(String playerId, String skinJson,SkinListener skinListener){
        mPlayerId = playerId;
        mSkinListener = skinListener;
        JSONObject skin = null;

        Log.d(TAG, "Skinjson in SetSKin "+skinJson);
        mSkinJson = skinJson;
        // Cleared before parsing so a failure below leaves an empty base URL instead of the
        // previous skin's.
        baseUrl = "";
        try {
            skin = new JSONObject(skinJson);
            baseUrl = skin.getString("baseUrl");
            Log.v(TAG, "BaseUrl in SetSkin" + baseUrl );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // parseAssets reparses the whole string and returns null on a JSON error, in which case
        // the asset list below ends up empty.
        ArrayList<BaseAsset> baseAssetList =  mSkinParser.parseAssets(skinJson);
        if(assets != null)
        assets.clear();
        if(baseAssetList != null)
        for(BaseAsset asset : baseAssetList)
            assets.add(asset);


        if(skin != null){

            try {
                // If the skin has no widgets array, this throws before the clear below, so the
                // previous widget list is kept.
                JSONArray widgetJSONArray = skin.getJSONArray("widgets");
                String widgetsJson = widgetJSONArray.toString();

                Log.v(TAG, "Parsed Base Assets: "+assets);
                if(widgets!=null)
                    widgets.clear();
                // Widgets look up their assets by name in the list just refilled, which is why
                // assets are loaded first.
                widgets =  mSkinParser.parseWidgets(playerId, widgetsJson, assets);
                Log.v(TAG, "Parsed Base widgets: "+widgets);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
            Log.v(TAG,"On skin ready called: ");
            // Reached on every path, including parse failures, once the lists have been updated.
            mSkinListener.onSkinReady(mPlayerId);
        }

    public View getplayerSkin(Context context, IAvod iAvod, CustomSkinView customSkinView, IJsCallbacks iJsCallbacks) {
        Log.v(TAG,"Get player Skin called: "+widgets);
        Widget rootWidget = getRootWidget();
        // The image loader and base URL go to the renderer so it can fetch bitmap assets; baseUrl
        // is whatever the last setSkin found.
        return SkinRenderer.renderSkin(mPlayerId, rootWidget, iAvod, context, customSkinView, iJsCallbacks, mVolleyImageLoader, baseUrl);
     }

    public String getUrl() {
        return baseUrl;
    }
    @Override
    public void onAssetsReady(HashMap<Integer, Bitmap> bitmaps) {
        cachedBitmap = bitmaps;
        // Notifies again with the player id stored by the latest setSkin.
        mSkinListener.onSkinReady(mPlayerId);
    }
}
