/*
 * Shows a frameless dialog that lists tutorials in one of four modes, chosen once when the view is
 * first built. The modes are a new-tutorials list fetched from the network, a plain tutorial list,
 * the captions of one tutorial by id, or a tool type's local string array with an optional watch
 * button. Callers pick the mode through setShowNewTutorials, setTutorialId or setType before
 * showing the dialog, and the mode fields survive recreation through the saved-instance bundle.
 * Network modes go through FeedLoader, whose callbacks fill the list adapter. Tapping a
 * new-tutorial row opens a second instance in id mode, and the watch button launches the
 * tutorial's video through an ACTION_VIEW intent.
 */
package com.mitador.tutorials;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mitador.R;
import com.mitador.activities.AppBaseActivity;
import com.mitador.feed.FeedLoader;
import com.mitador.feed.FeedParams;
import com.mitador.models.TutorialDetail;
import com.mitador.models.Tutorials;
import com.mitador.models.Tutorials.Tutorial;
import com.mitador.models.TutorialsNew;

import java.util.ArrayList;

public class TutorialsFragment extends DialogFragment implements View.OnClickListener {

  private ListView listView;
  private ProgressBar progressBar;
  private TextView headerText;
  private TextView watchVideoButton;
  private ImageView cancelButton;
  private View rootView;
  private TypedArray typedArray = null;
  /**
   * Used to inflate rows and read resources; in the clickable list it is also cast to the activity
   * that hosts the next dialog.
   */
  private Context context;
  /**
   * Filled by showTypeTitle from the string array for the current type.
   */
  private String tutorialNames[] = null;
  /**
   * In id mode, names the tutorial whose captions loadTutorialDetail fetches.
   */
  private String tutorialId = null;
  /**
   * In type mode, selects the header title, the local name array and the tutorial behind the watch
   * button.
   */
  private TutorialsManager.Type type = null;
  private boolean showTutorialList = false;
  private boolean showNewTutorials = false;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // STYLE_NO_FRAME together with the transparent theme removes the dialog's standard frame.
      setStyle(DialogFragment.STYLE_NO_FRAME, R.style.TransparentTheme);
      // Replaces any context passed to setType or setTutorialId before the dialog was attached.
      context = getActivity();
      // The mode fields are not kept by the system when the dialog is recreated, so they are
      // restored from the saved state.
      if (savedInstanceState != null) {
          type = (TutorialsManager.Type) savedInstanceState.getSerializable("type");
          tutorialId = savedInstanceState.getString("tutorialId");
          showTutorialList = savedInstanceState.getBoolean("showTutorialList");
          showNewTutorials = savedInstanceState.getBoolean("showNewTutorials");
      }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // These keys must match the ones onCreate reads back.
      outState.putSerializable("type", type);
      outState.putString("tutorialId", tutorialId);
      outState.putBoolean("showTutorialList", showTutorialList);
      outState.putBoolean("showNewTutorials", showNewTutorials);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    // The view and its first data load are created once per fragment instance; on later calls the
    // same view is detached from its old parent, because a view can have only one parent.
    if (this.rootView == null) {
        this.rootView = inflater.inflate(R.layout.fragment_tutorials, null);
        bindViews();
      
    } else if (rootView.getParent() != null) {
        ((ViewGroup) rootView.getParent()).removeView(this.rootView);
    }
    
    return this.rootView;
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  /**
   * Checks for null because progressBar is set only once bindViews has run.
   */
  public void showProgress() {
      if (progressBar != null) {
          progressBar.setVisibility(View.VISIBLE);
      }
  }
      
   /**
    * Type mode takes effect only when no other mode is set, so this must be called before the
    * dialog is shown.
    */
   public void setType(Context context, TutorialsManager.Type type) {
       this.context = context;
       this.type = type;
   }
   
   /**
    * Id mode takes effect only when the new-tutorials flag and the list flag are both false.
    */
   public void setTutorialId(Context context, String tutorialId) {
       this.context = context;
       this.tutorialId = tutorialId;
   }
   
