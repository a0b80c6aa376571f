/*
 * Keeps one process-wide copy of the tutorial list, fetched once from the network and then served
 * from memory, and maps tutorials to tool types by their category. loadTutorials must succeed
 * before getTutorial can return anything, and the type map is built on the first lookup after
 * that. Callers get results through TutorialsLoadedListener, which receives null when the fetch
 * fails or the response is not a Tutorials object.
 */
package com.mitador.tutorials;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mitador.R;
import com.mitador.feed.FeedLoader;
import com.mitador.feed.FeedParams;
import com.mitador.models.Tutorials;
import com.mitador.models.Tutorials.Tutorial;

import java.util.ArrayList;
import java.util.HashMap;

public class TutorialsManager {
    
    private static final String TAG = TutorialsManager.class.getName();
    
    /**
     * Tool types that may have a tutorial; TutorialsFragment has a title and a name list for each
     * of them.
     */
    public enum Type {
        HAIR, COLORMIX, BLEND, CUTOUT, SPLASH, COLOR, CURVE, LEVEL, FOCUS
    }
    
    /**
     * Set only by a successful fetch; once set, loadTutorials answers from it without a network
     * call.
     */
    private Tutorials tutorialsResponse = null;
    private ArrayList<Tutorial> tutorials = null;
    /**
     * Keyed by Type.name(); stays null until the first getTutorial call after tutorials is set.
     */
    private HashMap<String, Tutorial> tutorialsByType;
    
    private static TutorialsManager instance = null;
    
    
    /**
     * Creates the shared instance on the first call; every later caller shares its cached
     * tutorials.
     */
    public static TutorialsManager getInstance() {
        if (instance == null) {
            instance = new TutorialsManager();
        }
        return instance;
    }
    
    private void buildTypeMap() {
        // Categories are matched ignoring case, so "Hair" and "HAIR" both map to HAIR, and
        // "sticker" maps to CUTOUT. A later tutorial in the same category replaces an earlier one,
        // and categories other than hair, sticker, focus, splash and blend are not mapped.
        tutorialsByType = new HashMap<String, Tutorial>();
        for (int i=0; i<tutorials.size(); i++) {
            Tutorial tutorial = tutorials.get(i);
            if ("hair".equalsIgnoreCase(tutorial.getCategory())) {
                tutorialsByType.put(Type.HAIR.name(), tutorial);
            } else if ("sticker".equalsIgnoreCase(tutorial.getCategory())) {
                tutorialsByType.put(Type.CUTOUT.name(), tutorial);
            } else if ("focus".equalsIgnoreCase(tutorial.getCategory())) {
                tutorialsByType.put(Type.FOCUS.name(), tutorial);
            } else if ("splash".equalsIgnoreCase(tutorial.getCategory())) {
                tutorialsByType.put(Type.SPLASH.name(), tutorial);
            } else if ("blend".equalsIgnoreCase(tutorial.getCategory())) {
                tutorialsByType.put(Type.BLEND.name(), tutorial);
            } else if ("hair".equalsIgnoreCase(tutorial.getCategory())) {
                tutorialsByType.put(Type.HAIR.name(), tutorial);
            }
        }
    }
    
    
    public Tutorial getTutorial(Type type) {
        Tutorial tutorial = null;
        // Before any successful load, returns null for every type without building the map.
        if (tutorials != null) {
            if (tutorialsByType == null) {
                buildTypeMap();
            }
            // A type with no mapped category, such as COLORMIX, gives null.
            tutorial = tutorialsByType.get(type.name());
        }
        return tutorial;
    }
    
    public void loadTutorials(final TutorialsLoadedListener listener) {
        
        // On the cached path the listener is called synchronously, before loadTutorials returns.
        if (tutorialsResponse != null) {
            
            tutorials = (ArrayList<Tutorial>) tutorialsResponse.getItems();
            if (listener != null) {
                listener.onTutorialsLoaded((ArrayList<Tutorial>) tutorialsResponse.getItems());
            }
        } else {
            
            String serviceUrl = "https://www.imaging.example/3";
            FeedParams fp = new FeedParams(serviceUrl, Tutorials.class, new Response.Listener<Object>() {
                
                @Override
                public void onResponse(Object response) {
                    // The listener is told either way: it gets the loaded list, or null for a null
                    // or non-Tutorials response.
                    if (response != null && response instanceof Tutorials) {
                        tutorialsResponse = (Tutorials) response;
                        tutorials = (ArrayList<Tutorial>) tutorialsResponse.getItems();
                        if (listener != null) {
                            listener.onTutorialsLoaded((ArrayList<Tutorial>) tutorialsResponse.getItems());
                        }
                    } else {
                        if (listener != null) {
                            listener.onTutorialsLoaded(null);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network error also reports null, so callers treat null as a failed load.
                    if (listener != null) {
                        listener.onTutorialsLoaded(null);
                    }
                }
            });
            fp.setCacheable(true);
            fp.setTimeout(1440);
            fp.setSilent(false);
            FeedLoader.getInstance().load(fp);
        }
    }
    
    public interface TutorialsLoadedListener {
        void onTutorialsLoaded(ArrayList<Tutorial> tutorials);
    }
    
    /**
     * True only for seven drawer menu ids: colormix, focus, splash, curve, level, cutout and
     * blend.
     */
    public boolean isToolDrawerItem(final int menuId) {
        return menuId == R.id.drawer_creative_colormix ||
                menuId == R.id.drawer_tools_focus ||
                menuId == R.id.drawer_selective_splash ||
                menuId == R.id.drawer_protools_curve ||
                menuId == R.id.drawer_protools_level ||
                menuId == R.id.drawer_creative_cutout ||
                menuId == R.id.drawer_creative_blend;
    }
    
    
}
