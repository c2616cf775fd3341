/*
 * A ListView backed by SensorsAdapter gets SENSOR_ROWS placeholder entries, and a Runnable on the
 * main looper calls notifyDataSetChanged every UI_DELAY ms so the list rebinds its rows from
 * current readings. onResume starts the chain with one delayed post, and each run posts the next
 * one; onPause ends it by clearing isRunning and removing the pending post.
 */
package calrerio.HamGPS;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import calrerio.HamGPS.databinding.SensorsFragmentBinding;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Shows the battery and the six sensors as rows, refreshed every UI_DELAY ms while resumed.
 */
public class SensorsFragment extends Fragment {

    /**
     * SensorsAdapter picks each row by its position, so the list only gives the number of rows:
     * battery, accelerometer, magnetometer, light, pressure, temperature and humidity.
     */
    private static final int SENSOR_ROWS = 7;
    private static final int UI_DELAY = 500;   // Milliseconds

    private SensorsFragmentBinding binding;
    private SensorsAdapter sensorsAdapter;
    /**
     * Read by timerRunnable before it reposts, so a run already in progress when onPause comes
     * does not start the chain again.
     */
    private boolean isRunning = false;     // UI timer flag running

    private final Handler timerHandler = new Handler(Looper.getMainLooper());
    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            if (isRunning) {
                if (sensorsAdapter != null) {
                    // Makes the list ask the adapter for its visible rows again; the entries are
                    // only empty strings, so the values shown come from the adapter itself.
                    sensorsAdapter.notifyDataSetChanged();
                }
                timerHandler.postDelayed(this, UI_DELAY);
            }
        }
    };

    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        binding = SensorsFragmentBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView listView = view.findViewById(R.id.listview);
        // Collections.nCopies returns an unmodifiable list, so it is copied into an ArrayList
        // before the adapter gets it.
        sensorsAdapter = new SensorsAdapter(requireActivity(), new ArrayList<>(Collections.nCopies(SENSOR_ROWS, "")));
        listView.setAdapter(sensorsAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        isRunning = true;
        timerHandler.postDelayed(timerRunnable, UI_DELAY);
    }

    @Override
    public void onPause() {
        super.onPause();
        isRunning = false;
        timerHandler.removeCallbacks(timerRunnable);
    }
}