   /**
    * When true, this mode wins over an id or a type set on the same instance.
    */
   public void setShowNewTutorials(boolean showNewTutorials) {
       this.showNewTutorials = showNewTutorials;
   }
  
  public void hideProgress() {
      if (progressBar != null) {
          progressBar.setVisibility(View.GONE);
      }
  }

  @Override
  public void onClick(View view) {
      switch (view.getId()) {
      case R.id.btnCancel:
          // dismiss is called only while the fragment is visible.
          if (isVisible()) {
              dismiss();
          }
          break;
      case R.id.watch_video_tutorial:
          // showTypeTitle sets this tag only when a tutorial exists for the type, so a null tag
          // means there is nothing to open.
          Tutorials.Tutorial tutorial = (Tutorial) view.getTag();
          if (tutorial != null) {
              openTutorial(tutorial);
          }
          break;
          
      }
  }
  
  private void bindViews() {
      progressBar = (ProgressBar) rootView.findViewById(R.id.progressDialog);
      cancelButton = (ImageView) rootView.findViewById(R.id.btnCancel);
      headerText = (TextView) rootView.findViewById(R.id.header);
      listView = (ListView) rootView.findViewById(R.id.listView);
      watchVideoButton = (TextView) rootView.findViewById(R.id.watch_video_tutorial);
      cancelButton.setOnClickListener(this);
      watchVideoButton.setOnClickListener(this);
      
      // Mode priority is new tutorials, then the plain list, then a non-empty tutorialId, and only
      // then the type's local list. For example, with both flags false and tutorialId "12",
      // loadTutorialDetail("12") runs.
      if (showNewTutorials) {
          loadNewTutorials();
      } else if (showTutorialList) {
          loadTutorials();
      } else if (!TextUtils.isEmpty(tutorialId)) {
          loadTutorialDetail(tutorialId);
      } else {
          // Needs type to be set, because showTypeTitle switches on it.
          showTypeTitle();    
      }
      
      
      
  }
  
