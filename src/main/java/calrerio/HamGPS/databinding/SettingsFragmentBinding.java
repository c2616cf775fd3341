/*
 * Wraps the settings_fragment layout so callers get its root ConstraintLayout and its
 * idFrameLayout child as typed fields instead of looking them up by ID. Both inflate overloads
 * parse the layout and hand the result to bind, which does the single lookup and builds the
 * instance, so every route to an instance passes that check.
 */
package calrerio.HamGPS.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import calrerio.HamGPS.R;

public final class SettingsFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout idFrameLayout;

  private SettingsFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout idFrameLayout) {
    this.rootView = rootView;
    this.idFrameLayout = idFrameLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached, even when attachToParent is true, and then added
    // by hand, so a true flag needs a non-null parent or addView throws.
    View root = inflater.inflate(R.layout.settings_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsFragmentBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its resource ID for the error message.
    int id;
    missingId: {
      id = R.id.idFrameLayout;
      FrameLayout idFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (idFrameLayout == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout, matching the getRoot return
      // type.
      return new SettingsFragmentBinding((ConstraintLayout) rootView, idFrameLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
