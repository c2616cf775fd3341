/*
 * Shows the about text as HTML in a scrollable view with tappable links, and adds an options menu
 * whose check-permissions item reports precise location and camera permission status in a dialog.
 * The menu provider is registered on the host activity once the view exists and removed when the
 * view is destroyed.
 */
package calrerio.HamGPS;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuHost;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;

import calrerio.HamGPS.databinding.AboutFragmentBinding;

public class AboutFragment extends Fragment implements MenuProvider {

    private AboutFragmentBinding binding;
    private MenuHost menuHost;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        binding = AboutFragmentBinding.inflate(inflater, container, false);

        return binding.getRoot();

    }

    public void onDestroyView() {
        super.onDestroyView();
        // The provider sits on the activity, which outlives this view, so it must be removed here
        // or menu callbacks would keep reaching this fragment.
        menuHost.removeMenuProvider(this);
        binding = null;
    }

    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        menuHost = requireActivity();
        menuHost.addMenuProvider(this);

        TextView textView = view.findViewById(R.id.textView);
        textView.setText(Html.fromHtml(getString(R.string.about_text), 0));
        textView.setMovementMethod(new ScrollingMovementMethod());
        // This replaces the scrolling method set above; LinkMovementMethod extends
        // ScrollingMovementMethod, so the text still scrolls and its links respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
        // Existing items are removed first, so the menu shows only the about menu items.
        menu.clear();
        menuInflater.inflate(R.menu.about_menu, menu);
    }

    @Override
    public void onPrepareMenu(Menu menu) {

    }

    @Override
    public boolean onMenuItemSelected(MenuItem menuItem) {

        int id = menuItem.getItemId();
        if (id == R.id.action_check_permissions) {
            showPermissions();
        }
        // Returning false leaves the event unconsumed, so other menu handlers may still receive
        // it.
        return false;

    }

    @Override
    public void onMenuClosed(Menu menu) {

    }

    private void showPermissions() {

        String permissions = "";
        // With both permissions granted, the message reads "Precise location: granted", a blank
        // line, then "Camera: granted".
        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            permissions += "\nPrecise location: granted";
        } else {
            permissions += "\nPrecise location: DENIED";
        }
        permissions += "\n\nCamera: ";
        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            permissions += "granted";
        } else {
            permissions += "DENIED";
        }
        permissions += "\n";
        Utils.showMessage(requireActivity(), android.R.drawable.ic_dialog_info, "Current App Permissions", permissions);

    }

}