    private void showTypeTitle() {
        String title = null;
        // Null until TutorialsManager has loaded tutorials, and null for types with no mapped
        // category; either case hides the button.
        Tutorials.Tutorial tutorial = TutorialsManager.getInstance().getTutorial(type);
        if (tutorial != null) {
            watchVideoButton.setVisibility(View.VISIBLE);
            watchVideoButton.setTag(tutorial);
            watchVideoButton.setOnClickListener(this);
        } else {
            watchVideoButton.setVisibility(View.GONE);
        }
        // Every Type constant has a case here, so a non-null type always sets both title and
        // tutorialNames.
        switch (type) {
        case HAIR: 
            title = context.getResources().getString(R.string.string_selfie_hair);
            tutorialNames = context.getResources().getStringArray(R.array.tutorials_hair);
            break;
        case SPLASH:
            title = context.getResources().getString(R.string.string_selective_splash);
            tutorialNames = context.getResources().getStringArray(R.array.tutorials_splash);
            break;
        case COLORMIX:
            title = context.getResources().getString(R.string.string_colormix);
            tutorialNames = context.getResources().getStringArray(R.array.tutorials_colormix);
            break;
        case COLOR:
            title = context.getResources().getString(R.string.string_color);
            tutorialNames = context.getResources().getStringArray(R.array.tutorials_color);
            break;
        case BLEND:
            title = context.getResources().getString(R.string.string_blend);
            tutorialNames = context.getResources().getStringArray(R.array.tutorials_blend);
            break;
        case CURVE:
            title = context.getResources().getString(R.string.string_curve);
            tutorialNames = context.getResources().getStringArray(R.array.tutorials_curve);
            break;
        case LEVEL:
            title = context.getResources().getString(R.string.string_level);
            tutorialNames = context.getResources().getStringArray(R.array.tutorials_level);
            break;
        case FOCUS:
            title = context.getResources().getString(R.string.string_focus);
            tutorialNames = context.getResources().getStringArray(R.array.tutorials_focus);
            break;
        case CUTOUT:
            title = context.getResources().getString(R.string.string_cutout);
            tutorialNames = context.getResources().getStringArray(R.array.tutorials_cutout);
            break;
            
        }
        
        // The header is hidden when the resource string is empty.
        if (!TextUtils.isEmpty(title)) {
            headerText.setVisibility(View.VISIBLE);
            headerText.setText(title);
        } else {
            headerText.setVisibility(View.GONE);
        }
        // Each name fills the txtItem view of the shared tutorial row layout.
        listView.setAdapter(new ArrayAdapter<String>(context, R.layout.view_item_tutorial, R.id.txtItem, tutorialNames));
    }
    
    
    /**
     * Fetches the full tutorial list and shows each tutorial's text with a video icon; a failure
     * only hides the spinner.
     */
    private void loadTutorials() {
        
        String serviceUrl = "https://www.imaging.example/2";
        showProgress();
        FeedParams fp = new FeedParams(serviceUrl, Tutorials.class, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                hideProgress();
                if (response != null && response instanceof Tutorials) {
                    // The cast relies on Tutorials declaring its items as Tutorial elements.
                    populateTextList((ArrayList<Tutorial>) ((Tutorials)response).getItems());
                }
            }
        }, new Response.ErrorListener() {
            
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
            }
        });
        // Unlike the other two loads, this request is marked cacheable and given an explicit
        // timeout.
        fp.setCacheable(true);
        fp.setSilent(false);
        fp.setTimeout(1440);
        FeedLoader.getInstance().load(fp);
    }
    
    
    
    /**
     * Fetches the new tutorials and lists their titles as rows that open a detail dialog.
     */
    private void loadNewTutorials() {
        
        String serviceUrl = "www.imaging.examplegetAllTutorial/us";
        showProgress();
        FeedParams fp = new FeedParams(serviceUrl, TutorialsNew.class, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                hideProgress();
                if (response != null && response instanceof TutorialsNew) {
                    populateClickableList((ArrayList<Tutorial>) ((TutorialsNew)response).getItems());
                }
            }
        }, new Response.ErrorListener() {
            
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
            }
        });
        FeedLoader.getInstance().load(fp);
    }    
    
    private void loadTutorialDetail(String tutorialId) {
        // bindViews checks for an empty id before calling this, so the placeholder always gets a
        // non-empty value.
        String serviceUrl = "www.imaging.examplegetTutorialDetail/{id}".replace("{id}", tutorialId);
        showProgress();
        FeedParams fp = new FeedParams(serviceUrl, TutorialDetail.class, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                hideProgress();
                // Checking getItems for null here lets populateCaptionList skip its own check; an
                // empty list gives an empty adapter.
                if (response != null && response instanceof TutorialDetail
                        && ((TutorialDetail)response).getItems() != null) {
                    populateCaptionList((ArrayList<Tutorial>) ((TutorialDetail)response).getItems());
                }
            }
        }, new Response.ErrorListener() {
            
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
            }
        });
        FeedLoader.getInstance().load(fp);
    }
    
    /**
     * A null or empty list leaves the current adapter in place.
     */
    private void populateTextList(final ArrayList<Tutorial> tutorials) {
        
        if (tutorials != null && tutorials.size() > 0) {
            
            listView.setAdapter(new BaseAdapter() {
                
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = convertView;
                    if (view == null) {
                        // A row is inflated only when no recycled one is offered, so every field
                        // is set again below for reused rows.
                        view = LayoutInflater.from(context).inflate(R.layout.view_item_tutorial, parent, false);
                    }
                    
                    ImageView imageView = (ImageView) view.findViewById(R.id.imgItem);
                    TextView textView = (TextView) view.findViewById(R.id.txtItem);
                    imageView.setVisibility(View.GONE);
                    textView.setText(tutorials.get(position).getText());
                    // The video icon is drawn left of the text instead of in imgItem, which is
                    // hidden.
                    textView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_action_video), null, null, null);
                    return view;
                }
                
                @Override
                public long getItemId(int position) {
                    // Positions serve as row ids.
                    return position;
                }
                
                @Override
                public Object getItem(int position) {
                    return tutorials.get(position);
                }
                
                @Override
                public int getCount() {
                    return tutorials.size();
                }
            }); 
            
        }
        
    }
  
  private void populateCaptionList(final ArrayList<Tutorial> tutorials) {
      
      listView.setAdapter(new BaseAdapter() {
          
          @Override
          public View getView(int position, View convertView, ViewGroup parent) {
              View view = convertView;
              if (view == null) {
                  view = LayoutInflater.from(context).inflate(R.layout.view_item_tutorial, parent, false);
              }
              Tutorial tutorial = tutorials.get(position);
                view.setTag(tutorial);
                ImageView imageView = (ImageView) view.findViewById(R.id.imgItem);
                TextView textView = (TextView) view.findViewById(R.id.txtItem);
                textView.setText(tutorial.getCaption());
                
                return view;
          }
          
          @Override
          public long getItemId(int position) {
              return position;
          }
          
          @Override
          public Object getItem(int position) {
              return tutorials.get(position);
          }
          
          @Override
          public int getCount() {
              return tutorials.size();
          }
      }); 
      
      
      
  }
  
    
    /**
     * Unlike the other lists, each row here opens a new dialog for its tutorial.
     */
    private void populateClickableList(final ArrayList<Tutorial> tutorials) {
      
        if (tutorials != null && tutorials.size() > 0) {
            
            listView.setAdapter(new BaseAdapter() {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = convertView;
                    if (view == null) {
                        view = LayoutInflater.from(context).inflate(R.layout.view_item_tutorial, parent, false);
                    }

                    Tutorial tutorial = tutorials.get(position);
                    // The tag is reset on every bind, so a recycled row's click handler reads the
                    // tutorial now at its position, not the one it first showed.
                    view.setTag(tutorial);
                    ImageView imageView = (ImageView) view.findViewById(R.id.imgItem);
                    TextView textView = (TextView) view.findViewById(R.id.txtItem);
                    // Shows titles here, where populateTextList shows text and populateCaptionList
                    // shows captions.
                    textView.setText(tutorial.getTitle());
                    view.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View view) {
                            Tutorial tag = (Tutorial) view.getTag();
                            // The new dialog runs in id mode and loads that tutorial's captions;
                            // context must be an AppBaseActivity for the cast below.
                            TutorialsFragment fragment = new TutorialsFragment();
                            fragment.setTutorialId(context, tag.getId());
                            // Shown on top of this dialog under the tag "home"; this dialog stays
                            // open.
                            fragment.show(((AppBaseActivity)context).getSupportFragmentManager(), "home");
                        }
                    });
                    return view;
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public Object getItem(int position) {
                    return tutorials.get(position);
                }

                @Override
                public int getCount() {
                    return tutorials.size();
                }
            }); 
            
        }
        
    }

    /**
     * Picks the URL in this order: a youtube videoType opens videoUrl, a ytdeeplink download opens
     * downloadUrl, and otherwise the first non-empty of videoUrl and downloadUrl opens. Both
     * markers are compared ignoring case, so "YouTube" matches. When both URLs are empty,
     * openVideoUrl gets "" and returns without launching anything.
     */
    private void openTutorial(Tutorial tutorial) {
      if ("youtube".equalsIgnoreCase(tutorial.getVideoType())) {
          openYoutubeUrl(tutorial.getVideoUrl());
      } else if ("ytdeeplink".equalsIgnoreCase(tutorial.getDownload())) {
          openYoutubeUrl(tutorial.getDownloadUrl());
      } else if (!TextUtils.isEmpty(tutorial.getVideoUrl())) {
          openVideoUrl(tutorial.getVideoUrl());
      } else if (!TextUtils.isEmpty(tutorial.getDownloadUrl())) {
          openVideoUrl(tutorial.getDownloadUrl());
      } else {
          openVideoUrl("");
      }
    }
    
    /**
     * A null or empty URL is ignored; otherwise an ACTION_VIEW intent is started for the parsed
     * URI.
     */
    private void openVideoUrl(String videoUrl) {
      if (TextUtils.isEmpty(videoUrl)) {
          return;
      }
      startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(videoUrl)));
    }
    
    private void openYoutubeUrl(String youtubeUrl) {
      openVideoUrl(youtubeUrl);
    }
}
