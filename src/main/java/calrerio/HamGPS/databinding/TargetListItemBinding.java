/*
 * Binds one row of the target_list_item layout. It exposes the RelativeLayout root, an ImageView,
 * three TextViews for name, locator and distance, and a LinearLayout as final fields. A row can be
 * built by inflating the layout through inflate or by calling bind on a view that is already
 * inflated. Both paths end in bind's five lookups, so a returned binding has every child non-null.
 */
package calrerio.HamGPS.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import calrerio.HamGPS.R;

public final class TargetListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView listImage;

  @NonNull
  public final TextView targetDistance;

  @NonNull
  public final TextView targetLocator;

  @NonNull
  public final TextView targetName;

  @NonNull
  public final LinearLayout thumbnail;

  private TargetListItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView listImage,
      @NonNull TextView targetDistance, @NonNull TextView targetLocator,
      @NonNull TextView targetName, @NonNull LinearLayout thumbnail) {
    this.rootView = rootView;
    this.listImage = listImage;
    this.targetDistance = targetDistance;
    this.targetLocator = targetLocator;
    this.targetName = targetName;
    this.thumbnail = thumbnail;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TargetListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TargetListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent gives the root layout params generated from it, and the view joins parent
    // only when attachToParent is true; a true flag with a null parent throws at addView.
    View root = inflater.inflate(R.layout.target_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TargetListItemBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its resource ID for the error message.
    int id;
    missingId: {
      // The ID constant is list_image while the field is listImage. The five lookups run in this
      // order, so the first absent view decides which ID appears in the error.
      id = R.id.list_image;
      ImageView listImage = ViewBindings.findChildViewById(rootView, id);
      if (listImage == null) {
        break missingId;
      }

      id = R.id.targetDistance;
      TextView targetDistance = ViewBindings.findChildViewById(rootView, id);
      if (targetDistance == null) {
        break missingId;
      }

      id = R.id.targetLocator;
      TextView targetLocator = ViewBindings.findChildViewById(rootView, id);
      if (targetLocator == null) {
        break missingId;
      }

      id = R.id.targetName;
      TextView targetName = ViewBindings.findChildViewById(rootView, id);
      if (targetName == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      LinearLayout thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      // The cast requires the row layout's root to be a RelativeLayout, the type getRoot returns.
      // Any other root throws ClassCastException here, after all five lookups have succeeded.
      return new TargetListItemBinding((RelativeLayout) rootView, listImage, targetDistance,
          targetLocator, targetName, thumbnail);
    }
    // id still holds the constant set just before the failed lookup, so the message names that
    // view and not a later one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
