/*
 * Manages recommendation popups keyed by element id, keeping at most one live window per id in a
 * concurrent map. showRecommendPopup validates the parameter map, downloads the image on an
 * AsyncTask, and then calls showPopup. showPopup is forced onto the main looper, creates the
 * window, and replaces and dismisses any earlier popup for that id. As every window's Listener,
 * the manager routes image taps and closes to the caller's weakly held RtoasterPopupListener,
 * which is kept in each window's user info. It rebuilds a popup when the configuration changes.
 */
package jp.co.elviro.rtoaster.api.proxy;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import jp.co.elviro.rtoaster.api.AndroidLogger;
import jp.co.elviro.rtoaster.api.Rtoaster;
import jp.co.elviro.rtoaster.api.Rtoaster.RtoasterPopupListener;
import jp.co.elviro.rtoaster.api.model.RtoasterPopupParameter;

public class RtoasterRecommendPopupManager implements RtoasterPopupWindow.Listener {
    private Application mApplication = null;
    /**
     * Maps element id to the popup currently shown for it. Entries are added only for windows that
     * were actually shown.
     */
    private ConcurrentMap<String, RtoasterPopupWindow> mPopupViewMap = null;

    public RtoasterRecommendPopupManager(Application application) {
        this.mApplication = application;
        this.mPopupViewMap = new ConcurrentHashMap<String, RtoasterPopupWindow>();
    }
    
    /**
     * Creates a new Handler on the main looper for each call and posts the runnable. The work
     * therefore runs later, not synchronously.
     */
    private void runOnMainThread(Runnable runnable) {
        Handler handler = new Handler(this.mApplication.getMainLooper());
        handler.post(runnable);
    }
    
