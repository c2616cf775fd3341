/*
 * Gives typed access to the target_fragment layout: its root ConstraintLayout, a ListView and a
 * TextView named emptylistview. Each inflate overload parses the layout and passes the view tree
 * to bind. bind looks up each child by ID in a fixed order and builds the binding only when all
 * are found. Otherwise it throws, naming the first missing ID.
 */
package calrerio.HamGPS.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import calrerio.HamGPS.R;

public final class TargetFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView emptylistview;

  @NonNull
  public final ListView listview;

  private TargetFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView emptylistview, @NonNull ListView listview) {
    this.rootView = rootView;
    this.emptylistview = emptylistview;
    this.listview = listview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TargetFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TargetFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the root take layout params from it, while attaching is left to the flag
    // below.
    View root = inflater.inflate(R.layout.target_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TargetFragmentBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its resource ID for the error message.
    int id;
    missingId: {
      // The lookups run in field order, so if both views are absent the error names emptylistview,
      // the first one checked.
      id = R.id.emptylistview;
      TextView emptylistview = ViewBindings.findChildViewById(rootView, id);
      if (emptylistview == null) {
        break missingId;
      }

      id = R.id.listview;
      ListView listview = ViewBindings.findChildViewById(rootView, id);
      if (listview == null) {
        break missingId;
      }

      return new TargetFragmentBinding((ConstraintLayout) rootView, emptylistview, listview);
    }
    // getResourceName turns the int ID into its package:type/name form so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
