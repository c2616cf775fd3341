/*
 * Gives the satellites screen typed access to its inflated layout: both inflate overloads produce
 * a root view and hand it to bind, which checks it and wraps it as a ConstraintLayout.
 */
package calrerio.HamGPS.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import calrerio.HamGPS.R;

/**
 * Binding for satellites_fragment; its fragment uses only the root, so no views are looked up.
 */
public final class SatellitesFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private SatellitesFragmentBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SatellitesFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SatellitesFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false so the call returns this layout's root rather than the parent,
    // while the parent still supplies layout parameters; attaching is done separately below.
    View root = inflater.inflate(R.layout.satellites_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SatellitesFragmentBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // A root of any other type throws ClassCastException here.
    return new SatellitesFragmentBinding((ConstraintLayout) rootView);
  }
}