    // make popup window and present it.
    private void showPopup(final String elementId,
                           final WeakReference<View> parentViewRef, 
                           final RtoasterPopupParameter param, 
                           final WeakReference<RtoasterPopupListener> weakListener) {
        
        // When called off the main thread, the method re-posts itself with the same arguments and
        // returns immediately.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // call this method on main looper.
            this.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    RtoasterRecommendPopupManager.this.showPopup(elementId, parentViewRef, param, weakListener);
                }
            });
            return;
        }

        // The caller's listener travels as the window's user info. A rebuilt popup reuses the same
        // holder, so the callbacks still reach the same listener.
        RtoasterPopupListenerPlaceholder userInfo = this.new RtoasterPopupListenerPlaceholder();
        userInfo.weakListener = weakListener;
        
        RtoasterPopupWindow popupWindow = RtoasterPopupWindow.createAndShow(mApplication, elementId, parentViewRef, this, param, userInfo);
        if (popupWindow != null) {
            // put returns the previous popup for the id. It is dismissed only after the new one is
            // registered, so the map never points at a dismissed window.
            RtoasterPopupWindow oldPopup = mPopupViewMap.put(elementId, popupWindow);
            if (oldPopup != null) {
                try {
                    oldPopup.dismiss();
                } catch (Exception e) {
                    AndroidLogger.logException(e);
                }
            }
        }
    }
    
    /**
     * Does nothing except log when called off the main thread. The two-argument remove deletes an
     * entry only if it still maps to the popup that was just dismissed.
     */
    public void dismissAllPopups() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AndroidLogger.logDebug("RtoasterRecommendPopupManager.closeAllPopupWindows() must be run on main thread.");
            return;
        }
        
        for (Map.Entry<String, RtoasterPopupWindow> entry : mPopupViewMap.entrySet()) {
            RtoasterPopupWindow popup = entry.getValue(); 
            try {
                popup.dismiss();
            } catch (Exception e) {
                AndroidLogger.logException(e);
            }
            mPopupViewMap.remove(entry.getKey(), popup);
        }
    }
    
    /**
     * A null map, or one that fromMap rejects, is reported through onPopupError and no download
     * starts. The image callback runs from onPostExecute, so showPopup is already on the main
     * thread there.
     */
    @SuppressWarnings("deprecation")
    public void showRecommendPopup(final String elementId,
                            View parentView, 
                            RtoasterPopupListener listener, 
                            Map<String,String> params) {
        
        final WeakReference<View> parentViewRef = new WeakReference<View>(parentView);
        final WeakReference<RtoasterPopupListener> weakListener = new WeakReference<RtoasterPopupListener>(listener);
        
        if (params == null) {
            this.reportInvalidParameter(RtoasterInvalidParameterErrorCode.INVALID_RECOMMEND_RESULT_DATA, "Invalid recommend result.", elementId, weakListener);
            return;
        }

        final RtoasterPopupParameter param = RtoasterPopupParameter.fromMap(params);
        if (param == null) {
            this.reportInvalidParameter(RtoasterInvalidParameterErrorCode.INVALID_RECOMMEND_RESULT_DATA, "Invalid recommend result.", elementId, weakListener);
            return;
        }
        
        RtoasterImageLoader loader = new RtoasterImageLoader(new RtoasterImageLoader.Listener() {
            @Override
            public void onImageLoaded(Bitmap image) {
                if (Rtoaster.isDebugMode()) {
                    AndroidLogger.logDebug(String.format("present popup image: %s", param.url));
                }
                
                if (image == null) {
                    // A failed download yields a null bitmap, which is reported as an image error
                    // instead of showing an empty popup.
                    RtoasterRecommendPopupManager.this.reportInvalidParameter(RtoasterInvalidParameterErrorCode.INVALID_RECOMMEND_RESULT_IMAGE, "Invalid image data.", elementId, weakListener);
                    return;
                }
                
                param.image = image;
                
                showPopup(elementId, parentViewRef, param, weakListener);
            }
        });
        // Only the first URL passed to execute is downloaded.
        loader.execute(param.url);
    }
    
    /**
     * The error is dropped without notice when the listener has already been collected.
     */
    public void reportInvalidParameter(RtoasterInvalidParameterErrorCode errorCode, 
            String description, final String elementId, final WeakReference<RtoasterPopupListener> weakListener) {
        final RtoasterInvalidParameterException exception = new RtoasterInvalidParameterException(
                description, errorCode);
        
        RtoasterPopupListener listener = weakListener.get();
        if (listener != null) {
            listener.onPopupError(elementId, exception);
        }
    }
    
    /**
     * The popup stays open while the listener exists, and the listener decides what to do with
     * link_destination. When the listener is gone the popup is dismissed.
     */
    @Override
    public void onImageClicked(RtoasterPopupWindow sender) {
        RtoasterPopupListenerPlaceholder placeholder = (RtoasterPopupListenerPlaceholder)sender.getUserInfo();
        
        RtoasterPopupListener listener = placeholder.weakListener.get();
        if (listener != null) {
            listener.onPopupAction(sender.getElementId(), sender.getPopupParameter().link_destination);
        } else {
            this.dismissPopup(sender);
        }
    }
    
    /**
     * The popup is dismissed and unmapped before the listener hears of it.
     */
    @Override
    public void onCloseClicked(RtoasterPopupWindow sender) {
        // Closing a popup is reported to the listener through onPopupClosed.
        this.dismissPopup(sender);
        
        RtoasterPopupListenerPlaceholder placeholder = (RtoasterPopupListenerPlaceholder)sender.getUserInfo();
        RtoasterPopupListener listener = placeholder.weakListener.get();
        if (listener != null) {
            listener.onPopupClosed(sender.getElementId());
        }
    }
    
    /**
     * The conditional remove succeeds only for the popup currently mapped to this id. A stale or
     * dismissed sender therefore returns early and is not rebuilt. The rebuilt popup reuses the
     * parameter with its already-downloaded image. putIfAbsent keeps any popup registered
     * meanwhile and dismisses the new one.
     */
    @Override
    public synchronized void onConfigurationChanged(RtoasterPopupWindow sender) {
        String elementId = sender.getElementId();
        boolean removed = mPopupViewMap.remove(elementId, sender);
        if (removed == false) {
            // もうすでにdismissされているpopupなのに、
            // configurationChangedがきたのでなにもせずにreturn
            return;
        }
        
        try {
            sender.dismiss();
            
            RtoasterPopupWindow newPopup = RtoasterPopupWindow.createAndShow(mApplication,
                                                                             elementId, 
                                                                             sender.getParentView(), 
                                                                             this, 
                                                                             sender.getPopupParameter(), 
                                                                             sender.getUserInfo());
            if (newPopup != null) {
                RtoasterPopupWindow oldPopup = mPopupViewMap.putIfAbsent(elementId, newPopup);
                if (oldPopup != null) {
                    // 既に別のpopupが登録されている場合は新しいpopupを閉じる
                    newPopup.dismiss();
                }
            }
        } catch (Exception e) {
            AndroidLogger.logException(e);
        }
    }
    
    /**
     * Removes by key alone, so whichever popup is mapped to the sender's id is dropped from the
     * map.
     */
    public void dismissPopup(RtoasterPopupWindow sender) {
        sender.dismiss();
        mPopupViewMap.remove(sender.getElementId());
    }
    
    /**
     * Downloads and decodes the first URL on a background thread and passes the bitmap to the
     * callback from onPostExecute on the UI thread. Any failure yields null.
     */
    static class RtoasterImageLoader extends AsyncTask<String, Void, Bitmap> {
        
        private interface Listener {
            void onImageLoaded(Bitmap image);
        }
        
        private Listener mCallback;
        
        RtoasterImageLoader(Listener callback) {
            this.mCallback = callback;
        }
        
        private Bitmap downloadBitmap(String url) {
            Bitmap bitmap = null;
            
            try {
                // Any exception, whether from a bad URL, I/O or decoding, is swallowed and leaves
                // bitmap null.
                InputStream in = new URL(url).openStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                // ignore
            }
            
            return bitmap;
        }
        
        // return first bitmap image.
        protected Bitmap downloadFirstBitmap(String... urls) {
            return downloadBitmap(urls[0]);
        }
        
        // callback
        protected void deliverBitmap(Bitmap bitmap) {
            this.mCallback.onImageLoaded(bitmap);
        }
        
        @Override
        protected Bitmap doInBackground(String ... urls) {
            return this.downloadFirstBitmap(urls);
        }
        
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            this.deliverBitmap(bitmap);
        }
    }
    
    /**
     * An inner class, so it can only be created through a manager instance, as showPopup does with
     * this.new.
     */
    public class RtoasterPopupListenerPlaceholder {
        public WeakReference<RtoasterPopupListener> weakListener;
    }
}
