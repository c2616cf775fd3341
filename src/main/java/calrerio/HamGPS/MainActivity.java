/*
 * Hosts the app's navigation drawer and toolbar, wiring each menu destination to one
 * NavController, and keeps the window's keep-screen-on flag in step with the stored setting.
 * onCreate first applies the setting cached in the application's Prefs object. It then registers
 * this activity on the default SharedPreferences, so later changes reach
 * onSharedPreferenceChanged. It also asks for location and camera permissions when either is
 * missing, and installs a back-press handler that is active only while the drawer is open.
 */
package calrerio.HamGPS;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.drawerlayout.widget.DrawerLayout.DrawerListener;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;
import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;

import calrerio.HamGPS.databinding.ActivityMainBinding;

public class MainActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private DrawerLayout drawer;
    private AppBarConfiguration mAppBarConfiguration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Prefs instance belongs to the HamGPS application object; the cast throws
        // ClassCastException if the application context is of any other class.
        final Prefs prefs = ((HamGPS) getApplicationContext()).getPrefs();

        ActivityMainBinding binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setSupportActionBar(binding.appBarMain.toolbar);

        drawer = binding.drawerLayout;
        NavigationView navigationView = binding.navCompass;

        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        mAppBarConfiguration = new AppBarConfiguration.Builder(
                R.id.nav_compass, R.id.nav_target, R.id.nav_camera, R.id.nav_satellites, R.id.nav_sensors, R.id.nav_settings, R.id.nav_about)
                .setOpenableLayout(drawer)
                .build();
        // The action bar and the drawer menu both follow this controller. Because all seven menu
        // ids are top-level destinations, the toolbar shows the drawer icon on them rather than an
        // up arrow.
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment_content_main);
        NavigationUI.setupActionBarWithNavController(this, navController, mAppBarConfiguration);
        NavigationUI.setupWithNavController(navigationView, navController);

        // The cached value is applied once here; the listener registered next only covers changes
        // made after this point.
        setKeepScreenOn(prefs.getPrefsKeepScreenOn());
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

        View headerView = navigationView.getHeaderView(0);
        TextView navHeaderField = headerView.findViewById(R.id.drawer_header_text);
        navHeaderField.setText("HamGPS version " + getCurrentVersion());

        // ask for permissions
        String [] permissions = new String [] {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA
        };
        // The request is sent only when at least one of the two permissions is not yet granted,
        // and then both are asked for together.
        if (!hasPermissions(this, permissions))
            ActivityCompat.requestPermissions(this, permissions, 1);


        // The callback is created enabled, but it only sees back presses while it is added to the
        // dispatcher. The drawer listener below adds it on open and removes it on close, so back
        // closes an open drawer and otherwise keeps its normal behaviour.
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                drawer.closeDrawer(GravityCompat.START);
            }
        };

        drawer.addDrawerListener(
                new DrawerListener() {
                    @Override
                    public void onDrawerSlide(@NonNull View view, float v) {
                    }

                    @Override
                    public void onDrawerOpened(@NonNull View view) {
                        getOnBackPressedDispatcher().addCallback(onBackPressedCallback);
                    }

                    @Override
                    public void onDrawerClosed(@NonNull View view) {
                        onBackPressedCallback.remove();
                    }

                    @Override
                    public void onDrawerStateChanged(int i) {
                    }
                }
        );
    }

    /**
     * Reads versionName for this app's own package; the NameNotFoundException path returns
     * "unknown", so the drawer header always gets text.
     */
    private String getCurrentVersion() {
        PackageManager pm = this.getPackageManager();
        PackageInfo pInfo;

        try {
            pInfo = pm.getPackageInfo(this.getPackageName(), 0);

            return pInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e1) {
            // falls through to the default version text
        }
        return "unknown";

    }

    /**
     * Returns true when context or permissions is null, or the array is empty, since nothing is
     * checked. Otherwise it stops at the first permission not granted; for example, location
     * granted and camera denied returns false.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key != null) {
            // Only the keep-screen-on key is handled here, with the same false default used in
            // Prefs.
            if (key.equals("PREFS_KEEP_SCREEN_ON")) {
                setKeepScreenOn(sharedPreferences.getBoolean("PREFS_KEEP_SCREEN_ON", false));
            }
        }
    }

    public void setKeepScreenOn(boolean keepScreenOnFlag) {
        // Now, set screen flag with new setting:
        if (keepScreenOnFlag) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * NavigationUI tries the navigation graph first. On a top-level destination it opens the
     * drawer, otherwise it pops the back stack, and the activity's default handling runs only if
     * neither applies.
     */
    @Override
    public boolean onSupportNavigateUp() {

        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment_content_main);
        return NavigationUI.navigateUp(navController, mAppBarConfiguration)
                || super.onSupportNavigateUp();
    }
}
